/*
 * Draws one month as a 7x7 grid, a weekday header row plus six rows of dates, and lets taps toggle
 * dates in a sorted multi-select list capped at 31 entries. The displayed year and month are
 * shared state: showMonth changes them and fires the year and month listeners, while onDraw and
 * onTouchEvent both derive the first-weekday offset and day count from them through firstDay, so
 * hit-testing matches what is drawn. Dates whose key appears in the map from setSchemeDate get a
 * small dot under the number.
 */
package com.pellerex.zoobii.view.haibin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选月历：第一行星期，下面是显示月份的日期。点击日期选中/取消，选中列表按日期排序；
 * 标记日期(setSchemeDate)下方画一个圆点
 */
public class CalendarView extends View {
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * A tap on a new date once this many are chosen is reported through onMultiSelectOutOfSize
     * instead of being added.
     */
    private static final int MAX_MULTI_SELECT_SIZE = 31;
    private static final int SELECT_COLOR = Color.rgb(0x00, 0xA4, 0xE4);
    private int mYear;
    /**
     * 显示的月份，从1开始
     */
    private int mMonth;
    /**
     * Kept sorted by putMultiSelect; lookups use Calendar.equals, so any instance with the same
     * year, month and day matches.
     */
    private List<Calendar> mMultiSelectCalendars = new ArrayList<Calendar>();
    /**
     * Keys are matched against Calendar.toString, e.g. "20240307"; onDraw reads only the keys, not
     * the values.
     */
    private Map<String, Calendar> mSchemeDates = new HashMap<String, Calendar>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;
    private OnCalendarMultiSelectListener mMultiSelectListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnYearChangeListener mYearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns the 320dp default width in onMeasure into pixels.
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        // java.util.Calendar months start at 0, so one is added to keep mMonth between 1 and 12.
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
        mMultiSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    /**
     * The map is stored by reference and may be null, which onDraw checks before looking up keys.
     */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates;
        invalidate();
    }

    /**
     * 显示的年份
     */
    public int getCurYear() {
        return mYear;
    }

    /**
     * 显示的月份
     */
    public int getCurMonth() {
        return mMonth;
    }

    /**
     * 今天是几号
     */
    public int getCurDay() {
        // Unlike getCurYear and getCurMonth, this reads today's date, not the displayed month.
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * 选中的日期（按日期排序，返回的就是内部列表）
     */
    public List<Calendar> getMultiSelectCalendars() {
        return mMultiSelectCalendars;
    }

    /**
     * Dates already in the list, or repeated earlier in the arguments, are skipped by contains;
     * the list is then re-sorted so it stays in date order.
     */
    public void putMultiSelect(Calendar... calendars) {
        for (Calendar calendar : calendars) {
            if (!mMultiSelectCalendars.contains(calendar)) {
                mMultiSelectCalendars.add(calendar);
            }
        }
        Collections.sort(mMultiSelectCalendars);
        invalidate();
    }

    /**
     * No re-sort is needed because removing from a sorted list keeps it sorted; dates not in the
     * list are ignored.
     */
    public void removeMultiSelect(Calendar... calendars) {
        for (Calendar calendar : calendars) {
            mMultiSelectCalendars.remove(calendar);
        }
        invalidate();
    }

    public void clearMultiSelect() {
        mMultiSelectCalendars.clear();
        invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
    }

    public void scrollToCurrent() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        showMonth(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1);
    }

    public void scrollToPre() {
        // January wraps to December of the previous year: 2024-01 becomes 2023-12.
        showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1);
    }

    public void scrollToNext() {
        // December wraps to January of the next year: 2024-12 becomes 2025-01.
        showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth == 12 ? 1 : mMonth + 1);
    }

    /**
     * A year change always counts as a month change, so going from 2024-12 to 2025-01 fires
     * onYearChange(2025) and then onMonthChange(2025, 1); showing the same month fires nothing but
     * still redraws.
     */
    private void showMonth(int year, int month) {
        boolean yearChanged = year != mYear;
        boolean monthChanged = yearChanged || month != mMonth;
        mYear = year;
        mMonth = month;
        invalidate();
        if (yearChanged && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(year);
        }
        if (monthChanged && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    private java.util.Calendar firstDay() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // clear drops the current time fields so only the set date remains; set takes a 0-based
        // month, hence mMonth - 1.
        calendar.clear();
        calendar.set(mYear, mMonth - 1, 1);
        return calendar;
    }

    /**
     * Builds a date in the displayed month, so drawing and tapping compare against the selection
     * with the same key.
     */
    private Calendar dayOf(int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(mYear);
        calendar.setMonth(mMonth);
        calendar.setDay(day);
        return calendar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 320dp wide, and the height asks for the same value as the width, giving
        // square cells when the specs allow it.
        int width = resolveSize((int) (320 * mDensity), widthMeasureSpec);
        // 7 行：星期、6 行日期
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Row 0 of the 7 rows is the weekday header and rows 1 to 6 hold the dates.
        float cw = getWidth() / 7f;
        float ch = getHeight() / 7f;
        float radius = Math.min(cw, ch) * 0.4f;
        mPaint.setTextSize(radius);
        // ascent is negative, so this shifts the baseline down to centre the text on a cell's
        // middle.
        float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cw * (i + 0.5f), ch * 0.5f + textOffset, mPaint);
        }
        java.util.Calendar first = firstDay();
        // Number of empty cells before day 1: SUNDAY is 1, so a month starting on Wednesday (4)
        // begins in column 3.
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        Calendar today = new Calendar();
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        for (int day = 1; day <= days; day++) {
            // Cell index in the date grid; e.g. offset 3 and day 10 give cell 12, column 5, date
            // row 1, drawn in grid row 2 because the +1.5 adds the header row and half a cell.
            int cell = offset + day - 1;
            float cx = cw * (cell % 7 + 0.5f);
            float cy = ch * (cell / 7 + 1.5f);
            Calendar calendar = dayOf(day);
            boolean selected = mMultiSelectCalendars.contains(calendar);
            if (selected) {
                mPaint.setColor(SELECT_COLOR);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            // Selected days are white on the filled circle; today, when it falls in this month,
            // uses the selection colour; all other days are black.
            mPaint.setColor(selected ? Color.WHITE : calendar.equals(today) ? SELECT_COLOR : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, mPaint);
            if (mSchemeDates != null && mSchemeDates.containsKey(calendar.toString())) {
                // The dot reuses the text colour just set, so it is white on selected days.
                canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.1f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so the whole gesture keeps coming here, but only ACTION_UP acts,
        // so a tap toggles once on release.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Clamped to 6 because a touch at the exact right edge would compute column 7.
        int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
        int row = (int) (event.getY() * 7 / getHeight());
        java.util.Calendar first = firstDay();
        // Inverts the layout in onDraw: with offset 3, a tap in grid row 2, column 5 gives (2-1)*7
        // + 5 - 3 + 1 = 10.
        int day = (row - 1) * 7 + column - (first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY) + 1;
        // Header taps, leading empty cells and cells after the last day of the month are ignored.
        if (row < 1 || day < 1 || day > first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
            return true;
        }
        Calendar calendar = dayOf(day);
        // Tapping a selected date deselects it even at the size limit, and deselection fires no
        // listener; a new date is refused once 31 are chosen.
        if (mMultiSelectCalendars.contains(calendar)) {
            removeMultiSelect(calendar);
        } else if (mMultiSelectCalendars.size() >= MAX_MULTI_SELECT_SIZE) {
            if (mMultiSelectListener != null) {
                mMultiSelectListener.onMultiSelectOutOfSize(calendar, MAX_MULTI_SELECT_SIZE);
            }
        } else {
            putMultiSelect(calendar);
            if (mMultiSelectListener != null) {
                // curSize is the list size after the add.
                mMultiSelectListener.onCalendarMultiSelect(calendar, mMultiSelectCalendars.size(),
                        MAX_MULTI_SELECT_SIZE);
            }
        }
        return true;
    }

    public interface OnCalendarMultiSelectListener {
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
