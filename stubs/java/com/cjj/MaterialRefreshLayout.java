/*
 * Stand-in for com.cjj.MaterialRefreshLayout (MaterialRefreshLayout library, not served here):
 * a layout around one content view (the first child). Pulling the content down from its top by
 * more than the header's height (70dp of content movement, the finger moving twice that) and
 * letting go starts a refresh: a spinning progress shows in the header and the listener's onRefresh
 * is called; finishRefresh ends it. Pulling up to load more is not offered here (setLoadMore only
 * keeps the setting), so finishRefreshLoadMore has nothing to end.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener refreshListener;
    private boolean isLoadMore;
    private boolean isRefreshing;
    private View mChildView;
    private ProgressBar mHeader;
    private float mTouchY;
    private final int mTouchSlop;
    private final float mHeadHeight;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void finishRefresh() {
        isRefreshing = false;
        if (mChildView != null) {
            mChildView.setTranslationY(0);
        }
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
    }

    public void finishRefreshLoadMore() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null && getChildCount() > 0) {
            mChildView = getChildAt(0);
            mHeader = new ProgressBar(getContext());
            int size = (int) (mHeadHeight * 0.6f);
            LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = (int) ((mHeadHeight - size) / 2);
            mHeader.setVisibility(GONE);
            addView(mHeader, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing || mChildView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mTouchY > mTouchSlop && !mChildView.canScrollVertically(-1)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshing || mChildView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mChildView.setTranslationY(pullDistance(ev));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(ev) >= mHeadHeight) {
                    isRefreshing = true;
                    mChildView.setTranslationY(mHeadHeight);
                    mHeader.setVisibility(VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    mChildView.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** How far the content follows the finger: half its way down, at most twice the header. */
    private float pullDistance(MotionEvent ev) {
        return Math.max(0, Math.min(ev.getY() - mTouchY, mHeadHeight * 4)) / 2;
    }
}
