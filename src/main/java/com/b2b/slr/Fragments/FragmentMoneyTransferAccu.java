/*
 * Runs a three-step domestic money transfer screen in which each step posts a form to the same
 * remittance endpoint and shows the next step's layout on success. The Send OTP click validates
 * the mobile and amount, fetches charges and asks for confirmation, and only then requests an OTP,
 * whose response supplies the transaction id and session. Verifying the OTP returns the remitter's
 * saved beneficiaries, which fill a spinner and reveal step three with a bank picker. A transfer
 * to a new beneficiary first enrols it, while a saved one goes straight to a confirmation dialog
 * and then the make_trans request. Shared fields such as tr_id, dmr_session, tmobile, tamount and
 * dmr_bid carry the state from one request to the next.
 */
package com.b2b.slr.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Activities.MoneyActivity;
import com.b2b.slr.Adapters.RecordsAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.BankListModel;
import com.b2b.slr.Model.MTRecordsModel;
import com.b2b.slr.Model.UserDetails;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.SQLiteHandler;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all flow state in instance fields rather than passing it along, so each request's
 * getParams reads whatever the earlier steps last stored. The three step layouts are switched with
 * hide_layout and show_layout as responses arrive.
 */
public class FragmentMoneyTransferAccu extends Fragment {

    /**
     * Index 0 is always the synthetic "New" record added by generateRecordsLists, and the saved
     * beneficiaries follow it in server order.
     */
    List<MTRecordsModel> mtRecordsModelsList;
    private EditText remittermobile, otp, remittername, accname, accno, ifsccode, amount, comments, address, trnsamt, benef_mobile;
    private TextInputLayout errmobile, errotp, errremname, erraccno, errname, errifsccode, erramount, banklist_error, errbenefmobile, erraddress;
    // Progress dialog
    ProgressDialog progressDialog;
    private SQLiteHandler sqLiteHandler;
    /**
     * tr_id and dmr_session come from the send_otp response and are sent back with every later
     * verify, unlink, enrol and transfer request, so they are null until an OTP has been sent
     * successfully.
     */
    private String tmobile, taccno, tifsc, taddress, tr_id, transaction_type = "", dmr_session, tcomments, password;
    String shaname;
    /**
     * dmr_bid holds the selected beneficiary id, and "0" marks the New entry, which makes the
     * transfer button enrol the beneficiary before any transfer.
     */
    private String remotp, remname, tname, tamount, sdsid, benef_mob, dmr_bid;
    PrefManager prefManager;
    private Spinner recordsSpinner;
    private ArrayList<String> recordsLists;
    private Button moneytransferbtn, verify, remove_beneficiary;
    private RelativeLayout step1, step2, step3;
    private View snackView;
    private ArrayList<BankListModel> banks;
    private ArrayList<String> bankslist;
    private BankListModel blist;
    private SearchableSpinner banklistspinner;
    private View accuview;
    private String username;
    TextView balanceText;
    final String TAG = MoneyActivity.class.getSimpleName();
    NavigationView navigationView;
    TextView remitter_limit_lable,dmrBalance;
    private EditText rmm_name;

    public FragmentMoneyTransferAccu() {
    }


    /**
     * Only binds views and click handlers here. No request is made until the user taps Send OTP,
     * and the network calls chain from there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_money_transfer_accu, container, false);
        accuview = rootView;
        // The balance label and the navigation view belong to the host activity, so this assumes
        // the activity layout contains those ids.
        balanceText = getActivity().findViewById(R.id.rechargeBalanceTextView);
        recordsSpinner = rootView.findViewById(R.id.recordInput);
        recordsLists = new ArrayList<>();


        remittermobile = rootView.findViewById(R.id.rem_mobile);
        otp = rootView.findViewById(R.id.otp_dmr);
        remittername = rootView.findViewById(R.id.remitter_name);
        address = rootView.findViewById(R.id.address);
        accname = rootView.findViewById(R.id.benefname);
        accno = rootView.findViewById(R.id.mnytrnsaccno);
        ifsccode = rootView.findViewById(R.id.mnytrnsifsc);
        amount = rootView.findViewById(R.id.mnytrnsamnt);
        trnsamt = rootView.findViewById(R.id.benefamt);
        comments = rootView.findViewById(R.id.mnytrnscomment);

        sqLiteHandler = new SQLiteHandler(getActivity());

        errmobile = rootView.findViewById(R.id.errmobile);
        errotp = rootView.findViewById(R.id.errotp);
        errremname = rootView.findViewById(R.id.err_remname);
        erraddress = rootView.findViewById(R.id.erraddress);
        errname = rootView.findViewById(R.id.errbenefname);
        erraccno = rootView.findViewById(R.id.erraccno);
        navigationView = getActivity().findViewById(R.id.navigation);
        navigationView.getHeaderView(0);
        errifsccode = rootView.findViewById(R.id.errifsc);
        erramount = rootView.findViewById(R.id.erramount);
        prefManager = new PrefManager(getActivity());
        Button sendotp = rootView.findViewById(R.id.sendotp);

        Button do_auth = rootView.findViewById(R.id.validate_otp);
        remove_beneficiary = rootView.findViewById(R.id.Unlink_benef);
        step1 = rootView.findViewById(R.id.step1);
        step2 = rootView.findViewById(R.id.step2);
        step3 = rootView.findViewById(R.id.step3);
        benef_mobile = rootView.findViewById(R.id.benef_phone);
        errbenefmobile = rootView.findViewById(R.id.errbenefphone);
        moneytransferbtn = rootView.findViewById(R.id.mnybutton);
        snackView = rootView.findViewById(R.id.snackView);
        progressDialog = new ProgressDialog(getActivity());
        shaname = prefManager.S_USERNAME();
        sdsid = prefManager.getSdsId();
        verify = rootView.findViewById(R.id.verify_acc);
        remove_beneficiary.setVisibility(View.INVISIBLE);
        remitter_limit_lable = rootView.findViewById(R.id.rem_limiti_lable);
        rmm_name = rootView.findViewById(R.id.remitter_name_view);
        banklistspinner = rootView.findViewById(R.id.banks_list);
        banks = new ArrayList<BankListModel>();
        bankslist = new ArrayList<String>();
        banklist_error = rootView.findViewById(R.id.bank_list);
        // Step one captures the mobile and amount into tmobile and tamount only after validation
        // passes, and later requests reuse these captured values rather than rereading the fields.
        sendotp.setOnClickListener(v -> {
            if (step1validate()) {
                tmobile = remittermobile.getText().toString();
                tamount = amount.getText().toString();
                trnsamt.setText("\u20B9" + tamount);
                Utility.hideKeyboard(getActivity());
                // Shows the charges for this amount first. The OTP is requested only from that
                // dialog's Proceed button, in showAlert.
                showDeductInfos(tamount);

            }

        });
        // Step two sends the OTP typed by the user together with the remitter name, and reuses
        // tmobile and tamount from step one.
        do_auth.setOnClickListener(view -> {
            if (step2validate()) {
                remotp = otp.getText().toString();
                remname = remittername.getText().toString();
                trnsamt.setText("\u20B9" + tamount);
                Utility.hideKeyboard(getActivity());
                doAuth(remotp, remname, tmobile, tamount);
            }
        });
        // Verification reads the beneficiary fields without running step3validate, and it always
        // uses "INDIA" as the address. The first call only asks for the charge, and
        // show_verify_charges_alert makes the second call.
        verify.setOnClickListener(v -> {
            tname = accname.getText().toString();
            taccno = accno.getText().toString();
            taddress = "INDIA";
            tifsc = ifsccode.getText().toString();
            benef_mob = tmobile;
            verify_account("verification_charge");
        });
        remove_beneficiary.setOnClickListener(v -> Remove_beneficiary());
        // Step three runs after the beneficiaries spinner is populated, and dmr_bid must already
        // have been set by a records-spinner selection.
        moneytransferbtn.setOnClickListener(v -> {
            Utility.hideKeyboard(getActivity());
            if (step3validate()) {
                tname = accname.getText().toString();
                taccno = accno.getText().toString();
                taddress = address.getText().toString();
                tifsc = ifsccode.getText().toString();
                tcomments = comments.getText().toString();
                benef_mob = tmobile;
                // "0" is the id of the New placeholder, so an unsaved beneficiary is enrolled
                // first, and doEnrolment then opens the same confirmation dialog with the id the
                // server returns.
                if (dmr_bid.equals("0")) {
                    doEnrolment(tname, taccno, tifsc, taddress, tcomments, benef_mob);
                } else {
                    showConfirmationAlert(dmr_bid);
                }
            }


        });


        return rootView;
    }

    //-----------------------------------------------------------bank list------------------------------
    private void getBankList() {
        // Tag used to cancel the request
        String tag_string_req = "req_user_list";

        // Loads the bank list for the step-three picker. It is called from setSpinner, so it runs
        // again each time the beneficiary records are rebuilt.
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();

        Log.d("Get", "bank_list");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {
            Log.d("bank_list_Response", response);

            try {

                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status");

                // Both lists are cleared before refilling so that repeat loads do not append
                // duplicates.
                if (status.equals("success")) {
                    bankslist.clear();

                    banks.clear();
                    hideDialog();


                    JSONArray userArray = (JSONArray) jObj.get("message");
                    // The prompt entry keeps bankslist one longer than banks, and the bank spinner
                    // listener relies on that offset.
                    bankslist.add("Select Bank");


                    for (int i = 0; i < userArray.length(); i++) {

                        JSONObject bank = userArray.getJSONObject(i);

                        String bankcode = bank.getString("bankcode");
                        String bankname = bank.getString("bankname");
                        String bankifsc = bank.getString("ifsc");

                        blist = new BankListModel(bankcode, bankname, bankifsc);
                        blist.set_bank_code(bankcode);
                        blist.set_bank_name(bankname);
                        blist.set_bank_ifsc(bankifsc);
                        banks.add(blist);

                        // Display text is "code. name". The IFSC is kept only in the parallel
                        // banks list.
                        bankslist.add(bankcode+ ". " + bankname);
                    }


                    if (banks.isEmpty()) {
                        hideDialog();
                        Toast.makeText(getActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                    } else {
                        hideDialog();

                    }
                    Log.d(TAG, "getBankList: "+bankslist);
                    // The adapter is set even when the server list was empty, leaving only the
                    // "Select Bank" prompt.
                    setBanklistSpinner();
                } else {
                    String error_msg = jObj.getString("message");

                    hideDialog();
                    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
                hideDialog();
            }

        }, error ->

        {

            hideDialog();
        }

        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // username is filled as a side effect of getSHAPassword, which the earlier
                // requests in this flow have already called, and it holds the SHA-1 form of the
                // stored name.
                params.put("user_name", username);
                params.put("password", getSHAPassword());
                params.put("req_type", "get_bank_details");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Binds bankslist to the searchable bank spinner and copies the chosen bank's IFSC into the
     * IFSC field.
     */
    private void setBanklistSpinner() {

        // The views are looked up again from the saved root view because this runs inside a
        // network callback.
        ifsccode = accuview.findViewById(R.id.mnytrnsifsc);
        banklistspinner = accuview.findViewById(R.id.banks_list);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ArrayAdapter<String> dataAdapters = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, bankslist);
            dataAdapters.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(dataAdapters);
        }
        banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: ");
                // Spinner position 0 is "Select Bank", so bank entries are shifted by one: for
                // example, position 3 reads banks.get(2), and choosing the prompt empties the IFSC
                // field.
                if (position > 0) {
                    String bankifsc = banks.get(position - 1).get_bank_ifsc();
                    ifsccode.setText(bankifsc);
                } else {
                    ifsccode.setText("");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends the OTP with the remitter name. On success it shows the returned remitter name and
     * limit, and passes the whole response to generateRecordsLists, which moves the screen to step
     * three.
     */
    private void doAuth(final String new_otp, final String rem_name, final String mob, final String trc_amount) {
        // Tag used to cancel the request
        String tag_string_req = "do_validate_otp_process";

        progressDialog.setMessage("Validating OTP");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                // Status is lowercased, so "Success" and "SUCCESS" match the success case here as
                // well.
                String status = jObj.getString("status").toLowerCase();
                switch (status) {
                    case "success":
                        String remitter_name = jObj.getString("remitter_name");
                        String rmt_limit = jObj.getString("remitter_limit");

                        rmm_name.setText(remitter_name);
                        remitter_limit_lable.setText(rmt_limit);
                        generateRecordsLists(response);
                        break;
                    case "failed":
                        String error_msg = jObj.getString("message");
                        // A "provider":"changed" flag in a failed response restarts the activity
                        // after a pause through reload_activity. Any other failure shows only a
                        // snackbar.
                        if (jObj.optString("provider").equals("changed")) {
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                            reload_activity(error_msg);

                        } else {
                            Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {
                                    }).show();
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "verify_otp");
                params.put("customer_number", mob);
                params.put("amount", trc_amount);
                params.put("dmr_otp_number", new_otp);
                params.put("rmtt_name", rem_name);
                params.put("dmr_session", dmr_session);
                params.put("dmr_id", tr_id);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        // The retry policy gives a 60-second timeout and zero retries, so Volley does not resend
        // this request after a timeout.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Requests an OTP for the remitter mobile and amount. Success swaps step one for step two and
     * stores the id and session that every later request sends.
     */
    private void sendotp(final String mob, final String trc_amount) {
        // Tag used to cancel the request
        String tag_string_req = "do_send_otp ";

        progressDialog.setMessage("Sending OTP to Remitter Mobile");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();
                switch (status) {
                    case "success":
                        // The layouts switch before the id and session are read, so a response
                        // missing either key still shows step two but leaves those fields
                        // unchanged.
                        hide_layout(step1);
                        show_layout(step2);
                        jObj.getString("message");
                        tr_id = jObj.getString("id");
                        dmr_session = jObj.getString("session");

                        break;
                    case "failed":
                        String error_msg = jObj.getString("message");
                        if (jObj.optString("provider").equals("changed")) {
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                            reload_activity(error_msg);

                        } else {
                            Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {
                                    }).show();
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "send_otp");
                params.put("customer_number", mob);
                params.put("amount", trc_amount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Unlinks the beneficiary currently selected in the records spinner, identified by dmr_bid
     * with the current session and transaction id.
     */
    private void Remove_beneficiary() {
        // Tag used to cancel the request
        String tag_string_req = "do_send_otp ";

        progressDialog.setMessage("Removing This Beneficiary");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();
                switch (status) {
                    case "success":
                        // The form is cleared and the beneficiary list rebuilt from the same
                        // response, which is expected to carry the updated records.
                        clearFields();
                        generateRecordsLists(response);
                        // Moves the selection back to the New entry, which re-enables the
                        // beneficiary fields and sets dmr_bid to "0".
                        recordsSpinner.setSelection(0, true);
                        break;
                    case "failed":
                        String error_msg = jObj.getString("message");
                        if (jObj.optString("provider").equals("changed")) {
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                            reload_activity(error_msg);
                        } else {
                            Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {
                                    }).show();
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_session", dmr_session);
                params.put("dmr_bid", dmr_bid);
                params.put("dmr_id", tr_id);
                params.put("req_type", "unlink");
                params.put("amount", tamount);
                params.put("customer_number", tmobile);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Handles two request types. "verification_charge" returns the charge text for a confirmation
     * dialog, and "account_verification", sent from that dialog, performs the check.
     */
    private void verify_account(String req) {
        // Tag used to cancel the request
        String tag_string_req = "do_send_otp ";

        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();
                switch (status) {
                    case "success":
                        String charge = jObj.getString("message");
                        // req is the type given to this call, so the same response handler serves
                        // both phases.
                        if (req.equals("verification_charge")) {
                            show_verify_charges_alert("Charges", charge);
                        } else if (req.equals("account_verification")) {
                            updateBalance(username);
                            // When the server returns the verified account holder name, it
                            // replaces whatever the user typed in the beneficiary name field.
                            if (!jObj.optString("bene_name").equals("")) {
                                String bene_name = jObj.getString("bene_name");
                                accname.setText(bene_name);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(charge);
                            builder.setPositiveButton("OK", (dialog, which) -> {
                            });
                            builder.show();
                        }


                        break;
                    case "failed":
                        String error_msg = jObj.getString("message");
                        if (jObj.optString("provider").equals("changed")) {
                            Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                            reload_activity(error_msg);
                        } else {
                            Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {
                                    }).show();
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("password", getSHAPassword());
                params.put("customer_number", tmobile);
                params.put("req_type", req);
                params.put("user_name", shaname);
                params.put("dmr_session", dmr_session);
                // Verification always sends dmr_bid "new" and the remitter mobile as the
                // beneficiary phone, whatever is selected in the spinner.
                params.put("dmr_bid", "new");
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("bene_phone", tmobile);
                params.put("dmr_name", tname);
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("dmr_address", "INDIA");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Rebuilds mtRecordsModelsList from a response's "records" array and then calls setSpinner,
     * which also advances to step three and reloads the banks.
     */
    private void generateRecordsLists(String response) {
        try {

            JSONObject jObj = new JSONObject(response);
            String value = jObj.getString("status");
            // Unlike its callers, this compares the status without lowercasing, so only an exact
            // "success" rebuilds the list. A missing "records" array ends in the JSONException
            // catch, leaving the old list.
            if ("success".equals(value)) {

                JSONArray userArray = (JSONArray) jObj.get("records");

                mtRecordsModelsList = new ArrayList<MTRecordsModel>();
                // The placeholder has id "0" and name "New". Selecting it makes dmr_bid "0" and
                // clears the name field, because the listener maps "New" to an empty name.
                MTRecordsModel _MTRecords = new MTRecordsModel("0", "New", "", "", "", "");
                mtRecordsModelsList.add(_MTRecords);
                if (userArray.length() > 0) {
                    for (int i = 0; i < userArray.length(); i++) {

                        JSONObject record = userArray.getJSONObject(i);

                        String accu_number = record.getString("bene_acount");
                        String name = record.getString("bene_name");
                        String ifsc = record.getString("bene_ifsc");
                        String id = record.getString("bene_id");
                        String phone = record.getString("bene_phone");

                        // The address of each saved beneficiary is set to "India" locally rather
                        // than read from the response.
                        MTRecordsModel MTRecords = new MTRecordsModel(id, name, accu_number, ifsc, "India", phone);
                        mtRecordsModelsList.add(MTRecords);
                    }
                }
                setSpinner();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter and listener are attached on every rebuild, so the spinner always reflects the
     * latest list object.
     */
    private void setSpinner() {


        RecordsAdapter customAdapter = new RecordsAdapter(getActivity(), R.layout.mt_spinner_layout,R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList);
        recordsSpinner.setAdapter(customAdapter);

        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
        // Step two is hidden and step three shown here, which is how both the OTP verification and
        // the enrolment responses reach step three.
        hide_layout(step2);
        show_layout(step3);
        getBankList();

    }

    /**
     * Sends make_trans for the given beneficiary id using the amount, session and beneficiary
     * fields already stored. Success refreshes the wallet balance, clears the form and returns to
     * step one.
     */
    private void doTransfer(String bene_id) {
        // Tag used to cancel the request
        String tag_string_req = "Do_MT_ACCU";

        progressDialog.setMessage("Money Transfer Loading...");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {

            // The dialog is closed before parsing, so it also closes when the body is not JSON.
            hideDialog();

            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();
                // The snackbar's Okay action calls MoneyTabFragment.tab_move. Its behaviour is
                // defined outside this class.
                if ("success".equals(status)) {
                    String text = jObj.getString("message");
                    updateBalance(shaname);
                    clearFields();
                    hide_layout(step3);
                    hide_layout(step2);
                    show_layout(step1);
                    Snackbar.make(snackView, text, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view ->

                            {
                                MoneyTabFragment.tab_move();
                            }).show();
                } else if ("failed".equals(status)) {
                    String error_msg = jObj.getString("message");
                    if (jObj.optString("provider").equals("changed")) {

                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                        reload_activity(error_msg);
                    } else {
                        Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {
                                }).show();
                    }

                } else {

                    // Any status other than success or failed shows the raw response text with a
                    // hint about spaces and special characters.
                    Toast.makeText(getActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A non-JSON reply leaves the outcome unknown, so the user is pointed to the
                // report instead of being told it failed.
                Toast.makeText(getActivity(), "Money Transfer status unknown. Check Report for More Details", Toast.LENGTH_LONG).show();
            }

        }, error -> {

            // A network error or timeout is treated like a processed transfer: the balance is
            // refreshed, the form reset to step one, and the user is told to check the report.
            hideDialog();
            updateBalance(shaname);
            clearFields();
            hide_layout(step3);
            hide_layout(step2);
            show_layout(step1);
            String text = "Money Transfer Processed.Check Report for More Details";
            Snackbar.make(snackView, text, Snackbar.LENGTH_LONG)
                    .setAction("Okay", view -> {
                        MoneyTabFragment.tab_move();

                    }).show();
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<>();
                params.put("password", getSHAPassword());
                params.put("dmr_session", dmr_session);
                params.put("customer_number", tmobile);
                params.put("req_type", "make_trans");
                params.put("user_name", shaname);
                params.put("dmr_bid", bene_id);
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_name", tname);
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("bene_phone", benef_mob);
                params.put("dmr_address", "INDIA");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // The policy uses a 20-second timeout with zero retries, so a transfer request is never
        // resent by Volley itself.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Enrols a new beneficiary through the make_trans request type with dmr_bid "new". On success
     * the returned bene_id becomes dmr_bid, and the confirmation dialog then leads to doTransfer.
     */
    private void doEnrolment(String tname, String taccno, String tifsc, String taddress, String tcomments, String benef_mob) {
        // Tag used to cancel the request
        String tag_string_req = "Do_MT_ACCU";

        progressDialog.setMessage("Adding Beneficiary...");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_MT_ACCU, response -> {

            hideDialog();

            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();
                if ("success".equals(status)) {
                    // Stored before the list rebuild so that the confirmation dialog uses the id
                    // just created, even though rebuilding the spinner may later fire a selection.
                    dmr_bid = jObj.getString("bene_id");
                    jObj.getString("message");
                    generateRecordsLists(response);
                    showConfirmationAlert(dmr_bid);


                } else if ("failed".equals(status)) {
                    String error_msg = jObj.getString("message");
                    // A failed enrolment that still carries a bene_id is treated as an existing
                    // beneficiary and offered for transfer. Without an id, only the error message
                    // is shown.
                    if (jObj.optString("bene_id").equals("")) {
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                    } else {
                        dmr_bid = jObj.getString("bene_id");
                        showConfirmationAlert(dmr_bid);
                    }
                    // This provider check runs after the bene_id branch, so a failure can both
                    // open the confirmation dialog and trigger a reload or a snackbar.
                    if (jObj.optString("provider").equals("changed")) {
                        reload_activity(error_msg);
                    } else {
                        Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {
                                }).show();
                    }

                } else {

                    Toast.makeText(getActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_name", tname);
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("bene_phone", benef_mob);
                params.put("req_type", "make_trans");
                params.put("dmr_bid", "new");
                params.put("customer_number", tmobile);
                params.put("dmr_address", "INDIA");
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDeductInfos(String amount) {
        String tag_string_req = "deduct_amount_info";

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        showDialog();

        // Posts only the amount and the sds id to the commission endpoint, and its success message
        // becomes the body of the Proceed/Cancel dialog.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.MT_Ret_comm, response -> {
            try {
                hideDialog();

                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status").toLowerCase();

                if (status.equals("success")) {
                    String text = jObj.getString("message");
                    showAlert("To Transfer " + "\u20B9" + amount + " ?", text);

                } else if ("failed".equals(status)) {
                    String error_msg = jObj.getString("message");
                    if (jObj.optString("provider").equals("changed")) {
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();

                        reload_activity(error_msg);
                    } else {
                        Snackbar.make(snackView, error_msg, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {
                                }).show();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("sds", sdsid);

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Walks every user row from SQLite, so with several rows the last one wins. Each pass also
     * sets username to the SHA-1 of the stored name, and an empty table leaves both fields at
     * their previous values.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        for (UserDetails cn : sqLiteHandler.getAllUsers()) {
            username = cn.getName();
            try {
                // If SHA-1 is unavailable, the exception is only printed and username keeps the
                // plain name read just before.
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = cn.getPassword();
        }
        // Only the name is hashed. The password is returned exactly as getPassword gives it.
        return password;
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fetches the wallet balance for the given username, stores it in PrefManager and shows it in
     * the activity's balance label. Network errors are ignored without any message.
     */
    private void updateBalance(final String username) {

        Log.d("Get", "balance");

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, response -> {

            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status");

                Log.d("Status :", status);
                if (status.equals("success")) {


                    String moneyBalance = jObj.getString("message");
                    Log.d("Moneybal:", moneyBalance);
                    prefManager.setBalance(moneyBalance);
                    balanceText.setText("Balance : " + "\u20B9" + moneyBalance);
                    balanceText.setText("\u20B9" + moneyBalance);

                }
            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", username);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strRequest, "req_balance");

    }

    /**
     * Step one needs a mobile of at least 10 characters and an amount that Utility.parseAmount
     * reads as 5 or more. Each failure sets one error, clears the other and focuses the bad field.
     */
    public boolean step1validate() {

        String rem_mobile = remittermobile.getText().toString();
        String amnt = amount.getText().toString();
        int amt = Utility.parseAmount(amnt);

        if (rem_mobile.isEmpty() || rem_mobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        } else if (amnt.isEmpty() || amt < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than ₹5");
            requestFocus(amount);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The OTP must be at least 5 characters, since length 4 is rejected, and the remitter name
     * must be at least 5. On success the earlier error messages are left in place.
     */
    public boolean step2validate() {

        String otp_m = otp.getText().toString();
        String rem_name = remittername.getText().toString();


        if (otp_m.isEmpty() || otp_m.length() <= 4) {
            errotp.setError("Enter valid OTP");
            errremname.setError(null);
            requestFocus(otp);
            return false;
        } else if (rem_name.isEmpty() || rem_name.length() < 5) {
            errotp.setError(null);
            errremname.setError("Enter Remitter Name more than 5 letters");
            requestFocus(remittername);
            return false;
        }


        return true;
    }

    /**
     * The checks run in order: name at least 5 characters, account number at least 5, and IFSC at
     * least 3. The first failure sets its own error, clears the others and stops.
     */
    private boolean step3validate() {


        String b_name = accname.getText().toString();
        String b_accno = accno.getText().toString();
        String ifsc = ifsccode.getText().toString();
        benef_mobile.getText().toString();

        if (b_name.isEmpty() || b_name.length() < 5) {
            errname.setError("Enter Valid Name more than 5 letters");
            errifsccode.setError(null);
            erramount.setError(null);
            erraccno.setError(null);
            requestFocus(accname);

            return false;
        } else if (b_accno.isEmpty() || b_accno.length() <= 4) {
            erraccno.setError("Enter Valid Account Number");
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(accno);
            return false;
        } else if (ifsc.isEmpty() || ifsc.length() < 3) {
            erraccno.setError(null);
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError("Enter Valid IFSC code");
            requestFocus(ifsccode);
            return false;
        }
        else {
            erraccno.setError(null);
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);

        }

        return true;
    }

    /**
     * The isShowing checks let overlapping requests call show and hide repeatedly without errors.
     * The dialog is shared, though, so the first response to arrive hides it for all pending
     * requests.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    //------------------------Alert------------------------

    private void showAlert(String title, String message) {
        // Proceed sends the OTP using the stored tmobile and tamount, not the values passed in for
        // the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("Proceed", (dialog, which) -> sendotp(tmobile, tamount))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }

    private void show_verify_charges_alert(String title, String message) {
        // Proceed performs the chargeable account verification. Cancel does nothing, so the charge
        // is only shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("Proceed", (dialog, which) -> verify_account("account_verification"))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }
//-------------------------------Confirmation Alert----------------------------

    private void showConfirmationAlert(String id) {
        // The message shows tamount without a currency sign, and Proceed passes the given id
        // straight to doTransfer.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure want Transfer Amount " + tamount + "?")
                .setPositiveButton("Proceed", (dialog, which) -> doTransfer(id))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }

    /**
     * Syncs the beneficiary fields with the spinner choice: the New entry makes them editable and
     * blank, and a saved beneficiary fills them read-only and shows the unlink button.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Log.d(TAG, "onItemSelected: pos:" + pos);
            // Position 0 is always the New placeholder from generateRecordsLists.
            if (pos == 0) {
                accname.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                address.setEnabled(true);
                benef_mobile.setEnabled(true);
                benef_mobile.setText(tmobile);
                remove_beneficiary.setVisibility(View.INVISIBLE);
                banklistspinner.setSelection(-1);
                banklist_error.setVisibility(View.VISIBLE);
                requestFocus(accname);
                banklistspinner.setSelection(0);
            } else {
                // For a saved beneficiary the bank_list layout is hidden, because the IFSC comes
                // from the record itself.
                requestFocus(accname);
                accname.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                address.setEnabled(false);
                benef_mobile.setEnabled(false);
                address.setEnabled(false);
                remove_beneficiary.setVisibility(View.VISIBLE);
                banklist_error.setVisibility(View.GONE);
                banklistspinner.setSelection(0);

            }
            // A null name falls back to "0", which the transfer button treats as a new
            // beneficiary. The placeholder's non-null name "New" gives its own id, also "0".
            dmr_bid = mtRecordsModelsList.get(pos).getName() != null ? mtRecordsModelsList.get(pos).getID() : "0";
            // The placeholder name "New" is mapped to an empty string so that it never appears as
            // a beneficiary name.
            String B_name = mtRecordsModelsList.get(pos).getName() != null && !mtRecordsModelsList.get(pos).getName().equals("New") ? mtRecordsModelsList.get(pos).getName() : "";
            String B_Acc_No = mtRecordsModelsList.get(pos).getAcc() != null ? mtRecordsModelsList.get(pos).getAcc() : "";
            String B_ifsc = mtRecordsModelsList.get(pos).getIFSC() != null ? mtRecordsModelsList.get(pos).getIFSC() : "";
            String B_address = mtRecordsModelsList.get(pos).getAddress() != null ? mtRecordsModelsList.get(pos).getAddress() : "";
            // Falls back to the remitter mobile when the record has no phone.
            String benef_phone = mtRecordsModelsList.get(pos).getbeneMobile() != null ? mtRecordsModelsList.get(pos).getbeneMobile() : tmobile;
            accname.setText(B_name);
            accno.setText(B_Acc_No);
            ifsccode.setText(B_ifsc);
            address.setText(B_address);
            benef_mobile.setText(benef_phone);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Resets the input fields but not the saved state such as tr_id, dmr_session or dmr_bid, which
     * the next send_otp or spinner selection replaces.
     */
    private void clearFields() {
        remittermobile.setText("");
        otp.setText("");
        remittername.setText("");
        accname.setText("");
        accno.setText("");
        ifsccode.setText("");
        amount.setText("");
        comments.setText("");
        // This empties the same list the records adapter holds, so the spinner has no entries
        // until the next rebuild.
        mtRecordsModelsList.clear();
    }

    /**
     * Only INVISIBLE or GONE layouts are changed, and a layout already visible is left as it is.
     */
    private void show_layout(RelativeLayout bl) {
        switch (bl.getVisibility()) {
            case View.INVISIBLE:
            case View.GONE:
                bl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE is used, so a hidden step takes no space in the layout.
     */
    private void hide_layout(RelativeLayout bl) {
        if (bl.getVisibility() == View.VISIBLE) {
            bl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the server message in the blocking dialog, then after 4000 ms finishes the activity
     * and restarts it with the same intent, turning off the transition animations both times.
     */
    private void reload_activity(String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        showDialog();
        new Handler().postDelayed(() -> {
            // If the fragment has been detached during the delay, the restart is skipped.
            if (getActivity() == null) return;
            progressDialog.cancel();
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            startActivity(getActivity().getIntent());
            getActivity().overridePendingTransition(0, 0);
        }, 4000);
    }

}
