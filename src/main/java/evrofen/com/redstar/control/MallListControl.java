/*
 * Loads the list of malls from the shop service and passes it to a MallListCallBack. mallList
 * sends the request with an empty parameter list behind a loading dialog. getJson closes that
 * dialog first, then either decodes the "data" array with Gson or reports null.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import evrofen.com.redstar.bean.MallListBean;
import evrofen.com.redstar.util.BaseAsyncTask;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListControl {
	
	private Context context;
	private String uri;
	private List<NameValuePair> params;
	private Dialog dialog;
	private MallListCallBack callBack;
	public MallListControl(Context context){
		this.context = context;
	}
	
	public void mallList(MallListCallBack callBack){
		// This URI has no trailing "?", and no parameters are added to it.
		uri = "https://api.shop-service.example/a1/common/mall";
		this.callBack = callBack;
		params = new ArrayList<NameValuePair>();
		dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
		dialog.show();
		new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
			
			@Override
			public void getBaseAsynck(JSONObject object) {
				getJson(object);
			}
		}).execute();
	}
	
	/**
	 * Dismissing the dialog up front means every path closes it, including a JSONException. A
	 * non-"ok" status gives the callback null and then shows the server's error.message. A null
	 * response gives the callback null and shows a network-error toast.
	 */
	private void getJson(JSONObject object) {
		dialog.dismiss();
		if(object != null){
			try {
				String status = object.getString("status");
				if("ok".equals(status)){
					Gson gson = new Gson();
					Type type = new TypeToken<List<MallListBean>>(){}.getType();
					List<MallListBean> list = gson.fromJson(object.getJSONArray("data").toString(), type);
					ContentUtil.makeLog("lzz", "商城列表"+list);
					callBack.getMallList(list);
				}else{
					callBack.getMallList(null);
					DialogUtil.show(context, object.getJSONObject("error").getString("message"), false).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			callBack.getMallList(null);
			ContentUtil.makeTestToast(context, "网络错误");
		}
	}
	
	public interface MallListCallBack{
		public void getMallList(List<MallListBean> list);
	}
}
