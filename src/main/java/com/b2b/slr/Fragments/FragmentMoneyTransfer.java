/*
 * Drives a money transfer as a chain of POST requests to URLS.Do_MT, each tagged by req_type. The
 * chain is a fee lookup on a separate URL, then a beneficiary fetch with a bank list, an
 * enrolment, an authentication and the transfer. Button listeners validate their panel and start a
 * request, and each response handler switches panels, opens a confirmation dialog that starts the
 * next request, or shows the server message. Later calls read shared fields set earlier: the first
 * panel's mobile and amount, and the beneficiary fetch's id and session. A "failed" reply whose
 * provider is "changed" restarts the host activity.
 */
package com.b2b.slr.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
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

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a money-transfer flow in three panels. step1 takes the remitter mobile and amount, step2
 * the beneficiary, and step3, shown after a successful enrolment, the OTP and remitter name.
 * Each server call is a Volley POST whose success handler moves to the next panel, so the order of
 * calls is set by these handlers, not by the layout.
 */
public class FragmentMoneyTransfer extends Fragment {
    /**
     * Local user store read by getSHAPassword on every request that sends a password.
     */
    private SQLiteHandler sqLiteHandler;
    /**
     * sdsid is sent only with the fee lookup, and shaname as user_name with the transfer-chain and
     * balance requests; both are read once from PrefManager in onCreateView.
     */
    private String  sdsid, shaname;
    private EditText amount, otp, address, remittername, accname, accno, ifsccode, remittermobile, comments, trnsamt;
    private View snackView;
    private TextInputLayout errmobile, errotp, errremname, erraddress, errname, erraccno, errifsccode, erramount;
    /**
     * Set by the IMPS/NEFT segment listener and sent as dmr_type with the enrolment; it stays ""
     * until a segment is checked, so an unchecked group sends an empty type.
     */
    private String transaction_type = "";
    private Button getBenefBtn, moneytransferbtn, validate_otp;
    /**
     * The log tag is taken from MoneyActivity, so this fragment's log lines share that activity's
     * tag.
     */
    final String TAG = MoneyActivity.class.getSimpleName();
    /**
     * A single dialog shared by every request; each call overwrites its message before showing it.
     */
    private ProgressDialog progressDialog;
    private PrefManager prefManager;
    private RadioButton imps, neft;
    private RelativeLayout step1, step2, step3;
    private SegmentedGroup trans_type;
    /**
     * tmobile and tamount are captured when the first panel passes validation and outlive
     * clearFields, so the enrolment, authentication and transfer all send the amount typed in the
     * first panel.
     */
    private String tname, taccno, tifsc, taddress, tamount, tcomments, tmobile, remname, remotp;
    /**
     * tr_id and dmr_session come from the getbeneficiary reply and dmr_bid from the records
     * spinner; all three are null until those steps run and are echoed back to the server in later
     * requests.
     */
    private String tr_id, dmr_session, dmr_bid;
    /**
     * Index 0 is always a "New" placeholder with id "0", so server records start at index 1 and
     * line up with the records spinner positions.
     */
    private List<MTRecordsModel> mtRecordsModelsList;
    private Spinner recordsSpinner;
    /**
     * banks holds parsed bank rows while bankslist holds their labels with a "Select Bank" entry
     * in front, so a bank at spinner position p is banks.get(p - 1).
     */
    private ArrayList<BankListModel> banks;
    private View yapayview;
    /**
     * Layout root kept so setBanklistSpinner can find views after onCreateView has returned.
     */
    private ArrayList<String> recordsLists,bankslist;
    private TextInputLayout banklist_error;
    private SearchableSpinner banklistspinner;
    private TextView balanceText;
    /**
     * Holds only the most recently parsed bank; each row is also added to banks.
     */
    private BankListModel blist;
    private NavigationView navigationView;

    TextView dmrBalance;
    /**
     * Filled by getSHAPassword as a side effect; username holds the SHA-1 of the stored name and
     * is read by getBankList.
     */
    private String username, password;


    /**
     * Binds all three panels' views and wires their buttons. No request is sent here; the chain
     * starts only when the first panel's button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_money_transfer, container, false);
        // The balance label and the navigation view are looked up in the host activity's layout,
        // not in this fragment's, so the host must contain both ids or the navigation call below
        // throws.
        balanceText = getActivity().findViewById(R.id.rechargeBalanceTextView);
        yapayview = rootView;
        recordsSpinner = rootView.findViewById(R.id.recordInput);
        recordsLists = new ArrayList<String>();

        imps = rootView.findViewById(R.id.imps);
        neft = rootView.findViewById(R.id.neft);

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
        // Opened per fragment view; getSHAPassword queries it on each request.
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
        getBenefBtn = rootView.findViewById(R.id.getBenef);
        validate_otp = rootView.findViewById(R.id.validate_otp);
        step1 = rootView.findViewById(R.id.step1);
        step2 = rootView.findViewById(R.id.step2);
        step3 = rootView.findViewById(R.id.step3);
        trans_type = rootView.findViewById(R.id.radiobtndmrtype);
        moneytransferbtn = rootView.findViewById(R.id.mnybutton);
        snackView = rootView.findViewById(R.id.snackView);
        progressDialog = new ProgressDialog(getActivity());
        // Read once per view creation, so a user change in preferences is seen only after the view
        // is rebuilt.
        shaname = prefManager.S_USERNAME();
        sdsid = prefManager.getSdsId();
        trans_type.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));
        // First panel: after validation the mobile and amount are frozen into fields, the amount
        // is echoed on the beneficiary panel, and the fee lookup runs; getBenef only starts from
        // that fee dialog's Proceed button.
        getBenefBtn.setOnClickListener(view -> {
            if(step1validate()){
                tmobile = remittermobile.getText().toString();
                tamount = amount.getText().toString();
                trnsamt.setText("₹" + tamount);
                //hide virtual keyboard
                Utility.hideKeyboard(getActivity());
                showDeductInfos(tamount);
            }
        });

        // OTP panel: the authentication sends the frozen tmobile and tamount, not the now-cleared
        // first-panel fields, together with the tr_id and session from the beneficiary fetch.
        validate_otp.setOnClickListener(view -> {
            if(step2validate()){
                remotp = otp.getText().toString();
                remname = remittername.getText().toString();
                // Restores the amount label that clearFields emptied when the enrolment succeeded.
                trnsamt.setText("₹" + tamount);
                //hide virtual keyboard
                Utility.hideKeyboard(getActivity());
                doAuth(remotp, remname, tmobile, tamount);
            }
        });

        // Maps the checked segment to the type string; any other id resets it to "".
        trans_type.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.imps:
                    transaction_type = "IMPS";
                    break;
                case R.id.neft:
                    transaction_type = "NEFT";
                    break;
                default:
                    transaction_type = "";
                    break;
            }
        });
        // Beneficiary panel: the keyboard is hidden before validation, so it is dismissed even
        // when a field fails.
        moneytransferbtn.setOnClickListener(v -> {
            //hide virtual keyboard
            Utility.hideKeyboard(getActivity());
            if(step3validate()){
                tname = accname.getText().toString();
                taccno = accno.getText().toString();
                // Address is fixed to "INDIA"; the address field's text is never sent.
                taddress = "INDIA";
                tifsc = ifsccode.getText().toString();
                tcomments = comments.getText().toString();
                // Enrolment sends dmr_bid, which is "0" for a new beneficiary and the record id
                // for a saved one.
                doEnrolment(tname, taccno, tifsc, taddress, tcomments);
            }
        });


        // bank details
        banklistspinner = (SearchableSpinner) rootView.findViewById(R.id.ybanks_list);
        // Lists start empty and are filled only by getBankList's success handler.
        banks =new ArrayList<BankListModel>();
        bankslist = new ArrayList<String>();
        banklist_error = (TextInputLayout) rootView.findViewById(R.id.ybank_list);

        return rootView;
    }
    /**
     * Fetches banks for the new-beneficiary form. It is called only from setSpinner, after
     * getBenef's request has run getSHAPassword, and that earlier call is what sets username. In
     * getParams user_name is read before getSHAPassword runs again, so the value sent comes from
     * that earlier call.
     */
    private void getBankList() {
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Get", "bank_list");
        //Creating a string request
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.Do_MT,
                response -> {
                    Log.d("bank_list_Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String Status = jsonObject.getString("status");
                        // The status is compared case-sensitively here, unlike the other handlers,
                        // so only an exact "success" fills the lists.
                        if (Status.equals("success")) {
                            // Both lists are cleared together so the label list keeps exactly one
                            // entry more than the model list, for the "Select Bank" header.
                            bankslist.clear();
                            banks.clear();
                            hideDialog();
                            // A missing or non-array "message" raises an exception that the catch
                            // below turns into a silently dismissed dialog with no spinner update.
                            JSONArray key = (JSONArray) jsonObject.get("message");
                            bankslist.add("Select Bank");
                            for (int i = 0; i < key.length(); i++) {
                                JSONObject keyindex = key.getJSONObject(i);
                                String bank_code = keyindex.getString("bankcode");
                                String bank_name = keyindex.getString("bankname");
                                String bank_ifsc = keyindex.getString("ifsc");
                                blist = new BankListModel(bank_code, bank_name, bank_ifsc);
                                blist.set_bank_code(bank_code);
                                blist.set_bank_name(bank_name);
                                blist.set_bank_ifsc(bank_ifsc);
                                banks.add(blist);
                                // Label format is "code. name"; for example code 12 and name ABC
                                // gives "12. ABC".
                                bankslist.add(bank_code + ". " + bank_name);
                            }
                            // An empty array still binds the spinner, which then holds only the
                            // "Select Bank" entry.
                            if (banks.isEmpty()) {
                                hideDialog();
                                Toast.makeText(getActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                            } else {
                                hideDialog();
                            }
                            //show bank list
                            Log.d(TAG, "getBankList: " + bankslist);
                            setBanklistSpinner();
                        } else {
                            String message = jsonObject.getString("message");
                            hideDialog();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                    }
                },
                error -> {
                    // Network errors only dismiss the dialog; the spinner keeps whatever it showed
                    // before.
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("test", "Alextest");
                // username is whatever the last getSHAPassword call left; the getSHAPassword call
                // on the next line refreshes it only after this value has been stored.
                params.put("user_name", username);
                params.put("password", getSHAPassword());
                params.put("req_type", "get_bank_details");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // Returning parameters
                return params;
            }
        };
        //Adding the string request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_user_list");
    }

    /**
     * Rebinds the IFSC field and bank spinner from the saved root, then attaches an adapter over
     * bankslist.
     */
    private void setBanklistSpinner() {
        ifsccode = (EditText) yapayview.findViewById(R.id.mnytrnsifsc);
        //get spinner from the xml.
        banklistspinner = (SearchableSpinner) yapayview.findViewById(R.id.ybanks_list);
        //create a list of items for the spinner.
        Activity activity = getActivity();
        // Skips the adapter when the fragment is detached, because the reply may arrive after the
        // activity is gone; the listener below is still attached.
        if (activity != null) {
            ArrayAdapter<String> adapter_banks = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, bankslist);
            //set the spinners adapter to the previously created one.
            adapter_banks.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(adapter_banks);
        }
        banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                //on selecting a spinner item
                Log.d(TAG, "onItemSelected: ");
                // Position 0 is the "Select Bank" header, so real banks are offset by one; for
                // example position 1 fills the IFSC of banks.get(0).
                if (position > 0) {
                    String B_ifsc = banks.get(position - 1).get_bank_ifsc();
                    ifsccode.setText(B_ifsc);

                } else {
                    // Selecting the header clears the IFSC so a previous bank's code is not sent.
                    ifsccode.setText("");
                    Toast.makeText(activity, "Select Bank To Get IFSC Code", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Sends req_type "authenticate" with the OTP and remitter name. Success opens the transfer
     * confirmation, and nothing moves until the user presses Proceed there.
     */
    private void doAuth(String otp, String rem_name, String mob, String amt) {
        progressDialog.setMessage("Validate Remitter Name");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.Do_MT,
                response -> {
                    try {
                        hideDialog();
                        JSONObject res = new JSONObject(response);
                        // Lower-casing lets "SUCCESS" or "Failed" match the cases.
                        String status = res.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String message = res.getString("message");
                                // The message is read but not shown; the user sees only the
                                // confirmation dialog.
                                showConfirmationAlert();
                                break;
                            case "failed":
                                message = res.getString("message");
                                // The snackbar action is empty and only dismisses the bar.
                                Snackbar.make(snackView, message, Snackbar.LENGTH_LONG).setAction("Okay", view -> {

                                }).show();
                                // optString returns "" when the key is absent, so the equals check
                                // never throws.
                                String provider = res.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(message);
                                }
                                break;
                            default:
                                // Any other status only reports "No response".
                                Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the dialog is already hidden.
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Network errors close the dialog with no message shown.
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("test", "Alextest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "authenticate");
                params.put("customer_number", mob);
                params.put("amount", amt);
                params.put("dmr_otp_number", otp);
                params.put("rmtt_name", rem_name);
                // tr_id and dmr_session are null if the getbeneficiary reply did not set them.
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                //returning parameters
                return params;
            }
        };
        // The 60-second timeout is used once; with zero retries a timed-out request is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "do_validate_otp_process ");
    }

    /**
     * Sends req_type "getbeneficiary" for the remitter. Success moves from the first panel to the
     * beneficiary panel and loads saved beneficiaries, then the bank list.
     */
    private void getBenef(String mob, String amt) {

        progressDialog.setMessage("Validate Remitter Name");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.Do_MT,
                response -> {
                    try {
                        hideDialog();
                        JSONObject res = new JSONObject(response);
                        String status = res.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                // The panels switch before the id and session are read, so a reply
                                // missing "id" or "session" throws after step2 is already visible,
                                // leaving those fields unset.
                                hide_layout(step1);
                                // Parses the same body again for its "records" array; this also
                                // triggers getBankList through setSpinner.
                                generateRecordsLists(response);
                                show_layout(step2);
                                String message = res.getString("message");
                                tr_id = res.getString("id");
                                dmr_session = res.getString("session");
                                break;
                            case "failed":
                                message = res.getString("message");
                                Snackbar.make(snackView, message, Snackbar.LENGTH_LONG).setAction("Okay", view -> {

                                }).show();
                                // A failure is shown twice, as a snackbar and as a toast.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                String provider = res.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(message);
                                }
                                break;
                            default:
                                Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("test", "Alextest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "getbeneficiary");
                params.put("customer_number", mob);
                params.put("amount", amt);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                //returning parameters
                return params;
            }
        };
        // Same single-attempt 60-second policy as doAuth.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "do_get_benef ");
    }

    /**
     * Builds the records list with the "New" placeholder first and binds the records spinner.
     */
    private void generateRecordsLists(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);

            String Status = responseObject.getString("status");
            // Only an exact "success" binds the spinner; other statuses leave the previous list
            // and adapter in place.
            if (Status.equals("success")) {
                // A missing "records" key throws here, so neither the spinner nor the bank list is
                // loaded.
                JSONArray key = (JSONArray) responseObject.get("records");
                mtRecordsModelsList = new ArrayList<>();
                // Placeholder id "0" becomes dmr_bid when "New" is selected, marking a new
                // beneficiary.
                MTRecordsModel mtRecordsModel = new MTRecordsModel("0", "New", "", "", "", "");
                mtRecordsModelsList.add(mtRecordsModel);
                // With an empty array the list holds only the placeholder, so the user can only
                // enter a new beneficiary.
                if (key.length() > 0) {
                    for (int i = 0; i < key.length(); i++) {
                        JSONObject keyindex = key.getJSONObject(i);
                        String B_Acc_No = keyindex.getString("beneficiaryAccountNo");
                        String B_name = keyindex.getString("beneficiaryName");
                        String B_ifsc = keyindex.getString("beneficiaryIFSC");
                        String B_ID = keyindex.getString("bid");
                        String B_address = keyindex.getString("beneficiaryAddress");
                        String B_mobile = keyindex.getString("beneficiaryMobile");
                        // Constructor order is id, name, account, IFSC, address, mobile; it
                        // differs from the order the keys are read above.
                        mtRecordsModel = new MTRecordsModel(B_ID, B_name, B_Acc_No, B_ifsc, B_address, B_mobile);
                        mtRecordsModelsList.add(mtRecordsModel);

                    }

                }

                setSpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding an adapter makes the spinner report position 0, so the "New" form is enabled as soon
     * as the list appears.
     */
    private void setSpinner() {
        // The cast relies on generateRecordsLists having stored an ArrayList.
        RecordsAdapter customAdapter = new RecordsAdapter(getActivity(), R.layout.mt_spinner_layout, R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList);
        recordsSpinner.setAdapter(customAdapter);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
        // The bank list is fetched after every beneficiary load, including when only the
        // placeholder is present.
        getBankList();
    }

    /**
     * Switches the beneficiary form between new entry at position 0 and a read-only saved record
     * at other positions, and copies the chosen record's fields into the inputs.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

            Log.d(TAG, "onItemSelected: pos:" + position);
            // The placeholder unlocks the fields and shows the bank picker used to fill the IFSC.
            if (position == 0) {

                accname.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                banklist_error.setVisibility(View.VISIBLE);
                requestFocus(accname);

            } else {
                requestFocus(accname);
                // Saved records are locked so the enrolment sends the server's own details, and
                // the bank picker is hidden and reset to its header.
                accname.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                banklist_error.setVisibility(View.GONE);
                banklistspinner.setSelection(0);
            }

            // dmr_bid is the record id whenever the name is non-null; for the placeholder that is
            // "0".
            dmr_bid = mtRecordsModelsList.get(position).getName() != null ? mtRecordsModelsList.get(position).getID() : "0";
            // The placeholder's "New" label is not copied into the name field, so it is blank for
            // new entries.
            String B_name = mtRecordsModelsList.get(position).getName() != null && !mtRecordsModelsList.get(position).getName().equals("New") ? mtRecordsModelsList.get(position).getName() : "";
            String B_Acc_No = mtRecordsModelsList.get(position).getAcc() != null ? mtRecordsModelsList.get(position).getAcc() : "";
            String B_ifsc = mtRecordsModelsList.get(position).getIFSC() != null ? mtRecordsModelsList.get(position).getIFSC() : "";
            // The address is computed but not placed into any field; the enrolment always sends
            // "INDIA".
            String B_address = mtRecordsModelsList.get(position).getAddress() != null ? mtRecordsModelsList.get(position).getAddress() : "";
            accname.setText(B_name);
            accno.setText(B_Acc_No);
            ifsccode.setText(B_ifsc);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    /**
     * Sends req_type "transfer" using only field state: dmr_bid, tmobile, tamount, tr_id and
     * dmr_session. Success refreshes the balance, clears the form and returns to the first panel.
     */
    private void doTransfer() {
        progressDialog.setMessage("Money Transfer Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.Do_MT,
                response -> {
                    hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String message = jsonObject.getString("message");

                                // The balance is requested in parallel, and the label updates
                                // whenever that reply arrives.
                                updateBalance(shaname);
                                clearFields();
                                hide_layout(step3);
                                hide_layout(step2);
                                show_layout(step1);
                                Snackbar.make(snackView, message, Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                                    // The snackbar action calls MoneyTabFragment.tab_move().
                                    MoneyTabFragment.tab_move();
                                }).show();
                                break;
                            case "failed":
                                message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                String provider = jsonObject.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(message);
                                }
                                break;
                            default:
                                // An unknown status shows the raw response text followed by a hint
                                // about spaces and special characters.
                                Toast.makeText(getActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // Unparseable replies are reported as an unknown status, because the
                        // transfer may have run server-side.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Money Transfer status unknown. Check Report for More Details", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("test", "Alextest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "transfer");
                params.put("dmr_bid", dmr_bid);
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                //returning parameters
                return params;
            }
        };
        // 20-second single-attempt policy; a timeout reaches the error handler, which only hides
        // the dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "do_mt");
    }

    /**
     * Sends req_type "enrolment" with the beneficiary form, the transfer type and the frozen
     * remitter fields. Success clears the inputs and shows the OTP panel, the next step in the
     * chain.
     */
    private void doEnrolment(String tname, String taccno, String tifsc, String address, String tcomments) {
        progressDialog.setMessage("Enrolment Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.Do_MT,
                response -> {
                    Log.d(TAG, "onResponse: doEnrolment :" + response);
                    hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String message = jsonObject.getString("message");

                                updateBalance(shaname);
                                // This clears the inputs but not tmobile, tamount, tr_id or
                                // dmr_session, which the OTP step still needs.
                                clearFields();
                                hide_layout(step1);
                                hide_layout(step2);
                                // Hides both earlier panels so only the OTP panel remains.
                                show_layout(step3);
                                Snackbar.make(snackView, message, Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                                }).show();
                                break;
                            case "failed":
                                message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                String provider = jsonObject.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(message);
                                }
                                break;
                            default:
                                Toast.makeText(getActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // A parse failure only logs; the dialog was already hidden, so the user
                        // sees no message.
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("test", "Alextest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_name", tname);
                params.put("req_type", "enrolment");
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("dmr_bid", dmr_bid);
                params.put("customer_number", tmobile);
                params.put("dmr_address", address);
                params.put("amount", tamount);
                // Empty when no IMPS/NEFT segment was checked.
                params.put("dmr_type", transaction_type);
                params.put("t_comments", tcomments);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                //returning parameters
                return params;
            }
        };
        // Same single-attempt 20-second policy as doTransfer.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "do_mt");
    }


    /*
     * get transaction fee details for UI
     * */
    private void showDeductInfos(final String actamount) {
        // Posts only the amount and sds id to the fee endpoint; no user credentials are sent.
        // Success shows the server's message in a dialog whose Proceed starts getBenef.
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.MT_Ret_comm,
                response -> {
                    try {
                        hideDialog();
                        JSONObject res = new JSONObject(response);
                        String status = res.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String message = res.getString("message");
                                // actamount equals tamount here, because the caller passes the
                                // value it has just stored.
                                showAlert("To Transfer ₹" + actamount+" ?",message);
                                break;
                            case "failed":
                                message = res.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                String provider = res.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(message);
                                }
                                // There is no default case, so any other status only closes the
                                // progress dialog.
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("amount", actamount);
                params.put("sds", sdsid);

                //returning parameters
                return params;
            }
        };
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "deduct_amount_info");
    }


    /**
     * Reads every stored user and keeps the last one, so with several rows only the final row
     * counts. As a side effect it sets username to the SHA-1 of that row's name; the password is
     * returned as stored. With no rows it returns the previous password, null at first, and leaves
     * username unchanged.
     */
    public String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        // Reading all users
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails u : users) {
            username = u.getName();
            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = u.getPassword();
        }
        return password;
    }

    /**
     * Asks the window to keep the soft keyboard shown only when the view actually accepts focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fetches the wallet balance and stores it in preferences and in the activity's balance label.
     * Errors and non-success statuses leave both unchanged.
     */
    private void updateBalance(final String user_id) {
        Log.d("Get", "balance");
        //Creating a string request
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.userWalletBalLink,
                response -> {
                    Log.d("Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String Status = jsonObject.getString("status");
                        Log.d("Status :", Status);
                        if (Status.equals("success")) {
                            String amount = jsonObject.getString("message");
                            Log.d("Moneybal:", amount);
                            prefManager.setBalance(amount);
                            balanceText.setText("Balance : ₹" + amount);
                            // This overwrites the line above, so the label ends as "₹" plus the
                            // amount; for example "120.50" shows "₹120.50".
                            balanceText.setText("₹" + amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("user_name", user_id);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // Returning parameters
                return params;
            }
        };
        //Adding the string request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }


    /**
     * Requires a mobile of at least 10 characters and an amount of at least 5; 5 itself passes. A
     * decimal or out-of-range amount gets the same amount error as one below 5.
     */
    public boolean step1validate() {
        // These locals shadow the fields of the same names, so validation does not change the
        // stored values.
        String tmobile = remittermobile.getText().toString();
        String tamount = amount.getText().toString();
        int amt = Utility.parseAmount(tamount);
        if (tmobile.isEmpty() || tmobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        } else if (tamount.isEmpty() || amt < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than 5₹");
            requestFocus(amount);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks the OTP panel: the OTP needs at least 5 characters ("1234" fails, "12345" passes) and
     * the remitter name at least 5, so a 5-letter name passes.
     */
    public boolean step2validate() {
        String rem_otp = otp.getText().toString();
        String rem_name = remittername.getText().toString();

        // Each branch sets its own error and clears the other field's, so only one error shows at
        // a time.
        if (rem_otp.isEmpty() || rem_otp.length() <= 4) {
            errotp.setError("Enter valid OTP");
            errremname.setError(null);
            requestFocus(otp);
            return false;
        } else if (rem_name.isEmpty() || rem_name.length() < 5) {
            errotp.setError(null);
            errremname.setError("Enter Remitter Name more than 5 letters");
            requestFocus(remittername);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks the beneficiary panel in order: name of at least 5 characters, account number of at
     * least 5 and IFSC of at least 3. The first failure sets its error, clears the other three and
     * focuses that field.
     */
    public boolean step3validate() {
        String bene_name = accname.getText().toString();
        String bene_accno = accno.getText().toString();
        String bene_ifsc = ifsccode.getText().toString();
        if (bene_name.isEmpty() || bene_name.length() < 5) {
            errname.setError("Enter Valid Name more than 5 letters");
            errifsccode.setError(null);
            erramount.setError(null);
            erraccno.setError(null);
            requestFocus(accname);
            return false;
        } else if (bene_accno.isEmpty() || bene_accno.length() <= 4) {
            erraccno.setError("Enter Valid Account Number");
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(accno);
            return false;
        }else if (bene_ifsc.isEmpty() || bene_ifsc.length() < 3) {
            erraccno.setError(null);
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError("Enter Valid IFSC code");
            requestFocus(ifsccode);
            return false;
        } else {
            return true;
        }

    }

    /**
     * The guard keeps a second show from stacking on an open dialog; every request handler relies
     * on it.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * The guard makes an extra hide harmless; several handlers call it more than once on one path.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows the fee dialog; Proceed reads the tmobile and tamount fields at click time, not at
     * dialog creation.
     */
    private void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            getBenef(tmobile, tamount);
            });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });

        builder.show();
    }

    /**
     * Shows the transfer confirmation. Proceed is the only path to doTransfer.
     */
    private void showConfirmationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure want Transfer Amount " + tamount + "?");
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            doTransfer();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });

        builder.show();
    }

    /**
     * Empties every input and the records list; the state fields and the bank lists are kept.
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
        trnsamt.setText("");
        // Requires mtRecordsModelsList to be non-null, which holds only after a successful
        // getBenef.
        mtRecordsModelsList.clear();
    }

    /**
     * Only INVISIBLE or GONE panels change, so calling it on a visible panel is harmless.
     */
    public void show_layout(RelativeLayout layout) {
        if (layout.getVisibility() == View.INVISIBLE || layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE so the hidden panel also gives up its space in the layout.
     */
    public void hide_layout(RelativeLayout layout) {
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the server message as a non-cancelable dialog, then after 4000 ms finishes the host
     * activity and restarts it with its own intent, with no transition animations.
     */
    private void reload_activity(String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        showDialog();
        // restart the host activity after a short delay
        Runnable progressRunnable = () -> {
            // Skips the restart if the fragment was detached during the 4-second wait.
            if (getActivity() == null) return;
            progressDialog.cancel();
            getActivity().finish();
            // Passing 0, 0 turns off the exit and enter animations so the restart looks like an
            // in-place reload.
            getActivity().overridePendingTransition(0, 0);
            startActivity(getActivity().getIntent());
            getActivity().overridePendingTransition(0, 0);
        };
        // The Handler is bound to the calling thread's looper; response handlers run on the main
        // thread, so the restart runs there too.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 4000);
    }
}
