/*
 * Draws one month as an 8-row by 7-column grid of equal cells. Row 0 holds the month arrows and
 * the title, row 1 the weekday names, and rows 2 to 7 the days, Sunday first. mMonth, kept on day
 * 1, drives both drawing and hit testing through firstOffset, so the drawing cell index and the
 * touched day are inverses. Touches act only on ACTION_UP.
 */
package com.pellerex.zoobii.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：第一行 "‹ 年月 ›" 切换月份，第二行星期，下面是当月日期。
 * 点击某天回调 OnItemClick(日期, false)；点在日期以外的格子回调 OnItemClick(当前选中日期, true)
 */
public class CalendarView extends View {
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * 显示的月份（1号）
     */
    private Calendar mMonth = Calendar.getInstance();
    /**
     * Starts as today and is kept across month changes; it is highlighted only while mMonth shows
     * its month.
     */
    private Calendar mSelected = Calendar.getInstance();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;
    private OnItemClickListener mOnItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Day 1 makes DAY_OF_WEEK in firstOffset the weekday of the month's first day.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 8/7 of width, so cells are square: 700px wide gives 800px high and 100px
        // cells.
        int width = resolveSize((int) (320 * mDensity), widthMeasureSpec);
        // 8 行：标题、星期、6 行日期，格子为正方形
        setMeasuredDimension(width, resolveSize(width * 8 / 7, heightMeasureSpec));
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / 8f;
    }

    /**
     * 当月1号前的空格数
     */
    private int firstOffset() {
        // Calendar.SUNDAY is 1, so a month starting on Wednesday (4) gets 3 leading blanks; at
        // most 6, and 6 + 31 days still fit in rows 2 to 7.
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        mPaint.setTextSize(Math.min(cw, ch) * 0.4f);
        // ascent is negative, so this shift centres the text vertically on the given y.
        float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
        mPaint.setColor(Color.BLACK);
        canvas.drawText("‹", cw / 2, ch / 2 + textOffset, mPaint);
        canvas.drawText("›", getWidth() - cw / 2, ch / 2 + textOffset, mPaint);
        canvas.drawText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, ch / 2 + textOffset, mPaint);
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cw * (i + 0.5f), ch * 1.5f + textOffset, mPaint);
        }
        Calendar today = Calendar.getInstance();
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // With offset 3, day 1 is cell 3 (column 3 of row 2) and day 5 is cell 7 (column 0 of
            // row 3).
            int cell = firstOffset() + day - 1;
            float cx = cw * (cell % 7 + 0.5f);
            float cy = ch * (cell / 7 + 2.5f);
            // The selection circle takes precedence over today's colour.
            if (isSameDay(mSelected, day)) {
                mPaint.setColor(Color.rgb(0x00, 0xA4, 0xE4));
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, mPaint);
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(isSameDay(today, day) ? Color.rgb(0x00, 0xA4, 0xE4) : Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, mPaint);
        }
    }

    private boolean isSameDay(Calendar calendar, int day) {
        return calendar.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            // Consuming ACTION_DOWN is what delivers the later ACTION_UP.
            return true;
        }
        // A tap at the right edge gives 7, so the column is clamped to 6.
        int column = Math.min(6, (int) (event.getX() / cellWidth()));
        int row = (int) (event.getY() / cellHeight());
        if (row == 0) {
            if (column == 0) {
                mMonth.add(Calendar.MONTH, -1);
            } else if (column == 6) {
                mMonth.add(Calendar.MONTH, 1);
            }
            // Title taps only redraw, and no row-0 tap reaches the listener.
            invalidate();
            return true;
        }
        // Inverts the drawing formula: row 2, column 3 with offset 3 gives 0 + 3 − 3 + 1 = day 1.
        int day = (row - 2) * 7 + column - firstOffset() + 1;
        // The weekday row, blank cells and taps below the last day count as outside and leave the
        // selection unchanged.
        boolean outSide = row < 2 || day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (!outSide) {
            // Cloned so setting the day leaves mMonth on day 1.
            mSelected = (Calendar) mMonth.clone();
            mSelected.set(Calendar.DAY_OF_MONTH, day);
            invalidate();
        }
        if (mOnItemClickListener != null) {
            // An outside tap reports the previous selection with true.
            mOnItemClickListener.OnItemClick(mSelected.getTime(), outSide);
        }
        return true;
    }

    public interface OnItemClickListener {
        /**
         * @param date          选中的日期
         * @param isTouchOutSide 点在日期以外（未选中新日期）
         */
        void OnItemClick(Date date, boolean isTouchOutSide);
    }
}
