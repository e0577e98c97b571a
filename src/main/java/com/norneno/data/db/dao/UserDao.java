/*
 * Loads and saves the single user row, keyed by id 0, through OrmLite, and stores its address
 * through the address DAO taken from the DataBaseHelper singleton. Any SQLException is logged and
 * not rethrown.
 */
package com.norneno.data.db.dao;

import android.content.Context;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dto.User;
import com.norneno.domain.managers.CrashlyticsManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class UserDao extends BaseDaoImpl<User, Integer> {
	
	public UserDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}
	
	public void saveUser(Context context, User user) {
		try {
			// The address is written separately because User.address has no DatabaseField, so
			// createOrUpdate skips it.
			createOrUpdate(user);
			DataBaseHelper.getInstance(context).getAddressDao().addAddress(user.address);
		} catch (SQLException exc) {
			CrashlyticsManager.logThrowable(exc);
		}
	}
	
	public User getUser(Context context) {
		User user = null;
		try {
			// Id 0 matches User's default id, so only that one row is read.
			user = queryForId(0);
			if (user != null) {
				user.address = DataBaseHelper.getInstance(context).getAddressDao().getAddress();
			} else {
				// No stored row gives an empty User, so null comes back only after a SQL error.
				user = new User();
			}
		} catch (SQLException exc) {
			CrashlyticsManager.logThrowable(exc);
			user = null;
		}
		return user;
	}
}
