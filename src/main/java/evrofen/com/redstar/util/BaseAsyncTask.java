package evrofen.com.redstar.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts the params as a form to the uri off the main thread and hands the JSON reply to the
 * callback on the main thread; null when the request or its reply fails.
 */
public class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
	/**
	 * The setting (a system property, e.g. "http://127.0.0.1:8089") that points every request at
	 * another server, such as the stand-in on this machine; the path is kept.
	 */
	public static final String SERVER = "redstar.server";

	private String uri;
	private List<NameValuePair> params;
	private BaseAsynckCallBack callBack;

	public BaseAsyncTask(Context context, String uri, List<NameValuePair> params, BaseAsynckCallBack callBack) {
		this.uri = uri;
		this.params = params;
		this.callBack = callBack;
	}

	private static String url(String uri) {
		String server = System.getProperty(SERVER);
		if (uri.endsWith("?")) {
			uri = uri.substring(0, uri.length() - 1);
		}
		return server == null ? uri : uri.replaceFirst("^https?://[^/]+", server);
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url(uri)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			ContentUtil.makeLog("BaseAsyncTask", uri + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject object) {
		callBack.getBaseAsynck(object);
	}

	public interface BaseAsynckCallBack {
		void getBaseAsynck(JSONObject object);
	}
}
