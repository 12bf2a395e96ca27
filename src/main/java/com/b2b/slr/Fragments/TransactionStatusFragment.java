/*
 * Shows a list of recharge transactions for the stored user, fetched by form POST and narrowed by
 * a date range and a spinner choice. onCreateView wires the views, sets both date fields to today
 * and attaches the listeners. The filter button, and pull-to-refresh after a background
 * connectivity check, both read the current fields and call getAllTransStatusByDate, while the
 * activity's floating button opens a dialog whose text goes to searchTrans. Each response handler
 * turns the JSON "message" array into LatestRechargeModel rows in the single list shared with the
 * adapter, then stops the refresh spinner. The swipe hint image slides in on creation and is
 * hidden once a request starts.
 */
package com.b2b.slr.Fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Adapters.TransactionStatusAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.LatestRechargeModel;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatusFragment extends Fragment {
    RecyclerView latestRechargeRecycler;
    ImageView swipehand;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The one list instance handed to the adapter in onCreateView; handlers only clear and add to
     * it in place and then notify, so assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    private TransactionStatusAdapter adapter;
    TextView fromDate, toDate;
    Button filterbtn;
    /**
     * Last range and filter read from the date fields and spinner; "all" is only the initial
     * value, since onClick and updateUI both overwrite sort_type before sending a request.
     */
    String from, to, sort_type = "all";
    Spinner sort_spinner;
    /**
     * Lives in the hosting activity's layout, not in this fragment's view, so it is found through
     * getActivity() and every tap on it also lands here.
     */
    FloatingActionButton floatingActionButton;
    /**
     * Read once in onCreateView, so a changed stored username is only picked up when the view is
     * created again.
     */
    String shausername;
    FrameLayout moneyfram;
    PrefManager prefManager;

    /**
     * The framework re-creates fragments through this empty public constructor, so it has to stay.
     */
    public TransactionStatusFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myView = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        prefManager = new PrefManager(getActivity());

        sort_spinner = (Spinner) myView.findViewById(R.id.sort_spinner);

        latestRechargeRecycler = (RecyclerView) myView.findViewById(R.id.transactionStatusRecycler);
        swipehand = (ImageView) myView.findViewById(R.id.swipehandts);
        swipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.swipeRefresh);
        fromDate = (TextView) myView.findViewById(R.id.fromDateID);
        toDate = (TextView) myView.findViewById(R.id.toDateID);
        filterbtn = (Button) myView.findViewById(R.id.filterBtn);

        Utility.hideKeyboard(getActivity());

        // If the activity has no view with this id, findViewById returns null and setting the
        // click listener below fails.
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.transactionFab);

        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();
        // The adapter receives this fragment, the shared list and the "show" mode string.
        adapter = new TransactionStatusAdapter(this, latestRechargeModelList, "show");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        latestRechargeRecycler.setLayoutManager(mLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);

        // slidedown first makes the hint visible, then plays the slide animation on it.
        slidedown(swipehand);

        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // run() is called directly, so refreshContents runs synchronously on the main
                // thread; the only background work is the thread started inside checkNetwork.
                Runnable runnable = new Runnable() {
                    public void run() {
                        refreshContents();
                    }
                };
                runnable.run();
            }
        });

        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while a load is in progress consumes the touch, so the list
                // cannot be scrolled or tapped until the spinner stops; otherwise false lets
                // normal handling continue.
                return swipeRefreshLayout.isRefreshing();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and input field are built on each tap, so nothing typed earlier
                // carries over.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                final EditText edittext = new EditText(getActivity());
                // Numeric keyboard only, matching the transaction IDs and mobile numbers the
                // prompt asks for.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                alertDialog.setTitle("Recharge Search");
                alertDialog.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                alertDialog.setView(edittext);

                alertDialog.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed on as typed, untrimmed, and an empty entry is sent
                        // too.
                        String YouEditTextValue = edittext.getText().toString();

                        searchTrans(shausername, YouEditTextValue);
                    }
                });

                // The empty listener is enough; the dialog dismisses itself when either button is
                // pressed.
                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
            }
        });

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // "MM" pads the month, e.g. month 3 prints as "03", as the pickers below write it, so a
        // day reaches the server in one form.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        df.format(c.getTime());
        String formattedDate = df.format(c.getTime());
        String formattedToDate = df.format(c.getTime());

        // Both fields start on today, so pressing filter without touching the pickers asks for a
        // single day.
        fromDate.setText(formattedDate);
        toDate.setText(formattedToDate);
        // These are captured once when the view is created, so each picker opens on that day
        // rather than on the date the field currently shows.
        final int mYear = c.get(Calendar.YEAR); // current year
        final int mMonth = c.get(Calendar.MONTH); // current month
        final int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        String YEAR = String.valueOf(year);
                        // DatePicker months are zero-based, so monthOfYear 2 becomes "3" here and
                        // "03" after the padding below.
                        String MONTH = String.valueOf(monthOfYear + 1);
                        String DAY = String.valueOf(dayOfMonth);

                        if (Integer.parseInt(MONTH) < 10) {
                            MONTH = "0" + MONTH;
                        }

                        // Days below 10 get a leading zero: day 7 becomes "07", day 12 stays "12",
                        // so day 7 of monthOfYear 2 is shown as "07-03-" followed by the year.
                        if (Integer.parseInt(DAY) < 10) {
                            DAY = "0" + DAY;
                        }
                        fromDate.setText(DAY + "-" + MONTH + "-" + YEAR);
                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        // The two pickers are independent; the range is sent exactly as shown, whatever order the
        // two dates are in.
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        String YEAR = String.valueOf(year);
                        String MONTH = String.valueOf(monthOfYear + 1);
                        String DAY = String.valueOf(dayOfMonth);

                        if (Integer.parseInt(MONTH) < 10) {
                            MONTH = "0" + MONTH;
                        }

                        if (Integer.parseInt(DAY) < 10) {
                            DAY = "0" + DAY;
                        }
                        toDate.setText(DAY + "-" + MONTH + "-" + YEAR);
                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the hint here and again inside getAllTransStatusByDate is harmless; it is
                // already GONE after the first call.
                Hideimg(swipehand);
                from = fromDate.getText().toString();
                to = toDate.getText().toString();
                // The selected item's text is sent verbatim as filter_type, so the spinner's
                // labels are what the server receives.
                sort_type = sort_spinner.getSelectedItem().toString();

                getAllTransStatusByDate(shausername, from, to,sort_type);
            }
        });

        return myView;
    }

    /**
     * Posts the range and filter to comontransactionStatusLink and, on a "success" reply, replaces
     * the shared list with the returned rows; the txn_no field is sent empty.
     */
    private void getAllTransStatusByDate(final String shausername, final String from, final String to,final String sort_by) {
        // The spinner starts here, and every branch of both listeners below turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        // Volley delivers these callbacks on the main thread, which is why they can update views
        // and the list directly.
        final StringRequest req = new StringRequest(com.android.volley.Request.Method.POST,
                URLS.comontransactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");
                    // Three outcomes: "success" replaces the rows, "failed" empties the list and
                    // toasts the server's text, and any other status keeps the current rows and
                    // shows a generic message.
                    if (status.equals("success")) {
                        // Old rows are cleared before parsing so a new range never mixes with the
                        // previous one; if parsing fails partway, the rows added so far stay
                        // shown.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // On success "message" holds the row array, while on "failed" it is plain
                        // text read with getString.
                        JSONArray fundarry = (JSONArray) jObj.get("message");
                        for (int i = 0; i < fundarry.length(); i++) {
                            JSONObject ob = fundarry.getJSONObject(i);

                            // getString throws JSONException when a key is missing, which ends the
                            // loop in the catch block below with only the earlier rows kept.
                            String ID = ob.getString("id");
                            String type = ob.getString("type");
                            String ServiceType = ob.getString("serviceprovider");
                            String mobile = ob.getString("mobilenumber");
                            String amount = ob.getString("amount");
                            String retname = ob.getString("ret_name");
                            String retmobile = ob.getString("ret_mobile");
                            String curbal = ob.getString("cur_bal");
                            String Date = ob.getString("rdate");
                            String comment = ob.getString("ticket");
                            String status1 = ob.getString("result");
                            String ApiComment = ob.getString("auth_code");

                            // Constructor order differs from reading order: the "ticket" value
                            // goes third, and ret_name, ret_mobile and cur_bal come last; match
                            // this order when adding fields.
                            LatestRechargeModel latestRechargeModel = new LatestRechargeModel(ID, type, comment, ServiceType, mobile, amount, Date, status1, ApiComment,retname,retmobile,curbal);
                            latestRechargeModelList.add(latestRechargeModel);
                            // Notifying inside the loop redraws once per row.
                            adapter.notifyDataSetChanged();
                        }
                    } else if (status.equals("failed")) {
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only stops the spinner; no message is shown and the
                // current rows stay.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            // Volley calls this when it builds the form body; the values come from the final
            // parameters captured when the request was made.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("from", from);
                params.put("to", to);
                params.put("filter_type", sort_by);
                params.put("txn_no", "");
                params.put("token", AppController.APP_VALUE);
                // Version code, app token from string resources and the second stored username go
                // with every request in this class.
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "req_latest_recharges");

    }



    /**
     * Only forwards to the superclass.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Both checks run on a new thread, and the result goes back through updateUI or
     * updateErrNetwork, which post to the main thread because views may only be touched there; the
     * request runs only when connected and the code equals 200.
     */
    private void checkNetwork() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean hasConn = Utility.isConnected(getActivity());

                int status = Utility.getCode(getActivity());

                if (hasConn && status == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        t.start();
    }

    /**
     * The toast appears only if the spinner is still showing, which it is after a pull-to-refresh,
     * so a failed check ends the pull with a message.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }



    private void updateUI() {

        // The fragment may have been detached by the time the background thread finishes, in which
        // case nothing is posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Re-reads the fields so a refresh uses whatever range and filter are
                    // displayed, just as pressing the filter button would.
                    from = fromDate.getText().toString();
                    to = toDate.getText().toString();
                    sort_type = sort_spinner.getSelectedItem().toString();

                    getAllTransStatusByDate(shausername, from, to,sort_type);
                }
            });
        }
    }

    /**
     * Posts the typed value as txn_no to transactionStatusLink with no date range; unlike the date
     * search, the list is emptied before the request, so earlier results are gone even if it
     * fails.
     */
    private void searchTrans(final String shausername, final String YouEditTextValue) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        final StringRequest req1 = new StringRequest(com.android.volley.Request.Method.POST,
                URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");
                    // Any status other than "success" takes the else branch, which empties the
                    // list and toasts the "message" text.
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray fundarry = (JSONArray) jObj.get("message");
                        for (int i = 0; i < fundarry.length(); i++) {
                            JSONObject ob = fundarry.getJSONObject(i);

                            String ID = ob.getString("id");
                            String type = ob.getString("type");
                            String ServiceType = ob.getString("serviceprovider");
                            String mobile = ob.getString("mobilenumber");
                            String amount = ob.getString("amount");

                            String retname = ob.getString("ret_name");
                            String retmobile = ob.getString("ret_mobile");
                            String curbal = ob.getString("cur_bal");
                            String Date = ob.getString("rdate");
                            String status1 = ob.getString("result");
                            String ApiComment = ob.getString("auth_code");
                            String comment = ob.getString("ticket");

                            LatestRechargeModel latestRechargeModel = new LatestRechargeModel(ID, type, comment, ServiceType, mobile, amount, Date, status1, ApiComment,retname,retmobile,curbal);
                            latestRechargeModelList.add(latestRechargeModel);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // If the reply has no "message" key, getString throws and the catch below
                        // only stops the spinner.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("txn_no", YouEditTextValue);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req1, "req_latest_recharges");
    }


    //Slide down animation for the swipe hint
    public void slidedown(View view) {
        // Making the view visible first means the hint is shown even if an earlier Hideimg set it
        // to GONE.
        showimg();
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down));
    }

    /**
     * This method is called when swipe refresh is pulled down
     */
    private void refreshContents() {
        // The refresh only reaches the server after checkNetwork's checks pass on its background
        // thread.
        checkNetwork();
    }


    /**
     * Same flow as getAllTransStatusByDate but posts to transactionStatusLink without a date range
     * or filter, and a "failed" reply keeps the current rows and only shows the server's message.
     */
    private void getAllTransStatus(final String shausername) {
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        final StringRequest req = new StringRequest(com.android.volley.Request.Method.POST,
                URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");
                    // The list is cleared here without a notify; the notify inside the loop
                    // reports the change once the first row is added.
                    if (status.equals("success")) {
                        latestRechargeModelList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray fundarry = (JSONArray) jObj.get("message");
                        for (int i = 0; i < fundarry.length(); i++) {
                            JSONObject ob = fundarry.getJSONObject(i);

                            String ID = ob.getString("id");
                            String type = ob.getString("type");
                            String ServiceType = ob.getString("serviceprovider");
                            String mobile = ob.getString("mobilenumber");
                            String amount = ob.getString("amount");

                            String retname = ob.getString("ret_name");
                            String retmobile = ob.getString("ret_mobile");
                            String curbal = ob.getString("cur_bal");
                            String Date = ob.getString("rdate");
                            String comment = ob.getString("ticket");
                            String status1 = ob.getString("result");
                            String ApiComment = ob.getString("auth_code");

                            LatestRechargeModel latestRechargeModel = new LatestRechargeModel(ID, type, comment, ServiceType, mobile, amount, Date, status1, ApiComment,retname,retmobile,curbal);
                            latestRechargeModelList.add(latestRechargeModel);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (status.equals("failed")) {
                        swipeRefreshLayout.setRefreshing(false);
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        // In this branch the spinner is left as it is; only the toast is shown.
                        Toast.makeText(getActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("txn_no", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(req, "req_latest_recharges");
    }

    /**
     * Returns a new list of the models whose mobile or ID contains the query; the input list is
     * not changed, and the else-if adds each model at most once even when both fields match.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String query) {

        // apply the filter here

        query = query.toLowerCase();

        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : models) {

            final String text = model.getMobile();
            final String text2 = model.getID();

            // Substring match: the query "98" keeps a row whose mobile starts with "98" as well as
            // one where "98" appears anywhere in the ID.
            if (text.contains(query)) {

                filteredModelList.add(model);
            } else if (text2.contains(query)) {
                filteredModelList.add(model);
            }

        }
        return filteredModelList;

    }

    //ShowImage
    public void showimg() {
        // Sets the hint visible with no animation; slidedown adds the animation.
        swipehand.setVisibility(View.VISIBLE);
    }

    //Hide Image
    public void Hideimg(View view) {
        // The fade is started and the view set to GONE in the same call; nothing waits for the
        // animation to finish.
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        view.setVisibility(View.GONE);
    }

}
