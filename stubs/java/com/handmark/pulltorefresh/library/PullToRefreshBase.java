package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small working replacement for the pull-to-refresh library (not served). It holds one scrolling
 * view and calls its listener when that view is dragged down at its top or up at its bottom, as
 * the mode allows; a line of text shows the refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Unlike the library, there are no DISABLED or MANUAL_REFRESH_ONLY modes, and the mode is set
     * only through setMode, never read from XML attributes.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private final TextView header, footer;
    private final int touchSlop, distance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = (int) (60 * getResources().getDisplayMetrics().density);
        header = loadingLine(context);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = loadingLine(context);
    }

    private TextView loadingLine(Context context) {
        TextView view = new TextView(context);
        view.setText("正在加载…");
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private boolean canPull(float dy, float slop) {
        if (dy > slop)
            return mode != Mode.PULL_FROM_END && isReadyForPullStart();
        return dy < -slop && mode != Mode.PULL_FROM_START && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return ev.getAction() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY, touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        float dy = ev.getY() - downY;
        // Unlike the library, nothing follows the finger during the drag and there are no pull
        // labels or animation. The listener fires only on release after a pull of at least 60dp,
        // and only then does the loading text appear.
        if (ev.getAction() == MotionEvent.ACTION_UP && listener != null && canPull(dy, distance)) {
            if (dy > 0) {
                header.setVisibility(VISIBLE);
                listener.onPullDownToRefresh(this);
            } else {
                footer.setVisibility(VISIBLE);
                listener.onPullUpToRefresh(this);
            }
        }
        return true;
    }
}
