/*
 * Shows a form with a transaction id and a complaint text, checks that neither is blank, and posts
 * both with the stored user name and mobile to the complaint URL through the shared Volley queue.
 * A non-cancelable progress dialog covers the wait. The reply's status decides whether the fields
 * are cleared, and its message appears in an indefinite snackbar on the host activity's
 * coordinator layout. The host must be ComplaintsActivity, because onCreateView casts to it.
 */
package com.b2b.slr.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Activities.ComplaintsActivity;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a complaint about one transaction. Hosted by ComplaintsActivity, whose R.id.coord
 * shows the server's reply.
 */
public class ComplaintFragment extends Fragment {
    PrefManager prefManager;
    EditText txnIdEdit, complaintEdit;
    TextInputLayout txnIdLayout, complaintLayout;
    Button submit;
    /**
     * Looked up from the activity rather than the inflated view, so the snackbar is anchored to
     * the host's layout.
     */
    CoordinatorLayout coordinatorLayout;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        prefManager = new PrefManager(getActivity());
        ((ComplaintsActivity) getActivity()).setActionBarTitle("Complaints");
        progressDialog = new ProgressDialog(getActivity());
        txnIdEdit = (EditText) view.findViewById(R.id.txn_id);
        complaintEdit = (EditText) view.findViewById(R.id.complaint);
        txnIdLayout = (TextInputLayout) view.findViewById(R.id.txnIdTextLayout);
        complaintLayout = (TextInputLayout) view.findViewById(R.id.complaintTextLayout);
        submit = (Button) view.findViewById(R.id.complaintBtn);
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coord);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvalues();
            }
        });
        return view;
    }

    /**
     * Moves focus to the field that has an error and, only if it took focus, asks the window to
     * keep the soft keyboard shown.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks the fields in order: a blank transaction id returns before the complaint is checked,
     * so at most one error appears per click. Each field that passes has its error cleared. Text
     * made only of spaces counts as blank, but the untrimmed text is what gets sent.
     */
    private void getvalues() {
        if (txnIdEdit.getText().toString().trim().isEmpty()) {
            txnIdLayout.setError("enter the transaction id");
            requestFocus(txnIdEdit);
            return;
        } else {
            txnIdLayout.setError(null);
        }
        if (complaintEdit.getText().toString().trim().isEmpty()) {
            complaintLayout.setError("enter the complaint");
            requestFocus(complaintEdit);
            return;
        } else {
            complaintLayout.setError(null);
        }

        registerComplaint(prefManager.S_USERNAME(), txnIdEdit.getText().toString(),
                complaintEdit.getText().toString());
    }

    /**
     * shaname is sent as user_name. The three arguments are captured by the request's getParams,
     * which Volley calls when it builds the POST body.
     */
    private void registerComplaint(final String shaname, final String txnId, final String complaint) {

        progressDialog.setMessage("Registering Complaint...");
        showDialog();
        // Taps outside the dialog and the back key cannot dismiss it, so only the response and
        // error callbacks close it.
        progressDialog.setCancelable(false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.complainRegister, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Comp Response", response);
                // Hidden before parsing, so a reply that is not JSON does not leave the
                // non-cancelable dialog up.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both keys are required: if either is missing, getString throws JSONException
                    // and no snackbar appears.
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Only an exact "success" clears the form. Any other status keeps the entered
                    // text so the user can retry, and the message is shown either way.
                    if (status.equals("success")) {
                        txnIdEdit.setText("");
                        complaintEdit.setText("");
                    }
                    // Stays until dismissed; the Okay action has no handler of its own, and
                    // tapping it just closes the snackbar.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    snackbar.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged, so the user sees the dialog close with no message.
                hideDialog();
                VolleyLog.d("Volley Error", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("txn_id", txnId);
                params.put("complaint", complaint);
                params.put("token", AppController.APP_VALUE);
                // The installed app's version code as text, or "0" if the package lookup fails.
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Sent once: a slow server does not get the same complaint twice from the retry policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Checks isShowing first, so calling it while the dialog is already up does nothing.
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
