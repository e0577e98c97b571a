package com.norneno.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norneno.data.db.dao.AddressDao;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.db.dao.UserDao;
import com.norneno.data.db.dto.Address;
import com.norneno.data.db.dto.User;

import java.sql.SQLException;

/**
 * The app's single SQLite database: the user and address of the order form, and the stored
 * settings of the chosen location.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "norneno.db";
    private static final int DATABASE_VERSION = 1;

    private static DataBaseHelper instance;

    private final UserDao userDao;
    private final AddressDao addressDao;
    private final SettingsDao settingsDao;

    /**
     * One helper for the whole app, bound to the application context.
     */
    public static synchronized DataBaseHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DataBaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            userDao = new UserDao(getConnectionSource());
            addressDao = new AddressDao(getConnectionSource());
            settingsDao = new SettingsDao(getConnectionSource());
        } catch (SQLException e) {
            // Building a DAO reads only the table annotations, so this is a programming error.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Address.class);
            TableUtils.createTable(connectionSource, SettingsDao.Setting.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing stored here is worth migrating: the tables are made anew.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource,
                          final int oldVersion, final int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, Address.class, true);
            TableUtils.dropTable(connectionSource, SettingsDao.Setting.class, true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }
}
