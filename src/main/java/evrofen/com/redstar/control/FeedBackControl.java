/*
 * Sends a feedback message, with the user's token and a type, to the shop service. The outcome is
 * reported directly by a dialog or toast, since there is no callback. send shows a "sending"
 * dialog and starts the request, and getJson dismisses that dialog when the response arrives.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;

import evrofen.com.redstar.util.BaseAsyncTask;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackControl {
	private Context context;
	private String uri;
	private List<NameValuePair> params;
	private Dialog dialog;
	public FeedBackControl(Context context){
		this.context = context;
	}
	
	public void send(String token,String content,String type){
		uri = "https://api.shop-service.example/a1/feedback/index?";
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("content",content));
		params.add(new BasicNameValuePair("type",type));
		dialog = DialogUtil.createLoadingDialog(context, "发送中...");
		dialog.show();
		new BaseAsyncTask(context,uri,params,new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJson(object);
			}
		}).execute();
	}
	
	/**
	 * An "ok" status brings up a thank-you dialog; any other status shows the server's
	 * error.message. A null response gives a send-failed toast instead. A JSONException, such as
	 * one from a missing "error" object, is only printed.
	 */
	private void getJson(JSONObject object) {
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					dialog.dismiss();
					DialogUtil.show(context, "发送成功，感谢您的支持!", false).show();
				}else{
					dialog.dismiss();
					DialogUtil.show(context, object.getJSONObject("error").getString("message"), false).show();
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			dialog.dismiss();
			ContentUtil.makeTestToast(context, "发送失败");
		}
		
	}
}
