/*
 * Refund request screen for a bought coupon. It loads the refund detail for the id in the intent,
 * fills the coupon card and the purchase summary, lets the user pick a reason from a fixed list,
 * and after a confirmation dialog submits the refund. Both network calls go through HttpUtils to
 * the same handler, told apart by what: 0 for the detail load, 1 for the submit. The static
 * RefundHandler reaches the screen through INSTANCE. setViews must have looked up the summary
 * views before setContent runs, since setContent looks up only the card views itself.
 */
package evrofen.com.redstar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.adapter.RefundAdapter;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.PayBean;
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

/**
  *  类名：RefundActivity
  *  功能：申请退款的页面
  */
public class RefundActivity extends SlideFinishActivity{
	private View back = null;
	private View out = null;
	private ListView lv = null;
	private ArrayList<String> list = new ArrayList<String>();
	private RefundAdapter adapter = null;
	private TextView title = null;	
	private PayBean payBean = null;
	private String id = null;
	private RefundDetailItem item = null;
	private Dialog dialog=null;
	/**
	 * Overwritten by each onCreate, so the handler and the confirmation dialog act on the newest
	 * instance of this screen.
	 */
	private static RefundActivity INSTANCE; //用于在handler中获取activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		setContentView(R.layout.refund);
		// This loading dialog stays up until the handler's finally block dismisses it once a reply
		// arrives.
		dialog = DialogUtil.createLoadingDialog(this, "正在努力加载");  
	    dialog.show();
		id = getIntent().getStringExtra("id");
		// setContent reads exchnage_type, point, cost and pay_way from this extra to fill the
		// purchase summary.
		payBean = (PayBean) getIntent().getSerializableExtra("bean");
		
		// Sent with what 0, so the reply is handled by the detail branch of RefundHandler.
		HttpUtils.getResultToHandler(RefundActivity.this, "refund", "detail", params(), handler, 0);
		
		setViews();
		setListeners();
	}
	 /**
	 * 获取退款详情的请求参数
	 */
	private List<NameValuePair> params(){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",MyApplication.bean.token));
			params.add(new BasicNameValuePair("id",id));
			return params;
		}
	 //点击确认按钮提交的参数
	private List<NameValuePair> refundParams(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",MyApplication.bean.token));
		params.add(new BasicNameValuePair("id",id));
		// Called only from the confirmation dialog, which setListeners opens only after
		// adapter.isChosen() returned true, so getPosition is read after a reason has been picked.
		params.add(new BasicNameValuePair("reason",list.get(adapter.getPosition())));
		return params;
	}
	
	private static class RefundHandler extends Handler{
		public void handleMessage(Message msg) {
			if(msg.what==0){
				JSONObject jsobj = (JSONObject) msg.obj; 
				try {
					// status is compared case-insensitively, so "OK" and "ok" both count; any
					// other status leaves the card unfilled but still closes the loading dialog.
					if(jsobj.getString("status").toLowerCase().equals("ok")){
						INSTANCE.item = new RefundDetailItem(jsobj.getJSONObject("data"));
						INSTANCE.setContent();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs after success, after a JSON error and after a non-ok status alike, so
					// the loading dialog closes once the reply arrives, whatever it contains.
					INSTANCE.dialog.dismiss();
				}
			}else if(msg.what==1){
				JSONObject jsobj = (JSONObject) msg.obj; 
				try {
					if(jsobj.getString("status").toLowerCase().equals("ok")){
						// On success the user sees the confirmation and is taken to
						// RefundDtilsActivity with the same id; otherwise the server's message
						// text is shown.
						Dialog dia = DialogUtil.show(INSTANCE, "退券申请已提交", true);
						dia.show();
						Intent in = new Intent(INSTANCE,RefundDtilsActivity.class);
						in.putExtra("id",INSTANCE.id);
						INSTANCE.startActivity(in);
					}else{
						Dialog dia = DialogUtil.show(INSTANCE, jsobj.getString("message"), true);
						dia.show();
					}
				} catch (JSONException e) {
					// A malformed reply shows nothing to the user; the finally block below still
					// dismisses the loading dialog.
					return;
				}finally{
					INSTANCE.dialog.dismiss();
				}
			}
		};
	}
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so it handles
	 * its messages on that thread's looper.
	 */
	private RefundHandler handler = new RefundHandler();
	
	/**
	 * Fills the coupon card from item and the purchase summary from payBean; when item is null,
	 * neither is filled.
	 */
	private void setContent(){
		address_name = (TextView) findViewById(R.id.discount_shop);
		used_ll = (LinearLayout) findViewById(R.id.discount_item_ll03);
		used = (TextView) findViewById(R.id.discount_amount);
		zhe_tv = (TextView) findViewById(R.id.tv_zuo);
		coupon_type = (TextView) findViewById(R.id.tv_you);
		zhe = (TextView) findViewById(R.id.discount_measure_zhe);
		qian = (TextView) findViewById(R.id.discount_measure_amount);
		price_tv = (TextView) findViewById(R.id.discount_discount);
		price_tv.setTypeface(MyApplication.font);
		
		
		if(item!=null){
			address_name.setText(item.title);
			// Same layout rule as the pay screen's card: "1" and "2" show the use_limit row, "2"
			// and "4" show the discount as a rate with zhe, and "1" and "3" show it as stored with
			// qian.
			switch (item.type) {
			case "1":
				used_ll.setVisibility(View.VISIBLE);
				used.setText(item.use_limit);
				zhe_tv.setText("满减");
				qian.setVisibility(View.VISIBLE);
				zhe.setVisibility(View.GONE);
				price_tv.setText(item.discount);
				zhe_tv.setBackgroundColor(getResources().getColor(R.color.manjian));// 满减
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
				// 折扣值转成小数形式，如 "85" -> "8.5"，"80" -> "8"，"5" -> "0.5"
				String dis = item.discount;
				if(dis.endsWith("0")){
					dis = dis.substring(0,1);
				}else if(dis.length()<=1){
					dis = "0."+dis;
				}else{
					dis = dis.substring(0,1)+"."+dis.substring(1);
				}
				price_tv.setText(dis);
				zhe_tv.setBackgroundColor(getResources().getColor(R.color.manzhe));// 满折
				zhe_tv.setTextColor(getResources().getColor(R.color.manzhe_fomt));
				coupon_type.setText(item.use_range);
				ContentUtil.makeLog("lzz", (item.use_range_type==null)+"");
				setLimitColor(item.use_range_type);
				break;
			case "3":
				used_ll.setVisibility(View.GONE);
				zhe_tv.setText("立减");
				qian.setVisibility(View.VISIBLE);
				zhe.setVisibility(View.GONE);
				price_tv.setText(item.discount);
				zhe_tv.setBackgroundColor(getResources().getColor(R.color.lijian));// 立减
				zhe_tv.setTextColor(getResources().getColor(R.color.defaulttxt));
				coupon_type.setText(item.use_range);
				setLimitColor(item.use_range_type);
				break;
			case "4":
				used_ll.setVisibility(View.GONE);
				zhe_tv.setText("立折");
				qian.setVisibility(View.GONE);
				zhe.setVisibility(View.VISIBLE);
				// Converted by the same rule as the "2" branch, e.g. "90" gives "9" and "75" gives
				// "7.5".
				String dis1 = item.discount;
				if(dis1.endsWith("0")){
					dis1 = dis1.substring(0,1);
				}else if(dis1.length()<=1){
					dis1 = "0."+dis1;
				}else{
					dis1 = dis1.substring(0,1)+"."+dis1.substring(1);
				}
				price_tv.setText(dis1);
				zhe_tv.setBackgroundColor(getResources().getColor(R.color.lizhe));// 立折
				zhe_tv.setTextColor(getResources().getColor(R.color.lizhe_tv));
				coupon_type.setText(item.use_range);
				setLimitColor(item.use_range_type);
				break;
			default:
				break;
			}
				
			time_start = (TextView) findViewById(R.id.discount_from);
			time_start.setText(ContentUtil.getDateToString(item.start_date));
			
			time_end = (TextView) findViewById(R.id.discount_to);
			time_end.setText(ContentUtil.getDateToString(item.end_date));
			
			ContentUtil.makeLog("lzz", "payBean:"+payBean);
			// exchnage_type "1" shows the point cost with the point marker; any other value shows
			// the cash cost with the cash marker. pay_way "1" or "2" names the payment method, and
			// any other value leaves that label unchanged.
			if("1".equals(payBean.exchnage_type)){
				price.setText(payBean.point);
				point.setVisibility(View.VISIBLE);
				cash.setVisibility(View.INVISIBLE);
				price_text.setText("购买花费");
				way_text.setText("购买方式");
				pay.setText("寓币");
			}else{				
				price.setText(payBean.cost);
				point.setVisibility(View.INVISIBLE);
				cash.setVisibility(View.VISIBLE);
				price_text.setText("购买花费");
				way_text.setText("购买方式");
				if("1".equals(payBean.pay_way))
					pay.setText("支付宝");
				else if("2".equals(payBean.pay_way))
					pay.setText("微支付");
			}
		}
		
	}
	
	private void setViews(){
		title = (TextView) findViewById(R.id.refund_title);
		price_text = (TextView) findViewById(R.id.refund_price_text);
		way_text = (TextView) findViewById(R.id.refund_way_text);
		price = (TextView) findViewById(R.id.refund_price);
		cash = findViewById(R.id.refund_cash);
		point = findViewById(R.id.refund_point);
		pay = (TextView) findViewById(R.id.refund_type);
		/******卡片部分********/
		used_ll = (LinearLayout) findViewById(R.id.discount_item_ll03);
		used = (TextView) findViewById(R.id.discount_amount);
		zhe_tv = (TextView) findViewById(R.id.tv_zuo);
		coupon_type = (TextView) findViewById(R.id.tv_you);
		zhe = (TextView) findViewById(R.id.discount_measure_zhe);
		qian = (TextView) findViewById(R.id.discount_measure_amount);
		
		// The adapter shows these reasons in this order, and refundParams sends the text found at
		// the chosen position.
		list.add("买多了");
		list.add("买错了");
		list.add("后悔了，不想要了");
		list.add("计划有变，没时间消费");
		list.add("其他");
		
		back = findViewById(R.id.refund_back);
		out = findViewById(R.id.refund_out);
		lv = (ListView) findViewById(R.id.refund_lv);
		// The adapter is given this same list, so its positions index directly into the reasons
		// that refundParams reads.
		adapter = new RefundAdapter(this, list);
		lv.setAdapter(adapter);
		//创建对话框
		middleDialog = new MiddleDialog(INSTANCE, "退劵申请一旦提交,优惠券将不能恢复!", new MiddleDialog.onButtonCLickListener(){
			@Override
			public void onActivieButtonClick(Object bean, int position) {
				MobclickAgent.onEvent(INSTANCE, "confirmReturnCoupon");//确认退券
				middleDialog.dismiss();
				// Sent with what 1, so the reply is handled by the submit branch of RefundHandler.
				HttpUtils.getResultToHandler(RefundActivity.this, "refund", "index",refundParams(), handler, 1);
			}
		}, R.style.registDialog);
	}
	
	private TextView price_text = null;
	private TextView way_text = null;
	private TextView price = null;
	private View cash = null;
	private View point = null;
	private View measure_r = null;
	private View measure_a = null;
	private View bound = null;
	private TextView pay = null;
	private MiddleDialog middleDialog = null;
	
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation dialog opens only when adapter.isChosen() is true; otherwise the
				// user is asked to choose a reason.
				if(adapter.isChosen()){
					middleDialog.show();
				}else{
					Dialog dia = DialogUtil.show(RefundActivity.this, "请选择退券原因", false);
					dia.show();
				}
			}
		});
	}
	
	private TextView address_name = null;
	private TextView discount = null;
	private TextView time_start = null;
	private TextView time_end = null;
	private TextView amount = null;
	private TextView from = null;
	private TextView to = null;
	private TextView scope = null;
	private TextView price_tv  = null;
	private TextView coupon_type = null;
	private TextView used = null;
	private TextView zhe = null;
	private TextView qian = null;
	private TextView zhe_tv = null;
	private LinearLayout used_ll = null;
	
	private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	
	/**
	 * Paired with the call in onPause so the analytics agent can time the session spent on this
	 * screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Same mapping as the pay screen: use_range_type "1" to "4" each pick the label's background
	 * and text colours, and any other value keeps the layout's colours.
	 */
	private void setLimitColor(String type){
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
}
