/*
 * Keeps a local list of EB zones, each an id and a name, in a one-table SQLite database of its
 * own. Callers insert zones one at a time with addDetails, clear them with deleteAll, use
 * checkIsExists to see whether any are stored, and read them back with getAllEBZones in insertion
 * order. The rows have no key, so adding the same zone twice stores it twice.
 */
package com.b2b.slr.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.slr.Model.EBZoneDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the EB (electricity board) zones.
 */
public class EbZoneSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "slr_eb_zones.db";

    private static final String TABLE_ZONES = "eb_zones";
    private static final String KEY_ID = "id";
    private static final String KEY_ZONE_NAME = "zone_name";

    public EbZoneSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ZONES + " ("
                + KEY_ID + " TEXT, "
                + KEY_ZONE_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every stored zone and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONES);
        onCreate(db);
    }

    public void addDetails(EBZoneDetails details) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, details.getID());
        values.put(KEY_ZONE_NAME, details.getZoneName());
        db.insert(TABLE_ZONES, null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_ZONES, null, null);
    }

    /**
     * Whether any zone is stored.
     */
    public boolean checkIsExists() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_ZONES) > 0;
    }

    public List<EBZoneDetails> getAllEBZones() {
        List<EBZoneDetails> zones = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by SQLite's implicit rowid, so zones come back in the order they were inserted.
        Cursor cursor = db.query(TABLE_ZONES, new String[]{KEY_ID, KEY_ZONE_NAME},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection: 0 is the id and 1 is the name.
            zones.add(new EBZoneDetails(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return zones;
    }
}
