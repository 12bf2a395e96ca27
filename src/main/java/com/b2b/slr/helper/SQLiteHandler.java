/*
 * Keeps sign-in details in a local SQLite table that has one text column each for the login id,
 * display name, password and account type. addUser appends a row. getAllUsers reads every row back
 * in insertion order, and deleteUsers empties the table. The table has no key, so nothing prevents
 * two rows for the same user. A caller that takes element 0 of the list gets the oldest row.
 */
package com.b2b.slr.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.slr.Model.UserDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the signed-in user: login id (name), display name (username), password and account type.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade, which drops the table, so every stored user is lost the
     * next time the database opens.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "slr_users.db";

    private static final String TABLE_USERS = "users";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TYPE = "type";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
                + KEY_NAME + " TEXT, "
                + KEY_USERNAME + " TEXT, "
                + KEY_PASSWORD + " TEXT, "
                + KEY_TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are discarded rather than migrated; onCreate then builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    public void addUser(String name, String username, String password, String type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_USERNAME, username);
        values.put(KEY_PASSWORD, password);
        values.put(KEY_TYPE, type);
        // insert only appends, so any earlier row for the same user stays in place.
        db.insert(TABLE_USERS, null, values);
    }

    public List<UserDetails> getAllUsers() {
        List<UserDetails> users = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_USERS, new String[]{KEY_NAME, KEY_USERNAME, KEY_PASSWORD, KEY_TYPE},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            UserDetails user = new UserDetails();
            // Indexes 0 to 3 follow the projection array above, not the table definition, so the
            // two must change together.
            user.setName(cursor.getString(0));
            user.setUsername(cursor.getString(1));
            user.setPassword(cursor.getString(2));
            user.setType(cursor.getString(3));
            users.add(user);
        }
        cursor.close();
        return users;
    }

    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USERS, null, null);
    }
}
