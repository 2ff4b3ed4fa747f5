/*
 * Makes a list row whose content can be dragged left to uncover a hidden view (R.id.holder) on its
 * right, by scrolling the row itself horizontally between 0 and the holder's width.
 * onInterceptTouchEvent takes the gesture from child views once horizontal motion passes the touch
 * slop and exceeds vertical motion; onTouchEvent then follows the finger and on release snaps
 * fully open or shut. Because the row consumes touches, a plain tap is replayed to the parent
 * AdapterView, and mReplaying makes the row skip those replayed events. Each open, close or swipe
 * start goes to the OnSlideListener.
 */
package com.pellerex.zoobii.view.swipelistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellerex.zoobii.R;

/**
 * 可左滑的列表行：内容在左，右侧隐藏着删除区(R.id.holder)，左滑露出，右滑收起
 */
public class SwipeItemView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private FrameLayout mViewContent;
    private View mHolder;
    private OnSlideListener mOnSlideListener;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * True once the current gesture is recognised as a horizontal swipe; cleared on release and on
     * each intercepted ACTION_DOWN.
     */
    private boolean mSliding;
    private int mTouchSlop;
    /**
     * Set only while onTap's posted runnable sends synthetic events to the list.
     */
    private boolean mReplaying;

    public SwipeItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The inflated layout must contain R.id.view_content as a FrameLayout and R.id.holder,
        // which the cast and the later getWidth calls rely on.
        inflate(context, R.layout.view_swipe_item, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        mViewContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除区
     */
    public void shrink() {
        // Does nothing and sends no callback when the row is already closed.
        if (getScrollX() != 0) {
            scrollTo(0, 0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                // Only a mostly horizontal move beyond the slop is claimed, so vertical drags
                // still reach the list for scrolling.
                if (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    startSliding(event);
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and child views receive
        // ACTION_CANCEL.
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                // Returning true on DOWN is what lets this view receive the following MOVE and UP
                // events when no child handled the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unlike interception, only horizontal distance is checked here.
                if (!mSliding && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    startSliding(event);
                }
                if (mSliding) {
                    // Dragging left raises scrollX; the clamp keeps it from 0 to the holder width.
                    // E.g. holder 200px, scrollX 150, finger moves 80px left: 230 is clamped to
                    // 200.
                    int scrollX = (int) (getScrollX() + mLastX - event.getX());
                    scrollTo(Math.max(0, Math.min(mHolder.getWidth(), scrollX)), 0);
                    mLastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // 滑过一半则完全展开，否则收起
                    if (getScrollX() > mHolder.getWidth() / 2) {
                        scrollTo(mHolder.getWidth(), 0);
                        notifySlide(SLIDE_STATUS_ON);
                    } else {
                        scrollTo(0, 0);
                        notifySlide(SLIDE_STATUS_OFF);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 本行消费了触摸，所以点按时由它收起删除区，或把这次点按交还列表本身处理，
     * 列表的触摸监听和条目点击因此都能看到它
     */
    private void onTap() {
        if (getScrollX() != 0) {
            shrink();
        } else if (getParent() instanceof AdapterView) {
            final ViewGroup list = (ViewGroup) getParent();
            // The down point is moved into the parent's coordinates by adding this row's left and
            // top.
            final float x = mDownX + getLeft();
            final float y = mDownY + getTop();
            // Posting runs the replay after the current touch dispatch has returned.
            post(new Runnable() {
                public void run() {
                    long time = android.os.SystemClock.uptimeMillis();
                    mReplaying = true;
                    // Both events share one timestamp and the original point, so the list sees an
                    // instant press and release where the finger went down.
                    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
                    mReplaying = false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 交还给列表的点按不再由本行消费
        return !mReplaying && super.dispatchTouchEvent(event);
    }

    private void startSliding(MotionEvent event) {
        mSliding = true;
        mLastX = event.getX();
        // Stops the list from intercepting, so it cannot start a vertical scroll in the middle of
        // a swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
        notifySlide(SLIDE_STATUS_START_SCROLL);
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    public interface OnSlideListener {
        /**
         * @param status SLIDE_STATUS_OFF / SLIDE_STATUS_START_SCROLL / SLIDE_STATUS_ON
         */
        void onSlide(View view, int status);
    }
}
