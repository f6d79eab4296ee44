/*
 * Shows one coupon, fetched by the id in the launching intent, and lets the user redeem it with
 * points, claim it free, buy it, share it, favorite it or open its shop on a map. onCreate only
 * starts the fetch. When CouponsControl returns the coupon and its shop list, setViews binds the
 * data and then setListeners attaches the click handlers, so both depend on that data arriving
 * first. The static INSTANCE lets the static DiscountDetailHandler reach the screen when a
 * favorite response comes back, and a failed toggle re-fetches the coupon and rebinds the views.
 * Redemption opens ResultsActivity and closes this screen, while a paid purchase opens
 * PayActivity.
 */
package evrofen.com.redstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.AddressBean;
import evrofen.com.redstar.bean.CouponsBean;
import evrofen.com.redstar.bean.CouponsResultBean;
import evrofen.com.redstar.control.CouponsControl;
import evrofen.com.redstar.fragment.DiscountFragment;
import evrofen.com.redstar.selfview.MiddleDialog;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;
import evrofen.com.redstar.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountDetilsActivity extends SlideFinishActivity{

	/**
	 * View references are assigned in setViews and stay null until the coupon callback has run.
	 */
	private TextView isbuy, time_start,time_end,munber,shop_name,shop_address,price,xiangou,
					zhe_tv, coupon_type, zhe, qian,	used, text_send, content, address_name,
					buy;
	private ImageView favorite_Iv;
	private View back,send, weibo, weichat, pengyouquan, qq, buy_point, buy_cash, home;
	/**
	 * Placeholder until the fetch callback replaces it; listeners and the handler read this field,
	 * so they always see the latest fetched coupon.
	 */
	private CouponsBean bean=new CouponsBean();
	private LinearLayout used_ll;
	private String id;
	private MiddleDialog dialog;
	private RelativeLayout more, favorite, share, rl1;
	private PopupWindow popupWindow;
	/**
	 * Extra shop addresses; when this list is empty the "more" entry is hidden, otherwise the list
	 * is passed to DiscountMore.
	 */
	private ArrayList<AddressBean> list=new ArrayList<AddressBean>();
	/**
	 * Set in onCreate and used as the context by the listeners and the static handler; each new
	 * instance of the activity overwrites it.
	 */
	private static DiscountDetilsActivity INSTANCE;
	
	/**
	 * Passed to ShareUtil.share; nothing in this class reassigns it.
	 */
	private String status = "";

	/**
	 * Receives the favorite-toggle response that HttpUtils posts with what 0.
	 */
	private DiscountDetailHandler handler = new DiscountDetailHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before any callback can fire, because the handler and the listeners dereference
		// it.
		INSTANCE = this;
		setContentView(R.layout.discount_detils);
		id = getIntent().getStringExtra("id");
		// The request combines the static DiscountFragment.cid with the intent id; no view is
		// touched until the callback delivers data.
		new CouponsControl(this).getCoupons(DiscountFragment.cid, id, new CouponsControl.CouponsInfoCallBack() {
			@Override
			public void getcoupons(CouponsBean bean, List<AddressBean> list) {
				DiscountDetilsActivity.this.bean=bean;
				// Copied into an ArrayList because the "more" listener passes it as a Serializable
				// intent extra.
				DiscountDetilsActivity.this.list=new ArrayList<AddressBean>(list);
				// setViews must come first, since setListeners attaches handlers to views that
				// setViews looks up.
				setViews();
				setListeners();
			}
		});
		MobclickAgent.onEvent(this, "lookCouponDetail");
	}
	
	private void setViews(){
		back = findViewById(R.id.discount_detils_back);
		favorite = (RelativeLayout) findViewById(R.id.dd_favorite);
		favorite_Iv = (ImageView) findViewById(R.id.favorite);
		// collection "1" shows the favorited icon; any other value shows the unfavorited one.
		favorite_Iv.setImageResource(("1".equals(bean.collection))?R.drawable.favorite:R.drawable.unfavorite);
		share = (RelativeLayout) findViewById(R.id.discount_detils_share);
		home = findViewById(R.id.home);
		send = findViewById(R.id.discount_detils_send);
		more = (RelativeLayout) findViewById(R.id.discount_detils_more);
		if (list.size() !=0 ) {
			more.setVisibility(View.VISIBLE);
		}else {
			more.setVisibility(View.GONE);
		}
		
		address_name=(TextView)findViewById(R.id.discount_shop);
		address_name.setText(bean.title);
		price=(TextView)findViewById(R.id.discount_discount);
		price.setTypeface(MyApplication.font);
		rl1=(RelativeLayout)findViewById(R.id.rl01);
		text_send = (TextView) findViewById(R.id.discount_detils_text_send);
		isbuy=(TextView)findViewById(R.id.discount_detils_isbuy);
		// Only return_type "1" selects the first label; every other value, null included, selects
		// the second.
		if ("1".equals(bean.return_type)) {
			isbuy.setText("可退");
		}else {
			isbuy.setText("不可退");
		}
		used_ll=(LinearLayout)findViewById(R.id.discount_item_ll03);
		used=(TextView)findViewById(R.id.discount_amount);
		zhe_tv=(TextView)findViewById(R.id.tv_zuo);
		coupon_type=(TextView)findViewById(R.id.tv_you);
		zhe=(TextView)findViewById(R.id.discount_measure_zhe);
		qian=(TextView)findViewById(R.id.discount_measure_amount);
		// Types 1 and 2 show the use_limit row. Types 1 and 3 show discount as an amount with the
		// qian marker. Types 2 and 4 turn it into a rate shown with the zhe marker. Any other type
		// leaves those views as the layout defines them.
		switch (bean.type) {
		case "1":
			used_ll.setVisibility(View.VISIBLE);
			used.setText(bean.use_limit);
			zhe_tv.setText("满减");
			qian.setVisibility(View.VISIBLE);
			zhe.setVisibility(View.GONE);
			price.setText(bean.discount);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manjian));
			zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		case "2":
			used_ll.setVisibility(View.VISIBLE);
			used.setText(bean.use_limit);
			zhe_tv.setText("满折");
			qian.setVisibility(View.GONE);
			zhe.setVisibility(View.VISIBLE);
			// turn the discount value into a rate, e.g. "85" -> "8.5", "80" -> "8", "5" -> "0.5"
			String dis = bean.discount;
			if(dis.endsWith("0")) dis=dis.substring(0,1);
			else if (dis.length()<=1) dis = "0."+dis;
			else dis = dis.substring(0,1)+"." +dis.substring(1);
			price.setText(dis);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manzhe));
			zhe_tv.setTextColor(getResources().getColor(R.color.manzhe_fomt));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		case "3":
			used_ll.setVisibility(View.GONE);
			zhe_tv.setText("立减");
			qian.setVisibility(View.VISIBLE);
			zhe.setVisibility(View.GONE);
			price.setText(bean.discount);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lijian));
			zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		case "4":
			used_ll.setVisibility(View.GONE);
			zhe_tv.setText("立折");
			qian.setVisibility(View.GONE);
			zhe.setVisibility(View.VISIBLE);
			// Same rate conversion as type 2, applied to the same discount field.
			String dis1 = bean.discount;
			if(dis1.endsWith("0")) dis1=dis1.substring(0,1);
			else if (dis1.length()<=1) dis1 = "0."+dis1;
			else dis1 = dis1.substring(0,1)+"." +dis1.substring(1);
			price.setText(dis1);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));
			zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		}
		time_start=(TextView)findViewById(R.id.discount_from);
		time_start.setText(ContentUtil.getDateToString(bean.start_date));
		time_end=(TextView)findViewById(R.id.discount_to);
		time_end.setText(ContentUtil.getDateToString(bean.end_date));
		xiangou=(TextView)findViewById(R.id.xiangou);
		xiangou.setText(bean.getLimit());
		munber=(TextView)findViewById(R.id.shuxiang);
		// Remaining stock is shown exactly as the server sends it.
		munber.setText("剩余"+bean.remaind+"张");
		shop_name=(TextView)findViewById(R.id.shop_name);
		shop_name.setText(bean.main_shop.name);
		shop_address=(TextView)findViewById(R.id.shop_address);
		shop_address.setText(bean.main_shop.address);
		content = (TextView) findViewById(R.id.discount_detils_conent);
		content.setText(bean.note);
		buy_point = findViewById(R.id.dd_point);
		buy_cash = findViewById(R.id.dd_cash);
		buy = (TextView) findViewById(R.id.discount_detils_price2);
		// The button label is built in pieces: a prefix only while stock remains, then a buy or an
		// exchange suffix, and both are replaced below when stock is zero.
		String text = "";
		// Stock is compared as the string "0", so a sold-out coupon disables and greys the send
		// button; the send listener relies on this and does not check stock itself.
		if(bean.remaind.equals("0")){
			send.setEnabled(false);
			send.setBackgroundColor(0xff9e9e9e);
		}else{
			send.setEnabled(true);
			text += "立即";
		}
		// Compares the coupon's point cost with the user's balance. For example, a 500-point
		// coupon and a 300-point balance take the cash branch and show the price, while a
		// 300-point balance with a 200-point coupon shows the point cost.
		if(Integer.parseInt(bean.point) > Integer.parseInt(MyApplication.bean.point)){
			buy_point.setVisibility(View.INVISIBLE);
			buy_cash.setVisibility(View.VISIBLE);
			buy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			SpannableStringBuilder style=new SpannableStringBuilder(bean.price);
			// The last three characters of the price are drawn at 16dip and the rest at the 30dip
			// text size, so "12.50" shows "12" large and ".50" small.
			style.setSpan(new AbsoluteSizeSpan(16,true),bean.price.length()-3,style.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			buy.setText(style);
			rl1.setVisibility(View.VISIBLE);
					text += "购买";
		}else{
			// A point cost of "0" hides both currency icons and the pay text and shows the free
			// label instead.
			if("0".equals(bean.point)){
				buy_cash.setVisibility(View.GONE);
				buy_point.setVisibility(View.GONE);
				buy.setText("  免费");
				buy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				findViewById(R.id.dd_paytext).setVisibility(View.INVISIBLE);
			}else{
				buy_cash.setVisibility(View.INVISIBLE);
				buy_point.setVisibility(View.VISIBLE);
				buy.setText(bean.point);
				buy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				findViewById(R.id.dd_paytext).setVisibility(View.VISIBLE);
			}
			rl1.setVisibility(View.GONE);
			text += "兑换";
		}
		// A sold-out coupon overrides whatever label was built above.
		if(bean.remaind.equals("0")){
			text = "已兑完";
		}
		text_send.setText(text);
		// The dialog is built once per setViews call with the current point cost; it is shown only
		// from the send listener when the user can afford a nonzero cost.
		String confirmText="您确定使用"+bean.point+"寓币兑换\n该优惠券吗?";
		dialog = new MiddleDialog(this,confirmText,new MiddleDialog.onButtonCLickListener() {

			@Override
			public void onActivieButtonClick(Object bean, int position) {
				dialog.dismiss();
				MobclickAgent.onEvent(INSTANCE, "atOnceExchangeCoupon");
				// Sends the same redemption request as the free path in the send listener; only a
				// non-null result opens ResultsActivity and closes this screen, and a null result
				// leaves the user here.
				new CouponsControl(DiscountDetilsActivity.this).result(MyApplication.cityId,
								id,"1", MyApplication.bean.token, new CouponsControl.CouponsResultCallBack() {
							@Override
							public void result(CouponsResultBean bean) {
								if(bean!=null){
									Intent intent= new Intent(INSTANCE, ResultsActivity.class);
									intent.putExtra("bean", bean);
									startActivity(intent);
									finish();
								}
							}
						});
			}
		}, R.style.registDialog);
	}

	/**
	 * Every view used here is assigned in setViews, so this must not run before it.
	 */
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscountDetilsActivity.this.finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: an affordable nonzero cost opens the confirmation dialog, a cost of
				// "0" redeems at once without confirmation, and an unaffordable cost opens
				// PayActivity with the coupon. For example, a 300-point balance and a 500-point
				// coupon go to PayActivity.
				if( Integer.parseInt(MyApplication.bean.point)
						>= Integer.parseInt(bean.point)
						&&
						! "0".equals(bean.point)	){
					dialog.show();
				}else {
					if("0".equals(bean.point)){
						new CouponsControl(DiscountDetilsActivity.this).result(MyApplication.cityId,
								id,"1", MyApplication.bean.token, new CouponsControl.CouponsResultCallBack() {
							@Override
							public void result(CouponsResultBean bean) {
								if(bean!=null){
									Intent intent= new Intent(INSTANCE, ResultsActivity.class);
									intent.putExtra("bean", bean);
									startActivity(intent);
									finish();
								}
							}
						});
					}else{
						MobclickAgent.onEvent(INSTANCE, "atOnceBuy");
						Intent it = new Intent(DiscountDetilsActivity.this, PayActivity.class);
						it.putExtra("bean",bean);
						startActivity(it);
					}

				}
			}
		});

		// Both the shop name and the shop address open the map at the main shop's coordinates.
		shop_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(INSTANCE, "couponDetailshopPosition");
				Intent it = new Intent(DiscountDetilsActivity.this, MapActivity.class);
				it.putExtra("latitude", bean.main_shop.lat);
				it.putExtra("longitude", bean.main_shop.lng);
				startActivity(it);
			}
		});
		shop_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(INSTANCE, "couponDetailshopPosition");
				Intent it = new Intent(DiscountDetilsActivity.this, MapActivity.class);
				it.putExtra("latitude", bean.main_shop.lat);
				it.putExtra("longitude", bean.main_shop.lng);
				startActivity(it);
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(INSTANCE, "lookMoreShop");
				Intent it=new Intent(DiscountDetilsActivity.this,DiscountMore.class);
				it.putExtra("list",list);
				startActivity(it);
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the title, the remaining count and the coupon id, with the home view and
				// status passed through to ShareUtil.
				ShareUtil.share(INSTANCE, home, bean.title, bean.remaind, bean.id,status);
			}

		});
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(INSTANCE, "isOrNoCollectionCoupon");
				// The request goes to the collection "add" endpoint. The returned data, not the
				// local state, decides the new favorite state in DiscountDetailHandler.
				HttpUtils.getResultToHandler(DiscountDetilsActivity.this, "collection", "add", params(), handler, 0);
			}
		});
	}

	/**
	 * Builds the body of the favorite request from the user's token and the current coupon id.
	 */
	private List<NameValuePair> params(){
		ArrayList<NameValuePair> pairs = new ArrayList
				<NameValuePair>();
		pairs.add(new BasicNameValuePair("token", MyApplication.bean.token));
		pairs.add(new BasicNameValuePair("coupon_id", bean.id));
		return pairs;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Colors the range label by use_range_type; an unknown type keeps the colors from the layout.
	 */
	private void setLimitColor(String type){
		switch (type) {
		case "1":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.quanpin));
			coupon_type.setTextColor(getResources().getColor(R.color.defaulttxt));
			break;
		case "2":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.xianzhipin));
			coupon_type.setTextColor(getResources().getColor(R.color.defaulttxt));
			break;
		case "3":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.teding));
			coupon_type.setTextColor(getResources().getColor(R.color.tedingfont));
			break;
		case "4":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.shuang11));
			coupon_type.setTextColor(getResources().getColor(R.color.shuang11font));
			break;

		default:
			break;
		}
	}

	/**
	 * Static nested class that reaches the activity only through INSTANCE, so every update goes to
	 * the most recently created screen.
	 */
	private static class DiscountDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// Status is matched case-insensitively to "ok"; data holds the new state,
					// where "1" means favorited, and it is stored in the bean so a later setViews
					// shows the same icon.
					if (jo.getString("status").toLowerCase().equals("ok")) {
						String data = jo.getString("data");
						INSTANCE.bean.collection = data;
						INSTANCE.favorite_Iv.setImageResource(("1".equals(data)) ? R.drawable.favorite : R.drawable.unfavorite);
						DialogUtil.show(INSTANCE, ("1".equals(data)) ? "收藏成功" : "取消收藏成功", false).show();
						// The unfavorite analytics event fires only when the response reports the
						// coupon as no longer favorited.
						if(!"1".equals(data))
							MobclickAgent.onEvent(INSTANCE, "cancelMyCollection");
					} else {
						// After showing the server's error message, the coupon is fetched again
						// and setViews runs, so the icon reflects the server's state. Listeners
						// need not be attached again, because findViewById returns the same views
						// and those listeners read the updated fields.
						DialogUtil.show(INSTANCE, jo.getJSONObject("error").getString("message"), false).show();
						new CouponsControl(INSTANCE).getCoupons(DiscountFragment.cid, INSTANCE.id, new CouponsControl.CouponsInfoCallBack() {
							@Override
							public void getcoupons(CouponsBean bean, List<AddressBean> list) {
								INSTANCE.bean = bean;
								INSTANCE.list = new ArrayList<AddressBean>(list);
								INSTANCE.setViews();
							}
						});
					}
				} catch (JSONException e) {
					// A response missing the expected keys is only logged, and the screen keeps
					// its current state.
					e.printStackTrace();
				}
			}
		}
	}
}
