package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of the pull-to-refresh replacement: ready to pull down when its first row shows whole,
 * and up when its last row does.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = refreshableView.getChildAt(0);
        return first == null || refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getChildCount();
        View last = refreshableView.getChildAt(count - 1);
        return last == null || refreshableView.getFirstVisiblePosition() + count >= refreshableView.getCount()
                && last.getBottom() <= refreshableView.getHeight();
    }
}
