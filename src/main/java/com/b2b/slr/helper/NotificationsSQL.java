/*
 * Stores news notification texts in a one-column SQLite table in its own database file.
 * getLastInsertedId appends a text and returns its row id, getAllNotificationDetails reads every
 * text back in insertion order, and deleteAll empties the table. Nothing prevents the same text
 * from being stored more than once.
 */
package com.b2b.slr.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.slr.Model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the news notification texts shown in the home ticker.
 */
public class NotificationsSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "slr_notifications.db";

    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String KEY_MESSAGE = "message";

    public NotificationsSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (" + KEY_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all stored texts and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Inserts the notification and returns its row id.
     */
    public long getLastInsertedId(NotificationModel notificationModel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, notificationModel.getNotificationMsg());
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and callers
        // receive that value unchanged.
        return db.insert(TABLE_NOTIFICATIONS, null, values);
    }

    public List<NotificationModel> getAllNotificationDetails() {
        List<NotificationModel> notifications = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by rowid gives the order the texts were inserted in, so the oldest comes first.
        Cursor cursor = db.query(TABLE_NOTIFICATIONS, new String[]{KEY_MESSAGE},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            notifications.add(new NotificationModel(cursor.getString(0)));
        }
        cursor.close();
        return notifications;
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NOTIFICATIONS, null, null);
    }
}
