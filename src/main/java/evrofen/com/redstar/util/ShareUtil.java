package evrofen.com.redstar.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class ShareUtil {

	/**
	 * Opens the system share sheet with the coupon's title and how many are left.
	 */
	public static void share(Activity activity, View anchor, String title, String remaind, String id, String status) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "，剩余" + remaind + "张，快来领取吧！");
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
