/*
 * Shows the details of one coupon the user holds. onCreate reads the "id" extra, shows a loading
 * dialog and asks the server for "coupon_detail" with the token and that id. The reply goes to a
 * static Handler, which reaches the activity through the static INSTANCE field: it builds the
 * TicketDetailItem, stores the code and image URL, calls setContent to fill the views, and then
 * copies the order fields into payBean. The buttons share the coupon, open the map, list more
 * entries and start a refund. The refund path first checks refundability locally, then asks
 * TurnControl before it hands id and payBean to RefundActivity.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.PayBean;
import evrofen.com.redstar.bean.TicketDetailItem;
import evrofen.com.redstar.control.TurnControl;
import evrofen.com.redstar.util.AsyncImageLoader;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;
import evrofen.com.redstar.util.ShareUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetilsActivity extends SlideFinishActivity {

	private View back;
	private View share;
	private TextView price_tv;
	private TextView address_name;
	private TextView shopName;
	private TextView time_start;
	private TextView time_end;
	
	private static DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	
	private TextView used;		// 满二十二元使用
	private LinearLayout used_ll;
	private TextView zhe_tv;		// 满减，满折，立减，立折,整个背景 
	private TextView zhe;		// 八折，七折
	private TextView qian;		// 一百元
	
	private TextView coupon_type;//优惠券类型 单品
	private TextView discount;
	private TextView limit;
	private TextView rule;
	private TextView canRefund;
	private TextView cover;
	
	private TextView remaind;
	private TextView from;
	private TextView to;
	
	private ImageView qrmap;
	private TextView serial;
	private TextView address;
	private View out;
	private View more;
	
	private View measure_a;
	private View measure_r;
	
	/**
	 * URL of the image shown in qrmap; the handler sets it before setContent loads it.
	 */
	private String code_url;
	
	/**
	 * Stays null until the handler parses the detail reply; setContent assumes it is set.
	 */
	private TicketDetailItem item;
	
	private String status = "";
	private String code;
	private Dialog dialog;
	private String id;
	/**
	 * Created up front so the refund intent always carries a bean, even when the order block of
	 * the reply fails to parse and its fields stay unset.
	 */
	private PayBean payBean = new PayBean();
	
	private MyDiscountDetailHandler handler = new MyDiscountDetailHandler();
	/**
	 * Static link that lets the static handler and the anonymous callbacks write into the most
	 * recently created activity.
	 */
	private static CouponDetilsActivity INSTANCE;
	/**
	 * Built in initDialog and shown when TurnControl's check returns anything other than "1".
	 */
	private Dialog help;
	private TextView shop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the request is sent, so the handler's reply finds this instance.
		INSTANCE = this;
		setContentView(R.layout.coupon_detils);
		// Must run before setListeners, because the refund listener shows help; setViews must also
		// come first, since the listeners attach to the views it finds.
		initDialog();
		setViews();
		setListeners();
		
		id = getIntent().getStringExtra("id");
		
		dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");
		dialog.show();
		// The handler acts only on what == 0, the tag passed here, so a reply with another what
		// leaves the loading dialog open.
		HttpUtils.getResultToHandler(this, "user", "coupon_detail", params(),
				handler, 0);
	}
	
	/**
	 * Sends the logged-in token from MyApplication.bean together with the coupon id taken from the
	 * intent.
	 */
	private List<NameValuePair> params() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", MyApplication.bean.token));
		params.add(new BasicNameValuePair("id", id));
		return params;
	}
	
	/**
	 * Looks up only the views the listeners need before any data arrives; the rest are found in
	 * setContent once item exists.
	 */
	private void setViews() {
		back = findViewById(R.id.coupon_detils_back);
		share = findViewById(R.id.coupon_detils_share);
		
		out = findViewById(R.id.dd_return);
		more = findViewById(R.id.dd_more);
		
		cover = (TextView) findViewById(R.id.dd_cover);
		serial = (TextView) findViewById(R.id.dd_serial);
		qrmap = (ImageView) findViewById(R.id.dd_qrmap);
		limit = (TextView) findViewById(R.id.dd_buylimit);
		shopName = (TextView) findViewById(R.id.dd_mainshop);
		address = (TextView) findViewById(R.id.dd_address);
		rule = (TextView) findViewById(R.id.dd_describe);
		
		canRefund = (TextView) findViewById(R.id.dd_canrefund);
		remaind = (TextView) findViewById(R.id.dd_remain);
	}
	
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses item, which stays null until the detail response has been handled; until
				// then the tap does nothing.
				if (item == null) return;
				ShareUtil.share(INSTANCE, findViewById(R.id.home),
						item.shop, item.remaind, item.id,
						status);
			}
		});
		
		// The shop name and the address both open MapActivity with no extras.
		shopName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponDetilsActivity.this, MapActivity.class);
				startActivity(intent);
			}
		});
		
		address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponDetilsActivity.this, MapActivity.class);
				startActivity(intent);
			}
		});
		
		out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// canRefund "2" marks a coupon that cannot be refunded, the same value setContent
				// shows as "不可退". When item is still null, the click falls through to the server
				// check.
				if(item != null  && "2".equals(item.canRefund)){
					DialogUtil.show(CouponDetilsActivity.this,"此优惠券不可退券！",false).show();
				}else{
					
					// The server decides: "1" opens RefundActivity, and any other result shows the
					// help dialog, whose text says the coupon has already been used.
					new TurnControl(INSTANCE).check(id,new TurnControl.CheckCallBack() {
						
						@Override
						public void check(String result) {
							if("1".equals(result)){
							
								MobclickAgent.onEvent(INSTANCE, "applyReturnCoupon");
								Intent intent = new Intent(CouponDetilsActivity.this,
										RefundActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("bean", payBean);
								startActivity(intent);
								// Closes this page once the refund screen is opened.
								finish();
							}else{
								help.show();
							}
						}
					});
				}
			}
		});
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =
						new Intent(CouponDetilsActivity.this, DiscountMore.class);
				// Uses item, which stays null until the detail response has been handled; until
				// then the tap does nothing.
				if (item == null) return;
				intent.putExtra("list", item.more);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds the "already used" notice once, with a fixed message and an OK button that only
	 * dismisses it.
	 */
	private void initDialog(){
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_refund_forused, null);
		help = new Dialog(this,R.style.NoTitleDialog);
		help.setContentView(v);
		help.findViewById(R.id.dialog_fu_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				help.dismiss();
			}
		});
		TextView mess = (TextView) v.findViewById(R.id.dialog_fu_content);
		mess.setText("该优惠券已被使用，如有特殊原因\n要进行退券，请联系客服人员。\n");
	}
	
	
	/**
	 * Called from the handler only after item, code and code_url are set; it also looks up the
	 * views that depend on the coupon type.
	 */
	private void setContent() {
		used_ll = (LinearLayout)findViewById(R.id.discount_item_ll03);
		used = (TextView)findViewById(R.id.discount_amount);
		zhe_tv = (TextView)findViewById(R.id.tv_zuo);
		coupon_type = (TextView)findViewById(R.id.tv_you);//优惠券类型
		zhe = (TextView)findViewById(R.id.discount_measure_zhe);//折的数量
		qian = (TextView)findViewById(R.id.discount_measure_amount);//钱的数量
		
		address_name = (TextView)findViewById(R.id.discount_shop);//商家的名名字
		address_name.setText(item.title);
		
		price_tv = (TextView)findViewById(R.id.discount_discount);
		price_tv.setTypeface(MyApplication.font);
	
		
		// item.type picks one of four layouts: "1" is amount off above a spend threshold, "2" is a
		// discount above a threshold, "3" is amount off, and "4" is a discount. Any other type
		// leaves the badge views untouched, but the rest of the method still runs.
		switch (item.type) {
		case "1"://满减
			used_ll.setVisibility(View.VISIBLE);
			used.setText(item.use_limit);//满多少
			zhe_tv.setText("满减");
			qian.setVisibility(View.VISIBLE);
			zhe.setVisibility(View.GONE);
			price_tv.setText(item.discount);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manjian));
			zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
			
			coupon_type.setText(item.use_range);
			setLimitColor(item.use_range_type);
			
			break;
		case "2":
			
			String dis = item.discount;			
			
			used_ll.setVisibility(View.VISIBLE);
			used.setText(item.use_limit);
			zhe_tv.setText("满折");
			qian.setVisibility(View.GONE);
			zhe.setVisibility(View.VISIBLE);
			// Turns the discount digits into a rate: "85" becomes "8.5", "80" becomes "8" and "5"
			// becomes "0.5".
			if(dis.endsWith("0")){
				dis = dis.substring(0,1);
			}else if(dis.length() <=1){
				dis = "0."+dis;
			}else{
				dis = dis.substring(0,1)+"."+dis.substring(1);
			}
			price_tv.setText(dis);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manzhe));
			zhe_tv.setTextColor(getResources().getColor(R.color.manzhe_fomt));
			
			coupon_type.setText(item.use_range);
			setLimitColor(item.use_range_type);
			break;
		case "3":// 立减
			used_ll.setVisibility(View.GONE);
			zhe_tv.setText("立减");
			qian.setVisibility(View.VISIBLE);
			zhe.setVisibility(View.GONE);
			price_tv.setText(item.discount);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lijian));
			zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
			
			coupon_type.setText(item.use_range);
			setLimitColor(item.use_range_type);
			
			break;
		case "4":
			
			String dis2 = item.discount;			
			
			used_ll.setVisibility(View.GONE);
			zhe_tv.setText("立折");
			qian.setVisibility(View.GONE);
			zhe.setVisibility(View.VISIBLE);
			// Same formatting as type "2": "75" becomes "7.5", "70" becomes "7" and "9" becomes
			// "0.9".
			if(dis2.endsWith("0")){
				dis2 = dis2.substring(0,1);
			}else if(dis2.length() <=1){
				dis2 = "0."+dis2;
			}
			else{
				dis2 = dis2.substring(0,1)+"."+dis2.substring(1);
			}
			price_tv.setText(dis2);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));
			zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
			
			coupon_type.setText(item.use_range);
			setLimitColor(item.use_range_type);
			
			break;

		default:
			break;
		}
		
		time_start = (TextView)findViewById(R.id.discount_from);
		time_start.setText(ContentUtil.getDateToString(item.start_date));
		time_end = (TextView)findViewById(R.id.discount_to);
		time_end.setText(ContentUtil.getDateToString(item.end_date));

		limit.setText(item.getLimit());
		
		// A used coupon (status "2") is labelled used even when it has also expired. Otherwise an
		// end date before now marks it expired, and a background of 0 makes the cover transparent.
		if(item.status.equals("2")){
			cover.setText("已使用");
			cover.setBackgroundColor(0xcc000000);
		}else if(item.end.before(new Date())){
			cover.setText("已过期");
			cover.setBackgroundColor(0xcc000000);
		}else{
			cover.setBackgroundColor(0);
		}
		
		serial.setText(code);
		shopName.setText(item.main);
		address.setText(item.address);
		rule.setText(item.rule);
		remaind.setText("剩余"+item.remaind+"张");
		// A null canRefund counts as refundable.
		if(item.canRefund !=null && item.canRefund.equals("2")){
			canRefund.setText("不可退");
		}else{
			canRefund.setText("可退");
		}
		
		// Hides the refund button for non-refundable coupons and for status "3"; every other case
		// shows it again.
		if(item != null && ("2".equals(item.canRefund) || item.status.equals("3"))){
			out.setVisibility(View.GONE);
		}else{
			out.setVisibility(View.VISIBLE);
		}
		
		// A non-null bitmap returned by loadBitmap is shown at once; the callback sets the image
		// when it arrives later.
		AsyncImageLoader loader = new AsyncImageLoader(this, new AsyncImageLoader.Callback() {
			
			@Override
			public void imageLoaded(String url, Bitmap bitmap) {
				qrmap.setImageBitmap(bitmap);
			}
		});
		Bitmap map = loader.loadBitmap(code_url);
		if(map !=null){
			qrmap.setImageBitmap(map);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics can measure the page session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 按使用范围类型设置标签颜色：1全品，2限制品，3特定，4双11
	 * 
	 * @param c 使用范围类型
	 */
	private void setLimitColor(String c) {
		// Unknown codes leave the label with its default colors.
		switch (c) {
		case "1":
			coupon_type.setBackgroundColor(getResources().getColor(
					R.color.quanpin));
			coupon_type.setTextColor(getResources().getColor(
					R.color.defaulttxt));
			break;
		case "2":
			coupon_type.setBackgroundColor(getResources().getColor(
					R.color.xianzhipin));
			coupon_type.setTextColor(getResources().getColor(
					R.color.defaulttxt));
			break;
		case "3":
			coupon_type.setBackgroundColor(getResources().getColor(
					R.color.teding));
			coupon_type.setTextColor(getResources().getColor(
					R.color.tedingfont));
			break;
		case "4":
			coupon_type.setBackgroundColor(getResources().getColor(
					R.color.shuang11));
			coupon_type.setTextColor(getResources().getColor(
					R.color.shuang11font));
			break;
		default:
			break;
		}
	}
	
	/**
	 * A static class, so it holds no implicit reference to the activity; all of its state goes
	 * through INSTANCE.
	 */
	private static class MyDiscountDetailHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// The data object carries coupon, status, code, code_url and order; any
					// missing key throws a JSONException and stops the parsing at that point.
					JSONObject obj = ((JSONObject) msg.obj).getJSONObject("data");
					INSTANCE.item = new TicketDetailItem(obj
							.getJSONObject("coupon"));
					// Status comes from the outer data object and must be assigned before setContent(),
					// which reads it for the cover and the refund button.
					INSTANCE.item.status = obj.getString("status");
					INSTANCE.code = obj.getString("code");
					INSTANCE.code_url = obj.getString("code_url");
					// setContent() fills the views before the order block is parsed, so a missing order
					// key still leaves the coupon shown but payBean only partly filled.
					INSTANCE.setContent();
					
					// The order values are what RefundActivity receives in payBean; the
					// exchange_type key is stored in the exchnage_type field.
					JSONObject order = obj.getJSONObject("order");
					INSTANCE.payBean.exchnage_type = order.getString("exchange_type");
					INSTANCE.payBean.point = order.getString("point");
					INSTANCE.payBean.pay_way = order.getString("pay_way");
					INSTANCE.payBean.cost = order.getString("cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether parsing succeeded or threw, so the loading dialog from onCreate
					// is always closed once a what == 0 reply arrives.
					INSTANCE.dialog.dismiss();
				}
			}
		}
	};
}
