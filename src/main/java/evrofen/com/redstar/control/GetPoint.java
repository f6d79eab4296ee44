/*
 * Refreshes the user's point balance and writes it into every TextView that asked for it while the
 * request was pending. get registers the view and starts a request only when none is loading. The
 * static handler stores the returned point in MyApplication.bean, saves the user, updates the
 * registered views and empties the set.
 */
package evrofen.com.redstar.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPoint {
	/**
	 * This state is static and shared by all callers. handleMessage resets loading before parsing,
	 * so a parse failure still lets the next get start a request.
	 */
	private static boolean loading = false;
	private static HashSet<TextView> views = new HashSet<TextView>();
	private static GetPointHandler handler = new GetPointHandler();
	public static void get(Context context,TextView view) {
		views.add(view);
		if(!loading){
			loading = true;
			HttpUtils.getResultToHandler(context, "user", "getPoint", params(), handler, 0);
		}else{
			Log.i("GetPoint", "Loading!");
		}
	}

	private static ArrayList<NameValuePair> params() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",MyApplication.bean.token));
		return params;
	}
	private static class GetPointHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			loading = false;
			JSONObject jo = (JSONObject)msg.obj;
			try {
				if(jo.getString("status").equals("ok")){
					MyApplication.bean.point = jo.getString("point");
					MyApplication.saveUser();
					for(Iterator<TextView> it = views.iterator(); it.hasNext();){
						TextView view = it.next();
						if(view != null){
							view.setText(MyApplication.bean.point);
						}else{
							it.remove();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The set is cleared even when the status is not "ok", so views that waited on a
			// failed request are not updated later.
			views.clear();
		}
		
	}
}
