/*
 * Builds dialogs in the NoTitleDialog style without showing them, so each caller must call show().
 */
package evrofen.com.redstar.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import evrofen.com.redstar.R;

public class DialogUtil {

	/**
	 * Neither dismisses itself nor sets cancelability, so the caller owns its whole life.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
		return dialog;
	}

	/**
	 * A message with a close button; cancelable also lets back close it.
	 */
	public static Dialog show(Context context, String msg, boolean cancelable) {
		final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.dialog_message);
		// With false, back does not close it, and only the close button does.
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.message_text)).setText(msg);
		dialog.findViewById(R.id.message_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Shows the points won, e.g. "+5", and closes itself millis after it shows.
	 */
	public static Dialog addPoint(Context context, String title, String point, final long millis) {
		final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.dialog_point);
		((TextView) dialog.findViewById(R.id.point_title)).setText(title);
		((TextView) dialog.findViewById(R.id.point_number)).setText(point);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The timer starts when the dialog is shown, not when it is built. This runs on
				// the UI thread, so the new Handler posts there too. For example, a millis value
				// of 2000 closes the dialog two seconds after it appears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, millis);
			}
		});
		return dialog;
	}
}
