/*
 * Wraps an ORMLite DAO for TrackDbBean rows behind a lazily created, process-wide singleton.
 * getInstance must be called first, because it binds the shared OrmDbHelper and the DAO that every
 * other method uses. Each operation catches SQLException, prints it and returns null, or -1 for
 * the delete, so callers must check the result.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 轨迹列表管理
 */
public class TrackBeanDao {

	private OrmDbHelper helper;
	private Dao<TrackDbBean, Integer> userDaoOpe;

	public static TrackBeanDao instance;

	/**
	 * Double-checked locking means only the first caller builds the instance. The instance stays
	 * set even when getDao throws, leaving the DAO field null.
	 */
	public static TrackBeanDao getInstance(Context context) {
		if (instance == null) {
			synchronized (TrackBeanDao.class) {
				if (instance == null) {
					instance = new TrackBeanDao();
					instance.helper = OrmDbHelper.getHelper(context);
					try {
						instance.userDaoOpe = instance.helper
								.getDao(TrackDbBean.class);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * createIfNotExists returns the stored row when one with the same id already exists; otherwise
	 * it inserts the entity and returns it.
	 */
	public TrackDbBean createTrackDBBean(TrackDbBean entity) {
		TrackDbBean bean = null;
		try {
			bean = userDaoOpe.createIfNotExists(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * All five column conditions are joined with AND, so only rows matching the account, the imei
	 * and the exact year, month and day come back.
	 */
	public List<TrackDbBean> getTrackListByImei(String imei, String account,
			int year, int month, int day) {
		List<TrackDbBean> beans = null;
		try {
			PreparedQuery<TrackDbBean> query = userDaoOpe.queryBuilder()
					.where().eq("account", account).and().eq("imei", imei)
					.and().eq("year", year).and().eq("month", month).and()
					.eq("day", day).prepare();
			beans = userDaoOpe.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	public List<TrackDbBean> getTrackListByImei(String imei, String account) {
		List<TrackDbBean> beans = null;
		try {
			PreparedQuery<TrackDbBean> query = userDaoOpe.queryBuilder()
					.where().eq("account", account).and().eq("imei", imei)
					.prepare();
			beans = userDaoOpe.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	public List<TrackDbBean> getOneByMainKey(String maikey) {
		List<TrackDbBean> beans = null;
		try {
			QueryBuilder<TrackDbBean, Integer> builder = userDaoOpe
					.queryBuilder();
			PreparedQuery<TrackDbBean> query = builder.where()
					.eq("mainkey", maikey).prepare();
			beans = userDaoOpe.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	public List<TrackDbBean> getAll() {
		List<TrackDbBean> beans = null;
		try {
			beans = userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	public int deleteAll() {
		// The raw statement names the table directly and removes every row. The method returns
		// executeRaw's affected-row count, or -1 when it throws.
		final String sqlString_deleteAll = "delete from db_track_bean";
		int delete = -1;
		try {
			delete = userDaoOpe.executeRaw(sqlString_deleteAll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}

	public OrmDbHelper getHelper() {
		return helper;
	}

}
