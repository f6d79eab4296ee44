package evrofen.com.redstar.util;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests module/action of the shop server and sends the reply to a handler as msg.obj with
 * msg.what; a failed request is told and sent as an error reply.
 */
public class HttpUtils {
	private static final String HOST = "https://api.shop-service.example/a1/";

	public static void getResultToHandler(final Context context, String module, String action,
			List<NameValuePair> params, final Handler handler, final int what) {
		new BaseAsyncTask(context, HOST + module + "/" + action, params, new BaseAsyncTask.BaseAsynckCallBack() {
			@Override
			public void getBaseAsynck(JSONObject object) {
				if (object == null) {
					ContentUtil.makeTestToast(context, "网络错误");
					try {
						object = new JSONObject("{\"status\":\"error\",\"error\":{\"code\":\"\",\"message\":\"网络错误\"}}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.obtainMessage(what, object).sendToTarget();
			}
		}).execute();
	}
}
