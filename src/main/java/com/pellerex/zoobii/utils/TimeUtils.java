/*
 * Parses and formats "yyyy-MM-dd HH:mm:ss" strings for parking durations and query ranges. Each
 * call uses a new formatter in the device's default time zone, unlike DateUtils, which pins GMT+8.
 * Parse failures fall back instead of throwing: getCalendar keeps the current time, and the
 * difference comes out as 0.
 */
package com.pellerex.zoobii.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为 Calendar, 无法解析时为当前时间
     */
    public static Calendar getCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // On ParseException the calendar keeps the value from getInstance.
            calendar.setTime(format().parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        // Matching year and day-of-year together avoids equating the same date in different years.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 停车时长(毫秒)转为 "X天X小时X分钟", 不足一分钟为 ""
     */
    public static String parkingTime(long timeMillis) {
        // Whole minutes, truncated: 90,061,000 ms is 1501 min, giving "1天1小时1分钟". 1440 min gives
        // "1天0小时0分钟", and negative input gives "".
        long minutes = timeMillis / 60000;
        StringBuilder sb = new StringBuilder();
        if (minutes >= 1440) {
            sb.append(minutes / 1440).append("天");
        }
        if (minutes >= 60) {
            sb.append(minutes % 1440 / 60).append("小时");
        }
        if (minutes >= 1) {
            sb.append(minutes % 60).append("分钟");
        }
        return sb.toString();
    }

    /**
     * 两个时间之差 t1 - t2 (毫秒), 无法解析时为0
     */
    public static long TransformationParking(String t1, String t2) {
        try {
            // Negative when t1 is earlier than t2.
            return format().parse(t1).getTime() - format().parse(t2).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 未指定开始时间时为今天 00:00:00
     */
    public static String GetTodayStartTime(String startTime) {
        if (!TextUtils.isEmpty(startTime)) {
            return startTime;
        }
        // Today's date in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 00:00:00";
    }

    /**
     * 未指定结束时间时为今天 23:59:59
     */
    public static String GetTodayEndTime(String endTime) {
        if (!TextUtils.isEmpty(endTime)) {
            return endTime;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 23:59:59";
    }
}
