/*
 * Shows one refund request for a coupon. onCreate reads the refund id from the intent. setViews
 * then binds the views and posts a detail request carrying the login token and that id, and
 * RefundHandler turns the JSON reply into a RefundDetailItem. Once item is set, setContent fills
 * the coupon card, price, payment line and timestamps, and setStep colours the three-step progress
 * line from the refund code and shows any failure text. A loading dialog stays up from the request
 * until the handler finishes, and tapping the phone line opens a confirmation dialog whose button
 * places a call.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.RefundDetailItem;
import evrofen.com.redstar.selfview.MiddleDialog;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.HttpUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//退款详情页面－
public class RefundDtilsActivity extends SlideFinishActivity {

	/**
	 * Held so the anonymous listeners, the dialog and the handler can reach the activity and its
	 * dialog field.
	 */
	private RefundDtilsActivity INSTANCE;

	private View back; // 返回按钮
	private View recover; // 取消申请（撤回）
	private TextView title2, title3; // 右侧流程文字说明
	private TextView number2, number3; // 序号
	private TextView content2, content3; // 右侧文字说明
	private TextView price; // 积分或价格
	private View cash; // 人民币
	private View point; // 积分
	private TextView serial; // 兑换码
	private TextView pay; // 支付方式或手机号
	/**
	 * Apply, check and finish times for steps 1 to 3; setStep recolours only the last two, so
	 * times[0] keeps its layout colour.
	 */
	private TextView[] times = new TextView[3]; // 时间

	private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Step-3 titles for refund codes 4 and 5 in that order, picked in setStep.
	 */
	private String[] fail_types = { "退券失败", "申请失败" };

	/**
	 * Refund id from the "id" intent extra, sent with the detail request.
	 */
	private String id;
	private TextView used; // 优惠券使用账户余额
	private TextView zhe_tv; // 优惠券卡券类型
	private TextView coupon_type;//卡券分类
	private TextView zhe;
	private TextView qian; //金额单位
	private TextView price_tv; //折扣
	private TextView address_name; //卡券名字
	private LinearLayout used_ll; //使用余额
	private TextView time_start; //开始时间
	private TextView time_end; //结束时间
	private TextView phone;
	/**
	 * Filled by this page's own detail request, so each page shows its own coupon.
	 */
	public RefundDetailItem item;

	/**
	 * Built with the no-argument Handler constructor during field setup, so it binds to the looper
	 * of the thread constructing the activity and delivers replies there, where the views may be
	 * changed.
	 */
	private RefundHandler handler = new RefundHandler();
	/**
	 * Loading dialog shown before the request; RefundHandler dismisses it in its finally block.
	 */
	private Dialog dialog;
	private TextView title;
	/**
	 * Created in setViews; the phone click listener reads it only when tapped, after setViews has
	 * run, so registering that listener first does not see a null.
	 */
	private MiddleDialog middleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detils);

		INSTANCE = this;
		// Read before setViews, because setViews may start the request that sends it.
		id = getIntent().getStringExtra("id");

		phone = (TextView) findViewById(R.id.rd_phone);
		// Underlined through HTML so the number reads as a link; a tap goes through middleDialog
		// rather than dialling at once.
		phone.setText(Html.fromHtml("<u>010-55501000 转 10000</u>"));
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	middleDialog.show();
            }
        });
        
		// setViews must run before setListeners, which attaches to the back view looked up there.
		setViews();
		setListeners();
	}

	private void setViews() {

		back = findViewById(R.id.rd_detils_back);
		recover = findViewById(R.id.rd_recover);
		price = (TextView) findViewById(R.id.rd_price);
		cash = findViewById(R.id.rd_cash);
		point = findViewById(R.id.rd_point);
		serial = (TextView) findViewById(R.id.rd_serial);
		pay = (TextView) findViewById(R.id.rd_type);
		times[0] = (TextView) findViewById(R.id.rd_1_time);
		times[1] = (TextView) findViewById(R.id.rd_2_time);
		times[2] = (TextView) findViewById(R.id.rd_3_time);
		number2 = (TextView) findViewById(R.id.rd_2_number);
		number3 = (TextView) findViewById(R.id.rd_3_number);
		title2 = (TextView) findViewById(R.id.rd_2_title);
		title3 = (TextView) findViewById(R.id.rd_3_title);
		content2 = (TextView) findViewById(R.id.rd_2_content);
		content3 = (TextView) findViewById(R.id.rd_3_content);

		// 有item 显示，没有item 联网请求
		if (item != null) {
			setContent();
			// 设置流程进度显示及文字
			setStep();
		} else {
			// Without an item, fetch it: the 0 passed as the last argument is the what value
			// RefundHandler checks, and the reply fills item before setContent and setStep run.
			dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");
			dialog.show();
			HttpUtils.getResultToHandler(this, "refund", "detail", params(),
					handler, 0);
		}
		String content = "您确定要拨打该电话吗?\n010-55501000";
		middleDialog = new MiddleDialog<String>(INSTANCE, content, new MiddleDialog.onButtonCLickListener() {
			
			@Override
			public void onActivieButtonClick(Object bean, int position) {
			       // The Umeng event is logged before the call starts; ACTION_CALL dials straight
			       // away instead of opening the dialer, and Android requires the CALL_PHONE
			       // permission for it.
			       MobclickAgent.onEvent(INSTANCE, "callPhoneNumber");
				   Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:010-55501000"));
				   startActivity(intent); 
			}
		}, R.style.registDialog);
	}

	/**
	 * Request parameters for the detail call: the session token from the app-wide login bean plus
	 * this page's refund id.
	 */
	private List<NameValuePair> params() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("token", MyApplication.bean.token));
		data.add(new BasicNameValuePair("id", id));
		return data;
	}

	/**
	 * Builds the same token and id pair list as params().
	 */
	private List<NameValuePair> params1() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("token", MyApplication.bean.token));
		data.add(new BasicNameValuePair("id", id));
		return data;
	}

	private class RefundHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled, matching the code given to getResultToHandler; other
			// messages are ignored and leave the dialog showing.
			if (msg.what == 0) {
				JSONObject jo = (JSONObject) msg.obj;
				try {
					String status = jo.getString("status");
					// The status check ignores case, so "OK" and "ok" both count; any other status
					// leaves the page unfilled but still dismisses the dialog.
					if (status.toLowerCase().equals("ok")) {
						// Assigned before setContent and setStep because both read the field.
						item = new RefundDetailItem(jo.getJSONObject("data"));
						setContent();
						setStep();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whatever happens inside the try, so a non-ok status or a JSON error
					// still closes the loading dialog.
					INSTANCE.dialog.dismiss();
				}
			}
		}
	}
    /**
     * Looks up the coupon card views on each call and fills them from item; the type switch picks
     * the label text, its colours and whether the money unit or the discount unit is shown.
     */
    private void setContent() {
    		used_ll = (LinearLayout) findViewById(R.id.discount_item_ll03);
    		used = (TextView) findViewById(R.id.discount_amount);
    		zhe_tv = (TextView) findViewById(R.id.tv_zuo);
    		coupon_type = (TextView) findViewById(R.id.tv_you);
    		zhe = (TextView) findViewById(R.id.discount_measure_zhe);
    		qian = (TextView) findViewById(R.id.discount_measure_amount);
    		address_name = (TextView) findViewById(R.id.discount_shop);
    		address_name.setText(item.title);
    		price_tv = (TextView) findViewById(R.id.discount_discount);
    		price_tv.setTypeface(MyApplication.font);
    		// Types 1 and 2 show the use_limit row and 3 and 4 hide it; types 1 and 3 show the
    		// money unit and 2 and 4 the discount unit. Any other value leaves the layout
    		// defaults, and a null type makes the string switch throw.
    		switch (item.type) {
    		case "1":
    			used_ll.setVisibility(View.VISIBLE);
    			used.setText(item.use_limit);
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
    			used_ll.setVisibility(View.VISIBLE);
    			used.setText(item.use_limit);
    			zhe_tv.setText("满折");
    			qian.setVisibility(View.GONE);
    			zhe.setVisibility(View.VISIBLE);
    			String dis = item.discount; // 折扣
    			// discount is read as tenths: "80" becomes "8", "85" becomes "8.5" and "5" becomes
    			// "0.5". Only the first character is kept before the point, so "100" becomes "1".
    			if (dis.endsWith("0")) {
    				// 以0结尾
    				dis = dis.substring(0, 1);
    			} else {
    				if (dis.length() <= 1) {
    					dis = "0." + dis;
    				} else {
    					dis = dis.substring(0, 1) + "." + dis.substring(1);
    				}
    			}
    			price_tv.setText(dis);
    			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manzhe));
    			zhe_tv.setTextColor(getResources().getColor(R.color.manzhe_fomt));
    			coupon_type.setText(item.use_range);
    			setLimitColor(item.use_range_type);
    			break;
    		case "3":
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
    			used_ll.setVisibility(View.GONE);
    			zhe_tv.setText("立折");
    			qian.setVisibility(View.GONE);
    			zhe.setVisibility(View.VISIBLE);
    			String dis1 = item.discount; // 折扣
    			// Same tenths formatting as type 2.
    			if (dis1.endsWith("0")) {
    				// 以0结尾
    				dis1 = dis1.substring(0, 1);
    			} else {
    				if (dis1.length() <= 1) {
    					dis1 = "0." + dis1;
    				} else {
    					dis1 = dis1.substring(0, 1) + "." + dis1.substring(1);
    				}
    			}
    			price_tv.setText(dis1);
    			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));
    			zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
    			coupon_type.setText(item.use_range);
    			setLimitColor(item.use_range_type);
    			break;
    		}
    		time_start = (TextView) findViewById(R.id.discount_from);
    		time_start.setText(ContentUtil.getDateToString(item.start_date));
    		time_end = (TextView) findViewById(R.id.discount_to);
    		time_end.setText(ContentUtil.getDateToString(item.end_date));
    		
			if (item.buy.equals("1")) {// 1是积分，否则是现金
				price.setText(item.point);
				point.setVisibility(View.VISIBLE);
				cash.setVisibility(View.INVISIBLE);
			    // Masks the account mobile down to its first 3 and last 4 characters, so
			    // 12345678901 shows as 123****8901; a number shorter than 11 characters makes
			    // substring throw.
			    pay.setText(MyApplication.bean.mobile.substring(0, 3) + "****" + MyApplication.bean.mobile.substring(7, 11));
			} else {
				price.setText(item.price);
				point.setVisibility(View.INVISIBLE);
				cash.setVisibility(View.VISIBLE);
				// Pay codes other than 1 and 2 leave pay with its layout text.
				if (item.pay.equals("1")) {//支付宝
					pay.setText("支付宝");
				} else if(item.pay.equals("2")) {//微信
					pay.setText("微支付");
				}
			}
			serial.setText(item.code);
			// The three times are shown exactly as the server sent them.
			times[0].setText(item.apply_time);
			times[1].setText(item.check_time);
			times[2].setText(item.finish_time);
    }

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 设置流程进度显示及文字
	private void setStep() {

		// refund must be an integer string, or parseInt throws NumberFormatException before any
		// step view is changed.
		int i = Integer.parseInt(item.refund);

		// Each step lights up once the code passes its number: refund 2 highlights no later step,
		// 3 highlights steps 2 and 3, and 4 or 5 also make recover visible.
		if (i > 1) {
			number2.setBackgroundResource(R.drawable.red_round);
			title2.setTextColor(getResources().getColor(R.color.button3));
			times[1].setTextColor(0xff707070);
			content2.setTextColor(0xff707070);
		} else {
			number2.setBackgroundResource(R.drawable.gray_round);
			title2.setTextColor(0xffC2C2C2);
			times[1].setTextColor(0xffC2C2C2);
			content2.setTextColor(0xffC2C2C2);

		}

		if (i > 2) {
			number3.setBackgroundResource(R.drawable.red_round);
			title3.setTextColor(getResources().getColor(R.color.button3));
			times[2].setTextColor(0xff707070);
			content3.setTextColor(0xff707070);
		} else {
			number3.setBackgroundResource(R.drawable.gray_round);
			title3.setTextColor(0xffC2C2C2);
			times[2].setTextColor(0xffC2C2C2);
			content3.setTextColor(0xffC2C2C2);
		}

		if (i > 3) {
			// 大于3,显示撤回按钮
			recover.setVisibility(View.VISIBLE);

		} else {
			recover.setVisibility(View.GONE);
		}

		// Codes 4 and 5 turn step 3 into a failure entry, using refund_fail or apply_fail as its
		// text; other codes keep the layout's step-3 title and content.
		if (i == 4) {
			title3.setText(fail_types[0]);
			content3.setText(item.refund_fail);

		} else if (i == 5) {
			title3.setText(fail_types[1]);
			content3.setText(item.apply_fail);

		}
	}

	/**
	 * 卡券卡券属性－设置卡券文字颜色属性与背景颜色
	 * 
	 * @param value 卡券分类
	 */
	private void setLimitColor(String value) {
		// Picks the background and text colour of the range label from use_range_type; values
		// outside 1 to 4 keep the label's current colours, and null makes the switch throw.
		switch (value) {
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
		}
	}
     
}
