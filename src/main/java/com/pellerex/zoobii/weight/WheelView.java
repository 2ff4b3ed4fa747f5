/*
 * Draws a vertical list of strings as a wheel: the item at mSelected sits between two lines at the
 * centre, with up to three neighbours drawn on each side. Dragging accumulates mOffset, and each
 * time it passes half a row mSelected shifts by one and the offset is rebased, so the text follows
 * the finger. selecting fires on each change during a drag and endSelect on release, when the
 * wheel snaps back to the centre. setData, resetData and setDefault change the selection without
 * any callback.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择控件：上下拖动选择一个字符串，居中的一项为选中项
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private ArrayList<String> mData = new ArrayList<String>();
    private int mSelected;
    /**
     * 拖动中选中项偏离中线的距离，向下为正
     */
    private float mOffset;
    private float mLastY;
    private float mItemHeight;
    private float mDensity;
    private Paint mPaint;
    private OnSelectListener mOnSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Fixed 36dp row; the default height is five rows.
        mItemHeight = 36 * mDensity;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        // New data always restarts at the first item.
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * 更换数据并保留选中位置（超出新数据时取最后一项）
     */
    public void resetData(ArrayList<String> data) {
        mData = data;
        // Clamps the old position into the new list; with an empty list the result is 0.
        mSelected = Math.max(0, Math.min(mSelected, data.size() - 1));
        mOffset = 0;
        invalidate();
    }

    /**
     * 选中某一项，不回调监听
     */
    public void setDefault(int index) {
        // Out-of-range indexes are ignored and the current selection is kept.
        if (index >= 0 && index < mData.size()) {
            mSelected = index;
            mOffset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (60 * mDensity), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        // Three rows each side of the centre are drawn, one more than fits in the five-row default
        // height, so edge rows are still drawn while offset by a drag.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // Because mOffset stays within half a row, at most the selected row passes this test
            // and is drawn larger in black.
            boolean isCenter = Math.abs(y - centerY) < mItemHeight / 2;
            mPaint.setColor(isCenter ? Color.BLACK : Color.GRAY);
            mPaint.setTextSize((isCenter ? 18 : 14) * mDensity);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mData.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int old = mSelected;
                // E.g. row height 36 and offset 50 after a move: 50 > 18, so the selection moves
                // up one item and the offset becomes 14; the loops stop at the ends of the list.
                while (mOffset > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                }
                // 到两端后不再继续拖出
                mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
                if (old != mSelected && mOnSelectListener != null) {
                    mOnSelectListener.selecting(mSelected, mData.get(mSelected));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps to the centred item and always calls endSelect, even when the
                // selection did not change.
                mOffset = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.endSelect(mSelected, mData.get(mSelected));
                }
                break;
        }
        // All events are consumed so the whole gesture stays with this view.
        return true;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
