/*
 * Entry screen that either skips straight to HomeActivity for a remembered, stored user or
 * collects a mobile number and password and posts them to the login endpoint. On a success reply
 * it saves the user in SQLite and copies the server's flags into PrefManager, which otp,
 * CommissionActivity and other screens read later, then hands over to the OTP screen. Validation
 * runs in the button's click listener before login is called. The progress dialog brackets the
 * request in both the success and error paths.
 */
package com.b2b.slr.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.b2b.slr.helper.SQLiteHandler;
import com.google.android.material.textfield.TextInputLayout;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Logs in with mobile and password, stores the user and the prefs the other screens
 * read, then opens the OTP screen. A login remembered after its OTP goes straight to HomeActivity.
 */
public class SignIn extends AppCompatActivity {
    private static final String TAG = SignIn.class.getSimpleName();

    EditText mobileEdit, passwordEdit;
    TextInputLayout mobileLayout, passwordLayout;
    Button loginBtn;
    ProgressDialog progressDialog;
    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());

        // Logout turns remember-me off and deletes the stored user.
        if (prefManager.isRememberMe() && !sqLiteHandler.getAllUsers().isEmpty()) {
            // Both the flag and a stored user row are required; returning right after finish means
            // the sign-in layout is never inflated on this path.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_sign_in);
        progressDialog = new ProgressDialog(SignIn.this);
        mobileEdit = (EditText) findViewById(R.id.mobileEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobileTextLayout);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordTextLayout);
        loginBtn = (Button) findViewById(R.id.loginBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is trimmed before the empty check and before being sent, while the
                // password is trimmed only for the check, so it is sent exactly as typed.
                String mobile = mobileEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (mobile.isEmpty()) {
                    mobileLayout.setError("enter the mobile number");
                    mobileEdit.requestFocus();
                    return;
                } else {
                    // Clearing the error on each valid pass removes a message left over from an
                    // earlier failed attempt.
                    mobileLayout.setError(null);
                }
                if (password.trim().isEmpty()) {
                    passwordLayout.setError("enter the password");
                    passwordEdit.requestFocus();
                    return;
                } else {
                    passwordLayout.setError(null);
                }
                login(mobile, password);
            }
        });
    }

    private void login(final String mobile, final String password) {
        String sha;
        try {
            // The SHA-1 of the mobile becomes the username saved as S_USERNAME and sent as
            // user_name by this and later requests.
            sha = Utility.sha1(mobile);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If SHA-1 is unavailable, the plain mobile is used as the username, so user_name and
            // user_mob carry the same value.
            sha = mobile;
        }
        final String shaname = sha;

        progressDialog.setMessage("Logging in...");
        // The dialog cannot be cancelled, so login cannot be tapped again while a request is in
        // flight.
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.loginLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // Any status other than exactly "success" is treated as a failure and shows
                    // the server's message.
                    if ("success".equals(status)) {
                        String name = jObj.getString("name");
                        String userType = jObj.getString("user_type");

                        // This stored row is what the remembered-login check in onCreate looks
                        // for.
                        sqLiteHandler.addUser(mobile, name, password, userType);

                        // Later screens read these: the hash and the plain mobile are sent by the
                        // OTP and commission requests, and the service flags come straight from
                        // this reply.
                        prefManager.setSUSERNAME(shaname);
                        prefManager.setSUSERNAME_NEW(mobile);
                        prefManager.setUserType(userType);
                        prefManager.setFundReq(jObj.getString("fund_req"));
                        prefManager.setMoneyTransfer(jObj.getString("money_transfer"));
                        prefManager.setSdsId(jObj.getString("sds_id"));
                        // Not remembered until the OTP is verified: a restart before that shows this screen.
                        prefManager.setRememberMe(false);

                        // finish removes this screen, so back from the OTP screen does not return
                        // here.
                        startActivity(new Intent(getApplicationContext(), otp.class));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing a later key throws here after the keys read before it may
                    // already be saved, and the screen does not change.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the typed fields stay so the user can
                // retry.
                hideDialog();
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both the plain mobile and its hash are sent, along with the token from resources
                // and the version code from Utility.
                params.put("user_mob", mobile);
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(SignIn.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * The isShowing checks make repeated show or hide calls have no extra effect.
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
