package evrofen.com.redstar.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.control.PayControl;

/**
 * Pays an order with Alipay; "9000" means paid and finishes the order, anything else is told.
 */
public class AlipayUtils {
	private Handler handler = new Handler();

	/** The activity to pay from is the one pay is given. */
	public AlipayUtils(Activity activity) {
	}

	public void pay(final Activity activity, String subject, String body, String price, String code, final String id) {
		final String orderInfo = "out_trade_no=" + code + "&subject=" + subject + "&body=" + body + "&total_fee=" + price;
		new Thread() {
			@Override
			public void run() {
				final String status = new PayTask(activity).pay(orderInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							new PayControl(activity).pay_finish(MyApplication.cityId, id, MyApplication.bean.token, true);
						} else {
							DialogUtil.show(activity, "支付未完成", false).show();
						}
					}
				});
			}
		}.start();
	}
}
