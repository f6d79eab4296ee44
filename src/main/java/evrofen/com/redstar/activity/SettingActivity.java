/*
 * Shows the installed version name, sends feedback with the stored user token, and checks for
 * updates. The update check posts platform=android to common/version. The reply reaches
 * UpdateHandler as msg.obj with what 0. When the server's version number is higher than the
 * installed versionCode, the APK is queued with the system DownloadManager, and the download id is
 * saved in the shared preferences. The analytics SDK is told of each resume and pause.
 */
package evrofen.com.redstar.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.FeedBackControl;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings: feedback, and the update check whose download DownloadReceiver installs.
 */
public class SettingActivity extends Activity {
	/**
	 * Stays 0 if the package lookup fails, so any server version above 0 then counts as newer.
	 */
	private int versionCode;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may show
	 * dialogs.
	 */
	private UpdateHandler handler = new UpdateHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			((TextView) findViewById(R.id.setting_version)).setText("当前版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final EditText feedback = (EditText) findViewById(R.id.setting_feedback_et);
		findViewById(R.id.setting_feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token comes from the app-wide user loaded from preferences at start.
				new FeedBackControl(SettingActivity.this).send(MyApplication.bean.token, feedback.getText().toString(), "1");
			}
		});
		findViewById(R.id.setting_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("platform", "android"));
				// HttpUtils turns a failed request into a reply with status "error", which the
				// handler below ignores without showing anything.
				HttpUtils.getResultToHandler(SettingActivity.this, "common", "version", params, handler, 0);
			}
		});
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A newer version is downloaded, and its download id kept as "reference" for DownloadReceiver.
	 */
	private class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			try {
				if ("ok".equals(jo.getString("status"))) {
					JSONObject data = jo.getJSONObject("data");
					// Compares integers, not strings. For example, server "12" against installed 9
					// starts a download, and "9" against 9 reports up to date.
					if (Integer.parseInt(data.getString("version")) > versionCode) {
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getString("url")));
						request.setMimeType("application/vnd.android.package-archive");
						// enqueue returns at once with the download's id; the download itself runs
						// in the system service.
						long reference = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
						// commit writes synchronously, so the id is stored before the dialog
						// appears.
						MyApplication.sf.edit().putLong("reference", reference).commit();
						// DialogUtil.show only builds the dialog, so show() must still be called.
						DialogUtil.show(SettingActivity.this, "正在下载新版本", false).show();
					} else {
						DialogUtil.show(SettingActivity.this, "已是最新版本", false).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics SDK can time the visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
