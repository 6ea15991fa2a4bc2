/*
 * Opens the app's single SQLite database through ORMLite and manages the login records.
 * getInstance gives one helper for the process, and TABLES lists the tables once for both creation
 * and upgrade. saveLoginRecord marks one record as the default user, getDefaultUserRecord reads it
 * while it is not logged out, updateUser rewrites its JSON and clearUserRecord logs it out. Every
 * record method is synchronized on the helper and only prints an SQLException, so callers never
 * see the error, only an unchanged table or a null result.
 */
package com.evtalor.threebears.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.FavoritesVideo;
import com.evtalor.threebears.model.GameOrderMode;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.UserRecord;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库: 登录记录、收藏、订阅的主播、订阅的游戏、缓存视频
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * File name of the database; a different name opens a new, empty database.
     */
    private static final String DATABASE_NAME = "app_data.db";
    /**
     * Raising this makes onUpgrade run, which drops every table and all stored rows with it.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set only inside the synchronized getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * Every table of the app; onCreate creates them and onUpgrade drops and creates them again.
     */
    private static final Class<?>[] TABLES = {
            UserRecord.class,
            FavoritesVideo.class,
            Anchor.class,
            GameOrderMode.class,
            VideoCache.class
    };

    private DatabaseHelper(Context context) {
        // A null cursor factory gives SQLite's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One helper for the whole process, opened on the application context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only for its application context;
            // contexts passed later are ignored.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables as they are; an error stops the loop
            // at that table, so later tables stay uncreated, and the error is only printed.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors from tables that do not exist; any other error ends
                // the drops early, but onCreate still runs below.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Recreates the tables after the drops; no old rows are carried over.
        onCreate(database, connectionSource);
    }

    /**
     * ORMLite DAO for login records, keyed by an Integer id.
     */
    private Dao<UserRecord, Integer> getUserRecordDao() throws SQLException {
        return getDao(UserRecord.class);
    }

    /**
     * 保存登录记录: the new record becomes the default user, every other record stops being it.
     * A record of the same account and login type is updated instead of added.
     *
     * @param loginType 0 账号密码, 1 验证码, 2 QQ, 3 新浪, 4 微信
     * @param content   the user JSON the server answered
     * @param username  user name, phone, or the third-party id
     * @param password  only for loginType 0, else null
     */
    public synchronized void saveLoginRecord(int loginType, String content, String username, String password) {
        try {
            Dao<UserRecord, Integer> dao = getUserRecordDao();
            UserRecord record = null;
            // One pass does two things: it clears the default flag on every record and looks for a
            // record with the same login type and user name; if several match, the last one wins.
            for (UserRecord item : dao.queryForAll()) {
                if (item.defaultUser) {
                    item.defaultUser = false;
                    // Each cleared record is written at once, so an error later in the method can
                    // leave no record marked as default.
                    dao.update(item);
                }
                // A null username never matches, so a null username always creates a new record.
                if (item.loginType == loginType && username != null && username.equals(item.userName)) {
                    record = item;
                }
            }
            if (record == null) {
                record = new UserRecord();
            }
            record.userName = username;
            record.passWord = password;
            record.loginType = loginType;
            record.content = content;
            // Login types 2 and above also keep the username as thirdLoginId, and types 0 and 1
            // clear it; for example type 4 with id "x" stores "x" in both fields.
            record.thirdLoginId = loginType >= 2 ? username : null;
            record.defaultUser = true;
            record.logout = false;
            // createOrUpdate inserts a new record or updates the matched one by its id, so logging
            // in again with the same account and type reuses its row.
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认用户(上次登录且未退出的用户), or null
     */
    public synchronized UserRecord getDefaultUserRecord() {
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            // Keys are column names and both conditions must hold, so a default record that is
            // logged out is not returned.
            values.put("defaultUser", true);
            values.put("logout", false);
            List<UserRecord> records = getUserRecordDao().queryForFieldValuesArgs(values);
            if (records != null && !records.isEmpty()) {
                // If several rows match, the first row the query returns is used.
                return records.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also null after an SQL error, which is only printed.
        return null;
    }

    /**
     * 更新默认用户的资料 (content holds the user as JSON)
     */
    public synchronized void updateUser(User user) {
        if (user == null) {
            return;
        }
        // The nested call takes the same lock this method already holds; Java monitors are
        // reentrant, so it does not block.
        UserRecord record = getDefaultUserRecord();
        if (record == null) {
            return;
        }
        try {
            // Replaces the whole stored JSON with a fresh Gson serialisation of the given user.
            record.content = new Gson().toJson(user);
            getUserRecordDao().update(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录: the default record is marked logged out and no longer holds the user.
     */
    public synchronized void clearUserRecord() {
        try {
            Dao<UserRecord, Integer> dao = getUserRecordDao();
            Map<String, Object> values = new HashMap<String, Object>();
            // Only the default flag is matched, so a default record that is already logged out is
            // updated again.
            values.put("defaultUser", true);
            for (UserRecord record : dao.queryForFieldValuesArgs(values)) {
                record.defaultUser = false;
                record.logout = true;
                // Only the user JSON is cleared; user name, password and login type stay, so
                // saveLoginRecord can still match this record on the next login.
                record.content = null;
                dao.update(record);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
