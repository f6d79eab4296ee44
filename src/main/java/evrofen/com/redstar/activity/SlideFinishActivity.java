package evrofen.com.redstar.activity;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A screen that closes when slid to the right, across a third of its width, and tells its
 * listener first.
 */
public class SlideFinishActivity extends Activity {
	private OnSlideFinishListener onSlideFinishListener;
	private float downX, downY;

	public void setOnSlideFinishListener(OnSlideFinishListener onSlideFinishListener) {
		this.onSlideFinishListener = onSlideFinishListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dx > 2 * Math.abs(ev.getY() - downY)) {
				if (onSlideFinishListener != null) {
					onSlideFinishListener.onSlideFinish();
				}
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnSlideFinishListener {
		void onSlideFinish();
	}
}
