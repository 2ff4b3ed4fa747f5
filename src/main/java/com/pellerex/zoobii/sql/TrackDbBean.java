/*
 * ORMLite entity for one cached track point in table db_track_bean. Each row stores its account
 * and device, the calendar day as three int columns, and the point's time, address, speed, type,
 * coordinates and the day's mileage.
 */
package com.pellerex.zoobii.sql;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的轨迹点
 */
@DatabaseTable(tableName = "db_track_bean")
public class TrackDbBean {

	/**
	 * Filled in by the database on insert, so a new bean leaves it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "mainkey")
	private String mainKey;//定位时间+imei
	@DatabaseField(columnName = "account")
	private String account;
	@DatabaseField(columnName = "imei")
	private String imei;
	/**
	 * Year, month and day sit in separate int columns; month follows Calendar numbering, so a
	 * point in March stores 2 and one in December stores 11.
	 */
	@DatabaseField(columnName = "year")
	private int mYear;
	@DatabaseField(columnName = "month")
	private int mMonth;//Calendar 月份，从0开始
	@DatabaseField(columnName = "day")
	private int mDay;
	@DatabaseField(columnName = "time")
	private String time;
	@DatabaseField(columnName = "addr")
	private String addr;
	@DatabaseField(columnName = "speed")
	private String speed;
	@DatabaseField(columnName = "type")
	private int type;//定位类型
	@DatabaseField(columnName = "lat")
	private double latitude;
	/**
	 * The field is spelled longtitude but the column is lon, and queries must use the column name.
	 */
	@DatabaseField(columnName = "lon")
	private double longtitude;
	@DatabaseField(columnName = "dstdis")
	private long dstdis;//当天总里程

	/**
	 * ORMLite needs this no-argument constructor to build the rows it reads back.
	 */
	public TrackDbBean() {
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getmYear() {
		return mYear;
	}

	public void setmYear(int mYear) {
		this.mYear = mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public void setmMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getmDay() {
		return mDay;
	}

	public void setmDay(int mDay) {
		this.mDay = mDay;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public long getDstdis() {
		return dstdis;
	}

	public void setDstdis(long dstdis) {
		this.dstdis = dstdis;
	}
}
