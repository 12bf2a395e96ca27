/*
 * Keeps the app's login, identity, balance and UI-state values in the private SharedPreferences
 * file "slreservices-welcome", each under a fixed key. Either constructor opens the file and one
 * shared editor. The no-argument form takes its Context from AppController.getInstance(), so that
 * instance must already exist. Every setter writes through the shared editor and calls commit(),
 * which saves before returning. Each getter supplies its own default when the key is absent.
 */
package com.b2b.slr;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "slreservices-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String SDS_ID = "SDS_ID";
    private static final String DIS_ID = "DIS_ID";
    private static final String IS_REMEMBER_ME = "IsRememberMe";
    private static final String MONEY_TRANSFER = "MONEY_TRANSFER";
    private static final String FUND_REQ = "FUND_REQ";
    private static final String SHA_USERNAME = "SUSERNAME";
    private static final String SHA_USERNAME1 = "SUSERNAME_NEW";
    private static final String SHA_PASSWORD = "SPASSWORD";
    private static final String USERTYPE = "USERTYPE";
    private static final String BALANCE = "BALANCE";
    private static final String MONEYBALANCE = "MONEYBALANCE";
    private static final String MOBILE = "mobile";
    private static final String DRAWER_TAP = "DRAWER_TAP";
    private static final String TRANSACTION_RECHARGE_FAB = "RECHARGE_FAB";
    /**
     * This is a preference key, not a version value: the service provider version is stored under
     * the key "1".
     */
    private static final String SERVICEPROVIDER_VERSION = "1";

    /**
     * The key string is "yes", the same text that getShowUpdate returns as its default.
     */
    private static final String SHOW_UPDATE = "yes";
    private static final String RANDOM_SESS = "login_value";
    /**
     * Only used through String.valueOf, so the dashboard flag is stored under the key "false".
     */
    private static final boolean DASHBOARD_FRONT = false;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    Context _context;
    int PRIVATE_MODE = 0;

    public PrefManager(){
        _context = AppController.getInstance();
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * Returns an empty string rather than null when unset, unlike S_USERNAME.
     */
    public String S_USERNAME_NEW() {
        return pref.getString(SHA_USERNAME1,"");
    }

    public void setSUSERNAME_NEW(String username) {
        editor.putString(SHA_USERNAME1, username);
        // commit() blocks until the write finishes and returns a success flag, which this method
        // discards.
        editor.commit();
    }
    public void setMobile(String mobile) {
        editor.putString(MOBILE, mobile);
        editor.commit();
    }

    public String getMobile() {
        return pref.getString(MOBILE, "");
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setSdsId(String sdsid) {
        editor.putString(SDS_ID, sdsid);
        editor.commit();
    }

    public String getSdsId() {
        // An unset id reads as "0" rather than null; getDisId follows the same rule.
        return pref.getString(SDS_ID, "0");
    }

    public void setRememberMe(boolean ismetrue) {
        editor.putBoolean(IS_REMEMBER_ME, ismetrue);
        editor.commit();
    }

    public void setDisId(String disid) {
        editor.putString(DIS_ID, disid);
        editor.commit();
    }

    public String getDisId() {
        return pref.getString(DIS_ID, "0");
    }


    public boolean isRememberMe() {
        // Defaults to true, so remember-me stays on until false is explicitly stored.
        return pref.getBoolean(IS_REMEMBER_ME, true);
    }

    public void setMoneyTransfer(String setmoney) {
        editor.putString(MONEY_TRANSFER, setmoney);
        editor.commit();
    }

    /**
     * Returns null when no value was stored, so callers must handle the unset case; isFundReq
     * behaves the same way.
     */
    public String isMoney_Activated() {
        return pref.getString(MONEY_TRANSFER, null);
    }

    public void setFundReq(String setfundreq) {
        editor.putString(FUND_REQ, setfundreq);
        editor.commit();
    }

    public String isFundReq() {
        return pref.getString(FUND_REQ, null);
    }

    public String S_USERNAME() {
        return pref.getString(SHA_USERNAME, null);
    }

    public void setSUSERNAME(String username) {
        editor.putString(SHA_USERNAME, username);
        editor.commit();
    }

    public String S_PASSWORD() {
        return pref.getString(SHA_PASSWORD, null);
    }

    public void setSPASSWORD(String password) {
        editor.putString(SHA_PASSWORD, password);
        editor.commit();
    }

    public String getBalance() {
        return pref.getString(BALANCE, null);
    }

    public void setBalance(String balance) {
        editor.putString(BALANCE, balance);
        editor.commit();
    }

    public String getMoneyBalance() {
        return pref.getString(MONEYBALANCE, null);
    }

    public void setMoneyBalance(String balance) {
        editor.putString(MONEYBALANCE, balance);
        editor.commit();
    }


    public String getUsertype() {
        return pref.getString(USERTYPE, null);
    }

    public void setUserType(String usertype) {
        editor.putString(USERTYPE, usertype);
        editor.commit();
    }

    public void setTransactionFAB(int setFAB) {
        editor.putInt(TRANSACTION_RECHARGE_FAB, setFAB);
        editor.commit();
    }

    public int getTransactionFAB() {
        // Falls back to 3 when nothing was stored; getDrawerTap uses the same default.
        return pref.getInt(TRANSACTION_RECHARGE_FAB, 3);
    }

    public void setDrawerTap(int setTab) {
        editor.putInt(DRAWER_TAP, setTab);
        editor.commit();
    }

    public int getDrawerTap() {
        return pref.getInt(DRAWER_TAP, 3);
    }

    public void setServiceproviderVersion(String spversion) {
        editor.putString(SERVICEPROVIDER_VERSION, spversion);
        editor.commit();
    }

    public String getServiceproviderVersion() {
        return pref.getString(SERVICEPROVIDER_VERSION, null);
    }
    public void setDashboardFront(boolean isShowFront) {
        // String.valueOf(false) gives "false", so the setter and the getter both use that key.
        editor.putBoolean(String.valueOf(DASHBOARD_FRONT), isShowFront);
        editor.commit();
    }

    public boolean getDashboardFront() {
        return pref.getBoolean(String.valueOf(DASHBOARD_FRONT), false);
    }
    public void setShowUpdate(String showupdate) {
        editor.putString(SHOW_UPDATE, showupdate);
        editor.commit();
    }

    public String getShowUpdate() {
        // Reads "yes" when nothing was saved.
        return pref.getString(SHOW_UPDATE, "yes");
    }
    public void setRand(String randomnum) {
        editor.putString(RANDOM_SESS, randomnum);
        editor.commit();
    }

    public String getRand() {
        // Null until setRand stores a value.
        return pref.getString(RANDOM_SESS, null);
    }
}
