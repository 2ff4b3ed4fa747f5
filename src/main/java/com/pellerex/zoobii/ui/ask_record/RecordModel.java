/*
 * ORMLite entity for one stored voice recording. Each instance maps to a row of db_record_bean.
 * The database fills in id, and the setters fill the other columns before the row is saved.
 */
package com.pellerex.zoobii.ui.ask_record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 录音记录，存于 db_record_bean
 */
@DatabaseTable(tableName = "db_record_bean")
public class RecordModel {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "key")
	private String key;//"record"+imei
	@DatabaseField(columnName = "name")
	private String name;//录音文件名
	@DatabaseField(columnName = "path")
	private String path;//录音文件路径
	@DatabaseField(columnName = "played")
	private boolean played;//是否已播放
	@DatabaseField(columnName = "second")
	private int second;//录音秒数

	/**
	 * ORMLite builds rows through this no-argument constructor when it reads the table.
	 */
	public RecordModel() {
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
