/*
 * Fetches and lists the user's saved favorites. onCreate shows a loading dialog and asks HttpUtils
 * for the "collection"/"index" result with the session token. The reply comes back to a static
 * handler as message 0. The handler rebuilds the shared item list from the JSON "data" array and
 * switches between the list and an empty-state image and text. Finally, it refreshes the adapter
 * and closes the dialog.
 */
package evrofen.com.redstar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.FavoriteAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.FavoriteItem;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************
 * 收藏
 */
public class MyFavoriteActivity extends Activity {
	private View back,view_Tv,view_Iv;
	private ListView list;
	private FavoriteAdapter adapter;
	/**
	 * The adapter gets this same list, so clearing and refilling it in place followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
	/**
	 * Created during construction on the UI thread, so replies are handled on the main looper and
	 * may touch views.
	 */
	private MyFavoriteHandler handler = new MyFavoriteHandler();
	private Dialog dialog;
	/**
	 * Lets the static handler reach the views and list of the last created screen.
	 */
	private static MyFavoriteActivity INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);
		INSTANCE = this;
		back  = findViewById(R.id.mf_back);
		view_Tv = findViewById(R.id.favorite_text);
		view_Iv = findViewById(R.id.favorite_iv);
		list = (ListView) findViewById(R.id.mf_list);
		adapter = new FavoriteAdapter(this, items);
		list.setAdapter(adapter);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Shown before the request and dismissed in the handler's finally block, whatever the
		// reply was.
		dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");
		dialog.show();
		HttpUtils.getResultToHandler(this, "collection", "index", params(),
				handler, 0);
	}

	private ArrayList<NameValuePair> params() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The only request parameter is the session token from the shared bean.
		params.add(new BasicNameValuePair("token", MyApplication.bean.token));
		return params;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private static class MyFavoriteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 0 matches the code passed with the request in onCreate.
			if (msg.what == 0) {
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// The status is lowercased first, so "OK" and "ok" both count as success; any
					// other status leaves the list and visibility unchanged.
					if (jo.getString("status").toLowerCase().equals("ok")) {
						JSONArray jtickets = jo.getJSONArray("data");
						// Cleared first so a repeated reply replaces the rows instead of adding
						// duplicates.
						INSTANCE.items.clear();
						for (int i = 0; i < jtickets.length(); i++) {
							FavoriteItem item = new FavoriteItem(
									jtickets.getJSONObject(i));
							INSTANCE.items.add(item);
						}
						// With no items the list turns INVISIBLE and keeps its space, while the
						// placeholders appear; otherwise the placeholders become GONE.
						if(INSTANCE.items.isEmpty()){
							INSTANCE.list.setVisibility(View.INVISIBLE);
							INSTANCE.view_Iv.setVisibility(View.VISIBLE);
							INSTANCE.view_Tv.setVisibility(View.VISIBLE);
						}else {
							INSTANCE.list.setVisibility(View.VISIBLE);
							INSTANCE.view_Iv.setVisibility(View.GONE);
							INSTANCE.view_Tv.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after success, a non-ok status or a JSONException alike, so the loading
					// dialog never stays up after a reply.
					if(INSTANCE!=null){
						INSTANCE.adapter.notifyDataSetChanged();
						INSTANCE.dialog.dismiss();
					}
				}

			}
		};
	}
}
