/*
 * Converts between time strings and Unix seconds. Each call builds a new formatter pinned to
 * GMT+8, so results do not depend on the device's zone and no formatter is shared between threads.
 */
package com.pellerex.zoobii.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * "yyyy-MM-dd HH:mm:ss" 时间与秒数之间的转换, 按服务器的北京时间(GMT+8)
 */
public class DateUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format;
    }

    // 当前时间
    public static String getTodayDateTime() {
        return format().format(new Date());
    }

    /**
     * 时间转为秒数字符串, 无法解析时为 "0"
     */
    public static String data_2(String time) {
        try {
            // Division truncates milliseconds. "1970-01-01 08:00:00" is epoch 0 and gives "0", the
            // same as a parse failure.
            return String.valueOf(format().parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * 秒数字符串转为时间
     */
    public static String timedate(String seconds) {
        // Non-numeric or null input throws NumberFormatException; unlike data_2, there is no
        // fallback.
        return format().format(new Date(Long.parseLong(seconds) * 1000));
    }
}
