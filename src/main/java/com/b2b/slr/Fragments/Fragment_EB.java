/*
 * Collects an electricity-bill payment (consumer name, number, amount and zone) and posts it to
 * the recharge endpoint with Volley. onCreateView binds the form, fills the zone spinner from a
 * fixed list and wires both buttons; picking a zone writes that zone's two-digit code into the
 * number field. The bill lookup asks the server for the consumer's name and amount and can copy
 * them into the form. A successful payment clears the form and then fetches the wallet balance,
 * which updates the navigation header and the activity's balance text. One ProgressDialog is
 * shared by the lookup and the payment through showDialog and hideDialog.
 */
package com.b2b.slr.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.EBZoneDetails;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.b2b.slr.helper.EbZoneSQL;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_EB extends Fragment {

    /**
     * Shared by the bill lookup and the payment; the isShowing checks in showDialog and hideDialog
     * keep repeated calls from stacking or failing.
     */
    ProgressDialog progressDialog;
    private View snackView;
    private EditText eb__name, eb__no, eb__amt;
    private TextInputLayout errname, errno, erramt;
    /**
     * The ebname, ebnum, ebamt and ebz values are copied from the form only when Proceed passes
     * validation; shausername is read once from preferences when the view is created.
     */
    private String ebname, ebnum, ebamt, ebz, shausername;
    private String shapassword;
    private TextView balanceToolbar;
    PrefManager prefManager;
    private TextView dmrbalance;
    /**
     * Belongs to the host activity's layout, not this fragment's, and is rewritten by
     * updateBalance along with balanceToolbar.
     */
    TextView balanceText;
    private Spinner ebzoneSpinner;
    private Button checkBill;
    /**
     * Backs the spinner adapter, so a spinner position is also an index into this list, which the
     * zone listener relies on.
     */
    private ArrayList<String> ebZoneLists;
    private EbZoneSQL ebZoneSQL;
    NavigationView navigationView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_eb, container, false);
        // Looked up in the host activity, so that activity's layout must contain these views; a
        // missing navigation view makes the getHeaderView call below fail.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);

        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);

        // The wallet balance label lives in the first header of the navigation drawer.
        View header = navigationView.getHeaderView(0);
        balanceToolbar = (TextView) header.findViewById(R.id.rechargebalance);

        prefManager = new PrefManager(getActivity());

        progressDialog = new ProgressDialog(getActivity());

        snackView = v.findViewById(R.id.snackView);

        ebZoneLists = new ArrayList<>();

        // Captured once here, so a username change in preferences is not seen until the view is
        // created again.
        shausername = prefManager.S_USERNAME();

        ebZoneSQL = new EbZoneSQL(getActivity());

        errname = (TextInputLayout) v.findViewById(R.id.errname);
        eb__name = (EditText) v.findViewById(R.id.eb_name);
        errno = (TextInputLayout) v.findViewById(R.id.errno);
        eb__no = (EditText) v.findViewById(R.id.eb_number);
        erramt = (TextInputLayout) v.findViewById(R.id.erramount);
        eb__amt = (EditText) v.findViewById(R.id.eb_amount);

        Button proceed = (Button) v.findViewById(R.id.eb_proceed);

        ebzoneSpinner = (Spinner) v.findViewById(R.id.eboperatorInput);

        checkBill = (Button) v.findViewById(R.id.checkBill);

        // Nothing is read or sent unless validatevalues passes; it shows the error and moves focus
        // itself.
        proceed.setOnClickListener(v1 -> {

            if (validatevalues()) {
                ebname = eb__name.getText().toString();
                ebnum = eb__no.getText().toString();
                ebamt = eb__amt.getText().toString();
                // The spinner already holds the nine fixed zones before any click, so
                // getSelectedItem has an item to return.
                ebz = ebzoneSpinner.getSelectedItem().toString();
                doebNew(shausername, ebname, ebnum, ebamt, ebz);

            }
        });

        checkBill.setOnClickListener(view -> {
            checkValidBill();
        });

        // Must run after ebzoneSpinner and eb__no are bound, because setSpinner attaches the
        // listener that writes into eb__no.
        getEbZoneListsNew();

        // The bill check button is only offered once the consumer number is long enough
        eb__no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The check is on text length: six or more characters shows the button, so a bare
                // zone prefix such as "01" keeps it hidden and "012345" shows it; INVISIBLE still
                // keeps its layout space.
                if (eb__no.length() > 5)
                    checkBill.setVisibility(View.VISIBLE);
                else
                    checkBill.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return v;
    }

    private boolean checkZoneExists() {
        return ebZoneSQL.checkIsExists();
    }


    private void doeb(final String shausr, final String eb_name, final String eb_number, final String eb_amount, final String ebz) {


        progressDialog.setMessage("Processing your Recharge to" + eb_number);
        progressDialog.setCancelable(true);
        progressDialog.setCancelable(true);
        showDialog();


        String link = URLS.Do_TNEB.replaceAll(" ", "%20");

        StringRequest eb_Req = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {


            public void onResponse(String response) {

                if (!isAdded()) return;
                Log.d("Fund", "Response");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {

                        clearText();
                        hideDialog();

                        updateBalance(shausr);

                        String message = Html.fromHtml(jsonObject.getString("message")).toString();
                        Snackbar snackbar = Snackbar.make(snackView, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });


                        snackbar.show();

                    } else {
                        hideDialog();
                        String message = Html.fromHtml(jsonObject.getString("message")).toString();


                        Snackbar snackbar = Snackbar.make(snackView, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                        snackbar.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_LONG).show();
                }

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (!isAdded()) return;
                hideDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("eb_number", eb_number);
                params.put("eb_amount", eb_amount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };


        eb_Req.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(eb_Req, "req_fund");
    }

    /**
     * Sends the typed consumer number to the operator-check endpoint and shows the reply as HTML
     * in an AlertDialog; on success the user can copy the returned amount and name into the form.
     */
    private void checkValidBill() {
        progressDialog.setMessage("Checking valid bill");

        // This listener stays on the shared dialog, so cancelling the dialog later, during a
        // payment, also cancels any pending request tagged "request_eb_bill".
        progressDialog.setOnCancelListener(dialog -> {
            AppController.getInstance().cancelPendingRequests("request_eb_bill");
        });

        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, URLS.operatorCheckLinkReal, response -> {

            // After the fragment detaches, the reply is dropped so no dialog is built on a missing
            // activity.
            if (!isAdded()) return;
            hideDialog();

            Log.d("Fragment_EB", "onResponse: " + response);
            try {
                JSONObject res = new JSONObject(response);
                // optString turns a missing status into an empty string, which matches neither
                // branch; the progress dialog is already hidden and nothing else is shown.
                String status = res.optString("status", "");
                if ("success".equals(status)) {

                    // getString throws when "name" is absent; the catch below only prints the
                    // trace, so the user sees no dialog.
                    String uname = res.getString("name");
                    String amt = res.optString("amount");
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setMessage(Html.fromHtml(res.optString("html", "")));


                    // For an amount of "450" the button reads "Pay ₹450"; an empty amount leaves
                    // just "Pay ". The consumer number field is left as typed.
                    b.setPositiveButton("Pay " + (amt.equals("") ? "" : ("₹" + amt)), (dialogInterface, i) -> {

                        eb__amt.setText(amt);
                        eb__name.setText(uname);


                    });
                    b.setNegativeButton("Close", (dialogInterface, i) -> {

                    });
                    b.show();
                } else if ("failed".equals(status)) {
                    String amt = res.optString("amount");
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setMessage(Html.fromHtml(res.optString("html", "")));
                    // Same label rule with "₹." as prefix, for example "Ok ₹.450"; this button
                    // only closes the dialog.
                    b.setPositiveButton("Ok " + (amt.equals("") ? "" : ("₹." + amt)), (dialogInterface, i) -> {
                    });
                    b.show();
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }, error -> {

            // A network error only hides the progress dialog; no message is shown.
            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", prefManager.S_USERNAME());
                // The consumer number is sent under the key "mobile".
                params.put("mobile", eb__no.getText().toString());
                params.put("service_provider", "56");
                params.put("req_type", "tneb_info");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Waits up to 30 seconds and never retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(request, "request_eb_bill");

    }


    /**
     * Posts the payment with the values captured on Proceed; amount and number are sent as the
     * strings typed, with the same fixed provider code as the bill lookup.
     */
    private void doebNew(final String shausr, final String eb_name, final String eb_number, final String eb_amount, final String ebz) {

        progressDialog.setMessage("Processing your Recharge to" + eb_number);
        progressDialog.setCancelable(true);
        progressDialog.setCancelable(true);
        showDialog();


        // Spaces in the configured link are encoded as %20 before use.
        String link = URLS.rechargeLink.replaceAll(" ", "%20");

        StringRequest eb_Req = new StringRequest(Request.Method.POST, link, new Response.Listener<String>() {

            public void onResponse(String response) {

                // Once the fragment has detached, the reply is ignored so no view or resource of
                // the fragment is touched.
                if (!isAdded()) return;
                Log.d("EB", "Response");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when status is missing, which takes the catch path and its
                    // connection Toast.
                    String status = jsonObject.getString("status");

                    // Any status other than "success" only hides the dialog and shows the server's
                    // message.
                    if (status.equals("success")) {

                        // Clearing resets the spinner to the first zone; if another zone was
                        // selected, the zone listener can write "01" back into the number field.
                        clearText();
                        hideDialog();

                        // The balance refresh reuses the username that made the payment.
                        updateBalance(shausr);

                        String message = Html.fromHtml(jsonObject.getString("message")).toString();
                        // LENGTH_INDEFINITE keeps the message up until the user taps Okay, which
                        // dismisses the Snackbar; the click handler itself does nothing.
                        Snackbar snackbar = Snackbar.make(snackView, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });


                        snackbar.show();


                    } else {
                        hideDialog();
                        String message = Html.fromHtml(jsonObject.getString("message")).toString();


                        Snackbar snackbar = Snackbar.make(snackView, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                        snackbar.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // Reached for a body that is not JSON and also for a reply missing "message".
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_LONG).show();
                }

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (!isAdded()) return;
                hideDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            // Volley calls this when it builds the request body, so getActivity and the resources
            // are read at that time rather than when doebNew runs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("recharge_number", eb_number);
                params.put("amount", eb_amount);
                params.put("service_provider","56");
                params.put("request_type", "utility");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };


        // Zero retries means Volley sends the payment at most once, even when the 20 second
        // timeout is hit.
        eb_Req.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(eb_Req, "req_fund");
    }

    /**
     * Posts the username and reads the wallet balance from the "message" field of a successful
     * reply.
     */
    private void updateBalance(final String SHANAME) {

        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink,
                new Response.Listener<String>() {


                    public void onResponse(String response) {

                        Log.d("Response", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            Log.d("Status :", status);

                            // Only a "success" status updates anything: the balance is saved to
                            // preferences and written into the drawer header and the activity's
                            // balance text; other statuses and parse errors leave the old figures.
                            if (status.equals("success")) {

                                String balance = jsonObject.getString("message");

                                Log.d("Balance :", balance);

                                prefManager.setBalance(balance);
                                balanceToolbar.setText("Wallet Balance: ₹" + balance);
                                balanceText.setText("₹" + balance);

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
        }
        ) {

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


        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * The soft keyboard is forced visible only if the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * Used after a successful payment; the spinner reset can trigger the zone listener.
     */
    private void clearText() {

        eb__name.setText("");
        eb__no.setText("");
        eb__amt.setText("");
        ebzoneSpinner.setSelection(0);
    }

    /**
     * Checks name, then number, then amount; the first failure sets only that field's error,
     * clears the other two, focuses the field and returns false.
     */
    public boolean validatevalues() {

        String name = eb__name.getText().toString();
        String number = eb__no.getText().toString();
        String amount = eb__amt.getText().toString();


        // A name needs at least three characters.
        if (name.isEmpty() || name.length() < 3) {

            errname.setError("Enter Valid Name");
            errno.setError(null);
            erramt.setError(null);
            requestFocus(eb__name);
            return false;
        }

        // A number needs at least four characters, so a zone prefix alone such as "01" fails.
        if (number.isEmpty() || number.length() < 4) {

            errname.setError(null);
            errno.setError("Enter more than 4 values");
            erramt.setError(null);
            requestFocus(eb__no);
            return false;
        }


        int amount_value = Utility.parseAmount(amount);

        // The cut-off is the parsed value 9: an amount of "8" is rejected and "9" passes.
        if (amount.isEmpty() || amount_value < 9) {

            errname.setError(null);
            errno.setError(null);
            erramt.setError("Enter Amount More than 10");
            requestFocus(eb__amt);
            return false;

        }


        return true;
    }


    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Builds a new adapter over ebZoneLists each time it runs and re-attaches the zone listener.
     */
    private void setSpinner() {

        ArrayAdapter<String> eboperatorAdapter = new ArrayAdapter<>
                (getActivity(), android.R.layout.simple_spinner_item, ebZoneLists);
        eboperatorAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ebzoneSpinner.setAdapter(eboperatorAdapter);

        ebzoneSpinner.setOnItemSelectedListener(new ZoneItemselectedlistener());
    }

    // Prefills the consumer number with the selected zone's code
    private class ZoneItemselectedlistener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes ebZoneLists, the same list the adapter shows.
            String zone = ebZoneLists.get(i);

            Utility.hideKeyboard(getActivity());

            // Entries must match the list text exactly; "05.madurai" gives "05". Any other entry
            // empties the field, and every case replaces what the user had typed.
            switch (zone) {
                case "01.chennai north":
                    eb__no.setText("01");
                    break;
                case "02.villupuram":
                    eb__no.setText("02");
                    break;
                case "03.coimbatore":
                    eb__no.setText("03");
                    break;
                case "04.erode":
                    eb__no.setText("04");
                    break;
                case "05.madurai":
                    eb__no.setText("05");
                    break;
                case "06.trichy":
                    eb__no.setText("06");
                    break;
                case "07.tirunelveli":
                    eb__no.setText("07");
                    break;
                case "08.vellore":
                    eb__no.setText("08");
                    break;
                case "09.chennai south":
                    eb__no.setText("09");
                    break;
                default:
                    eb__no.setText("");
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private void getEbZoneLists() {

        List<EBZoneDetails> ebZoneListsFromDb = ebZoneSQL.getAllEBZones();

        for (EBZoneDetails ebZoneList : ebZoneListsFromDb) {

            String operatorName = ebZoneList.getZoneName();
            String zone = ebZoneList.getID() + "." + operatorName;

            ebZoneLists.add(zone);

            if (!operatorName.isEmpty()) {
                setSpinner();
            }
        }

    }

    /**
     * Adds the nine fixed zones in code order, so position 0 is "01.chennai north", then binds
     * them to the spinner.
     */
    private void getEbZoneListsNew() {

        String[] ebZoneListsString = {"01.chennai north", "02.villupuram", "03.coimbatore", "04.erode",
                "05.madurai", "06.trichy", "07.tirunelveli", "08.vellore", "09.chennai south"};

        for (String ebZoneList : ebZoneListsString) {
            ebZoneLists.add(ebZoneList);
        }

        setSpinner();
    }

}
