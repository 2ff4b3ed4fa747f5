/*
 * Holds one calendar day as year, month from 1, and day, and bases ordering, equality and hashing
 * on the zero-padded yyyyMMdd string, so two instances with the same fields are equal and
 * interchangeable as list or map keys.
 */
package com.pellerex.zoobii.view.haibin;

import java.util.Locale;

/**
 * 日历中的一天，月份从1开始
 */
public class Calendar implements Comparable<Calendar> {
    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public int compareTo(Calendar other) {
        // Because every part has a fixed width, string order matches date order for years 0 to
        // 9999: 20240307 sorts before 20241102.
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * 如 20240307，用作标记日期的键
     */
    @Override
    public String toString() {
        return String.format(Locale.CHINA, "%04d%02d%02d", year, month, day);
    }
}
