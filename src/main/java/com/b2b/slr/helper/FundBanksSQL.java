/*
 * Keeps fund-request banks in a separate SQLite database file, using EBZoneDetails to carry each
 * id and name. The id column is the primary key and addDetails inserts with CONFLICT_REPLACE.
 * Adding a bank whose id is already stored therefore overwrites that row instead of adding a
 * duplicate.
 */
package com.b2b.slr.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.slr.Model.EBZoneDetails;

/**
 * Stores the banks a fund request can name, one row per bank id.
 */
public class FundBanksSQL extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "slr_fund_banks.db";

    private static final String TABLE_BANKS = "fund_banks";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    public FundBanksSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BANKS + " ("
                + KEY_ID + " TEXT PRIMARY KEY, "
                + KEY_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops every stored bank, and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKS);
        onCreate(db);
    }

    /**
     * Stores the bank; a bank with the same id replaces its earlier row.
     */
    public void addDetails(EBZoneDetails details) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, details.getID());
        values.put(KEY_NAME, details.getZoneName());
        // For example, adding id "7" named A and then id "7" named B leaves one row, named B.
        db.insertWithOnConflict(TABLE_BANKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
