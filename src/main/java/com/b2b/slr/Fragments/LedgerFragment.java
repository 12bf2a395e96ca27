/*
 * Shows ledger entries (credit, debit, running balance and comment) for a chosen date range and
 * transaction type. The two date fields default to today, and each opens a DatePickerDialog that
 * writes back a zero-padded dd-MM-yyyy string. The filter button reads the fields and the spinner
 * and calls getLedger directly. Pull-to-refresh instead goes through checkNetwork(true): a
 * background connectivity check, then updateUI on the UI thread, which runs getLedger with the
 * current field values and also updateBalance. reportModelList is the adapter's backing list and
 * is changed in place only when a ledger response arrives, so old rows stay visible while a
 * request is pending.
 */
package com.b2b.slr.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Adapters.LedgerAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.LedgerReportModel;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedgerFragment extends Fragment {
    private RecyclerView ledgerRecyclerView;
    private TextView fromDate;
    private TextView toDate;
    private ImageView swipehand;
    private LedgerAdapter adapter;
    private List<LedgerReportModel> reportModelList;
    TextView balanceText;
    private String shausername;
    PrefManager prefManager;
    NavigationView navigationView;
    TextView balanceTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    private Spinner txn_type;
    /**
     * Starts as "All" but is overwritten from the spinner's selected text before every ledger
     * request.
     */
    private String txntype = "All";
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ledger_report, container, false);
        // Found in the host activity, not the fragment layout, like the drawer header lookups
        // below.
        balanceText = getActivity().findViewById(R.id.rechargeBalanceTextView);

        swipehand = view.findViewById(R.id.swipehand);
        Utility.hideKeyboard(getActivity());
        ledgerRecyclerView  = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        navigationView = getActivity().findViewById(R.id.navigation);
        View header = navigationView.getHeaderView(0);
        balanceTextView =  header.findViewById(R.id.rechargebalance);
        fromDate = view.findViewById(R.id.fromDateID);
        toDate = view.findViewById(R.id.toDateID);
        Button filterBtn = view.findViewById(R.id.filterBtn);
        prefManager = new PrefManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        shausername = prefManager.S_USERNAME();

        reportModelList = new ArrayList<>();
        // The cast holds because the list is created as an ArrayList on the line above.
        adapter = new LedgerAdapter(this, (ArrayList<LedgerReportModel>) reportModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ledgerRecyclerView.setLayoutManager(mLayoutManager);
        ledgerRecyclerView.setAdapter(adapter);
        balanceTextView.setVisibility(View.VISIBLE);

        txn_type = view.findViewById(R.id.txn_type_select);
        slidedown(swipehand);
        // Refresh always passes true to checkNetwork, so each swipe reloads the ledger and the
        // balance together.
        swipeRefreshLayout.setOnRefreshListener(()-> refreshContent());

        // Block list touches while a refresh is running
        ledgerRecyclerView.setOnTouchListener((v, event)-> swipeRefreshLayout.isRefreshing() == true);

        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        // The month is zero-padded here as the pickers below write it, so a day is always sent in
        // one text form.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(calendar.getTime());
        // Both fields start on the same day, so the first query covers only today.
        String to = df.format(calendar.getTime());
        fromDate.setText(formattedDate);
        toDate.setText(to);

        // Read once when the view is built. Both pickers therefore always open on today's date,
        // not on the date currently shown in their field.
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);


        fromDate.setOnClickListener(v ->
                new DatePickerDialog(getActivity(), (picker, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear is zero-based, hence the +1.
                    String yearText = String.valueOf(year);
                    // For example, monthOfYear 2 and dayOfMonth 5 become "03" and "05" after the
                    // padding below, giving "05-03-" plus the year.
                    String month = String.valueOf(monthOfYear + 1);
                    String day = String.valueOf(dayOfMonth);
                    // Pads to two digits so picker output matches the dd-MM-yyyy default written
                    // at startup.
                    if(Integer.parseInt((month)) < 10){
                        month = "0" + month;
                    }
                    if(Integer.parseInt(day) < 10){
                        day = "0" + day;
                    }
                    fromDate.setText(day + "-" + month + "-" + yearText);


                }, mYear, mMonth, mDay).show());
        // Same padding and format as the from-date picker, writing into the to-date field.
        toDate.setOnClickListener(v ->
                new DatePickerDialog(getActivity(), (picker, year, monthOfYear, dayOfMonth) -> {
                    String yearText = String.valueOf(year);
                    String month = String.valueOf(monthOfYear + 1);
                    String day = String.valueOf(dayOfMonth);
                    if(Integer.parseInt((month)) < 10){
                        month = "0" + month;
                    }
                    if(Integer.parseInt(day) < 10){
                        day = "0" + day;
                    }
                    toDate.setText(day + "-" + month + "-" + yearText);

                }, mYear, mMonth, mDay).show());

        // Calls getLedger straight away, without the background connectivity check and without
        // refreshing the balance.
        filterBtn.setOnClickListener(v -> {
            Hideimg(swipehand);
            String fromdate = fromDate.getText().toString();
            String todate = toDate.getText().toString();
            txntype= txn_type.getSelectedItem().toString();
            getLedger(shausername, fromdate, todate, txntype);
            // getLedger only queues the request, so this size check sees the rows from the
            // previous result, not the one just asked for.
            if(reportModelList.size()>0)
                ledgerRecyclerView.smoothScrollToPosition(0);
        });

        return view;
    }
    private void showDate(int year, int month, int day) {
        Toast.makeText(getActivity(), "Year :",Toast.LENGTH_SHORT).show();

    }

    /**
     * Posts to the UI thread only while the fragment is attached. The toast appears only if a
     * swipe had turned the spinner on.
     */
    private void updateErrNetwork(){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(()-> {
                if(swipeRefreshLayout.isRefreshing() == true){
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on the UI thread so it can read the spinner and the date fields. The flag decides
     * whether the balance request is sent as well.
     */
    private void updateUI(boolean balanceListener){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(()-> {

                    // The spinner's current text is stored back into txntype and sent as txn_type.
                    txntype = txn_type.getSelectedItem().toString();
                getLedger(shausername, fromDate.getText().toString(), toDate.getText().toString(), txntype);
                if (balanceListener){
                    updateBalance(shausername);
                }
            });
        }
    }

    public void slidedown(View v){
        showimg();
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_down);
        v.startAnimation(animation);
    }

    private void refreshContent(){
        checkNetwork(true);
    }
    /**
     * On status "success" the message field is the balance. It is saved to prefs and written to
     * the drawer header as "Recharge Balance : ₹" plus the amount, and to the activity label as
     * "₹" plus the amount. Failures are only logged.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject res = new JSONObject(response);
                    String status = res.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String balance = res.getString("message");
                        Log.d("Balance :",balance);
                        prefManager.setBalance(balance);
                        balanceTextView.setText("Recharge Balance : ₹" +balance);
                        balanceText.setText("₹" +balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, error -> VolleyLog.d("volleyErr", error.getMessage())) {
            // Volley calls this when it builds the POST body, so the context and resources are
            // read at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to balance url
                Map<String, String> params = new HashMap<>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_balance");
    }

    /**
     * The two checks run off the UI thread. Only when the device is connected and the code equals
     * 200 does the ledger reload proceed; any other result goes to updateErrNetwork.
     */
    private void checkNetwork(boolean balanceListener){
        Thread td = new Thread(()->{
                boolean conn = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if(conn && code == 200){
                    updateUI(balanceListener);
                }
                else{
                    updateErrNetwork();

                }
        });
        td.start();
    }

    public void showimg(){

        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the view to GONE right after the fade starts, not when the animation finishes.
     */
    public void Hideimg(View view){
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
    /**
     * Turns the spinner on and hides the hint but keeps the current rows until a reply arrives.
     * "success" replaces them, "failed" empties them and shows the server's message, and any other
     * status or an unparsable body keeps them with a generic toast.
     */
    private void getLedger(String shausername, String fromDate, String toDate, String trans_type){
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        Log.d("Ledger", "Report");

        Response.Listener<String> responseListener = response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status");
                // Clearing happens only here, after a successful status, so a failed refresh does
                // not wipe rows that were already shown.
                if (status.equals("success")) {
                    reportModelList.clear();
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // On success the message field holds an array of entries. On "failed" it holds
                    // the text shown in the toast.
                    JSONArray jsonArray = (JSONArray) jObj.get("message");
                    // Each entry must have all seven keys. A missing one throws into the catch
                    // below, leaving the entries added so far in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String transaction_type = object.getString("type");
                        String comment = object.getString("comment");
                        String debit = object.getString("debit");
                        String credit = object.getString("credit");
                        String date = object.getString("date");
                        String balance = object.getString("balance");

                        // The constructor takes id, date, type, balance, comment, credit, debit,
                        // an order that differs from the order the keys are read above.
                        LedgerReportModel model = new LedgerReportModel( id, date, transaction_type, balance,comment,credit,debit);
                        reportModelList.add(model);
                        adapter.notifyDataSetChanged();
                    }
                } else if (status.equals("failed")){
                    swipeRefreshLayout.setRefreshing(false);
                    String messageStr = jObj.getString("message");
                    reportModelList.clear();
                    adapter.notifyDataSetChanged();

                    Toast.makeText(getActivity(), messageStr, Toast.LENGTH_SHORT).show();

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        };


        // A transport or HTTP error only stops the spinner and logs, leaving the previous rows on
        // screen.
        Response.ErrorListener errorListener = error -> {
            swipeRefreshLayout.setRefreshing(false);
            VolleyLog.d("volleyErr", String.valueOf(error));
        };

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.ledgerReportLink, responseListener, errorListener) {
            // from and to are sent exactly as shown in the text fields, in dd-MM-yyyy form, and
            // txn_type is the spinner's item text.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_name", shausername);
                params.put("from", fromDate);
                params.put("to", toDate);
                params.put("txn_type", trans_type);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());


                return params;
            }
        };

        // The request is tagged "req_ledger"; the balance request uses "req_balance".
        AppController.getInstance().addToRequestQueue(strReq,"req_ledger");
    }
}
