/*
 * Lets the user pay a utility bill: a segmented group picks a category, that category's providers
 * are read from the local ServiceProvidersSQL store by a type code and shown in the spinner, and
 * the proceed button validates the form, asks for confirmation, then posts a recharge request
 * through the app's Volley queue. The spinner listener and the validators leave their results in
 * shared fields (operatorID, mobnum, amt, consumerNameValue), and sendSms and doRecharge read
 * those fields afterwards, so the validators must run before the confirmation dialog. A successful
 * recharge is followed by a second request that refreshes the wallet balance shown in the
 * navigation header and in the activity.
 */
package com.b2b.slr.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Activities.HomeActivity;
import com.b2b.slr.Adapters.SpinnerAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.ServiceProviderModel;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.ServiceProvidersSQL;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilityRechargeFragment extends Fragment implements View.OnClickListener {

    SegmentedGroup rg;
    EditText amount;
    EditText phNumber;
    Spinner operatorSpinner;
    ArrayList<String> ebLists;
    Button proceedRechargethroughsms;
    ProgressDialog progressDialog;
    TextInputLayout mobileLayout, amountLayout, operatorlayout;
    /**
     * Provider ID of the spinner's current row, written by MyOnItemSelectedListener from opID and
     * sent as service_provider.
     */
    String operatorID;
    String  mobnum;
    /**
     * Raw amount text, set by validateamtlimit and sent unchanged as the amount parameter.
     */
    String amt;
    String shaname;
    ServiceProvidersSQL providersSQL;

    String Rvalue = "eb";
    RadioButton ebRadio, gasRadio, landlineRadio, otherRadio;

    ArrayList<String> gasLists, landlineLists, otherLists;
    TextView balanceTextView, balanceText;

    NavigationView navigationView;
    PrefManager prefManager;
    /**
     * Provider IDs kept in the same order as serviceProviderModelList, so one spinner position
     * indexes both; it is cleared and refilled on every category change.
     */
    List<String> opID;
    String operatorvalue;
    EditText consumer_name;

    /**
     * Provider rows for the current category; setSpinner builds the adapter from this list.
     */
    List<ServiceProviderModel> serviceProviderModelList;
    final String TAG = HomeActivity.class.getSimpleName();
    TextInputLayout consumerNameLayout;
    /**
     * Set by validateName during the click and read later, when the recharge request builds its
     * parameters.
     */
    String consumerNameValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_utility_recharge, container, false);
        // init must come first, because it locates the spinner and creates the lists that
        // getEbLists clears and fills.
        init(view);

        // Loads the eb category so the spinner has rows before the user touches the segmented
        // group.
        getEbLists();
        return view;
    }

    private void init(View view) {
        consumer_name = view.findViewById(R.id.consumerName);

        operatorSpinner = view.findViewById(R.id.operatorInput);

        rg = view.findViewById(R.id.radiobtnutirchrg);

        rg.setTintColor(Color.parseColor("#0376bf"), Color.parseColor("#FFFFFF"));

        ebRadio = (RadioButton) view.findViewById(R.id.prepaid);
        ebRadio = (RadioButton) view.findViewById(R.id.eb);
        gasRadio = (RadioButton) view.findViewById(R.id.gas);
        landlineRadio = (RadioButton) view.findViewById(R.id.landline);
        otherRadio = view.findViewById(R.id.other);

        proceedRechargethroughsms = (Button) view.findViewById(R.id.proceedRechargeBtn);
        proceedRechargethroughsms.setOnClickListener(this);

        amount = (EditText) view.findViewById(R.id.utility_amount);
        phNumber = (EditText) view.findViewById(R.id.consumerNumber);

        mobileLayout = view.findViewById(R.id.mobileNumberLayout);
        amountLayout = view.findViewById(R.id.amountRechargeLayout);

        operatorlayout = view.findViewById(R.id.operatorLayout);
        consumerNameLayout = view.findViewById(R.id.consumerNameLayout);

        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));

        operatorSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        progressDialog = new ProgressDialog(getActivity());
        // The balance views are looked up on the host activity, so this fragment needs an activity
        // with a navigation view that has a header at index 0 and a rechargeBalanceTextView.
        navigationView = getActivity().findViewById(R.id.navigation);
        View hView = navigationView.getHeaderView(0);

        balanceTextView = hView.findViewById(R.id.rechargebalance);
        balanceText = getActivity().findViewById(R.id.rechargeBalanceTextView);

        ebLists = new ArrayList<String>();
        gasLists = new ArrayList<String>();
        landlineLists = new ArrayList<String>();
        otherLists = new ArrayList<String>();
        opID = new ArrayList<String>();

        providersSQL = new ServiceProvidersSQL(getActivity());

        prefManager = new PrefManager(getActivity());
        // Stored user name, sent as user_name on both the recharge and balance requests.
        shaname = prefManager.S_USERNAME();

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching category first clears the inputs and their errors, so values typed for
                // one provider type are not submitted against another, and then reloads the
                // spinner for the checked button's type code.
                phNumber.setText("");
                amount.setText("");
                consumer_name.setText("");

                amountLayout.setError(null);
                mobileLayout.setError(null);
                consumerNameLayout.setError(null);

                switch (i) {
                    case R.id.eb:
                        getEbLists();
                        break;
                    case R.id.gas:
                        getGasLists();
                        break;
                    case R.id.landline:
                        getLandlineLists();
                        break;
                    case R.id.other:
                        getOtherLists();
                        break;
                }
            }
        });
    }

    /**
     * Replaces opID and the provider list with the rows of type "5" and rebuilds the spinner; the
     * other three loaders do the same for types "6", "4" and "7".
     */
    private void getEbLists() {
        ebLists.clear();
        opID.clear();

        serviceProviderModelList = providersSQL.getProvidersByType("5");
        for (ServiceProviderModel model : serviceProviderModelList) {
            String serviceName = model.getName();
            String serviceId = model.getID();

            ebLists.add(serviceName);
            opID.add(serviceId);
        }

        setSpinner();
    }

    private void getGasLists() {
        gasLists.clear();
        opID.clear();

        serviceProviderModelList = providersSQL.getProvidersByType("6");
        for (ServiceProviderModel model : serviceProviderModelList) {
            String serviceName = model.getName();
            String serviceId = model.getID();

            gasLists.add(serviceName);
            opID.add(serviceId);
        }

        setSpinner();
    }

    private void getLandlineLists() {
        landlineLists.clear();
        opID.clear();

        serviceProviderModelList = providersSQL.getProvidersByType("4");
        for (ServiceProviderModel model : serviceProviderModelList) {
            String serviceName = model.getName();
            String serviceId = model.getID();

            landlineLists.add(serviceName);
            opID.add(serviceId);
        }

        setSpinner();
    }

    private void getOtherLists() {
        otherLists.clear();
        opID.clear();

        serviceProviderModelList = providersSQL.getProvidersByType("7");
        for (ServiceProviderModel model : serviceProviderModelList) {
            String serviceName = model.getName();
            String serviceId = model.getID();

            otherLists.add(serviceName);
            opID.add(serviceId);
        }

        setSpinner();
    }

    private void setSpinner() {
        // A new adapter is built each time from serviceProviderModelList, the same list that
        // filled opID, so spinner positions and opID indexes stay aligned.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.sp_spinner_layout, R.id.txt, (ArrayList<ServiceProviderModel>) serviceProviderModelList);
        operatorSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onClick(View v) {
        // The empty-amount check runs before the validators, so an empty amount gets fill_amount
        // and not the range error of validateamtlimit.
        switch (v.getId()) {

            case R.id.proceedRechargeBtn:
                Utility.hideKeyboard(getActivity());
                if (amount.getText().toString().trim().isEmpty()) {
                    amountLayout.setError(getString(R.string.fill_amount));
                    requestFocus(amount);
                } else {
                    operatorvalue = operatorSpinner.getSelectedItem().toString();
                    // The && chain stops at the first failing check, so only that field shows an
                    // error; validateamtlimit and validateName also set amt and consumerNameValue,
                    // which the recharge step reads.
                    if (validateMobile() && validateoperator() && validateamtlimit() && validateName()) {
                        mobnum = phNumber.getText().toString();
                        sendSms();
                    }
                }
                break;
        }
    }

    /**
     * Shows the number and amount for the customer to verify; only the Recharge button proceeds,
     * and Cancel just closes the dialog.
     */
    private void sendSms() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Verify This on Customer Side");
        dialog.setMessage("Are you sure want to Recharge?\nNumber : " + mobnum + "\nAmount : " + amount.getText().toString());
        dialog.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The fields are read when the button is pressed and passed in as final arguments,
                // so clearing the form inside doRecharge does not change what gets sent.
                doRecharge(shaname, operatorID, mobnum, amt);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialog.show();
    }

    private void showDialog() {
        // The guard makes repeated calls harmless; the response handler calls hideDialog more than
        // once on the same path.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void clearText() {
        phNumber.setText("");
        amount.setText("");
        // Resets the spinner to position 0, which validateoperator treats as no operator chosen.
        operatorSpinner.setSelection(0);
        consumer_name.setText("");
    }

    /**
     * Posts the user name and app tokens to the wallet balance endpoint; on status "success" the
     * message field holds the balance, which is saved in PrefManager and shown with a rupee sign
     * in both balance views. Any other status, unparsable JSON or a network error leaves the old
     * balance on screen and is only logged.
     */
    private void updateBalance(final String SHANAME) {

        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response", response);

                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String wallet_balance = responseObj.getString("message");
                        Log.d("Balance :", wallet_balance);

                        prefManager.setBalance(wallet_balance);

                        balanceTextView.setText("Wallet Balance: \u20B9" + wallet_balance);
                        balanceText.setText("\u20B9" + wallet_balance);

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

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Queued under the tag "req_balance" on the shared application request queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    private void doRecharge(final String shaname, final String operatorID, final String mobnum, final String amt) {

        progressDialog.setMessage("Processing your Recharge to" + mobnum);
        // The progress dialog cannot be dismissed by the user, so it stays until a response or
        // error listener hides it.
        progressDialog.setCancelable(false);
        showDialog();

        // The form is cleared right away, before any response, so it ends up empty whether the
        // recharge succeeds or fails.
        clearText();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.rechargeLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; returning early keeps
                // getActivity() and getResources() from being used without a host.
                if (!isAdded()) return;
                Log.d(TAG, "onResponse: Recharge" + response);
                hideDialog();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");

                    if (status.equals("success")) {
                        hideDialog();
                        // The balance is refreshed only after a successful recharge.
                        updateBalance(shaname);
                        String message = responseObj.getString("message");
                        // The server message may hold HTML markup; fromHtml turns it into plain
                        // text for the snackbar and the dialog.
                        message = Html.fromHtml(message).toString();

                        // The snackbar stays until its Okay action is tapped; the alert below
                        // shows the same message as well.
                        Snackbar.make(balanceTextView, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage(message);
                        builder1.setPositiveButton(
                                "Okay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                    } else {
                        hideDialog();
                        String errorMessage = responseObj.getString("message");
                        errorMessage = Html.fromHtml(errorMessage).toString();

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                        builder2.setMessage(errorMessage);
                        builder2.setPositiveButton(
                                "Okay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog alert12 = builder2.create();
                        alert12.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks status or message, ends here with a
                    // generic toast.
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts only close the progress dialog and log the error;
                // nothing is shown to the user.
                hideDialog();
                VolleyLog.d("Recharge Err", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("service_provider", operatorID);
                params.put("amount", amt);
                params.put("recharge_number", mobnum);
                // eb_name comes from the consumerNameValue field, not from this method's
                // arguments.
                params.put("eb_name", consumerNameValue);
                params.put("request_type", "utility");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;

            }
        };

        // One attempt with a 20000 ms timeout and zero retries, so Volley never resends a recharge
        // request on its own.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "req_recharge");
    }

    /**
     * Accepts whole amounts from 5 to 10000 inclusive. For example, 5 and 10000 pass, while 4,
     * 10001 and text that is not a whole number set the prepaidamnt error. Sets amt as a side effect.
     */
    public boolean validateamtlimit() {
        amt = amount.getText().toString();

        int amount_value = Utility.parseAmount(amt);

        if ((amount_value <= 10000 && amount_value >= 5)) {
            amountLayout.setError(null);
            return true;
        } else {
            amountLayout.setError(getString(R.string.prepaidamnt));
            requestFocus(amount);
            return false;
        }
    }

    /**
     * Accepts any non-empty text, spaces included, since the value is not trimmed; an empty name
     * sets err_consumername.
     */
    public boolean validateName() {
        consumerNameValue = consumer_name.getText().toString();

        if (!consumerNameValue.isEmpty()) {
            return true;
        } else {
            consumerNameLayout.setError(getResources().getString(R.string.err_consumername));
            return false;
        }
    }

    /**
     * Needs at least 4 characters: "123" gets comonnumberdigit and "1234" passes. Text made only
     * of spaces gets the empty-number error, because that check trims. Also sets mobnum.
     */
    public boolean validateMobile() {
        mobnum = phNumber.getText().toString();

        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(R.string.emptycomonnumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() < 4) {
            mobileLayout.setError(getString(R.string.comonnumberdigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
        }

        return true;
    }


    /**
     * Position 0 counts as no selection and fails with a toast, not a field error.
     */
    public boolean validateoperator() {
        if (operatorSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Maps the selected spinner position to a provider ID through opID, which relies on opID
     * having the same order and length as the adapter's rows.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            operatorvalue = opID.get(pos);
            operatorID = opID.get(pos);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * When the view takes focus, asks the window to keep the soft keyboard visible so the user can
     * correct the field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class PhoneNumberWatcher implements TextWatcher {

        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Clears the number error once the text is exactly 4 characters long, the minimum
            // validateMobile accepts; edits to other lengths leave any error in place.
            if (phNumber.getText().toString().length() == 4) {
                mobileLayout.setError(null);
            }
        }
    }

}
