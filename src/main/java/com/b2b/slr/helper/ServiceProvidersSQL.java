/*
 * Caches service providers in a local SQLite table of four text columns and returns them filtered
 * by a type code. addDetails appends one row from a model, deleteAll clears the table, and
 * getProvidersByType runs a parameterised query ordered by rowid. getAllPrepaid, getAllPostpaid
 * and getAllDTH are fixed shortcuts for the codes "1", "2" and "3". A row's position in a returned
 * list comes only from its insertion order, so a caller that needs a given order must insert the
 * rows in that order.
 */
package com.b2b.slr.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.slr.Model.ServiceProviderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the service providers (operators). Lists come back in insertion order, so the
 * placeholder row inserted first for each type stays at position 0. The lists are ArrayLists.
 */
public class ServiceProvidersSQL extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade, which drops and recreates the table, so every cached
     * provider has to be added again.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "slr_service_providers.db";

    private static final String TABLE_PROVIDERS = "service_providers";
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_SMSCODE = "smscode";

    public ServiceProvidersSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROVIDERS + " ("
                + KEY_ID + " TEXT, "
                + KEY_TYPE + " TEXT, "
                + KEY_NAME + " TEXT, "
                + KEY_SMSCODE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVIDERS);
        onCreate(db);
    }

    public void addDetails(ServiceProviderModel provider) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // All four values are stored as text, the id included, and the model's getters are copied
        // without any check.
        values.put(KEY_ID, provider.getID());
        values.put(KEY_TYPE, provider.getType());
        values.put(KEY_NAME, provider.getName());
        values.put(KEY_SMSCODE, provider.getSmscode());
        db.insert(TABLE_PROVIDERS, null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PROVIDERS, null, null);
    }

    public List<ServiceProviderModel> getAllPrepaid() {
        return getProvidersByType("1");
    }

    public List<ServiceProviderModel> getAllPostpaid() {
        return getProvidersByType("2");
    }

    public List<ServiceProviderModel> getAllDTH() {
        return getProvidersByType("3");
    }

    /**
     * Matching is plain text equality on the type column, so "1" and "01" count as different
     * types. An unknown type gives an empty list, never null.
     */
    public List<ServiceProviderModel> getProvidersByType(String type) {
        List<ServiceProviderModel> providers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The type is bound as a selection argument rather than joined into the SQL string.
        Cursor cursor = db.query(TABLE_PROVIDERS, new String[]{KEY_ID, KEY_TYPE, KEY_NAME, KEY_SMSCODE},
                KEY_TYPE + " = ?", new String[]{type}, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The constructor arguments follow the projection order: id, type, name, sms code.
            providers.add(new ServiceProviderModel(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return providers;
    }
}
