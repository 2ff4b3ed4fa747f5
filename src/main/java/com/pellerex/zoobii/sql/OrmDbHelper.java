/*
 * Sets up the ORMLite SQLite database that holds cached track points, user rows and recordings.
 * Callers share the one instance from getHelper and obtain their DAOs from it; onUpgrade reuses
 * onCreate after dropping, so table creation lives in one place.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pellerex.zoobii.ui.ask_record.RecordModel;

import java.sql.SQLException;

/**
 * ORMLite 数据库：轨迹缓存、用户信息、录音记录
 */
public class OrmDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASENAME = "zoobii_orm.db";
	/**
	 * Raising the version runs onUpgrade, which drops and recreates every table.
	 */
	private static final int DATABASEVERSION = 1;

	private static OrmDbHelper instance;

	private OrmDbHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * One helper per process, bound to the application context.
	 */
	public static synchronized OrmDbHelper getHelper(Context context) {
		if (instance == null) {
			instance = new OrmDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets this run again from onUpgrade without failing on tables
			// that still exist; an SQLException skips the later creates in this block and is only
			// printed.
			TableUtils.createTableIfNotExists(connectionSource, TrackDbBean.class);
			TableUtils.createTableIfNotExists(connectionSource, UserDbBean.class);
			TableUtils.createTableIfNotExists(connectionSource, RecordModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a table that is already missing does not stop the
			// others from being dropped.
			TableUtils.dropTable(connectionSource, TrackDbBean.class, true);
			TableUtils.dropTable(connectionSource, UserDbBean.class, true);
			TableUtils.dropTable(connectionSource, RecordModel.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
