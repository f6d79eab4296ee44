package evrofen.com.redstar.util;

import android.app.Activity;

import com.tencent.mm.sdk.WXPayApi;

import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.WXPayBean;
import evrofen.com.redstar.control.PayControl;

/**
 * Pays an order with WeChat: fetches its prepay parameters, then 0 means paid and finishes the
 * order, anything else is told.
 */
public class WXpayUtils {
	private Activity activity;

	public WXpayUtils(Activity activity) {
		this.activity = activity;
	}

	public void pay(final String id, String code) {
		new PayControl(activity).wxpay(id, true, new PayControl.WXPayCallBack() {
			@Override
			public void pay(WXPayBean bean) {
				if (bean != null) {
					int result = new WXPayApi(activity, bean.appid).pay(bean.partnerid, bean.prepayid,
							bean.noncestr, bean.timestamp, bean.sign);
					if (result == 0) {
						new PayControl(activity).pay_finish(MyApplication.cityId, id, MyApplication.bean.token, true);
					} else {
						DialogUtil.show(activity, "支付未完成", false).show();
					}
				}
			}
		});
	}
}
