package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout: a layout around one scrolling
 * child. A pull down past the threshold while the child is at its top starts a refresh; a pull up
 * while it is at its end starts a load-more (when load-more is enabled; with auto load-more the end
 * is enough). Each start calls the listener; finish* returns to the idle state. No header animation.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private final int threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) return false;
        state = RefreshState.Refreshing;
        noMoreData = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    private void startLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData) return;
        state = RefreshState.Loading;
        if (listener != null) listener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Goes back to None at once in this stub; the library first passes through a finishing
        // state while the header animates back.
        if (state == RefreshState.Refreshing) state = RefreshState.None;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Load-more also ends at once here, with no finishing state or footer animation as in the
        // library.
        if (state == RefreshState.Loading) state = RefreshState.None;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            if (child == null) return false;
            return (dy > threshold && !child.canScrollVertically(-1))
                    || (dy < -threshold && !child.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (dy > threshold) {
                    autoRefresh();
                } else if ((dy < -threshold || enableAutoLoadMore) && child != null && !child.canScrollVertically(1)) {
                    startLoadMore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
