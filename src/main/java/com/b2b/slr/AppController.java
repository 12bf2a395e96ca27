/*
 * Keeps the application instance in a static field when onCreate runs, and builds one Volley
 * request queue lazily on first use so every request added through it shares that queue. Requests
 * are tagged, with the class name as the default tag, so cancelPendingRequests can drop all
 * requests carrying a given tag.
 */
package com.b2b.slr;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the one Volley request queue every screen sends through.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    // Sent as the "token" parameter of the portal requests.
    public static String APP_VALUE = "app-token";

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * The instance is set once in onCreate, so this returns null if called before the application
     * has been created.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built with the application context, so the queue is not tied to any single activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // No queue exists until a request has been added, so there is nothing to cancel yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
