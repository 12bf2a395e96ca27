package com.b2b.slr.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.b2b.slr.Constants.URLS;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.google.android.material.navigation.NavigationView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For the screens that home opens in its place (money transfer, TNEB, account settings): the balance that
     * home stored, in the toolbar and the drawer header, and no drawer. The NavigationView stays only for that
     * header, which the fragments update.
     */
    public static void showBalanceWithoutDrawer(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        String balance = new PrefManager(activity.getApplicationContext()).getBalance();
        ((TextView) activity.findViewById(R.id.rechargeBalanceTextView)).setText("\u20B9" + balance);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.rechargebalance)).setText("Wallet Balance: \u20B9" + balance);
    }

    /** The whole number that an amount field holds, or 0 when it holds none (a decimal, or too many digits). */
    public static int parseAmount(String amount) {
        try {
            return Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void doAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The HTTP status code of a GET of the notifications URL, or -1 when the request fails.
     * Does network I/O: call it off the UI thread. Called on the UI thread it fails with
     * NetworkOnMainThreadException and returns -1.
     */
    public static int getCode(Context context) {
        try {
            URL url = new URL(URLS.newsNotifLink);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setUseCaches(false);
            urlc.setConnectTimeout(4000);
            urlc.connect();
            int code = urlc.getResponseCode();
            urlc.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String sha1(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
