/*
 * Lists the user's coupons fetched with status "2" and reloads them each time the fragment becomes
 * visible. setUserVisibleHint shows a loading dialog and sends a "user"/"coupon" request, and the
 * reply arrives as message 1 on UsedHandler. The handler refills the shared items list, switches
 * between the empty-state picture and text and the list, and dismisses the dialog. The handler
 * reaches the fragment only through the static INSTANCE, so it updates whichever instance last ran
 * onCreateView. Tapping a row opens the coupon detail screen with that row's id.
 */
package evrofen.com.redstar.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.CouponDetilsActivity;
import evrofen.com.redstar.adapter.MyDiscountAdapter;
import evrofen.com.redstar.bean.TicketItem;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuListView;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HasusedFragment extends Fragment{
	private View view;
	/**
	 * Read by UsedHandler, which is a static nested class and has no outer instance of its own.
	 */
	private static HasusedFragment INSTANCE;
	/**
	 * Backing list handed to the adapter. The handler clears and refills this same object, so
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	private ArrayList<TicketItem> items = new ArrayList<TicketItem>();
	public UsedHandler handler = new UsedHandler();
	private SwipeMenuListView lv;
	private MyDiscountAdapter adapter;
	private TextView text;
	private ImageView pic;
	private int postion;
	private Dialog dialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		INSTANCE = this;
		view = View.inflate(getActivity(), R.layout.notused_fragment, null);
		if (items.size() != 0) {

		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setViews();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The loading dialog is built once and reused on every later visit to this tab.
			if (dialog == null) {
				dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");
			}
			dialog.show();
			// The status value "2" selects this tab's coupons. The reply is posted to handler with
			// what 1.
			HttpUtils.getResultToHandler(getActivity(), "user", "coupon", MyFragment.tokenParams("2"), handler, 1);
		}
	}

	private void setViews() {
		// textView and text both refer to notuse_text, so this message is the empty-state text
		// that the handler shows or hides.
		TextView textView = (TextView) view.findViewById(R.id.notuse_text);
		textView.setText("亲~木有已使用的优惠券咩~");
		pic = (ImageView) view.findViewById(R.id.notuse_pic);
		text = (TextView) view.findViewById(R.id.notuse_text);
		lv = (SwipeMenuListView) view.findViewById(R.id.notused_lv);
		adapter = new MyDiscountAdapter(getActivity(), items);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CouponDetilsActivity.class);
				// The row position indexes items directly, which works because the adapter was
				// built on this same list.
				intent.putExtra("id", items.get(position).id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	private static class UsedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject jo = (JSONObject) msg.obj;
					JSONArray jtickets = jo.getJSONArray("data");
					// Clearing happens before parsing. If parsing fails partway, the catch block
					// still redraws whatever rows were added before the failure.
					INSTANCE.items.clear();
					TicketItem item;
					for (int i = 0; i < jtickets.length(); i++) {
						item = new TicketItem(jtickets.getJSONObject(i));
						INSTANCE.items.add(item);
					}
					// An empty result shows the picture and text. Otherwise both are hidden.
					if (INSTANCE.items.size() == 0) {

						INSTANCE.pic.setVisibility(View.VISIBLE);
						INSTANCE.text.setVisibility(View.VISIBLE);
					} else {
						INSTANCE.pic.setVisibility(View.GONE);
						INSTANCE.text.setVisibility(View.GONE);
					}
					INSTANCE.adapter.notifyDataSetChanged();
					// INVISIBLE hides the empty list but keeps the space it takes in the layout.
					if (INSTANCE.items.isEmpty()) {
						INSTANCE.lv.setVisibility(View.INVISIBLE);
					} else {
						INSTANCE.lv.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					INSTANCE.adapter.notifyDataSetChanged();
				} finally {
					// Runs whether or not parsing succeeded, closing the dialog shown in
					// setUserVisibleHint.
					INSTANCE.dialog.dismiss();
				}
			}
		}
	}
}
