/*
 * Collects the one-time code, either typed in or filled from an SMS that SmsReceiver hands to the
 * listener bound in onCreate. It then posts the code with the stored username hash and mobile to
 * the OTP endpoint. A success reply turns remember-me on and calls HomeActivity.getProviders,
 * whose callback opens HomeActivity and closes this screen. The progress dialog is shown before
 * the request and hidden in both the response and error callbacks.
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
import com.b2b.slr.Interface.SmsListener;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.SmsReceiver;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the login OTP. The class name is compared by SmsReceiver, which forwards an incoming
 * "OTP:" message here while this screen is on top.
 */
public class otp extends AppCompatActivity {
    private static final String TAG = otp.class.getSimpleName();

    EditText otpEdit;
    TextInputLayout otpLayout;
    Button verifyBtn;
    ProgressDialog progressDialog;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        prefManager = new PrefManager(getApplicationContext());
        progressDialog = new ProgressDialog(otp.this);
        otpEdit = (EditText) findViewById(R.id.otpEdit);
        otpLayout = (TextInputLayout) findViewById(R.id.otpTextLayout);
        verifyBtn = (Button) findViewById(R.id.verifyBtn);

        // The listener captures this activity's otpEdit, so a later forwarded SMS fills this
        // screen's field; the user still taps verify to send it.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageBody) {
                // The code is the first word after "OTP:".
                String code = messageBody.substring(messageBody.indexOf("OTP:") + 4).trim();
                // For example, "Your OTP: 482913 valid 5 min" gives "482913 valid 5 min" after the
                // cut and trim, and the split keeps "482913". Without "OTP:", indexOf gives -1 and
                // the cut starts at index 3.
                otpEdit.setText(code.split("\\s+")[0]);
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; length and digits are left to the server.
                String code = otpEdit.getText().toString().trim();
                if (code.isEmpty()) {
                    otpLayout.setError("enter the OTP");
                    otpEdit.requestFocus();
                    return;
                } else {
                    otpLayout.setError(null);
                }
                // S_USERNAME is the hash SignIn saved at login, so this screen depends on SignIn
                // having run first.
                verifyOtp(prefManager.S_USERNAME(), code);
            }
        });
    }

    private void verifyOtp(final String shaname, final String code) {
        progressDialog.setMessage("Verifying OTP...");
        // The dialog cannot be cancelled, so verify cannot be tapped again while the request is in
        // flight.
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.sendotp, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "OTP Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if ("success".equals(status)) {
                        // The remembered session begins here; home opens once the operator lists are loaded.
                        prefManager.setRememberMe(true);
                        HomeActivity.getProviders(getApplicationContext(), new Runnable() {
                            @Override
                            public void run() {
                                // finish inside the callback removes this screen, so back from
                                // home does not come back to it.
                                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                                finish();
                            }
                        });
                    } else {
                        // After a rejected code, remember-me stays off as SignIn left it, and the
                        // screen stays open for another try.
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the screen unchanged with no message, since the
                    // dialog is already hidden.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("otp", code);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(otp.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                // user_mob is the plain mobile that SignIn saved next to the hash.
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_otp");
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
