/*
 * Loads and edits the signed-in user's profile through one server URL. After the view is built,
 * checkNetwork runs connectivity and Utility.getCode checks on a worker thread and, if both pass,
 * returns to the UI thread to read stored user rows from SQLiteHandler into shaname and password.
 * getUserDetails then posts those values with type "edu" and fills the form from the nested
 * "message" object. Pressing the update button copies every field into the value holders and posts
 * them with type "kudu" to the same URL, reusing the credentials the load step set. shaname,
 * password and genderVal are shared between the two requests, so an update sent before the load
 * step finishes carries their empty initial values.
 */
package com.b2b.slr.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.UserDetails;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.SQLiteHandler;
import com.google.android.material.snackbar.Snackbar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements View.OnClickListener {

    EditText usernameEdit;
    EditText nameEdit;
    EditText agencyNameEdit;
    EditText emailEdit;
    EditText mobileEdit;
    EditText altMobileEdit;
    EditText shopAddressEdit;
    EditText residentAddressEdit;
    EditText cityEdit;
    EditText stateEdit;
    EditText pinCodeEdit;
    EditText aadharEdit;
    EditText panEdit;
    EditText gstEdit;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    RadioButton otherRadio;
    Button updateProfileButton;
    RelativeLayout profileRelative;
    RelativeLayout errorRelativeLayout;
    TextView errorTextView;

    //ValueHolders
    String usernameVal;
    String nameVal;
    String agencyNameVal;
    String emailVal;
    String mobileVal;
    String altMobileVal;
    String shopAddressVal;
    String residentAddressVal;
    String cityVal;
    String stateVal;
    String pinCodeVal;
    String aadharVal;
    String genderVal = "";
    String panVal;
    String gstVal;

    SegmentedGroup segmentedGroup;
    /**
     * Filled only by getSHAPassword; both requests send these two values as the credentials.
     */
    String shaname = "";
    String password = "";
    ProgressDialog progressDialog;
    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;
    private final String TAG = UserDetails.class.getSimpleName();

    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // Application context, so the preference manager does not hold on to the activity.
        prefManager = new PrefManager(getActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getActivity());
        errorRelativeLayout = (RelativeLayout) view.findViewById(R.id.errorRelative);
        profileRelative = view.findViewById(R.id.user_profile);
        errorTextView = (TextView) view.findViewById(R.id.error_message);

        // Must run before checkNetwork, because the load response writes straight into these
        // fields.
        initEditTexts(view);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.radiobtngendertype);
        maleRadio = (RadioButton) view.findViewById(R.id.male);
        femaleRadio = (RadioButton) view.findViewById(R.id.female);
        otherRadio = (RadioButton) view.findViewById(R.id.other);

        updateProfileButton = view.findViewById(R.id.updateProfileBtn);
        updateProfileButton.setOnClickListener(this);

        // genderVal is set only here. The setChecked calls in the load response trigger this
        // listener, so a loaded gender flows into genderVal. If no radio is ever checked it stays
        // empty.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male:
                        genderVal = "Male";
                        break;
                    case R.id.female:
                        genderVal = "Female";
                        break;
                    case R.id.other:
                        genderVal = "Other";
                        break;
                }
            }
        });

        // Started last, after every view and listener is bound, since its callbacks touch all of
        // them.
        checkNetwork();
        return view;
    }

    private void initEditTexts(View view) {
        usernameEdit = (EditText) view.findViewById(R.id.usernameEdit);
        nameEdit = (EditText) view.findViewById(R.id.nameEdit);
        agencyNameEdit = (EditText) view.findViewById(R.id.agencyNameEdit);
        emailEdit = (EditText) view.findViewById(R.id.emailEdit);
        mobileEdit = (EditText) view.findViewById(R.id.mobileEdit);
        altMobileEdit = (EditText) view.findViewById(R.id.altmobileEdit);
        shopAddressEdit = (EditText) view.findViewById(R.id.shopaddressEdit);
        residentAddressEdit = (EditText) view.findViewById(R.id.residentAddressEdit);
        cityEdit = (EditText) view.findViewById(R.id.cityEdit);
        stateEdit = (EditText) view.findViewById(R.id.stateEdit);
        pinCodeEdit = (EditText) view.findViewById(R.id.pincodeEdit);
        aadharEdit = (EditText) view.findViewById(R.id.aadharEdit);
        panEdit = (EditText) view.findViewById(R.id.panEdit);
        gstEdit = (EditText) view.findViewById(R.id.gstEdit);
    }

    public void getSHAPassword() {
        Log.d("Reading Name", " from Database");
        // If the table is empty the loop never runs and both credentials stay empty strings; with
        // several rows the last row wins.
        List<UserDetails> Userdetails = sqLiteHandler.getAllUsers();

        for (UserDetails userD : Userdetails) {
            shaname = userD.getName();
            try {
                // If the hash algorithm is unavailable the exception is swallowed and shaname
                // keeps the raw name assigned on the line above.
                shaname = Utility.sha1(shaname);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = userD.getPassword();
        }
    }

    /**
     * Both checks run on a worker thread. Any UI work is sent back through runOnUiThread. Once the
     * user has left the screen, getActivity() is null and nothing is loaded or shown.
     */
    private void checkNetwork() {
        Thread x;
        x = new Thread(new Runnable() {
            @Override
            public void run() {

                // The thread can start after the fragment is detached; checking here avoids
                // passing a null context to Utility.
                Activity activity = getActivity();
                if (activity == null) return;
                boolean isNetworkConnected = Utility.isConnected(activity);
                int code = Utility.getCode(getActivity());
                // Both conditions must hold: no connection, or a code other than 200, leads to the
                // error toast instead of loading.
                if (isNetworkConnected && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        x.start();
    }

    private void updateUI() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Order matters: getSHAPassword fills shaname and password, which are then passed
                // to getUserDetails.
                getSHAPassword();
                getUserDetails(shaname, password);
            }
        });

    }

    private void updateErrNetwork() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void getUserDetails(final String shaname, final String password) {
        // The same dialog object is reused by updateProfile, which sets the cancelable flag; this
        // call does not change it.
        progressDialog.setMessage("Fetching your details");
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.USER_DETAILS_PROCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optString yields an empty string when "status" is absent, so a reply without
                    // it takes the error branch instead of throwing.
                    String res = jsonObject.optString("status");
                    if(res.equals("success")){
                        // The profile arrives as a JSON string inside "message" and is parsed a
                        // second time here.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("message"));
                        // optString returns an empty string for a missing key, so a missing field
                        // clears that edit text rather than failing.
                        usernameEdit.setText(jsonObject1.optString("username"));
                        nameEdit.setText(jsonObject1.optString("name"));
                        agencyNameEdit.setText(jsonObject1.optString("agency_name"));
                        emailEdit.setText(jsonObject1.optString("email"));
                        mobileEdit.setText(jsonObject1.optString("mobile"));
                        altMobileEdit.setText(jsonObject1.optString("alt_mobile"));
                        shopAddressEdit.setText(jsonObject1.optString("address"));
                        residentAddressEdit.setText(jsonObject1.optString("address2"));
                        cityEdit.setText(jsonObject1.optString("city"));
                        stateEdit.setText(jsonObject1.optString("state"));
                        pinCodeEdit.setText(jsonObject1.optString("pincode"));
                        aadharEdit.setText(jsonObject1.optString("Aadhar"));
                        panEdit.setText(jsonObject1.optString("pan_no"));
                        gstEdit.setText(jsonObject1.optString("gst_no"));

                        String gender = jsonObject1.optString("gender");
                        // Lowercased before comparing, so "Female" and "FEMALE" both match; an
                        // unknown value checks no radio and genderVal keeps its previous value.
                        if ("female".equals(gender.toLowerCase())) {
                            femaleRadio.setChecked(true);
                        } else if ("male".equals(gender.toLowerCase())) {
                            maleRadio.setChecked(true);
                        } else if ("other".equals(gender.toLowerCase())) {
                            otherRadio.setChecked(true);
                        }
                    } else {
                        // On a non-success status the form is hidden and the server's message is
                        // shown in the error panel instead.
                        profileRelative.setVisibility(View.GONE);
                        errorTextView.setText(jsonObject.getString("message"));
                        errorRelativeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // If "message" is not a JSON object the form is left as it was; the dialog was
                    // already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(), "Error while fetching details", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body; shaname and password here are
                // the method's parameters, which shadow the fields of the same name.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("password", password);
                // The type value is the only parameter that tells this load apart from the
                // update's "kudu" on the same URL.
                params.put("type","edu");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                // These four app and device values are sent with both requests and with the
                // gateway request in MoneyTabFragment.
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "req_user_details");
    }

    private void getValues() {
        // Each field is read as typed at click time, so edits made after the load are what gets
        // sent.
        usernameVal = usernameEdit.getText().toString();
        nameVal=nameEdit.getText().toString();
        agencyNameVal = agencyNameEdit.getText().toString();
        emailVal=emailEdit.getText().toString();
        mobileVal=mobileEdit.getText().toString();
        altMobileVal = altMobileEdit.getText().toString();
        shopAddressVal=shopAddressEdit.getText().toString();
        residentAddressVal=residentAddressEdit.getText().toString();
        cityVal=cityEdit.getText().toString();
        stateVal=stateEdit.getText().toString();
        pinCodeVal=pinCodeEdit.getText().toString();
        aadharVal=aadharEdit.getText().toString();
        panVal=panEdit.getText().toString();
        gstVal=gstEdit.getText().toString();
        // Called after every holder is set because getParams reads the holders later, when Volley
        // builds the body.
        updateProfile();
    }

    private void updateProfile() {
        progressDialog.setMessage("Updating Profile...");
        // Not cancelable, so the user cannot dismiss the dialog while the update is in flight.
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.USER_DETAILS_PROCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String res = jsonObject.optString("status");
                    // Both "success" and "failed" show the server's message in an indefinite
                    // snackbar; any other status gets the generic toast.
                    if("success".equals(res)||"failed".equals(res)){
                        Snackbar.make(nameEdit,jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                    }else{
                        Toast.makeText(getActivity(),"Try again Later",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideDialog();
                Toast.makeText(getActivity(), "Error while updating details", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Credentials come from the fields set during the load step, not from the form.
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("type", "kudu");
                params.put("agency_name", agencyNameVal);
                params.put("email", emailVal);
                params.put("alt_mob", altMobileVal);
                params.put("address", shopAddressVal);
                params.put("area", residentAddressVal);
                params.put("city", cityVal);
                params.put("state", stateVal);
                params.put("pincode", pinCodeVal);
                params.put("pan", panVal);
                params.put("gst", gstVal);
                // Empty unless a radio was checked, either by the user or by the load response.
                params.put("gender", genderVal);
                params.put("aadhar", aadharVal);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "update_profile");
    }

    private void hideDialog() {
        // Checking isShowing makes hide and show safe to call more than once, since several
        // callbacks call them.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the update button is registered with this listener, so other ids fall through and
        // do nothing.
        switch (view.getId()){
            case R.id.updateProfileBtn:
                getValues();
        }
    }
}
