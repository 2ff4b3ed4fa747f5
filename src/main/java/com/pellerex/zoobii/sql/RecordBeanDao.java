package com.pellerex.zoobii.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.pellerex.zoobii.ui.ask_record.RecordModel;

import java.sql.SQLException;
import java.util.List;

/**
 * 录音记录管理
 */
public class RecordBeanDao {

	private RecordBeanDao() {
	}

	private OrmDbHelper helper;
	/**
	 * Stays null if getDao failed in getInstance.
	 */
	private Dao<RecordModel, Integer> recordDaoOpe;

	public static RecordBeanDao instance;

	/**
	 * Same lazy init as TrackBeanDao; a failed getDao is only printed and leaves recordDaoOpe null.
	 */
	public static RecordBeanDao getInstance(Context context) {
		if (instance == null) {
			synchronized (RecordBeanDao.class) {
				if (instance == null) {
					instance = new RecordBeanDao();
					instance.helper = OrmDbHelper.getHelper(context);
					try {
						instance.recordDaoOpe = instance.helper
								.getDao(RecordModel.class);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the record; its generated id is written back into the entity.
	 */
	public RecordModel createRecordDBBean(RecordModel entity) {
		RecordModel bean = null;
		try {
			// With an id that already exists, the stored row is returned unchanged instead of
			// being updated. Returns null on SQLException.
			bean = recordDaoOpe.createIfNotExists(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Updates the row with the entity's id; returns rows changed, or -1 on SQLException.
	 */
	public int updataRecordDBBean(RecordModel entity) {
		int update = -1;
		try {
			update = recordDaoOpe.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return update;
	}

	/**
	 * Deletes the row with the entity's id; returns rows removed, or -1 on SQLException.
	 */
	public int deleteContact(RecordModel entity) {
		int delete = -1;
		try {
			delete = recordDaoOpe.delete(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return delete;
	}

	/**
	 * Records whose file name matches exactly; null on SQLException.
	 */
	public List<RecordModel> getOneByMainName(String name) {
		List<RecordModel> beans = null;
		try {
			PreparedQuery<RecordModel> query = recordDaoOpe.queryBuilder()
					.where().eq("name", new SelectArg(name)).prepare();
			beans = recordDaoOpe.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

}
