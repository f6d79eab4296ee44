/*
 * Shows coupon search results from the "coupon"/"index" request, looked up by brand id or by
 * keyword, and lets the user narrow them to one mall through a side popup. onCreate wires the
 * views and sends the first request. Each dismissal of the popup sends the request again with the
 * chosen mallId. Replies arrive as message 0 on a static handler, which reaches the activity
 * through INSTANCE and refills the items list behind the adapter. The result code tells the caller
 * how the screen closed: 0 from tapping the keyword, 1 from back or a slide.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.DisCountAdapter;
import evrofen.com.redstar.adapter.SelectAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.CouponsListBean;
import evrofen.com.redstar.bean.MallListBean;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends SlideFinishActivity {
	private TextView keyword;
	private TextView point;
	private View nothing;
	private View back;
	private ListView list;
	private DisCountAdapter adapter;
	private String id;
	private String key;
	private SearchHandler handler=new SearchHandler();
	private Dialog dialog;
	/**
	 * Set in onCreate and read by SearchHandler, so replies always update the most recently
	 * created instance.
	 */
	private static SearchResultActivity INSTANCE;
	/**
	 * The same list object is handed to DisCountAdapter, so the handler changes it in place and
	 * then notifies the adapter instead of replacing it.
	 */
	private ArrayList<CouponsListBean> items=new ArrayList<CouponsListBean>();

	private View select;
	private PopupWindow selectWindow;
	private View home;
	private SelectAdapter selectAdapter;
	private ListView selectList;
	private View selectConfirm;
	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	private List<MallListBean> malls=MyApplication.getMallList(null);
	/**
	 * Starts as "", the same value the first selector row sets, so the initial search and choosing
	 * that row send identical parameters.
	 */
	private String mallId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		INSTANCE=this;
		home=findViewById(R.id.home);
		back=findViewById(R.id.discount_detils_back);
		select=findViewById(R.id.sr_select);
		keyword=(TextView) findViewById(R.id.sr_keyword);
		point=(TextView) findViewById(R.id.discount_money);
		point.setText("我的钱包："+MyApplication.bean.point);
		nothing=findViewById(R.id.sr_nothing);
		list=(ListView) findViewById(R.id.sr_list);
		adapter=new DisCountAdapter(this, items);
		list.setAdapter(adapter);
		dialog=DialogUtil.createLoadingDialog(this, "正在努力加载");
		id=getIntent().getStringExtra("id");
		key=getIntent().getStringExtra("key");
		keyword.setText(key);
		// The loading dialog opened here is closed in the handler's finally block once the reply
		// is processed.
		dialog.show();
		HttpUtils.getResultToHandler(this, "coupon", "index", params(), handler, 0);
		
		keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 0 separates leaving by tapping the keyword from result 1, which back and
				// slide-finish use.
				setResult(0);
				finish();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
		setOnSlideFinishListener(new OnSlideFinishListener() {
			
			@Override
			public void onSlideFinish() {
				// Only the result is set here, matching the back button's code of 1.
				setResult(1);
				
			}
		});
		
		View view= LayoutInflater.from(this).inflate(R.layout.select, null);
		selectList=(ListView) view.findViewById(R.id.select_lv);
		selectConfirm=view.findViewById(R.id.select_ok);
		selectWindow=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		selectWindow.setFocusable(true);
		selectWindow.setBackgroundDrawable(new BitmapDrawable());
		selectWindow.setOutsideTouchable(true);
		selectWindow.update();
		selectWindow.setAnimationStyle(R.style.PopupAnimation);
		selectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	        	WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
	        }
	    });
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dim the activity while the mall filter is shown
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
				selectWindow.showAtLocation(home, Gravity.RIGHT, 0, 0);
				// The adapter and the row listener are rebuilt every time the popup opens.
				selectAdapter=new SelectAdapter(SearchResultActivity.this, malls);
				selectList.setAdapter(selectAdapter);
				selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						// Stores the tapped row in the adapter and redraws the list so it reflects
						// the choice.
						selectAdapter.postion=position;
						selectAdapter.notifyDataSetChanged();
						// the first row means "all malls"
						if (position==0) {
							mallId="";
						}else {
							// List rows are offset by one from malls, so tapping row 3 picks
							// malls.get(2).
							mallId=malls.get(position-1).id;
						}
					}
				});
			}
		});
		
		// Dismissing the filter, by its confirm button or a touch outside, restores full
		// brightness and reruns the search with the current mallId.
		selectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	        	WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				dialog.show();
				HttpUtils.getResultToHandler(SearchResultActivity.this, "coupon", "index", params(), handler, 0);
	        }
	    });
		selectConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectWindow.dismiss();
			}
		});
	}
	
	/**
	 * Builds the request. city_id and mall_id are always sent. brand_id is sent when an id came
	 * with the intent, and keyword only when it did not. For example, id "12" with mallId "" gives
	 * city_id, mall_id="" and brand_id=12, with no keyword.
	 */
	private List<NameValuePair> params(){
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id", MyApplication.cityId));
		params.add(new BasicNameValuePair("mall_id", mallId));
		if (id!=null) {
			params.add(new BasicNameValuePair("brand_id", id));
		}else {
			params.add(new BasicNameValuePair("keyword", key));
		}
		return params;
	}
	/**
	 * Static, so it holds no implicit reference to the activity and reaches it only through
	 * INSTANCE. Messages other than what 0 are ignored.
	 */
	private static class SearchHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				JSONObject jo=(JSONObject) msg.obj;
				try {
					// The status check ignores case. Any other status leaves the previous results
					// on screen, but the dialog is still dismissed.
					if (jo.getString("status").toLowerCase().equals("ok")) {
						// Clearing first makes a rerun after a mall change replace the earlier
						// results rather than append to them.
						INSTANCE.items.clear();
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsearch=ja.getJSONObject(i);
							CouponsListBean item=new Gson().fromJson(jsearch.toString(), CouponsListBean.class);
							INSTANCE.items.add(item);
						}
						INSTANCE.adapter.notifyDataSetChanged();
						// An empty data array hides the list and shows the nothing view. A
						// non-empty one does the reverse.
						if (INSTANCE.items.size()==0) {
							INSTANCE.list.setVisibility(View.INVISIBLE);
							INSTANCE.nothing.setVisibility(View.VISIBLE);
						}else {
							INSTANCE.list.setVisibility(View.VISIBLE);
							INSTANCE.nothing.setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing throws a JSONException, so the loading dialog does
					// not stay open.
					INSTANCE.dialog.dismiss();
				}
				
			}
		}
		
	}
	@Override
	public void onResume(){
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can track the time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
