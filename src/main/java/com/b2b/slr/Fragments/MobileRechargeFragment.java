/*
 * Collects a prepaid, postpaid or DTH recharge, checks it, asks the user to confirm and posts it
 * to the recharge endpoint through the shared Volley queue. The segmented group sets Rvalue and
 * reloads the operator spinner from the local provider table. opID is rebuilt in the same order as
 * SpData, which backs the spinner, so the item-selected listener can turn a spinner position into
 * operatorID. Typing a prepaid number starts an operator lookup that preselects the spinner and
 * shows the plans button, and the contact and plan pickers come back through onActivityResult to
 * fill the number or the amount. Submit runs the validators in a fixed order, and only when all
 * pass does sendSms show the dialog whose Recharge button calls doRecharge, which on success
 * refreshes the wallet balance shown by the host activity.
 */
package com.b2b.slr.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Activities.PlanActivity;
import com.b2b.slr.Adapters.SpinnerAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.EBZoneDetails;
import com.b2b.slr.Model.ServiceProviderModel;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.EbZoneSQL;
import com.b2b.slr.helper.ServiceProvidersSQL;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields shared by the click handlers, the text watchers, the
 * spinner listener and the Volley callbacks. Each callback reads the values as they are when it
 * runs, not as they were when its request was queued.
 */
public class MobileRechargeFragment extends Fragment {

    TextView balanceText;
    CoordinatorLayout coordinatorLayout;
    /**
     * Log tag for this fragment's messages; it is built from HomeActivity's simple class name
     * rather than this class's.
     */
    private static String TAG = HomeActivity.class.getSimpleName();

    EditText phNumber, amount;

    /**
     * Rvalue holds the current mode, "prepaid", "postpaid" or "dth". It starts as "prepaid" to
     * match the getPrepaidLists call in onCreateView. validateamtlimit fills amt and the submit
     * path fills mobnum, and sendSms and doRecharge read both afterwards.
     */
    String shaname, operatorvalue, Rvalue = "prepaid", operatorid, amt, mobnum, operatorcode = null;
    /**
     * plansApi is taken from the operator lookup response and decides which extras
     * prepaidPlansActivity sends. It stays null until a lookup succeeds.
     */
    String circleName, plansApi;
    private String opName;
    String circleMasterId;
    private Uri uriContact;

    /**
     * Written by both checkOperatorReal and the spinner listener, so it holds whichever ran last.
     */
    int operatorMasterId;
    TextInputLayout mobileLayout, amountLayout, operatorlayout, dthnumberlayout;
    String dt;
    EditText dthnumbers;

    RadioButton dth, postpaid, prepaid;
    String operatorID;
    /**
     * Set only by the spinner listener for DTH ids "28" to "33" and read through
     * validatedthsmartnumber. Other ids leave it at its last value, which starts as false.
     */
    Boolean validatedth = false;
    TextView state;
    NavigationView navigationView;
    TextView balanceTextView;

    PrefManager prefManager;

    /**
     * Kept parallel to SpData: index i holds the id of the provider shown at spinner row i.
     */
    List<String> opID;
    List<Integer> imageID;
    Spinner operator;

    /**
     * A single dialog shared by every request in this fragment. showDialog and hideDialog check
     * isShowing, so calling either one twice is harmless.
     */
    ProgressDialog progressDialog;
    ProgressDialog getProgressDialog;

    ServiceProvidersSQL providersSQL;
    EbZoneSQL ebZoneSQL;

    SpinnerAdapter spinAdapter;

    /**
     * prepaidLists holds provider names in spinner order. checkOperatorReal looks up the returned
     * operator name in it to find a spinner position.
     */
    ArrayList<String> prepaidLists;
    ArrayList<String> postpaidLists;
    ArrayList<String> dthLists;
    ArrayList<String> serviceLists;
    List<ServiceProviderModel> SpData;
    ImageButton cntact;
    SegmentedGroup rg;

    /**
     * Builds the view, looks up widgets, wires the listeners and loads the prepaid operators.
     * Everything that needs the spinner, the number fields or the buttons depends on this running
     * first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);

        // These views come from the host activity, not from this fragment's layout. The host must
        // therefore contain the balance text, the navigation view with a header and the
        // coordinator layout, or the casts and getHeaderView fail.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);
        spinAdapter = new SpinnerAdapter(getActivity(), 1);

        // heavyRefresh and viewPlanBtn are declared further down the class but are looked up here,
        // before any listener that shows or hides them is attached.
        heavyRefresh = rootView.findViewById(R.id.heavyRefresh);

        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        View header = navigationView.getHeaderView(0);
        balanceTextView = (TextView) header.findViewById(R.id.rechargebalance);
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coord);
        phNumber = (EditText) rootView.findViewById(R.id.mobileNumberInput);
        state = (TextView) rootView.findViewById(R.id.textView3);
        ebZoneSQL = new EbZoneSQL(getActivity());
        operator = (Spinner) rootView.findViewById(R.id.operatorInput);

        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));
        amount = (EditText) rootView.findViewById(R.id.amountRechargeInput);

        providersSQL = new ServiceProvidersSQL(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        opID = new ArrayList<>();
        imageID = new ArrayList<>();
        prepaidLists = new ArrayList<>();
        postpaidLists = new ArrayList<>();
        dthLists = new ArrayList<>();

        prefManager = new PrefManager(getActivity());

        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.mobileNumberLayout);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.amountRechargeLayout);
        operatorlayout = (TextInputLayout) rootView.findViewById(R.id.operatorLayout);
        cntact = (ImageButton) rootView.findViewById(R.id.contact);


        dthnumberlayout = (TextInputLayout) rootView.findViewById(R.id.DTHNumberLayout);
        dthnumbers = (EditText) rootView.findViewById(R.id.DTHNumberInput);

        progressDialog = new ProgressDialog(getActivity());


        proceedRechargethroughsms = (Button) rootView.findViewById(R.id.proceedRechargeBtn);

        // The listener is attached before any adapter is set. Setting the adapter later in
        // getPrepaidLists can therefore already reach onItemSelected, which reads opID.
        operator.setOnItemSelectedListener(new MyOnItemSelectedListener());

        prepaid = (RadioButton) rootView.findViewById(R.id.prepaid);
        postpaid = (RadioButton) rootView.findViewById(R.id.postpaid);
        dth = (RadioButton) rootView.findViewById(R.id.dth);

        dthnumbers.addTextChangedListener(new DthNumberWatcher(dthnumbers));
        phNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utility.hideKeyboard(getActivity());

            }
        });


        // The plans button stays hidden until an operator lookup or a long enough DTH number makes
        // it visible.
        viewPlanBtn = rootView.findViewById(R.id.viewPlans);
        viewPlanBtn.setVisibility(View.GONE);
        viewPlanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(getActivity());
                // Prepaid mode opens prepaid plans. Any other mode opens the DTH plan request,
                // which sends the DTH number field.
                if ("prepaid".equals(Rvalue)) {
                    prepaidPlansActivity();
                } else {
                    dthPlanActivity();
                }
            }
        });


        amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utility.hideKeyboard(getActivity());

            }
        });


        rg = rootView.findViewById(R.id.radiobtnrchrg);
        rg.setTintColor(Color.parseColor("#0376BF"), Color.parseColor("#FFFFFF"));

        // The username is read once, here. doRecharge and updateBalance use this copy for the
        // whole life of the view.
        shaname = prefManager.S_USERNAME();
        balanceTextView.setVisibility(View.VISIBLE);
        // Loads the spinner for the default "prepaid" mode before the user touches the segmented
        // group.
        getPrepaidLists();


        // Only shows a toast. It has no effect on Rvalue, which keeps its default.
        if (rg.getCheckedRadioButtonId() == -1) {
            // no radio buttons are checked
            Toast.makeText(getActivity(), "Nothing selected", Toast.LENGTH_SHORT).show();
        }

        // Each mode change clears the inputs and errors, reloads the spinner, which also rebuilds
        // opID, and swaps the visible number field. The DTH branch keeps the DTH number text and
        // leaves heavyRefresh as it is, while both phone modes clear the DTH text and hide
        // heavyRefresh.
        rg.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId != -1) {
                switch (checkedId) {
                    case R.id.dth:
                        phNumber.setText("");
                        amount.setText("");
                        Rvalue = "dth";
                        getDTHLists();
                        amountLayout.setError(null);
                        mobileLayout.setError(null);
                        dthnumbers.setVisibility(View.VISIBLE);
                        dthnumberlayout.setVisibility(View.VISIBLE);
                        phNumber.setVisibility(View.INVISIBLE);
                        mobileLayout.setVisibility(View.INVISIBLE);
                        cntact.setVisibility(View.INVISIBLE);

                        break;
                    case R.id.postpaid:
                        phNumber.setText("");
                        amount.setText("");
                        dthnumbers.setText("");
                        Rvalue = "postpaid";
                        getPostpaidLists();
                        amountLayout.setError(null);
                        mobileLayout.setError(null);
                        dthnumberlayout.setError(null);
                        dthnumbers.setVisibility(View.INVISIBLE);
                        dthnumberlayout.setVisibility(View.INVISIBLE);
                        phNumber.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        cntact.setVisibility(View.VISIBLE);
                        heavyRefresh.setVisibility(View.GONE);
                        break;
                    case R.id.prepaid:
                        Rvalue = "prepaid";
                        phNumber.setText("");
                        amount.setText("");
                        dthnumbers.setText("");
                        getPrepaidLists();
                        amountLayout.setError(null);
                        mobileLayout.setError(null);
                        dthnumberlayout.setError(null);
                        dthnumbers.setVisibility(View.INVISIBLE);
                        dthnumberlayout.setVisibility(View.INVISIBLE);
                        phNumber.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        cntact.setVisibility(View.VISIBLE);
                        heavyRefresh.setVisibility(View.GONE);
                        break;
                }
            }
        });

        cntact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 1 is the one onActivityResult sends to retrieveContactNumber.
                // Restricting the type to phone items makes the returned URI point at a phone row,
                // which that method queries for its NUMBER column.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);

            }
        });
        heavyRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHeavyRefresh();
            }
        });
        proceedRechargethroughsms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.hideKeyboard(getActivity());

                // An empty or blank amount is rejected here, before any validator runs. This keeps
                // the empty string away from Integer.parseInt in validateamtlimit.
                if (amount.getText().toString().trim().isEmpty()) {
                    amountLayout.setError(getString(R.string.fill_amount));
                    requestFocus(amount);
                } else {
                    // This value is overwritten with the selected id whenever the spinner listener
                    // runs, including the forced run inside validatedthsmartnumber.
                    operatorvalue = operator.getSelectedItem().toString();


                    if (Rvalue.equals("dth")) {

                        // && stops at the first failure, so at most one error shows and the forced
                        // listener run happens only if the other checks pass. validateamtlimit
                        // must pass before sendSms because it is what fills amt.
                        if (validatedthnumber() && validateoperator() && validateamtlimit() && validatedthsmartnumber()) {


                            // validateMobile is not on the DTH path, so mobnum is taken from the
                            // DTH field here.
                            mobnum = dthnumbers.getText().toString();
                            sendSms();

                        }

                    } else {

                        // validateMobile has already written mobnum, and the next line writes the
                        // same text again.
                        if (validateMobile() && validateoperator() && validateamtlimit()) {
                            mobnum = phNumber.getText().toString();
                            sendSms();
                        }
                    }

                }
            }
        });

        return rootView;
    }

    Button viewPlanBtn;
    TextView heavyRefresh;

    /**
     * Posts a heavy_refresh request for the DTH number and the selected operatorID, then shows the
     * server's message in an alert.
     */
    private void doHeavyRefresh() {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Heavy refresh loading...");
        showDialog();
        // The request goes to the same endpoint as the operator lookup and the DTH details
        // request; only req_type in the form differs.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.operatorCheckLinkReal, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hideDialog();

                Log.d("doHeavyRefresh", "Response" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Only "success" and "failed" show an alert. Any other status, or a body that
                    // is not JSON, only dismisses the dialog and logs.
                    if ("success".equals(status)) {
                        String message = jsonObject.getString("message");
                        Utility.doAlert(getActivity(), "Heavy refresh", message);

                    } else if ("failed".equals(status)) {
                        String message = jsonObject.getString("message");
                        Utility.doAlert(getActivity(), "Heavy refresh", message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, error -> {

            // getMessage can be null for some Volley errors, in which case the toast has no text.
            hideDialog();
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {

            // getParams runs when Volley builds the body, so it reads the DTH field and operatorID
            // as they are at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                params.put("req_type", "heavy_refresh");
                params.put("mobile", dthnumbers.getText().toString());
                params.put("operator_id", operatorID);

                return params;
            }

        };

        // A 10000 ms timeout with 0 retries sends the request once; a slow server produces an
        // error, not a second request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "tag_string_req");
    }

    /**
     * Request code 5 sends the chosen plan back to onActivityResult, which writes its amount into
     * the amount field.
     */
    private void dthPlanActivity() {
        Intent i = new Intent(getActivity(), PlanActivity.class);
        i.putExtra("op_name", operatorID);
        i.putExtra("mobile", dthnumbers.getText().toString());
        i.putExtra("plansApi", "dth");

        startActivityForResult(i, 5);
    }

    /**
     * Chooses the extras from plansApi, which was set by the last successful checkOperatorReal
     * response.
     */
    private void prepaidPlansActivity() {
        Intent i = new Intent(getActivity(), PlanActivity.class);
        // The master ids sent here are the ones checkOperatorReal stored for this api value. If
        // the spinner listener ran later, operatorMasterId may hold its value instead.
        if ("freecharge".equals(plansApi)) {
            i.putExtra("opMasterID", operatorMasterId);
            i.putExtra("circleMasterID", circleMasterId);
            i.putExtra("plansApi", plansApi);
        } else {
            i.putExtra("op_name", operatorID);
            i.putExtra("mobile", phNumber.getText().toString());
            i.putExtra("plansApi", plansApi);

        }

        startActivityForResult(i, 5);
    }


    private Button proceedRechargethroughsms;


    /**
     * Rebuilds dthLists and opID from the DTH providers and points the spinner at them.
     */
    private void getDTHLists() {
        // Both lists are cleared first so opID starts at index 0 together with the new SpData.
        dthLists.clear();
        opID.clear();
        SpData = providersSQL.getAllDTH();
        for (ServiceProviderModel p : SpData) {
            String serviceName = p.getName();
            String serviceId = p.getID();
            dthLists.add(serviceName);
            opID.add(serviceId);
            // setSpinner is called once for each provider with a non-empty name, and each call
            // builds a fresh adapter over the whole of SpData, so the last call decides. If no
            // name is non-empty, the spinner keeps its previous adapter.
            if (!serviceName.isEmpty()) {

                setSpinner();
            }

        }
    }

    /**
     * Resets the form after a recharge is sent. Position 0 is what validateoperator treats as no
     * operator chosen.
     */
    private void clearText() {
        phNumber.setText("");
        amount.setText("");
        dthnumbers.setText("");
        operator.setSelection(0);
    }

    /**
     * Same steps as getDTHLists over the postpaid providers, so opID again follows SpData.
     */
    private void getPostpaidLists() {
        postpaidLists.clear();
        opID.clear();
        SpData = providersSQL.getAllPostpaid();
        for (ServiceProviderModel p : SpData) {
            String serviceName = p.getName();
            String serviceId = p.getID();
            postpaidLists.add(serviceName);
            opID.add(serviceId);
            if (!serviceName.isEmpty()) {
                setSpinner();
            }

        }
    }

    /**
     * Same steps as getDTHLists over the prepaid providers. prepaidLists is what checkOperatorReal
     * searches by name.
     */
    private void getPrepaidLists() {
        prepaidLists.clear();
        opID.clear();
        SpData = providersSQL.getAllPrepaid();
        for (ServiceProviderModel p : SpData) {
            String serviceName = p.getName();
            String serviceId = p.getID();
            prepaidLists.add(serviceName);
            opID.add(serviceId);
            if (!serviceName.isEmpty()) {
                setSpinner();
            }

        }
    }


    /**
     * Builds a new adapter over SpData each time. The cast requires the provider helpers to return
     * an ArrayList, or a ClassCastException is thrown here.
     */
    private void setSpinner() {
        SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(getActivity(),
                R.layout.sp_spinner_layout, R.id.txt, (ArrayList<ServiceProviderModel>) SpData);
        operator.setAdapter(spinnerArrayAdapter);

    }


    // Contact and plan selection results
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Request code 1 is the contact picker and 5 is either plan activity.
        switch (reqCode) {
            case 1: //CONTACT SELECTION FOR MOBILE
                // Only a successful pick is read; a cancelled pick leaves the number field
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Response: " + data.toString());
                    uriContact = data.getData();
                    retrieveContactNumber(getContext());
                }
                break;

            // Unlike the contact case, resultCode is not checked: any non-null data is read.
            case 5: // PLANS SELECTION
                if (data != null) {
                    Log.d(TAG, "Response: " + data.toString());
                    String amount = data.getStringExtra("amount");
                    // The extra must contain a '.'. The integer part is kept, so "199.00" becomes
                    // "199". Without a '.', indexOf returns -1 and substring throws.
                    amount = amount.substring(0, amount.indexOf("."));
                    this.amount.setText(amount);
                }
                break;

        }
    }

    /**
     * Reads the number from uriContact, which onActivityResult sets just before calling this. Only
     * the first row of the cursor is used.
     */
    private void retrieveContactNumber(Context c) {

        String contactNumber = null;

        // getting the contact's phone number
        Cursor cursorID = c.getContentResolver().query(uriContact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // An empty cursor leaves the number field as it was and shows no message.
        if (cursorID.moveToFirst()) {
            contactNumber = cursorID.getString(cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // All whitespace is removed first, so "+91 12345 67890" becomes "+911234567890" and
            // the next line reduces it to "1234567890".
            contactNumber = contactNumber.replaceAll("\\s+", "");

            contactNumber = contactNumber.replace("+91", "");
            contactNumber = contactNumber.replace("*", "");
            contactNumber = contactNumber.replace("#", "");
            contactNumber = contactNumber.replace("-", "");
            // Removes leading zeros. The lookahead keeps a lone "0" rather than producing an empty
            // string, so "01234567890" becomes "1234567890" and "0" stays "0".
            contactNumber = contactNumber.replaceFirst("^0+(?!$)", "");


            // Only a cleaned value of exactly 10 characters is accepted. Anything else clears the
            // field and shows a toast.
            if (contactNumber.length() == 10) {
                phNumber.setText(contactNumber);

                Log.d(TAG, "Contact Phone Number: " + contactNumber);
            } else {
                phNumber.setText("");
                Toast.makeText(getActivity(), "Selected Contact has Invalid Mobile number", Toast.LENGTH_SHORT).show();
            }
        }
        // The cursor is closed whether or not a row was found.
        cursorID.close();

    }

    // Confirmation Dialog
    private void sendSms() {

        // Confirmation step between validation and doRecharge. Nothing is sent until the user
        // presses Recharge.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Verify This on Customer Side");
        // The amount shown is the field's current text; what is sent is amt, captured by
        // validateamtlimit.
        builder.setMessage("Are you sure want to Recharge?" + "\nNumber : " + mobnum + "\nAmount : " + amount.getText().toString());
        builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Passes the values captured at validation time. doRecharge clears the fields
                // straight away, so the request cannot read them from the widgets.
                doRecharge(shaname, operatorID, mobnum, amt);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Do nothing
            }
        });

        // The neutral button is added only in DTH mode. Pressing it closes this dialog without
        // recharging and starts the details request instead.
        if ("dth".equals(Rvalue)) {
            builder.setNeutralButton("User details", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getDTHUserDetails();
                }
            });
        }

        builder.show();

    }

    // Get DTH details
    private void getDTHUserDetails() {
        // The number is captured in a final local so getParams sends the value shown in the
        // progress message, even if the field changes before sending.
        final String dthNumber = dthnumbers.getText().toString();

        showDialog();
        Log.d(TAG, "getDTHUserDetails: " + dthNumber + "  " + operatorID);
        Log.d(TAG, "getDTHUserDetails");
        progressDialog.setMessage("Getting user details for " + dthNumber);
        // Unlike the other requests, this one can be cancelled. The cancel listener stays on the
        // shared dialog afterwards, and doRecharge and doHeavyRefresh set it back to
        // non-cancelable.
        progressDialog.setCancelable(true);
        // Cancelling removes pending requests tagged "req_dth_info", the tag used when this
        // request is queued below.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppController.getInstance().cancelPendingRequests("req_dth_info");

            }
        });

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.operatorCheckLinkReal, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hideDialog();

                Log.d("getDTHUserDetails", "Response" + response);

                String message;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Both branches read customer_info and show the same alert, so the status
                    // changes nothing except that a missing key raises JSONException, which is
                    // only logged.
                    if (status.equals("success")) {
                        message = jsonObject.getString("customer_info");
                        Utility.doAlert(getActivity(), "Customer Details", message);

                    } else {
                        message = jsonObject.getString("customer_info");
                        Utility.doAlert(getActivity(), "Customer Details", message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                params.put("req_type", "dth_info");
                params.put("mobile", dthNumber);
                params.put("operator_id", operatorID);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "req_dth_info");

    }

    //EBZONE for TNEB RECHARGE
    private void updateEBZone() {
        // Fetches zone rows and writes each entry of the "message" array into the local zone table
        // through ebZoneSQL.
        Log.d("Update", "EB Zones");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.TNEB_Zones, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("EB Zone", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {

                        // The cast assumes "message" is an array when status is "success"; another
                        // type throws ClassCastException, which the JSONException catch does not
                        // handle.
                        JSONArray serviceProviders = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < serviceProviders.length(); i++) {
                            JSONObject serviceProvider = serviceProviders.getJSONObject(i);

                            String sId = serviceProvider.getString("id");
                            String type = serviceProvider.getString("zone_name");
                            EBZoneDetails details = new EBZoneDetails(sId, type);
                            // Rows are added one at a time, so a failure on a later entry leaves
                            // the earlier ones already stored.
                            ebZoneSQL.addDetails(details);

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                params.put("pin", "105");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");
    }

    //Recharge
    private void doRecharge(final String SHANAME, final String operator_code, final String mobire, final String AMT) {
        // The arguments are final copies, so the request still sends them after the form is
        // cleared.
        progressDialog.setMessage("Processing your Recharge to" + mobire);
        progressDialog.setCancelable(false);
        showDialog();
        // The form is cleared before the response arrives, so a second submit needs fresh input.
        // The operator reset goes through the spinner listener like any other selection.
        clearText();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.rechargeLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: recharge res " + response);

                hideDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success the balance is fetched again before the message dialog is built.
                    if (status.equals("success")) {
                        hideDialog();

                        updateBalance(SHANAME);

                        String message = jsonObject.getString("message");
                        // The server message may contain HTML markup; fromHtml turns it into plain
                        // text for the dialog.
                        Spanned formatedMessage = Html.fromHtml(message);
                        message = formatedMessage.toString();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message);
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        hideDialog();
                        String message = jsonObject.getString("message");
                        Spanned formatedMessage = Html.fromHtml(message);
                        message = formatedMessage.toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message);
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not JSON leaves the outcome unknown, so the user is
                    // pointed to the transaction status rather than told the recharge failed.
                    Toast.makeText(getActivity(), "Recharge status not known, check Transaction Status", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                VolleyLog.d("Recharge Err", String.valueOf(error));
                Toast.makeText(getActivity(), "Recharge status not known, check Transaction Status", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                params.put("user_name", SHANAME);
                params.put("service_provider", operator_code);
                params.put("amount", AMT);
                params.put("recharge_number", mobire);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: recharge " + operator_code + " " + mobire + " " + AMT);
                return params;
            }

        };
        // A 20000 ms timeout with 0 retries means the recharge is posted once. A timeout reaches
        // the error listener, which reports the outcome as unknown.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "req_recharge");
    }

    // Get balance
    private void updateBalance(final String SHANAME) {
        // Fetches the wallet balance and, on "success", stores it in PrefManager and writes it to
        // the navigation header and to the host activity's balance text.
        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        // The balance is saved to preferences before the two views are updated.
                        // Any other status leaves all three unchanged.
                        prefManager.setBalance(balance);
                        balanceTextView.setText("Recharge Balance : " + "\u20B9" + balance);
                        balanceText.setText("\u20B9" + balance);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    // Check operator
    private void checkOperator(String number) {
        // A GET with the number appended to operatorCheckLink; the response's prefixData array
        // drives the spinner.
        String requestToUrl = URLS.operatorCheckLink + number;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                requestToUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, response.toString());

                        try {
                            JSONArray prefixData = response.getJSONArray("prefixData");

                            // Each entry overwrites circleName, the master ids and the spinner
                            // selection, so with several entries the last one decides.
                            for (int i = 0; i < prefixData.length(); i++) {
                                JSONObject prefixJSONObject = (JSONObject) prefixData.get(i);

                                circleName = prefixJSONObject.getString("circleName");
                                operatorMasterId = prefixJSONObject.getInt("operatorMasterId");
                                circleMasterId = prefixJSONObject.getString("circleMasterId");
                                String productMasterId = prefixJSONObject.getString("productMasterId");
                                String prefixValue = prefixJSONObject.getString("prefixValue");

                                state.setText(circleName);
                                viewPlanBtn.setVisibility(View.GONE);


                                // Maps operatorMasterId to fixed spinner positions, which assume
                                // the prepaid spinner order. An id not listed here hides the plans
                                // button and leaves the selection as it was.
                                if (operatorMasterId == 1) {
                                    operator.setSelection(1);
                                    viewPlanBtn.setVisibility(View.VISIBLE);

                                }
                                if (operatorMasterId == 2) {
                                    operator.setSelection(2);
                                    viewPlanBtn.setVisibility(View.VISIBLE);

                                }
                                if (operatorMasterId == 3) {
                                    operator.setSelection(3);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 5) {
                                    operator.setSelection(13);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 6) {
                                    operator.setSelection(5);
                                    viewPlanBtn.setVisibility(View.VISIBLE);

                                }
                                // Id 10 shows the plans button without changing the spinner
                                // selection.
                                if (operatorMasterId == 10) {
                                    viewPlanBtn.setVisibility(View.VISIBLE);

                                }

                                if (operatorMasterId == 11) {
                                    operator.setSelection(12);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 13) {
                                    operator.setSelection(16);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 14) {
                                    operator.setSelection(19);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 22) {
                                    operator.setSelection(10);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 42) {
                                    operator.setSelection(15);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 54) {
                                    operator.setSelection(8);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }
                                if (operatorMasterId == 90) {
                                    operator.setSelection(6);
                                    viewPlanBtn.setVisibility(View.VISIBLE);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection,Try again", Toast.LENGTH_SHORT).show();
            }
        }
        );


        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Posts a check_operator request for the typed prepaid number. On success it stores the plans
     * API, the circle and the master ids, then selects the matching spinner row.
     */
    private void checkOperatorReal(final String phone) {

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.operatorCheckLinkReal, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "checkOperatorReal : " + response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");

                    // Any status other than "success" changes nothing on screen.
                    if ("success".equals(status)) {

                        // The master ids are stored only for this api value, which is the case
                        // where prepaidPlansActivity sends them.
                        if ("freecharge".equals(jObj.getString("api"))) {
                            operatorMasterId = jObj.getInt("opMasterID");
                            circleMasterId = jObj.getString("circleMasterId");
                        }
                        // plansApi is updated on every successful lookup, so the plans button
                        // follows the most recent number typed.
                        plansApi = jObj.getString("api");

                        String operator = jObj.getString("message");
                        opName = operator;

                        circleName = jObj.getString("circle");
                        // The circle name is shown through the operator layout's error text, not
                        // through the state view.
                        operatorlayout.setError(circleName);
                        int position = prepaidLists.indexOf(operator);

                        // An operator missing from the list chooses none, so the user picks one.
                        MobileRechargeFragment.this.operator.setSelection(Math.max(position, 0));
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {


            // Network errors are ignored here: no toast and no state change, so the spinner keeps
            // its previous selection.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile", phone);
                params.put("req_type", "check_operator");
                return params;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //Method to validate mobilenumber
    public boolean validateMobile() {

        // mobnum is written even when the checks below fail.
        mobnum = phNumber.getText().toString();


        // A blank field gets the empty-number error. Otherwise the untrimmed length must be
        // exactly 10, so a 10-digit number with a trailing space fails.
        if (phNumber.getText().toString().trim().isEmpty()) {

            mobileLayout.setError(getString(R.string.emptymobilenumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() != 10) {

            mobileLayout.setError(getString(R.string.mobilenumberdigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
        }
        return true;
    }

    //Method to validate operator
    public boolean validateoperator() {

        // Position 0 counts as no choice, so the first spinner row can never be submitted.
        if (operator.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //Method to validate smartno
    public boolean validatedthsmartnumber() {


        // Sets the flag again from the DTH number as it stands now, then returns it.
        operator.getOnItemSelectedListener().onItemSelected(operator, operator.getSelectedView(), operator.getSelectedItemPosition(), operator.getSelectedItemId());
        // Ids outside "28" to "33" do not touch validatedth, so for them this returns whatever the
        // last such check left, starting from false.
        return validatedth;
    }

    /**
     * Allowed ranges, both ends included: prepaid 5 to 10000, postpaid 50 to 25000, DTH 10 to
     * 25000. For example, 4 in prepaid mode fails and 5 passes.
     */
    public boolean validateamtlimit() {
        amt = amount.getText().toString();
        int numam = Integer.parseInt(amt);
        // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
        // as "10.5". The submit handler only rules out empty text.
        if (Rvalue.equals("prepaid")) {
            if (numam > 10000 || (numam < 5)) {
                amountLayout.setError(getString(R.string.prepaidamnt));
                requestFocus(amount);
                return false;
            } else {
                amountLayout.setError(null);
            }
        } else if (Rvalue.equals("postpaid")) {
            if (numam > 25000 || (numam < 50)) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.postpaidamnt));
                return false;
            } else {
                amountLayout.setError(null);
            }

        } else if (Rvalue.equals("dth")) {
            if (numam > 25000 || (numam < 10)) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.dthamnt));
                return false;
            } else {
                amountLayout.setError(null);
            }

        } else {
            // An unknown mode fails with no error text on the layout.
            return false;
        }
        return true;
    }


    // Method to validate DTH number if radiobutton is dth
    public boolean validatedthnumber() {
        // The check uses the untrimmed length, so at least 6 characters are needed, spaces
        // included.
        dt = dthnumbers.getText().toString();


        if (dthnumbers.getText().toString().trim().isEmpty()) {
            dthnumberlayout.setError(getString(R.string.DTHnumberempty));
            requestFocus(dthnumbers);
            return false;
        } else if (dt.length() < 6) {
            dthnumberlayout.setError(getString(R.string.dthnumber));
            requestFocus(dthnumbers);
            return false;
        } else {
            dthnumberlayout.setError(null);
        }

        return true;
    }

    /**
     * The isShowing check makes nested calls harmless. Each request calls this once before
     * queueing.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Called on every response path. The isShowing check makes the second call in doRecharge's
     * success branch a no-op.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Turns a spinner position into operatorID and the related codes. The submit path also calls
     * it directly through validatedthsmartnumber to re-check the DTH number length.
     */
    private class MyOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {

            // opID must hold at least pos + 1 entries. That holds because it is rebuilt from
            // SpData in the same order as the adapter.
            operatorvalue = opID.get(pos);

            operatorID = opID.get(pos);
            // Heavy refresh is offered only in DTH mode, with a real operator chosen and more than
            // 5 characters typed. DthNumberWatcher hides it again on any edit that leaves fewer
            // than 8 characters.
            if (("dth".equals(Rvalue)) && (operator.getSelectedItemPosition() > 0) && (dthnumbers.getText().length() > 5)) {
                heavyRefresh.setVisibility(View.VISIBLE);
            }
            // Maps the selected operator id from opID to operatorcode and operatorMasterId. Ids
            // "28" to "33" instead check the DTH number length for that operator and store the
            // result in validatedth, which the DTH submit path reads through
            // validatedthsmartnumber(). The check runs when an item is selected and again on
            // submit, so it uses the DTH text as it stands at that moment.
            switch (operatorvalue) {

                case "1":
                    operatorcode = operatorID;
                    operatorMasterId = 2;

                    break;

                case "2":
                    operatorcode = "VD";
                    operatorMasterId = 14;
                    break;

                case "10":
                    operatorcode = "TD";
                    operatorMasterId = 5;
                    break;

                case "12":
                    operatorcode = "MT";
                    operatorMasterId = 22;
                    break;

                case "16":
                    operatorcode = "BV";
                    operatorMasterId = 3;
                    break;

                case "17":
                    operatorcode = "ML";
                    operatorMasterId = 54;
                    break;

                case "19":
                    operatorcode = "DS";
                    operatorMasterId = 5;
                    break;

                // Ids "200", "300" and "400" only clear operatorcode; operatorMasterId keeps its
                // previous value.
                case "200":
                    operatorcode = null;
                    break;

                case "28":
                    if (dthnumbers.getText().toString().length() == 10) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "Airtel DTH Number Length is 10 ", Toast.LENGTH_LONG).show();
                    }
                    break;


                case "29":
                    if (dthnumbers.getText().toString().length() == 11) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "DISH TV Number Length is 11 ", Toast.LENGTH_LONG).show();
                    }
                    break;


                case "3":
                    operatorcode = "BS";
                    operatorMasterId = 3;
                    break;

                case "30":
                    if (dthnumbers.getText().toString().length() == 12) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "Reliance BIG TV Number Length is 12 ", Toast.LENGTH_LONG).show();
                    }
                    break;

                case "300":
                    operatorcode = null;
                    break;

                case "31":
                    if (dthnumbers.getText().toString().length() == 11) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "Sun Direct DTH Number Length is 11 ", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "32":
                    if (dthnumbers.getText().toString().length() == 10) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "TATA SKY Number Length is 10 ", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "33":
                    // Both ends are included: 6 and 9 characters pass, while 5 or 10 fail with a
                    // toast.
                    if ((dthnumbers.getText().toString().length() >= 6) && (dthnumbers.getText().toString().length() <= 9)) {
                        validatedth = true;
                    } else {
                        validatedth = false;
                        Toast.makeText(getActivity(), "Videocon D2H Number Length is 6 to 9 ", Toast.LENGTH_LONG).show();
                    }
                    break;

                case "4":
                    operatorcode = "RC";
                    operatorMasterId = 10;
                    break;

                case "400":
                    operatorcode = null;
                    break;

                case "5":
                    operatorcode = "RG";
                    operatorMasterId = 11;
                    break;

                case "6":
                    operatorcode = operatorID;
                    operatorMasterId = 1;
                    break;

                case "7":
                    operatorcode = "ID";
                    operatorMasterId = 6;
                    break;

                case "8":
                    operatorcode = "TI";
                    operatorMasterId = 42;
                    break;

                // Sets operatorcode only; operatorMasterId keeps its previous value.
                case "9":
                    operatorcode = "LP";
                    break;

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    /**
     * Starts the prepaid operator lookup while the user types, and resets the operator fields when
     * the number is cleared.
     */
    private class PhoneNumberWatcher implements TextWatcher {
        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String number = phNumber.getText().toString();
            // == compares references. It matches here because Rvalue is only ever assigned string
            // literals, and equal literals are the same interned String.
            if (Rvalue == "prepaid") {
                // The lookup runs at 5 characters and again at 10, so typing a full number sends
                // two requests, and the later response decides the selection.
                if ((number.length() == 5) || (number.length() == 10)) {
                    checkOperatorReal(number);
                } else if (number.length() == 0) {
                    // Clearing the field undoes what a lookup set: the circle, the selection and
                    // the plans button.
                    circleName = "";
                    operator.setSelection(0);
                    state.setText("");
                    viewPlanBtn.setVisibility(View.GONE);
                }
            }


        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Shows the plans button once the DTH number is long enough and resets the operator while it
     * is short.
     */
    private class DthNumberWatcher implements TextWatcher {
        private View view;

        public DthNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence c, int i, int i1, int i2) {

            // hide heavy refresh while no operator is selected or the number is short enough
            // (under 8) for the lines below to reset the operator
            String dthNumber = dthnumbers.getText().toString();
            if ((dthNumber.length() < 8) || ((operator.getSelectedItemPosition() <= 0))) {
                heavyRefresh.setVisibility(View.GONE);
            }

            // Any length of 8 or more shows the plans button, for example 8, 10 or 12 characters.
            if (dthNumber.length() == 8) {
                viewPlanBtn.setVisibility(View.VISIBLE);
            } else if (dthNumber.length() > 8) {
                viewPlanBtn.setVisibility(View.VISIBLE);
            } else {
                // Under 8 characters the operator is reset on every edit, so an operator chosen
                // while the number is still short is lost on the next keystroke.
                circleName = "";
                operator.setSelection(0);
                state.setText("");
                viewPlanBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


}
