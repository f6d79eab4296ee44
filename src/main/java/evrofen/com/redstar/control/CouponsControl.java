/*
 * Calls the shop service's coupon endpoints for a paged list, a single coupon's detail and an
 * exchange. Each request method resets the shared uri, params and dialog fields, stores its own
 * callback field, shows a loading dialog and starts a BaseAsyncTask. The response goes to the
 * matching handler: getJson, getJsonInfo or getJsonResult. Those handlers dismiss the dialog,
 * decode "data" with Gson and call back. The exchange handler also copies the returned point
 * balance into the application's user bean and saves it. Because dialog is a single field, a
 * handler dismisses whichever dialog the latest call created.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.AddressBean;
import evrofen.com.redstar.bean.CouponsBean;
import evrofen.com.redstar.bean.CouponsListBean;
import evrofen.com.redstar.bean.CouponsResultBean;
import evrofen.com.redstar.util.BaseAsyncTask;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsControl {

	private Context context;
	
	private List<NameValuePair> params;
	private String uri;
	private CouponsCallBack callBack;
	private Dialog dialog;
	private CouponsResultCallBack resultCallBack;
	private CouponsInfoCallBack infoCallBack;
	public CouponsControl(Context context){
		this.context = context;
	}
	
	/**
	 * mall_id is sent along with city_id. The dialog is always created, even when loadingShow is
	 * false, so getJson can dismiss it.
	 */
	public void getCouponsList(String city_id,String mall_id,int page,String size,boolean loadingShow,CouponsCallBack callBack){
		uri = "https://api.shop-service.example/a1/coupon/index?";
		this.callBack = callBack;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("mall_id",mall_id));
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("size",size));
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
		if(loadingShow){
			dialog.show();
		}
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {

			@Override
			public void getBaseAsynck(JSONObject object) {
				getJson(object);
			}
		}).execute();
	}
	
	/**
	 * The detail request always shows the dialog and reads the token from MyApplication.bean, so
	 * that bean must be set before this call.
	 */
	public void getCoupons(String city_id,String id,CouponsInfoCallBack infoCallBack){
		uri = "https://api.shop-service.example/a1/coupon/detail?";
		this.infoCallBack = infoCallBack;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("token",MyApplication.bean.token));
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
		dialog.show();
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJsonInfo(object);
			}
		}).execute();
	}
	
	/**
	 * A non-"ok" status and a null response both give CouponsCallBack null. The first then shows a
	 * failure dialog, the second a network-error toast.
	 */
	public void getJson(JSONObject object){
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					Type type = new TypeToken<List<CouponsListBean>>(){}.getType();
					List<CouponsListBean> list = gson.fromJson(object.getJSONArray("data").toString(), type);
					callBack.getCouponsList(list);
				}else{
					dialog.dismiss();
					callBack.getCouponsList(null);
					DialogUtil.show(context, "获取数据失败", false).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dialog.dismiss();
			callBack.getCouponsList(null);
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	/**
	 * Failures here never call infoCallBack. Only success reports, passing the decoded coupon
	 * together with its more_shop list.
	 */
	public void getJsonInfo(JSONObject object){
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					CouponsBean bean = gson.fromJson(object.getJSONObject("data").toString(), CouponsBean.class);
					ContentUtil.makeLog("lzz", "bean:"+bean);
					infoCallBack.getcoupons(bean,bean.more_shop);
				}else{
					dialog.dismiss();
					DialogUtil.show(context, "获取数据失败", false).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dialog.dismiss();
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	/**
	 * Here the caller passes the token rather than it being read from MyApplication.bean.
	 */
	public void result(String city_id,String id,String amount,String token,CouponsResultCallBack resultCallBack){
		uri = "https://api.shop-service.example/a1/order/exchange?";
		this.resultCallBack = resultCallBack;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("amount",amount));
		params.add(new BasicNameValuePair("token",token));
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
		dialog.show();
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJsonResult(object);
			}
		}).execute();
	}
	
	/**
	 * On success the returned point balance overwrites the stored user's point and is saved before
	 * resultCallBack runs, so the callback sees the new balance. On a non-"ok" status,
	 * resultCallBack(null) runs first; if "error" is absent, getJSONObject then throws and the
	 * message dialog is skipped.
	 */
	public void getJsonResult(JSONObject object){
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					CouponsResultBean resultBean = gson.fromJson(object.getJSONObject("data").toString(), CouponsResultBean.class);
					MyApplication.bean.point = resultBean.point;
					MyApplication.saveUser();
					resultCallBack.result(resultBean);
				}else{
					dialog.dismiss();
					resultCallBack.result(null);
					DialogUtil.show(context, object.getJSONObject("error").getString("message"), true).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dialog.dismiss();
			resultCallBack.result(null);
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	public interface CouponsCallBack{
		public void getCouponsList(List<CouponsListBean> list);
	}
	
	/**
	 * The second argument is the coupon's more_shop list, passed separately from the bean that
	 * holds it.
	 */
	public interface CouponsInfoCallBack{
		public void getcoupons(CouponsBean bean,List<AddressBean> list);
	}
	
	public interface CouponsResultCallBack{
		public void result(CouponsResultBean bean);
	}
}
