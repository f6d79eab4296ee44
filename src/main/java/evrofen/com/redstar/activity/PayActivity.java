/*
 * Shows the coupon passed in the intent under "bean" with a payment chooser, and starts an Alipay
 * or WeChat payment for it. onCreate reads the coupon, then setViews fills the header and the
 * coupon card from it and preselects Alipay, then setListeners wires the buttons. The chosen
 * method is kept in status and type: selectPay writes them and the pay button reads them. The pay
 * button asks PayControl for an order and hands the returned PayBean to the matching payment
 * helper.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.CouponsBean;
import evrofen.com.redstar.bean.PayBean;
import evrofen.com.redstar.control.PayControl;
import evrofen.com.redstar.util.AlipayUtils;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;
import evrofen.com.redstar.util.WXpayUtils;

public class PayActivity extends FragmentActivity{
	private View back;
	private RelativeLayout pay = null;
	private RelativeLayout weixin = null;
	private RelativeLayout zhifubao = null;
	private TextView name = null;
	private TextView buy_price = null;
	private TextView address_name = null;
	private TextView time_start = null;
	private ImageView weixin_iv = null;
	private ImageView zhifubao_iv = null;
	private CouponsBean bean = null;
	private TextView price = null;
	private TextView time_end = null;
	private TextView coupon_type = null;
	private TextView used = null;
	private TextView zhe = null;
	private TextView qian = null;
	private TextView zhe_tv = null;
	private LinearLayout used_ll = null;

	/**
	 * True once a payment method has been picked; the pay button starts a payment only while it is
	 * set.
	 */
	private boolean status = false;
	private int type ;//标识选择的是支付宝 还是微信
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		// The coupon must be present, because setViews reads its fields straight away and runs
		// right after this.
		bean = (CouponsBean) getIntent().getSerializableExtra("bean");
		setViews();
		setListeners();
	}
	/**
	* 初始化控件
	*/
	private void setViews(){
		back = findViewById(R.id.pay_back);
		pay = (RelativeLayout) findViewById(R.id.pay_ok);
		weixin = (RelativeLayout) findViewById(R.id.pay_weixin);
		zhifubao = (RelativeLayout) findViewById(R.id.pay_zhifubao);
		weixin_iv = (ImageView) findViewById(R.id.pay_weixin_iv);
		zhifubao_iv = (ImageView) findViewById(R.id.pay_zhi_iv);
		
		
		name = (TextView) findViewById(R.id.refund_title);
		name.setText(bean.main_shop.name);

		buy_price = (TextView) findViewById(R.id.refund_price);
		buy_price.setText("￥"+bean.price);
		
		// Preselects Alipay before any listener exists, so status is already true and type is 1
		// when the screen first appears.
		selectPay(1);

		/******卡片部分********/
		address_name = (TextView) findViewById(R.id.discount_shop);
		address_name.setText(bean.title);
		
		price = (TextView) findViewById(R.id.discount_discount);
		price.setTypeface(MyApplication.font);
		
		used_ll = (LinearLayout) findViewById(R.id.discount_item_ll03);
		used = (TextView) findViewById(R.id.discount_amount);
		zhe_tv = (TextView) findViewById(R.id.tv_zuo);
		coupon_type = (TextView) findViewById(R.id.tv_you);
		zhe = (TextView) findViewById(R.id.discount_measure_zhe);
		qian = (TextView) findViewById(R.id.discount_measure_amount);
		
		// bean.type chooses the card layout: "1" and "2" show the use_limit row while "3" and "4"
		// hide it; "1" and "3" show the discount as stored with qian visible, while "2" and "4"
		// convert it with rate and show zhe. Any other value leaves the layout as inflated.
		switch (bean.type) {
		case "1":
			used_ll.setVisibility(View.VISIBLE);
			used.setText(bean.use_limit);
			zhe_tv.setText("满减");
			qian.setVisibility(View.VISIBLE);
			zhe.setVisibility(View.GONE);
			price.setText(bean.discount);
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manjian));// 满减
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
			price.setText(rate(bean.discount));
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.manzhe));// 满折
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
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lijian));// 立减
			zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		case "4":
			used_ll.setVisibility(View.GONE);
			zhe_tv.setText("立折");
			qian.setVisibility(View.GONE);
			zhe.setVisibility(View.VISIBLE);
			price.setText(rate(bean.discount));
			zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));// 立折
			zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
			coupon_type.setText(bean.use_range);
			setLimitColor(bean.use_range_type);
			break;
		default:
			break;
		}

		time_start = (TextView) findViewById(R.id.discount_from);
		time_start.setText(ContentUtil.getDateToString(bean.start_date));
		
		time_end = (TextView) findViewById(R.id.discount_to);
		time_end.setText(ContentUtil.getDateToString(bean.end_date));
	}
	/**
	 * The discount digits as a rate, as the other screens show them: "85" -> "8.5", "80" -> "8",
	 * "5" -> "0.5".
	 */
	private static String rate(String dis){
		// A value ending in zero keeps only its first character, e.g. "90" gives "9". A single
		// character gets "0." in front. Otherwise a point goes after the first character, e.g.
		// "75" gives "7.5".
		if(dis.endsWith("0")) return dis.substring(0,1);
		if(dis.length()<=1) return "0."+dis;
		return dis.substring(0,1)+"."+dis.substring(1);
	}
	/**
	  * 根据使用范围类型设置标签颜色
	  * 参数：@param type
	  */
	private void setLimitColor(String type){
		// use_range_type "1" to "4" each pick a background and text colour for the range label;
		// any other value keeps the layout's colours.
		switch (type) {
		case "1":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.quanpin));//全品
			coupon_type.setTextColor(getResources().getColor(R.color.defaulttxt));
			break;
		case "2":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.xianzhipin));//限制
			coupon_type.setTextColor(getResources().getColor(R.color.defaulttxt));
			break;
		case "3":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.teding));//特定
			coupon_type.setTextColor(getResources().getColor(R.color.tedingfont));
			break;
		case "4":
			coupon_type.setBackgroundColor(getResources().getColor(R.color.shuang11));//双11
			coupon_type.setTextColor(getResources().getColor(R.color.shuang11font));
			break;
		default:
			break;
		}
	}

	/**
	* 初始化监听器
	*/
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		zhifubao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPay(1);
			}
		});
		
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPay(2);
				
			}
		});
		
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is logged to analytics before the status check, so it is counted even
				// when no method is chosen.
				MobclickAgent.onEvent(PayActivity.this, "atOncePay");
				if(status){
					if(1==type){//选择的是支付宝那么就调起支付宝的支付接口
						PayControl ppay = new PayControl(PayActivity.this);
						// The fifth argument carries the method, "1" here and "2" in the WeChat
						// branch; the PayBean handed back supplies the code and id the payment
						// helper needs.
						ppay.pay(MyApplication.cityId, bean.id, "1",MyApplication.bean.token, "1", true, new PayControl.PayCallBack() {
							
							@Override
							public void pay(PayBean pay) {
								// A null result starts no payment and shows nothing on this
								// screen.
								if(pay!=null){
									AlipayUtils utils = new AlipayUtils(PayActivity.this);
									// AlipayUtils takes code then id after the title and price,
									// while WXpayUtils below takes id then code; keep each order
									// as it is when editing.
									utils.pay(PayActivity.this,bean.title, bean.title, bean.price, pay.code, pay.id);
								}
							}
						});
						
					}else{
						PayControl ppay = new PayControl(PayActivity.this);
						ppay.pay(MyApplication.cityId, bean.id, "1",MyApplication.bean.token, "2", true, new PayControl.PayCallBack() {
							
							@Override
							public void pay(PayBean pay) {
								if(pay!=null){
									WXpayUtils utils = new WXpayUtils(PayActivity.this);
									utils.pay(pay.id,pay.code);
								}
							}
						});
					}
				}else{
					Dialog dialog = DialogUtil.show(PayActivity.this, "请选择支付方式", false);
					dialog.show();
				}
			}
		});
	}
	/**
	 * 设置支付方式 
	 * 参数：@param i
	 * 返回值：void
	 */
	private void selectPay(int i){
		// 0 clears the choice without touching the icons. 1 and 2 set status and type and swap the
		// two icons so that just one shows as selected. Any other value changes nothing.
		if(i==0)
			status = false;
		else if(i==1){//选择支付宝
			status = true;
			type = 1;
			zhifubao_iv.setImageResource(R.drawable.pay_select);
			weixin_iv.setImageResource(R.drawable.pay_unselected);
		}else if(i==2){//选择微信
			status = true;
			type = 2;
			zhifubao_iv.setImageResource(R.drawable.pay_unselected);
			weixin_iv.setImageResource(R.drawable.pay_select);
		}
	}
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time the session spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
