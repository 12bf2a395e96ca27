/*
 * Loads the signed-in user's commission per operator from the server when the screen opens and
 * lists each as "operator : commission". onCreate wires the rows list to an ArrayAdapter before
 * calling getCommissions, so the Volley response can refill that same list and notify the adapter.
 * A progress dialog is shown before the request and dismissed by both the response and error
 * callbacks. A non-success status shows the server's message instead of rows.
 */
package com.b2b.slr.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's commission per operator.
 */
public class CommissionActivity extends AppCompatActivity {
    private static final String TAG = CommissionActivity.class.getSimpleName();

    /**
     * rows is the adapter's backing list; getCommissions edits it in place rather than replacing
     * it, so the adapter keeps seeing the current data.
     */
    ListView commissionList;
    ArrayList<String> rows;
    ArrayAdapter<String> adapter;
    ProgressDialog progressDialog;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        prefManager = new PrefManager(getApplicationContext());
        progressDialog = new ProgressDialog(CommissionActivity.this);

        commissionList = (ListView) findViewById(R.id.commissionList);
        rows = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        commissionList.setAdapter(adapter);

        // S_USERNAME is the value SignIn saved at login (the SHA-1 of the mobile); the plain
        // mobile is added separately in getParams.
        getCommissions(prefManager.S_USERNAME());
    }

    private void getCommissions(final String shaname) {
        progressDialog.setMessage("Loading...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.commissionsLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Commission Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if ("success".equals(status)) {
                        JSONArray list = jObj.getJSONArray("message");
                        // Clearing first keeps a repeated load from appending duplicates; an empty
                        // "message" array leaves the list empty.
                        rows.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject row = list.getJSONObject(i);
                            // For example {"operator":"X","commission":"2.5"} becomes the row "X :
                            // 2.5".
                            rows.add(row.getString("operator") + " : " + row.getString("commission"));
                        }
                        // Needed because the adapter does not notice in-place edits to its list by
                        // itself.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key lands here after the dialog is already
                    // hidden, so the screen stays as it was and shows no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the POST form body; user_name is the hash and user_mob
                // the plain mobile, both read from PrefManager.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(CommissionActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_commission");
    }

    /**
     * showDialog and hideDialog check isShowing, so repeated calls neither stack dialogs nor
     * dismiss one that is not up.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
