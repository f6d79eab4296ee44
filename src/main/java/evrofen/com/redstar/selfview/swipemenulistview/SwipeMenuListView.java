/*
 * A ListView that the layout inflater builds through its two-argument constructor. It stores at
 * most one menu creator and one swipe listener, and each setter replaces the previous value. The
 * listener's two methods report a swipe's start and end by row position.
 */
package evrofen.com.redstar.selfview.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The coupon lists; it keeps the menu creator and swipe listener it is given.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnSwipeListener onSwipeListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}
}
