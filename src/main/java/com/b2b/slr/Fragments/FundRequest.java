/*
 * Collects a bank deposit record from a form and sends it to a server as a fund request over a
 * Volley POST. Pressing submit runs the field checks in a fixed order, and only when every field
 * is filled are the texts read and handed to the network call. The date field starts on today's
 * date, and the user can change it with a date picker. The server's JSON reply fills a Snackbar;
 * on success the form is emptied. A progress dialog stays up from sending until a reply, an error
 * or a parse failure arrives.
 */
package com.b2b.slr.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown inside ComplaintsActivity, whose action bar title it sets and whose coordinator
 * layout holds its Snackbars.
 */
public class FundRequest extends Fragment {
    PrefManager PrefManager;
EditText depositbank,branch,referenceid,payeebank,amount,paymentmode,depositeddate;
    TextInputLayout db,bran,refid,dd,amt,payb,paymod;
Button submit ;
CoordinatorLayout coordinatorLayout;
    ProgressDialog progressDialog;
/**
 * Request type sent as req_type; onCreateView sets it to "1" before returning, so every request it
 * sends carries "1".
 */
String reqtypestng= "0";
/**
 * Last values read from the form; proceedvalues fills these just before each request.
 */
String shamob,depositbankstng,branchstng,referenceidstng,datestng,amountstng,payeebankstng,paymentmodestng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  fundrequest = inflater.inflate(R.layout.fragment_fundrequest, container, false);
        PrefManager = new PrefManager(getActivity());
((ComplaintsActivity) getActivity()).setActionBarTitle("Fund Request");
depositbank=(EditText) fundrequest.findViewById(R.id.depositbank);
progressDialog=new ProgressDialog(getActivity());
branch=(EditText) fundrequest.findViewById(R.id.branch);
referenceid=(EditText) fundrequest.findViewById(R.id.referenceid);
depositeddate=(EditText) fundrequest.findViewById(R.id.date1);
amount=(EditText) fundrequest.findViewById(R.id.dep_bank);
payeebank=(EditText) fundrequest.findViewById(R.id.payeebank);
paymentmode=(EditText) fundrequest.findViewById(R.id.paymentmode);
submit=(Button) fundrequest.findViewById(R.id.registerBtn);
        // Looked up in the activity, not the inflated fragment view, so Snackbars attach to the
        // activity's layout.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coord);
        db = (TextInputLayout) fundrequest.findViewById(R.id.depositbankTextLayout);
        bran = (TextInputLayout) fundrequest.findViewById(R.id.branchTextLayout);
        refid = (TextInputLayout) fundrequest.findViewById(R.id.referenceidTextLayout);
        dd = (TextInputLayout) fundrequest.findViewById(R.id.dateTextLayout);
        amt = (TextInputLayout) fundrequest.findViewById(R.id.amountTextLayout);
        payb = (TextInputLayout) fundrequest.findViewById(R.id.payeebankTextLayout);
        paymod = (TextInputLayout) fundrequest.findViewById(R.id.paymentmodeTextLayout);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvalues();
            }
        });

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Two-digit day and month, like "07-03-" plus the year, as dates chosen in the picker.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        String formattedDate = df.format(c.getTime());

        // Now formattedDate have current date/time
        formattedDate = df.format(c.getTime());
        // The field is filled at creation, so the date check passes even if the user never opens
        // the picker.
        depositeddate.setText(formattedDate);
        // These are read once, when the view is created. The picker therefore always opens on that
        // day, not on the last date chosen.
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        depositeddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String yearvalue100 = String.valueOf(year);
                                // The picker's month is zero-based, so one is added. For example,
                                // monthOfYear 2 and dayOfMonth 7 become "3" and "7", are padded to
                                // "03" and "07", and the field then reads "07-03-" followed by the
                                // year.
                                String monthvalue100 = String.valueOf(monthOfYear + 1);
                                String dayvalue100 = String.valueOf(dayOfMonth);
                                String monthvalue101;
                                String dayvalue101;
                                int monthvalue001 = Integer.parseInt(monthvalue100);

                                if (monthvalue001 < 10) {
                                    monthvalue101 = "0" + monthvalue100;
                                } else {
                                    monthvalue101 = monthvalue100;
                                }
                                int datevalue001 = Integer.parseInt(dayvalue100);
                                if (datevalue001 < 10) {

                                    dayvalue101 = "0" + dayvalue100;
                                } else {
                                    dayvalue101 = dayvalue100;
                                }

                                depositeddate.setText(dayvalue101 + "-" + monthvalue101 + "-" + yearvalue100);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        // Set after the listeners are attached and before the view is returned, so it always holds
        // "1" by the time submit can be pressed.
        reqtypestng="1";
        return fundrequest;
    }
    /**
     * Focuses the given view and shows the soft keyboard
     **/
    private void requestFocus(View view) {
        // The keyboard mode is changed only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Checks run in this order: deposit bank, amount, branch, date, payee bank, payment mode,
     * reference id. The first empty field stops the chain, so only one error shows at a time.
     * Fields checked before it have their old errors cleared, while fields after it keep whatever
     * error they had.
     */
    public void getvalues(){

        if(!valuecheckdb()){
            return;
        }
        if(!valuecheckamt()){
            return;
        }
        if(!valuecheckbranch()){
            return;
        }
        if(!valuecheckdd()){
            return;
        }
        if(!valuecheckpayeb()){
            return;
        }
        if(!valuecheckpaymod()){
            return;
        }
        if(!valuecheckrefid()){
            return;
        }



        proceedvalues();

    }
    /**
     * Reads every field as it is at this moment, with no trimming. The fields were checked only
     * for being blank after a trim, so surrounding spaces are sent as typed.
     */
    private void proceedvalues() {

       shamob= PrefManager.S_USERNAME();
        depositbankstng=depositbank.getText().toString();
        branchstng=branch.getText().toString();
        referenceidstng=referenceid.getText().toString();
        datestng=depositeddate.getText().toString();
        amountstng=amount.getText().toString();
        payeebankstng=payeebank.getText().toString();
        paymentmodestng=paymentmode.getText().toString();
        fundrequest(shamob,depositbankstng,branchstng,referenceidstng,datestng,amountstng,payeebankstng,paymentmodestng,reqtypestng);


    }


    /**
     * The date field is left as it was, so the next request starts with the last chosen date.
     */
    private void clearfields() {

        depositbank.setText("");
        branch.setText("");
        referenceid.setText("");
        amount.setText("");
        payeebank.setText("");
        paymentmode.setText("");

    }
    /**
     * Shows the blocking dialog, then queues the POST. The response or error callback hides the
     * dialog again.
     */
    private void fundrequest(final String shaname, final String depositbank, final String branch, final String referenceid, final String date, final String amount, final String payebank, final String paymentmode, final String reqtype) {

        progressDialog.setMessage("Sending Fund Request...");
        showDialog();
        // The dialog cannot be dismissed by the user, so it stays until a callback hides it.
        progressDialog.setCancelable(false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.fund_req, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Returns at once if the fragment is no longer attached to an activity, so nothing
                // on screen is touched.
                if (!isAdded()) return;
                Log.d("Comp Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "status" or "message" is missing; the
                    // catch below handles it.
                    String status = jObj.getString("status");
                    // Any status other than "success" is treated as a failure, and the server's
                    // message is shown without clearing the form.
                    if (status.equals("success")) {
                        hideDialog();
                        clearfields();
                        String message = jObj.getString("message");
                        // An indefinite Snackbar stays until its empty "Okay" action is tapped,
                        // since tapping a Snackbar action dismisses it. On success a short Toast
                        // repeats the same message.
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        snackbar.show();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        hideDialog();
                        String message = jObj.getString("message");
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                    }
                                });
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    // On a reply that is not valid JSON, the dialog is hidden and only a stack
                    // trace is printed; the user sees no message.
                    hideDialog();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same attachment guard as the success path, so the Toast below always has an
                // activity.
                if (!isAdded()) return;
                hideDialog();
                VolleyLog.d("Volley Error", error.getMessage());
                Toast.makeText(getActivity(), "Error while sending fund request", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("our_bank", payebank);
                params.put("payment_mode", paymentmode);
                params.put("date", date);
                params.put("ref_id", referenceid);
                params.put("deposit_bank", depositbank);
                params.put("deposit_branch", branch);
                params.put("amount", amount);
                params.put("req_type", reqtype);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", PrefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Sets a 20000 ms timeout with zero retries, so each submit sends the POST only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Each valuecheck method follows the same pattern. A blank field, after trimming, gets an
     * error on its TextInputLayout, takes focus and returns false. A filled field has its error
     * cleared and returns true.
     */
    public boolean valuecheckdb(){
        if (depositbank.getText().toString().trim().isEmpty()) {
            db.setError("enter the deposited bank");
            requestFocus(depositbank);
            return false;
        } else {
            db.setError(null);
        }
        return true;
    }
public boolean valuecheckbranch(){
        if (branch.getText().toString().trim().isEmpty()) {
            bran.setError("enter the Branch");
            requestFocus(branch);
            return false;
        } else {
            bran.setError(null);
        }
        return true;
    }
public boolean valuecheckdd(){
        if (depositeddate.getText().toString().trim().isEmpty()) {
            dd.setError("enter the depositeddate");
            requestFocus(depositeddate);
            return false;
        } else {
            dd.setError(null);
        }
        return true;
    }
    public boolean valuecheckamt(){
        if (amount.getText().toString().trim().isEmpty()) {
            amt.setError("enter the amount");
            requestFocus(amount);
            return false;
        } else {
            amt.setError(null);
        }
        return true;
    }
    public boolean valuecheckrefid(){
        if (referenceid.getText().toString().trim().isEmpty()) {
            refid.setError("enter the Id");
            requestFocus(referenceid);
            return false;
        } else {
            refid.setError(null);
        }
        return true;
    }
    public boolean valuecheckpayeb(){
        if (payeebank.getText().toString().trim().isEmpty()) {
            payb.setError("enter the bank");
            requestFocus(payeebank);
            return false;
        } else {
            payb.setError(null);
        }
        return true;
    }
    public boolean valuecheckpaymod(){
        if (paymentmode.getText().toString().trim().isEmpty()) {
            paymod.setError("enter the payment mode");
            requestFocus(paymentmode);
            return false;
        } else {
            paymod.setError(null);
        }
        return true;
    }
    /**
     * method to show and dismiss progress dialog
     */

    private void showDialog() {
        // The isShowing guards make repeated show or hide calls harmless.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
