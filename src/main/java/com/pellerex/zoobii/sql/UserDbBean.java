/*
 * ORMLite entity for table db_user_bean; it maps only the generated id column.
 */
package com.pellerex.zoobii.sql;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息表的一行
 */
@DatabaseTable(tableName = "db_user_bean")
public class UserDbBean {

	@DatabaseField(generatedId = true)
	private int id;

	public UserDbBean() {
	}
}
