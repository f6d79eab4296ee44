/*
 * Runs the payment steps of an order against the shop service. pay sends an order payment with a
 * chosen pay_way, wxpay requests a prepay record decoded into WXPayBean, and pay_finish checks the
 * finished order. Each request fills the shared uri and params fields, optionally shows the
 * dialog, and routes the response to a handler that dismisses the dialog and decodes "data" with
 * Gson.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import evrofen.com.redstar.activity.ResultsActivity;
import evrofen.com.redstar.bean.PayBean;
import evrofen.com.redstar.bean.PayFinishBean;
import evrofen.com.redstar.bean.WXPayBean;
import evrofen.com.redstar.util.BaseAsyncTask;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayControl {
	private Context context;
	
	private List<NameValuePair> params;
	private String uri;
	private Dialog dialog;
	private PayCallBack callBack;
	private WXPayCallBack wxcallBack;
	
	public PayControl(Context context){
		this.context = context;
		// The dialog is created once, here, so every request in this class shows and dismisses the
		// same Dialog instance.
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
	}
	
	public void pay(String city_id,String id,String amount,String token,String pay_way,boolean loadingShow,PayCallBack callBack){
		uri = "https://api.shop-service.example/a1/order/pay?";
		this.callBack = callBack;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("amount",amount));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("pay_way",pay_way));
		
		if(loadingShow){
			dialog.show();
		}
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJsonPay(object);
			}
		}).execute();
	}
	
	/**
	 * Only the order id is sent; this request carries no city_id or token.
	 */
	public void wxpay(String id,boolean loadingShow,WXPayCallBack callBack){
		uri = "https://api.shop-service.example/a1/wxpay/prepay?";
		this.wxcallBack = callBack;
		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id",id));
		
		if(loadingShow){
			dialog.show();
		}
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJsonWXPay(object);
			}
		}).execute();
	}
	
	/**
	 * Takes no callback; success is reported only by starting ResultsActivity.
	 */
	public void pay_finish(String city_id,String id,String token,boolean loadingShow){
		uri = "https://api.shop-service.example/a1/order/pay_finish?";
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("token",token));
		if(loadingShow){
			dialog.show();
		}
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJsonPayFinish(object);
			}
		}).execute();
	}
	
	/**
	 * ResultsActivity starts only when the decoded order status equals "2", carrying bean.coupon
	 * under the "bean" extra. Any other status, or a non-"ok" response, just closes the dialog
	 * without a message. As in every handler of this class, the catch block also dismisses the
	 * dialog.
	 */
	public void getJsonPayFinish(JSONObject object){
		if(object != null){
			try {
				if("ok".equals(object.getString("status"))){
					dialog.dismiss();
					Gson gson = new Gson();
					PayFinishBean bean = gson.fromJson(object.getJSONObject("data").toString(), PayFinishBean.class);
					if("2".equals(bean.order.status)){
						Intent intent = new Intent(context,ResultsActivity.class);
						intent.putExtra("bean", bean.coupon);
						context.startActivity(intent);
					}
				}else{
					dialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}else{
			dialog.dismiss();
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	/**
	 * Success hands the decoded bean to wxcallBack. A non-"ok" status passes null and shows the
	 * server's error.message. A null response shows a network-error toast without calling
	 * wxcallBack.
	 */
	public void getJsonWXPay(JSONObject object){
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					WXPayBean bean = gson.fromJson(object.getJSONObject("data").toString(), WXPayBean.class);
					wxcallBack.pay(bean);
				}else{
					dialog.dismiss();
					wxcallBack.pay(null);
					DialogUtil.show(context, object.getJSONObject("error").getString("message"), true).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}else{
			dialog.dismiss();
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	
	/**
	 * A non-"ok" status gives callBack null before the server's error.message is shown. A null
	 * response never reaches callBack and only shows a network-error toast.
	 */
	public void getJsonPay(JSONObject object){
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					PayBean bean = gson.fromJson(object.getJSONObject("data").toString(), PayBean.class);
					callBack.pay(bean);
				}else{
					dialog.dismiss();
					callBack.pay(null);
					DialogUtil.show(context, object.getJSONObject("error").getString("message"), true).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}else{
			dialog.dismiss();
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	/**
	 * Receives the decoded PayBean, or null when the service answered with a non-"ok" status.
	 */
	public interface PayCallBack{
		public void pay(PayBean bean);
	}
	
	public interface WXPayCallBack{
		public void pay(WXPayBean bean);
	}
}
