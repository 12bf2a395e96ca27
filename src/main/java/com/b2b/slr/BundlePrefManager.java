/*
 * Wraps the private SharedPreferences file "bundle_manager" to store and read strings for JSON
 * data and two version values. The constructor opens the file and one shared editor. Each setter
 * writes through that editor and saves with apply(), which queues the write without waiting. Each
 * getter returns null when nothing is stored.
 */
package com.b2b.slr;

import android.content.Context;
import android.content.SharedPreferences;

public class BundlePrefManager {
    private static final String PREF_NAME = "bundle_manager";
    private static final String SP_VERSION = null;
    private static final String EBZONE_VERSION = null;
    private static final String BANK_VERSION = null;
    private static final String JSON_DATA = null;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    Context _context;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    public BundlePrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    public void setJsonData(String jsondata ) {
        editor.putString(JSON_DATA, jsondata);
        editor.apply();
    }
    public String  getJsonData() {
        return pref.getString(JSON_DATA, null);
    }


    public void setSpVersion(String spversion ) {
        editor.putString(SP_VERSION, spversion);
        editor.apply();
    }
    public String  getSpVersion() {
        return pref.getString(SP_VERSION, null);
    }

    public void setEbzoneVersion(String ebzoneversion) {
        editor.putString(EBZONE_VERSION, ebzoneversion);
        editor.apply();
    }
    public String getEbzoneVersion() {
        return pref.getString(EBZONE_VERSION, null);
    }

}
