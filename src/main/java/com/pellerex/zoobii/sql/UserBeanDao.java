/*
 * Singleton wrapper over an ORMLite DAO for UserDbBean rows, built the same way as the track DAO:
 * getInstance binds the shared OrmDbHelper, and the other methods insert, list or delete rows,
 * printing any SQLException and returning null or -1.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户信息表
 */
public class UserBeanDao {

	private UserBeanDao() {
	}

	private OrmDbHelper helper;
	private Dao<UserDbBean, Integer> userDaoOpe;

	public static UserBeanDao instance;

	public static UserBeanDao getInstance(Context context) {
		if (instance == null) {
			// Locks on the TrackBeanDao class, so the first creation of both singletons shares one
			// lock.
			synchronized (TrackBeanDao.class) {
				if (instance == null) {
					instance = new UserBeanDao();
					instance.helper = OrmDbHelper.getHelper(context);
					try {
						instance.userDaoOpe = instance.helper
								.getDao(UserDbBean.class);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	public UserDbBean createUserDbBeab(UserDbBean entity) {
		UserDbBean bean = null;
		try {
			bean = userDaoOpe.createIfNotExists(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public List<UserDbBean> getAll() {
		List<UserDbBean> beans = null;
		try {
			beans = userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Deletes the row matching the entity's id through the DAO, returning the affected row count,
	 * or -1 on SQLException.
	 */
	public int deleteOneByName(UserDbBean bean) {
		int deleteOneByName = -1;
		try {
			deleteOneByName = userDaoOpe.delete(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteOneByName;
	}

}
