/*
 * Popup holding a CalendarView for choosing a range of days with recorded tracks. The constructor
 * keys the given dates by toString into a map and passes it as scheme dates to mark them. It then
 * scrolls to currentDay and shows its year and month in header texts, which the year and month
 * callbacks keep in step with paging. On each multi-select, the first and last selected entries
 * are checked. A span within seven days goes to callbackAction and the selection is cleared;
 * otherwise a toast is shown. callbackAction starts as null, so setCallbackAction must come before
 * an in-range selection.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.haibin.Calendar;
import com.pellerex.zoobii.view.haibin.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询的历史轨迹的弹窗日历选择
 */
public class DateSelectPopupWindow extends PopupWindow implements CalendarView.OnCalendarMultiSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {
    private Context context;
    private CallbackAction callbackAction;
    private TextView txtYear;
    private TextView txtMonth;
    private ImageView imgYearSelect;
    private ImageView imgMonthSelect;
    private CalendarView calendarView;
    /**
     * Keyed by Calendar.toString, so duplicate dates in the input collapse into one entry.
     */
    private Map<String, Calendar> calendarMap = new HashMap<>();
    private ArrayList<Calendar> trackDateList = new ArrayList<>();
    private Calendar currentDay;

    public DateSelectPopupWindow(Context context, ArrayList<Calendar> trackDateList, Calendar currentDay) {
        super(context);
        this.context = context;
        this.callbackAction = null;

        View view_calendar_select = View.inflate(context, R.layout.popup_window_date_select, null);

        txtYear = view_calendar_select.findViewById(R.id.id_year);
        txtMonth = view_calendar_select.findViewById(R.id.id_month);
        imgYearSelect = view_calendar_select.findViewById(R.id.id_year_select);
        imgMonthSelect = view_calendar_select.findViewById(R.id.id_month_select);
        calendarView = view_calendar_select.findViewById(R.id.id_calendarView);
        calendarView.setOnCalendarMultiSelectListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnMonthChangeListener(this);
        this.currentDay = currentDay;
        // An empty list leaves the map empty and no dates marked.
        if (trackDateList.size() > 0) {//对map集合赋值
            for (Calendar calendar:trackDateList){
                calendarMap.put(calendar.toString(), calendar);
            }
        }
        calendarView.setSchemeDate(calendarMap);       //标记可选择得历史时间
        calendarView.scrollToCalendar(currentDay.getYear(), currentDay.getMonth(), currentDay.getDay()); //跳转到当前日期

        txtYear.setText(String.valueOf(currentDay.getYear()));
        txtMonth.setText(String.valueOf(currentDay.getMonth()));

        //导入布局
        this.setContentView(view_calendar_select);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable,颜色为白色
        ColorDrawable dw = new ColorDrawable(0xFFFFFF);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void setCallbackAction(CallbackAction callbackAction) {
        this.callbackAction = callbackAction;
    }

    @Override
    public void onYearChange(int year) {
        txtYear.setText(String.valueOf(year));
    }

    @Override
    public void onMonthChange(int year, int month) {
        txtYear.setText(String.valueOf(year));
        txtMonth.setText(String.valueOf(month));
    }

    @Override
    public void onCalendarMultiSelectOutOfRange(Calendar calendar) {

    }

    @Override
    public void onMultiSelectOutOfSize(Calendar calendar, int maxSize) {
        // Exceeding the view's selection count shows the same message as exceeding the day span.
        CommonUtils.showToast(context,context.getString(R.string.txt_max_7));
    }

    @Override
    public void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize) {
        Log.e("DateSelect", "data=" + calendar.getYear() + ":" + calendar.getMonth() + ":" + calendar.getDay());
        List<Calendar> calendarList = calendarView.getMultiSelectCalendars();
        //起止日期跨度超过7天则提示
        if (calendarList.size() > 0) {
            java.util.Calendar startCalendar = java.util.Calendar.getInstance();
            // java.util.Calendar months are 0-based, hence the minus one. The start is set to
            // 00:00:00 and the end to 23:59:59 so whole days are measured. Element 0 is taken as
            // the start and the last element as the end.
            startCalendar.set(calendarList.get(0).getYear(), calendarList.get(0).getMonth() - 1, calendarList.get(0).getDay(), 0, 0, 0);
            java.util.Calendar endCalendar = java.util.Calendar.getInstance();
            endCalendar.set(calendarList.get(calendarList.size() - 1).getYear(), calendarList.get(calendarList.size() - 1).getMonth() - 1, calendarList.get(calendarList.size() - 1).getDay(), 23, 59, 59);
            // Example: the 1st to the 7th gives about 6 days 23:59:59, within 7 days, so it is
            // accepted. The 1st to the 8th gives about 7 days 23:59:59, over the limit, so the
            // toast is shown.
            if ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) > 7 * 24 * 60 * 60 * 1000L) {
                CommonUtils.showToast(context,context.getString(R.string.txt_max_7));
            } else {
                callbackAction.OnSelectDate(calendarList);//回调选中的日期
                // The selection is cleared only after a successful callback; an over-span
                // selection stays so the user can adjust it.
                calendarView.getMultiSelectCalendars().clear();
            }
        } else {
            // Reached when the view reports no selected calendars.
            CommonUtils.showToast(context,context.getString(R.string.txt_query_date));
        }
    }

    //清除日期控件选中的日期
    public void onClearSelectCalendars(){
        // Lets the caller reset the selection, for example before showing the popup again.
        calendarView.clearMultiSelect();
    }

    public interface CallbackAction {
        void OnSelectDate(List<Calendar> calendarList);
    }

}
