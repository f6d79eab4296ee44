/*
 * A dialog with a message and two buttons, styled by the theme passed in. Cancel only dismisses.
 * OK calls the listener with null and 0 and leaves the dialog open, so the listener must dismiss
 * it if needed.
 */
package evrofen.com.redstar.selfview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import evrofen.com.redstar.R;

/**
 * A confirm dialog: cancel closes it, OK calls the listener.
 */
public class MiddleDialog<T> extends Dialog {

	public MiddleDialog(Context context, String content, final onButtonCLickListener listener, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_middle);
		((TextView) findViewById(R.id.middle_content)).setText(content);
		findViewById(R.id.middle_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.middle_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null, or tapping OK throws.
				listener.onActivieButtonClick(null, 0);
			}
		});
	}

	public interface onButtonCLickListener {
		void onActivieButtonClick(Object bean, int position);
	}
}
