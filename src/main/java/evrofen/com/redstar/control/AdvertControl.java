/*
 * Fetches one page of adverts for a city from the shop service and passes the decoded list to the
 * caller's AdvertCallBack. getAdverList builds the query and a loading dialog, and the response
 * goes to getJSONList, which dismisses the dialog and delivers either the list or null. Each call
 * overwrites the shared uri, params, dialog and callBack fields.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import evrofen.com.redstar.bean.AdvertListBean;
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

public class AdvertControl {

	private Context context;
	private String uri;
	private List<NameValuePair> params;
	private Dialog dialog;
	private AdvertCallBack callBack;
	public AdvertControl(Context context){
		this.context = context;
	}
	
	/**
	 * The page number is sent as text, so page 2 becomes "2". The dialog is created even when
	 * loadingShow is false so that getJSONList always has one to dismiss.
	 */
	public void getAdverList(String city_id,int page,String size,boolean loadingShow,AdvertCallBack callBack){
		uri = "https://api.shop-service.example/a1/advert/index?";
		this.callBack = callBack;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id",city_id));
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("size",size));
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
		if(loadingShow){
			dialog.show();
		}
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {

			@Override
			public void getBaseAsynck(JSONObject object) {
				getJSONList(object);
			}
		}).execute();
	}
	
	/**
	 * A status other than "ok" and a null response both give the callback null. A JSONException is
	 * only printed, and the callback is not reached.
	 */
	public void getJSONList(JSONObject object){
		if(object != null){
			ContentUtil.makeLog("lzz", "广告列表数据"+object.toString());
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					Gson gson = new Gson();
					Type type = new TypeToken<List<AdvertListBean>>(){}.getType();
					List<AdvertListBean> list = gson.fromJson(object.getJSONArray("data").toString(), type);
					callBack.getAdverList(list);
				}else{
					dialog.dismiss();
					callBack.getAdverList(null);
					DialogUtil.show(context, "获取数据失败", false).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dialog.dismiss();
			callBack.getAdverList(null);
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	/**
	 * Receives the adverts decoded from the response's "data" array, or null on failure.
	 */
	public interface AdvertCallBack{
		public void getAdverList(List<AdvertListBean> list);
	}
}
