/*
 * Profile tab that shows the masked phone number, point balance, unused-coupon count and favorite
 * count. It also has a daily sign-in button and links to settings, favorites, balance and coupons.
 * Values start from the global MyApplication.bean, and each time the tab becomes visible the
 * point, the coupon count and then the favorite count are refreshed. Tapping sign-in disables the
 * button and sends a request answered as message 0 on the static SigninHandler; favorite counts
 * come back on the same handler as message 2. Both branches reach the fragment through the static
 * INSTANCE set in onActivityCreated, and setSigned saves the user and chooses which sign-in view
 * shows.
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.MoneyActivity;
import evrofen.com.redstar.activity.MyDiscountActivity;
import evrofen.com.redstar.activity.MyFavoriteActivity;
import evrofen.com.redstar.activity.SettingActivity;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.GetPoint;
import evrofen.com.redstar.control.TurnControl;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {
	private View view;
	private Dialog dialog;
	private View setting;
	private View qiandao_false;
	private TextView username;
	private View qiandao_true;
	private View discount_rl;
	private TextView mymoney;
	private View favorite;
	private View money_rl;
	private TextView favorites;
	private TextView tickets;
	/**
	 * Read by SigninHandler, which is static and has no outer instance.
	 */
	private static MyFragment INSTANCE;
	/**
	 * A single static handler shared by the sign-in request and the favorite-count request; the
	 * two are told apart by msg.what.
	 */
	private static SigninHandler handler = new SigninHandler();
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.my_fragment, null);
		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before the listeners are attached, so the handler can reach this fragment whenever a
		// click triggers a reply.
		INSTANCE =this;
		setViews();
		setListeners();
		// The sign-in handler dismisses this dialog in both its success path and its finally
		// block.
		dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// Keeps characters 0 to 2 and 7 to 10 and puts four asterisks between them, e.g.
		// "abcdefghijk" becomes "abc****hijk". The mobile string must have at least 11 characters
		// or substring throws.
		username.setText(MyApplication.bean.mobile.substring(0, 3) + "****" + MyApplication.bean.mobile.substring(7, 11));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code or result re-reads the point from the bean. The balance and coupon
		// screens are both started with request code 0.
		mymoney.setText(MyApplication.bean.point);

	}

	private void setViews() {

		mymoney = (TextView) view.findViewById(R.id.discount_detils_price2);
		mymoney.setText(MyApplication.bean.point);
		favorite = view.findViewById(R.id.my_favorite);
		favorites = (TextView) view.findViewById(R.id.my_favorite_number);
		username = (TextView) view.findViewById(R.id.username);
		username.setText(MyApplication.bean.mobile.substring(0, 3) + "****" + MyApplication.bean.mobile.substring(7, 11));
		tickets = (TextView) view.findViewById(R.id.my_fragment_number);
		setting = view.findViewById(R.id.my_setting);
		qiandao_false = view.findViewById(R.id.my_qiandao_false);
		qiandao_true = view.findViewById(R.id.my_qiandao_true);
		discount_rl = view.findViewById(R.id.my_discount_rl);
		money_rl = view.findViewById(R.id.my_money_rl);
		// Passing the bean's own point keeps it unchanged, but still saves the user and sets the
		// sign-in views from bean.sign.
		setSigned(MyApplication.bean.point);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Point and unused-coupon count are refreshed each time the tab is shown. The
			// favorite-count request is sent only from inside the ticket callback, so it waits for
			// that reply.
			GetPoint.get(getActivity(),mymoney);
			// tickets is filled from the callback's total string before the favorite request goes
			// out.
			new TurnControl(getActivity()).getUnused(MyApplication.bean.token,new TurnControl.UnusedCallBack() {
				@Override
				public void getUnused(String total) {
					tickets.setText(total);
					// The reply comes back as message 2, which SigninHandler turns into the
					// favorite count.
					HttpUtils.getResultToHandler(getActivity(),"user","getcollection",tokenParams(),handler,2);
				}
			});
		}
	}

	private void setListeners() {

		qiandao_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the reply arrives so repeated taps send no extra requests. The
				// handler's finally block enables it again.
				qiandao_false.setEnabled(false);
				MobclickAgent.onEvent(getActivity(), "signIn");
				HttpUtils.getResultToHandler(getActivity(), "user", "signin", params(),handler, 0);
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转到我的收藏
				MobclickAgent.onEvent(getActivity(),"clickMyCollectionItem");
				Intent intent = new Intent(getActivity(),MyFavoriteActivity.class);
				startActivity(intent);
			}
		});
		money_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到我的余额
				Intent intent = new Intent(getActivity(),MoneyActivity.class);
				// Started for a result so that onActivityResult refreshes the shown point on
				// return.
				startActivityForResult(intent,0);
			}
		});
		discount_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到我的优惠券
				MobclickAgent.onEvent(getActivity(),"clickMyCouponItem");
				Intent intent = new Intent(getActivity(),MyDiscountActivity.class);
				startActivityForResult(intent,0);
			}
		});

	}
	private static class SigninHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				JSONObject jo = (JSONObject) msg.obj;
				try {
					String status =  jo.getString("status");
					// The status comparison ignores case, so "OK" and "ok" both count as success.
					if (status.toLowerCase().equals("ok")) {//签到成功
						String changePoint = jo.getJSONObject("data").getString("change_point");
						String point = jo.getJSONObject("data").getString("point");
						INSTANCE.dialog.dismiss();
						// The dialog shows the gained points with a plus sign, e.g. change_point
						// "5" shows "+5", and is given 1500 as its duration argument.
						DialogUtil.addPoint(INSTANCE.getActivity(), "签到成功！", "+" + changePoint, 1500).show();
						MyApplication.bean.sign="1";
						// Passes the new total point to setSigned, which stores it in the bean and
						// redraws.
						INSTANCE.setSigned(point);
					}else {//签到失败
						String code = jo.getJSONObject("error").getString("code");
						// Error code "1026" is handled as already signed in today. It sets sign to
						// "1" and calls setSigned(null), so the stored point stays as it was. Any
						// other code only reaches the finally block.
						if(code.equals("1026")){
							DialogUtil.show(INSTANCE.getActivity(), "今日已签到", false).show();
							MyApplication.bean.sign="1";
							INSTANCE.setSigned(null);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Runs on every sign-in reply. After a success, setSigned has already hidden
					// this view, so enabling it has no visible effect.
					INSTANCE.qiandao_false.setEnabled(true);
					INSTANCE.dialog.dismiss();
				}
			}else if(msg.what==2){
				JSONObject jo = (JSONObject) msg.obj;
				try {
					String status =  jo.getString("status");
					if(status.toLowerCase().equals("ok")){
						// The count is read from the top-level "total" field, and a non-ok status
						// leaves the shown count untouched.
						int number = jo.getInt("total");
						INSTANCE.favorites.setText(Integer.toString(number));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * A null point keeps bean.point unchanged. The user is saved on every call, and a sign value
	 * of "1" shows the signed view in place of the button.
	 */
	private void setSigned(String point){
		if(point!=null){
			MyApplication.bean.point=point;
		}
		MyApplication.saveUser();
		mymoney.setText(MyApplication.bean.point);
		if(MyApplication.bean!=null&&!MyApplication.bean.sign.equals("1")){
			qiandao_false.setVisibility(View.VISIBLE);
			qiandao_false.setEnabled(true);
			qiandao_true.setVisibility(View.GONE);
		}else{
			qiandao_false.setVisibility(View.GONE);
			qiandao_false.setEnabled(false);
			qiandao_true.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The sign-in request sends the token plus a fixed platform field.
	 */
	private List<NameValuePair> params(){
		ArrayList<NameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("token", MyApplication.bean.token));
		list.add(new BasicNameValuePair("platform", "android"));
		return list;
	}
	/**
	 * Token-only parameters for the favorite-count request.
	 */
	private List<NameValuePair> tokenParams(){
		List<NameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("token", MyApplication.bean.token));
		return list;
	}
	/**
	 * Shared with the coupon tabs, which pass "1" and "2" as the status.
	 */
	public static List<NameValuePair> tokenParams(String status){
		List<NameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("token",MyApplication.bean.token));
		list.add(new BasicNameValuePair("status",status));
		return  list;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
