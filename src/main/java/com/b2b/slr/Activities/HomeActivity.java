/*
 * HomeActivity is the main screen after sign-in. It hosts either the recharge tab fragment or the
 * utility tab fragment, a navigation drawer that routes to other screens, the wallet balance, and
 * a news ticker. onCreate reads the launch extra "activity_type" to choose the fragment and
 * records the choice in current_frag, which the drawer listener and onBackPressed both read. The
 * drawer switches between recharge and utility by relaunching this activity with a new extra and
 * finishing the current instance. The first onStart probes the network on a worker thread and, on
 * success, loads the balance and the cached ticker text. The refresh menu reloads server data into
 * local tables, logout clears local state, and local broadcasts registered in onResume show push
 * messages while the screen is in front.
 */
package com.b2b.slr.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.BundlePrefManager;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Firebase.util.NotificationUtils;
import com.b2b.slr.Fragments.TabFragment;
import com.b2b.slr.Fragments.UtilityTabFragment;
import com.b2b.slr.Model.EBZoneDetails;
import com.b2b.slr.Model.NotificationModel;
import com.b2b.slr.Model.ServiceProviderModel;
import com.b2b.slr.Model.UserDetails;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.EbZoneSQL;
import com.b2b.slr.helper.FundBanksSQL;
import com.b2b.slr.helper.NotificationsSQL;
import com.b2b.slr.helper.SQLiteHandler;
import com.b2b.slr.helper.ServiceProvidersSQL;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    final String TAG1 = getClass().getName();
    private static final String TAG = HomeActivity.class
            .getSimpleName();
    /**
     * Starts true and is cleared by the first onStart, so the network check runs once per activity
     * instance. A drawer switch creates a new instance, so the check runs again there.
     */
    boolean isStarted = true;
    DrawerLayout drawerLayout;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment Fragment;
    private Toolbar toolbar;
    /**
     * Set by a back press outside the Utility screen and cleared by a timer 2000 ms later. A
     * second press while it is true exits the app.
     */
    boolean twice;

    /**
     * Both flags are read from preferences once in onCreate. Only the exact string "1" counts as
     * enabled; any other value, including null, counts as disabled.
     */
    String isMoneyTransfer;
    String isFundReq;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String shaname;
    Bundle bundles;
    //Menu Items
    NavigationView navigationView;
    TextView balanceText;

    //Shared Preferences
    PrefManager prefManager;
    TextView navigationName, userTypeNav, mobno;
    /**
     * Holds "Recharge" or "Utility" for the fragment on screen. It is set in onCreate and
     * onBackPressed, and the drawer compares against it so that it does not relaunch the screen
     * already shown.
     */
    private String current_frag;

    SQLiteHandler sqLiteHandler;
    NotificationsSQL notificationsSQL;
    EbZoneSQL ebZoneSQL;
    ServiceProvidersSQL providersSQL;
    UserDetails userDetails;

    TextView balanceToolbar, moneybaltoolbar;

    TextView notifications;
    FundBanksSQL fundBanksSQL ;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");
        // From the Utility screen, back swaps TabFragment into the same container instead of
        // leaving. No back-stack entry is added, so current_frag must be updated here for the next
        // press to take the exit path.
        if (current_frag != null && current_frag.equals("Utility")) {
            current_frag = "Recharge";
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
        } else {


            // twice is only true inside the 2000 ms window after an earlier press. finishAffinity
            // closes this activity and those below it in the task, and the toast and timer below
            // still run after the call.
            if (twice) {
                finishAffinity();
            }
            Toast.makeText(HomeActivity.this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            // Example: a press at 0 s arms the flag, and a press at 1.5 s exits. A press at 2.5 s
            // only shows the toast again and re-arms, because the timer has already cleared the
            // flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    twice = false;
                    Log.d(TAG, "twice:" + twice);
                }
            }, 2000);
            // The flag is set after the check above, so a first press can never exit.
            twice = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // This runs on every creation, including relaunches from the drawer. The answer arrives in
        // onRequestPermissionsResult under request code 1.
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{Manifest.permission.READ_CONTACTS},
                1);

        notifications = findViewById(R.id.notifyID);
        notifications.setSelected(true);
        userDetails = new UserDetails();
        fundBanksSQL = new FundBanksSQL(getApplicationContext());



        bundles = getIntent().getExtras();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        navigationView = findViewById(R.id.navigation);
        providersSQL = new ServiceProvidersSQL(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // The stored username is read once here and is later sent as user_name by updateBalance.
        shaname = prefManager.S_USERNAME();
        ebZoneSQL = new EbZoneSQL(getApplicationContext());

        balanceText = findViewById(R.id.rechargeBalanceTextView);


        View headerView = navigationView.getHeaderView(0);

        navigationName = headerView.findViewById(R.id.nameOfUser);
        userTypeNav = headerView.findViewById(R.id.userType);
        mobno = headerView.findViewById(R.id.mobnoOfUser);
        balanceToolbar = headerView.findViewById(R.id.rechargebalance);
        isMoneyTransfer = prefManager.isMoney_Activated();
        isFundReq = prefManager.isFundReq();
        // The fund request drawer item is hidden unless the flag is exactly "1".
        if (!"1".equals(isFundReq)) {

            hideFundItem();

        }
        // Fills the drawer header from the local user table before any network call is made.
        getNavName();


        //Add first fragment when activity loads for first time
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();


        // Only "utility_open" selects the Utility screen. Missing extras, a missing key,
        // "recharge_open" and any other value all fall back to the Recharge tab fragment.
        if (bundles != null) {

            String activity_type = bundles.getString("activity_type");

            if (activity_type != null) {

                if ("recharge_open".equals(activity_type)) {

                    Fragment = new TabFragment();
                    current_frag = "Recharge";

                } else if ("utility_open".equals(activity_type)) {

                    Fragment = new UtilityTabFragment();
                    current_frag = "Utility";

                } else {
                    current_frag = "Recharge";
                    Fragment = new TabFragment();

                }

            } else {
                current_frag = "Recharge";
                Fragment = new TabFragment();
            }
        } else {
            current_frag = "Recharge";
            Fragment = new TabFragment();

        }


        fragmentTransaction.replace(R.id.containerView, Fragment).commit();


        // Each item id is tested in its own if, and the drawer closes before any navigation.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                drawerLayout.closeDrawers();
                if (menuItem.getItemId() == R.id.recharge) {
                    // Switching screens restarts this activity with the matching extra and
                    // finishes this instance, so onCreate picks the fragment again. Tapping the
                    // item for the screen already shown does nothing.
                    if (!current_frag.equals("Recharge")) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("activity_type", "recharge_open");
                        startActivity(intent);
                        finish();
                    }
                }

                if (menuItem.getItemId() == R.id.utility) {
                    if (!current_frag.equals("Utility")) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtra("activity_type", "utility_open");
                        startActivity(intent);
                        finish();
                    }
                }
                // Money transfer is split on the same flag. When enabled, it opens MoneyActivity
                // and finishes this screen; otherwise the toast below is shown and the user stays
                // here.
                if (menuItem.getItemId() == R.id.moneytransfer && "1".equals(isMoneyTransfer)){
                    Intent intent = new Intent(getApplicationContext(),MoneyActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (menuItem.getItemId() == R.id.moneytransfer && !"1".equals(isMoneyTransfer)) {
                    Toast.makeText(getApplicationContext(), "Money Transfer not Active contact Administrator", Toast.LENGTH_LONG).show();
                }


                // The EB and settings screens finish this activity. Commission, fund request,
                // complaints and about us leave it on the back stack, so back from those returns
                // here.
                if (menuItem.getItemId() == R.id.TNEB_Transfer) {
                    Intent intent = new Intent(getApplicationContext(), EBActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (menuItem.getItemId() == R.id.CommissionMenu) {

                    Intent intent = new Intent(getApplicationContext(), CommissionActivity.class);
                    startActivity(intent);
                }

                // The fund request and complaints items open the same ComplaintsActivity and
                // differ only in the activity_type extra they pass.
                if (menuItem.getItemId() == R.id.fundrequest) {

                    Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    intent.putExtra("activity_type", "fund_req_ret");
                    startActivity(intent);
                }


                if (menuItem.getItemId() == R.id.ComplaintsMenu) {

                    Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    intent.putExtra("activity_type", "comp_req");
                    startActivity(intent);
                }


                if (menuItem.getItemId() == R.id.AccountsettingsMenu) {

                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                    finish();
                }


                if (menuItem.getItemId() == R.id.AboutusMenu) {

                    Intent intent = new Intent(getApplicationContext(), AboutusActivity.class);
                    startActivity(intent);

                }
                // Returning false tells the NavigationView not to mark the tapped item as
                // selected.
                return false;
            }
        });
        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup Drawer Toggle of Toolbar
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // The toggle listens to the drawer's open and close events. syncState then sets the
        // toolbar icon to match the drawer's current state.
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();


        // Displaying the push message in a dialog
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {

                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    if (title == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(title);

                    }
                    builder.setMessage(message);
                    // Not cancelable, so only the Okay button closes the dialog; its empty
                    // listener relies on the dialog dismissing itself.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                }
            }

        };

        // Logs whatever id is already stored when the screen is created, before any registration
        // broadcast arrives.
        displayFirebaseRegId();
    }

    @Override
    protected void onStart() {
        super.onStart();



        // onStart runs every time the screen becomes visible, and this flag limits the network
        // check to the first time.
        if (isStarted) {
            Log.d(TAG, "onStart: ");
            isStarted = false;
            checkNetwork();
        }

    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {
        // regId is null until something has stored it under "regId", and the log then shows "null".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Paired with the two registrations in onResume. A single unregister removes the receiver
        // from both filters, so push messages that arrive while paused get no dialog.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in onCreate. A grant needs no action; a denial or a
            // cancelled request with empty results only shows a toast.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    Toast.makeText(this, "Permission denied to Read Contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    private void checkNetwork() {
        // The check runs on a worker thread so that a slow server cannot block the screen.
        // updateUI and updateErrNetwork post their work back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Device connectivity is checked first, and then the notification URL is probed
                // for a live server response.
                boolean connectivity = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());
                // Starts at a non-200 value, so any exception during the probe, such as a bad URL,
                // a refused connection or a timeout, leads to the error branch.
                int responseCode = 5;
                try {
                    // Network I/O is allowed on this worker thread in any case; the policy only
                    // applies to the thread that sets it.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    URL url = new URL(URLS.newsNotifLink);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setUseCaches(false);

                    // Only the connect step has a timeout; reading the response code has none.
                    urlc.setConnectTimeout(4000);
                    urlc.connect();
                    // Only the status code is read; the response body is never consumed before the
                    // disconnect.
                    responseCode = urlc.getResponseCode();
                    urlc.disconnect();

                } catch (Exception e) {
                }
                // Both checks must pass. For example, a device that is connected but gets 500 from
                // the server sees the error toast, and its balance is not fetched.
                if ((connectivity) && (responseCode == 200)) {
                    //Internet available
                    Log.d(TAG, "run: Fine Internet");
                    updateUI(code);
                } else updateErrNetwork(code);


            }
        }).start();
    }

    /**
     * Called from the worker thread, so the toast is posted to the UI thread.
     */
    private void updateErrNetwork(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeActivity.this.getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Runs on the UI thread after a good probe. It requests the balance from the server and fills
     * the ticker from the local notification table, not from a fresh fetch.
     */
    private void updateUI(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateBalance(shaname);
                updateNotifications();

            }
        });
    }

    /**
     * Every stored user row is applied in turn, so with several rows the last one wins. The server
     * type maps to a label, and any unknown type clears the label.
     */
    private void getNavName() {
        Log.d("Reading Name"," from Database");
        List<UserDetails> NamedList = sqLiteHandler.getAllUsers();
        for (UserDetails nms : NamedList) {
            navigationName.setText(nms.getUsername());
            String mob = nms.getName();
            mobno.setText(mob);
            String type = nms.getType();
            if (type.equals("super-distributor"))
                userTypeNav.setText(R.string.sudist_text);
            else if (type.equals("distributor")) userTypeNav.setText(R.string.dist_text);
            else if (type.equals("retailer")) userTypeNav.setText(R.string.retailer_text);
            else userTypeNav.setText("");
        }
    }

    /**
     * Walks every stored notification and keeps the text of the last non-null message. With an
     * empty table, the ticker keeps whatever it already showed.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (final NotificationModel nc : notificationModels) {

            String newsMessage = nc.getNotificationMsg();

            if (newsMessage != null) {
                notifications.setText(newsMessage);
            }

        }

    }

    /**
     * Posts the user's credentials to the wallet endpoint. On status "success", the "message"
     * field is the balance: it is saved to preferences and shown in two places. For example,
     * "150.00" becomes "Wallet Balance: ₹150.00" in the drawer header and "₹150.00" on the main
     * view. Any other status is ignored silently.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance Homeactivity");


        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response updateBalance", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    Log.d("Status :", status);

                    if (status.equals("success")) {
                        String message = jObj.getString("message");
                        Log.d("Balance :", message);

                        prefManager.setBalance(message);
                        balanceToolbar.setText("Wallet Balance: "+"₹" + message);
                        balanceText.setText("₹" + message);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(HomeActivity.this.getApplicationContext(),
                        "Error in Network connection", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values are read at
                // send time, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(HomeActivity.this));
                params.put("app_token", HomeActivity.this.getResources().getString(R.string.def_token));

                params.put("user_mob", prefManager.S_USERNAME_NEW());

                // tokens are left out of the log
                Log.d(TAG, "getParams: balance " + SHANAME);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    private void test() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Hides the fund request item from the drawer menu; it is called from onCreate when the fund
     * request flag is not "1".
     */
    private void hideFundItem() {
        navigationView.getMenu().findItem(R.id.fundrequest).setVisible(false);
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the toolbar menu that holds the logout and refresh actions handled below.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
         // Logout turns off remember-me, blanks the stored mobile username, deletes the local user
         // and notification rows, and then opens SignIn. finish removes this screen, so back does
         // not return to it.
         if (id == R.id.logOutBtn) {
            ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Logging out...");



            prefManager.setRememberMe(false);
            prefManager.setSUSERNAME_NEW("");

            sqLiteHandler.deleteUsers();
            notificationsSQL.deleteAll();

            startActivity(new Intent(getApplicationContext(), SignIn.class));
            finish();




            return true;

        }

        // Refresh starts five independent loads. Their requests run asynchronously, so they can
        // complete in any order. getProviders is given no callback here.
        if (id == R.id.refreshBtn) {
            loadNotifications();
            getProviders(getApplicationContext(), null);
            updateFundBanks();
            updateBalance(shaname);
            checkAppVersionNew();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to the engine check endpoint. On "success", the whole raw response is stored through
     * BundlePrefManager for later use; failures and errors are ignored.
     */
    private void checkAppVersionNew() {
        Log.d("Log ", "checkAppVersion: ");
        prefManager.getServiceproviderVersion();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.check_engines, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Version Response : " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if ("success".equals(status)) {
                        BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                        bundlePrefManager.setJsonData(response);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key_pwd", "test");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "check_version");
    }

    /**
     * Each element of the "message" array supplies an id and a name, which are stored in the fund
     * banks table through EBZoneDetails. Unlike loadNotifications and getProviders, this method
     * does not clear its table first, so how repeated ids are handled is up to addDetails.
     */
    private void updateFundBanks() {
        Log.d("Update", "Banks");
        StringRequest strReq = new StringRequest(Request.Method.POST,URLS.FUND_BANKS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Banks", "Response");
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        JSONArray getJson = (JSONArray) jObj.get("message");
                        for (int i = 0; i < getJson.length(); i++) {

                            jObj = getJson.getJSONObject(i);
                            String id = jObj.getString("id");
                            String name = jObj.getString("name");

                            fundBanksSQL.addDetails(new EBZoneDetails(id,name));


                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pin", "105");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");
    }

    private void updateEBZone() {
        ebZoneSQL.deleteAll();
        Log.d("Update", "EB Zones");
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.TNEB_Zones, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("EB Zone", "Response");
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        JSONArray getJson = (JSONArray) jObj.get("message");
                        for (int i = 0; i < getJson.length(); i++) {

                            jObj = getJson.getJSONObject(i);
                            String id = jObj.getString("id");
                            String name = jObj.getString("zone_name");

                            ebZoneSQL.addDetails(new EBZoneDetails(id,name));


                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this.getApplicationContext(),
                        "Error in Network connection", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pin", "105");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");
    }

    /**
     * The table is cleared before the request is sent. If the request fails, no rows remain,
     * though the ticker keeps its current text until updateNotifications runs again.
     */
    private void loadNotifications() {

        notificationsSQL.deleteAll();
        Log.d("Update", "Notifications");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.newsNotifLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");

                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");


                    if (status.equals("success")) {
                        // Clearing again on success means only this response's messages remain,
                        // even if rows were added while the request was in flight.
                        notificationsSQL.deleteAll();
                        JSONArray getJson = (JSONArray) jObj.get("message");
                        for (int i = 0; i < getJson.length(); i++) {

                            // Each array element must be a plain string. It is wrapped in a
                            // NotificationModel and handed to notificationsSQL.getLastInsertedId,
                            // and afterwards the ticker shows the last message.
                            String message = (String) getJson.get(i);

                            NotificationModel notificationModel = new NotificationModel(message);
                            notificationsSQL.getLastInsertedId(notificationModel);


                        }
                        updateNotifications();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_notifications");
    }

    /**
     * Refresh and the otp screen's sign-in load the provider table here. loaded, if not null, runs once the
     * server's list or an error has come.
     */
    public static void getProviders(Context context, final Runnable loaded) {
        // Being static, this method builds its own table and preferences helpers from whatever
        // Context it is given. The table is wiped and then seeded with seven "Select ... Operator"
        // prompt rows, each with smscode "nosms", so every operator type has a first entry even
        // when the server fails.
        final ServiceProvidersSQL providersSQL = new ServiceProvidersSQL(context);
        final PrefManager prefManager = new PrefManager(context);
        providersSQL.deleteAll();
        Log.d("Get Providers", "method");

        providersSQL.addDetails(new ServiceProviderModel("2000", "1", "Select Prepaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("3000", "2", "Select Postpaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("4000", "3", "Select DTH Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("5000", "4", "Select Landline Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("6000", "5", "Select EB Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("7000", "6", "Select Gas Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("8000", "7", "Select Utility Operator", "nosms"));


        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.serviceProvidersLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");


                    if (status.equals("success")) {

                        // The provider list version from the response is saved before the rows are
                        // parsed. If a later row fails to parse, the saved version stays, along
                        // with the rows added before it.
                        prefManager.setServiceproviderVersion(jObj.getString("version"));
                        JSONArray getJson = (JSONArray) jObj.get("message");
                        for (int i = 0; i < getJson.length(); i++) {

                            jObj = getJson.getJSONObject(i);
                            String id = jObj.getString("id");
                            String type = jObj.getString("type");
                            String name = jObj.getString("name");
                            String smscode = jObj.getString("smscode");

                            // Server rows are added after the seeded prompt rows, so each prompt
                            // comes before the real operators of its type.
                            providersSQL.addDetails(new ServiceProviderModel(id, type, name, smscode));


                        }

                    } else {
                        Log.d("Get SP", "Failed");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a success, a non-success status or a parse error. Together with
                // the error listener, this runs loaded exactly once for each request.
                if (loaded != null) loaded.run();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loaded != null) loaded.run();
            }
        });


        // Waits up to 20000 ms and sends the request only once. With zero retries a timeout goes
        // straight to the error listener, and only the placeholder rows remain.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);

    }

}
