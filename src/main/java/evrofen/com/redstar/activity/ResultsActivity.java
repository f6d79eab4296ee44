/*
 * Shows the result of a successful coupon exchange from a CouponsResultBean passed in the "bean"
 * intent extra. setViews fills the coupon card (title, type label, discount, validity dates, range
 * label) plus the exchange code and its QR image, which AsyncImageLoader fetches from code_url.
 * The look button opens MyDiscountActivity and closes this page, while back only closes it.
 * onResume and onPause report the page to Umeng analytics.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.CouponsResultBean;
import evrofen.com.redstar.util.AsyncImageLoader;
import evrofen.com.redstar.util.ContentUtil;

/*
 * 兑换成功页面
 */
public class ResultsActivity extends SlideFinishActivity {

	/**
	 * Static, so it points at the most recently created instance; it serves as the Context when
	 * starting MyDiscountActivity.
	 */
	private static ResultsActivity INSTANCE;
	private View back;
	private Dialog dialog;
	private RelativeLayout look; // 查看
	private TextView used; // 优惠券使用账户余额
	private TextView price;
	private CouponsResultBean bean;
	private TextView code; // 兑换码
	private AsyncImageLoader loader;
	private TextView zhe_tv; // 优惠券卡券类型
	private TextView coupon_type;//卡券分类
	private TextView zhe;
	private TextView qian; // 金额单位
	private TextView ok_tv; // 标题
	private TextView address_name; // 卡券名字
	private ImageView code_iv; // 兑换码二维码
	private LinearLayout used_ll; // 使用余额
	private TextView time_start; // 开始时间
	private TextView time_end; // 结束时间
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		setContentView(R.layout.results);

		// Must be present: setViews reads bean fields at once, so a missing extra ends in a
		// NullPointerException.
		bean = (CouponsResultBean) getIntent().getSerializableExtra("bean");
		setViews();
		setListeners();
	}

	private void setViews() {
		back = findViewById(R.id.results_back);
		look = (RelativeLayout) findViewById(R.id.results_look);
		ok_tv = (TextView) findViewById(R.id.results_ok_tv);
		ok_tv.setText("兑换成功");
		used_ll = (LinearLayout) findViewById(R.id.discount_item_ll03);
		used = (TextView) findViewById(R.id.discount_amount);
		zhe_tv = (TextView) findViewById(R.id.tv_zuo);
		coupon_type = (TextView) findViewById(R.id.tv_you);
		zhe = (TextView) findViewById(R.id.discount_measure_zhe);
		qian = (TextView) findViewById(R.id.discount_measure_amount);
		address_name = (TextView) findViewById(R.id.discount_shop);
		address_name.setText(bean.title);
		price = (TextView) findViewById(R.id.discount_discount);
		price.setTypeface(MyApplication.font);
		// Types 1 and 2 show use_limit and 3 and 4 hide it; types 1 and 3 show the money unit and
		// 2 and 4 the discount unit. Any other value leaves the layout defaults, and null throws.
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
			String dis = bean.discount; // 折扣
			// discount is read as tenths: "90" becomes "9", "75" becomes "7.5" and "3" becomes
			// "0.3".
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
			String dis1 = bean.discount; // 折扣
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
			price.setText(dis1);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));
			zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		}
		time_start = (TextView) findViewById(R.id.discount_from);
		// start_date and end_date arrive as strings and are parsed as longs before formatting; a
		// non-numeric value throws NumberFormatException.
		time_start.setText(ContentUtil.getDateToString(Long.parseLong(bean.start_date)));
		time_end = (TextView) findViewById(R.id.discount_to);
		time_end.setText(ContentUtil.getDateToString(Long.parseLong(bean.end_date)));

		code = (TextView) findViewById(R.id.results_name);
		code.setText(bean.code);
		code_iv = (ImageView) findViewById(R.id.results_code_iv);

		// 异步加载兑换码二维码
		loader = new AsyncImageLoader(this,
				new AsyncImageLoader.Callback() {
					@Override
					public void imageLoaded(String url, Bitmap bitmap) {
						if (bitmap != null) {
							code_iv.setImageBitmap(bitmap);
						}
					}
				});
		// Whatever loadBitmap returns right away is shown now; the callback above replaces it when
		// a bitmap arrives later and ignores null results.
		Bitmap bm = loader.loadBitmap(bean.code_url);
		code_iv.setImageBitmap(bm);

	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() after starting it, so going back from the discount list skips this
				// result page.
				Intent intent = new Intent(INSTANCE, MyDiscountActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so Umeng can time the page.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * 卡券卡券属性－设置卡券文字颜色属性与背景颜色
	 * 
	 * @param value 卡券分类
	 */
	private void setLimitColor(String value) {
		// Values outside 1 to 4 leave the range label's current colours, and a null value makes
		// the switch throw.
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
