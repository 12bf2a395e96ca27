/*
 * Shows a dashboard of recharge counts and sales, registration counts for non-retailer users, and
 * an overall report for one chosen date. Each block is filled by its own Volley POST request,
 * added to the AppController queue. All four cards start hidden and become visible only when a
 * request answers with status "success". Pull-to-refresh sends the dashboard, notifications,
 * report and balance requests together, and only the notifications callbacks stop the refresh
 * spinner. selectdate is the date the report uses: it starts as yesterday, and the date picker
 * replaces it.
 */
package com.b2b.slr.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {

    private CardView registerCardView;
    private CardView usersOverallreportCard;
    private CardView rechargeCardView;
    private CardView salesCardView;
    private ProgressBar progressBar;

    /**
     * Recharge counts: each takes the part before "~" in its info string.
     */
    private TextView rechargeTodayCountText;
    private TextView yesterdayRechargeCount;
    /**
     * Filled from lastweek_info, not from a monthly figure.
     */
    private TextView lastMonthRechargeCount;

    /**
     * Sales amounts: each takes the part after "~" in the same info strings as the counts.
     */
    private TextView rechargeTodaySales;
    private TextView yesterdayRechargeSales;
    private TextView lastMonthRechargeSales;

    /**
     * Registration counts, filled only when userType is not "retailer".
     */
    private TextView totalRegisterText;
    private TextView todayRegisterText;
    private TextView lastweekRegisterText;
    private TextView report_date;
    private TextView notificationsView;
    TextView notifications;
    TextView balanceTextView;
    String shausername;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hint image for pull-to-refresh. It slides in on creation and is hidden by the first
     * dashboard or report request.
     */
    private ImageView swipehand;
    private TextView opening_balance,trans_amount,sales_amount,commission_amount,closing_amount,diff_amount;
    /**
     * selectdate is in "dd-MM-yyyy" form and is sent as selected_date; userType comes from
     * PrefManager when the view is created.
     */
    private String selectdate,userType;





    PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        prefManager = new PrefManager(getActivity());
        registerCardView = (CardView)rootView.findViewById(R.id.usersCardView);
        rechargeCardView = (CardView)rootView.findViewById(R.id.rechargeCardView);
        salesCardView = (CardView)rootView.findViewById(R.id.salesCardView);
        usersOverallreportCard = (CardView)rootView.findViewById(R.id.commission_card);
        CardView date_picker=(CardView)rootView.findViewById(R.id.date_card);
        progressBar=(ProgressBar)rootView.findViewById(R.id.determinateBar);
        userType = prefManager.getUsertype();

        // Looked up in the host activity's layout, not in this fragment's view, so the activity
        // must contain notifyID.
        notificationsView = getActivity().findViewById(R.id.notifyID);
        rechargeTodayCountText = rootView.findViewById(R.id.rechargeTodayCount);
        yesterdayRechargeCount = rootView.findViewById(R.id.yesterdayCount);
        lastMonthRechargeCount = rootView.findViewById(R.id.lastMonthCount);
        rechargeTodaySales = rootView.findViewById(R.id.salesTodayCount);
        yesterdayRechargeSales = rootView.findViewById(R.id.salesYesterdayCount);
        lastMonthRechargeSales = rootView.findViewById(R.id.salesLastMonthCount);
        totalRegisterText = rootView.findViewById(R.id.registeredUsersCountTotal);
        todayRegisterText = rootView.findViewById(R.id.registeredUsersTodayCount);
        lastweekRegisterText = rootView.findViewById(R.id.lastWeekCount);
        swipehand=rootView.findViewById(R.id.swipehandlr);
        shausername = prefManager.S_USERNAME();
        slidedown(swipehand);
        // The response handler uses swipeRefreshLayout, which is assigned on the next line; Volley
        // calls the handler later on the main thread, after onCreateView has returned.
        updateNotifications();
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // The cards stay hidden until a success response shows them, so a failed or non-success
        // request leaves its card out of view.
        rechargeCardView.setVisibility(View.GONE);
        salesCardView.setVisibility(View.GONE);
        registerCardView.setVisibility(View.GONE);
        usersOverallreportCard.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshContent();
        });
        report_date = (TextView) rootView.findViewById(R.id.user_report_date);
        opening_balance = (TextView) rootView.findViewById(R.id.opening_bal);
        trans_amount = (TextView) rootView.findViewById(R.id.trans_amt);
        sales_amount = (TextView) rootView.findViewById(R.id.sales_amt);
        commission_amount = (TextView) rootView.findViewById(R.id.commission_amt);
        closing_amount = (TextView) rootView.findViewById(R.id.closing_bal);
        diff_amount = (TextView) rootView.findViewById(R.id.diff_amt);
        // The default report date is yesterday, formatted "dd-MM-yyyy" like a picked date, so
        // month 3 prints as "03".
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar.add(Calendar.DATE, -1);
        // Pull-to-refresh reports this date. A date picked in the dialog replaces it and
        // report_date alike.
        selectdate = simpleDateFormat.format(calendar.getTime());
        report_date.setText(selectdate);

        // Read from the calendar that was already moved back one day, so the picker opens on
        // yesterday.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog;
                // The lambda parameters hide the outer year, month and day. Inside it they are the
                // picked values, and the outer ones (passed last) only set where the dialog
                // starts. Because they are fixed once at creation, the dialog opens on yesterday
                // each time.
                datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                    String Year = String.valueOf(year);
                    // DatePicker months start at 0, hence +1. Month index 2 gives "3", which the
                    // check below pads to "03"; day 7 becomes "07".
                    String Month = String.valueOf(month + 1);
                    String Day = String.valueOf(dayOfMonth);
                    if(Integer.parseInt(Month)<10){
                        Month="0"+Month;
                    }
                    if(Integer.parseInt(Day)<10){
                        Day="0"+Day;
                    }
                    selectdate = Day + "-" + Month + "-" + Year;
                    report_date.setText(selectdate);
                    // Picking a date requests that date's report straight away; the dashboard
                    // counts are not refetched.
                    users_overall_report_Details(report_date.getText().toString());
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        return rootView;
    }
    /**
     * Makes the hint visible first, because an earlier Hideimg may have set it to GONE, then plays
     * the slide_out_down animation on it.
     */
    private void slidedown(View img){

        showimg();

        Animation slide = null;
        slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        img.startAnimation(slide);
    }
    private void showimg()
    {
        swipehand.setVisibility(View.VISIBLE);
    }
    /**
     * Visibility is set to GONE right after the fade starts, so the hint is out of layout at once.
     */
    public void Hideimg(View swipeimg)
    {   Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        swipeimg.startAnimation(fadeOut);
        swipeimg.setVisibility(View.GONE);
    }

    /**
     * The four requests run on their own and their responses can come back in any order. Each one
     * updates separate views or preferences.
     */
    private void refreshContent(){
        getDashboardDetails();
        updateNotifications();
        users_overall_report_Details(selectdate);
        updateBalance(prefManager.S_USERNAME());
    }
    private void getDashboardDetails(){
        Log.d("Get", "DashboardDetails");
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST,  URLS.app_dash,
                response -> {
                    // Stops when the fragment is detached, because the code below needs
                    // getActivity() and views that are no longer shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        Log.d("Status :",status);
                        if(status.equals("success")){
                            rechargeCardView.setVisibility(View.VISIBLE);
                            salesCardView.setVisibility(View.VISIBLE);
                            // rech_info holds a JSON object encoded as a string, so it is parsed a
                            // second time.
                            String rech_info=jObj.getString("rech_info");
                            JSONObject rechObj=new JSONObject(rech_info);

                            String today_info= rechObj.optString("today_info");
                            Log.d("Today : ",today_info);
                            String yesterday_info= rechObj.optString("yesterday_info");
                            String lastweek_info= rechObj.optString("lastweek_info");
                            // Each info string is expected as "count~amount"; for example
                            // "12~450.00" gives "12" for the count and "450.00" for the sales.
                            String today[] = today_info.split("~");
                            String yesterday[] = yesterday_info.split("~");
                            String lastweek[] = lastweek_info.split("~");
                            Log.d("Today : ",today[0]);
                            rechargeTodayCountText.setText(today[0]);
                            yesterdayRechargeCount.setText(yesterday[0]);
                            lastMonthRechargeCount.setText(lastweek[0]);
                            rechargeTodaySales.setText(today[1]);
                            yesterdayRechargeSales.setText(yesterday[1]);
                            lastMonthRechargeSales.setText(lastweek[1]);
                            // A null userType also passes this check, because
                            // "retailer".equals(null) is false.
                            if( !("retailer".equals(userType))){
                                registerCardView.setVisibility(View.VISIBLE);
                                // reg_info is read with optString: if the key is missing, the
                                // result is empty, and parsing it throws a JSONException, which
                                // the catch below handles.
                                String reg_info=jObj.optString("reg_info");
                                JSONObject regObj=new JSONObject(reg_info);
                                String total_register=regObj.optString("total_register");
                                String today_register=regObj.optString("today_register");
                                String yesterday_register=regObj.optString("yesterday_register");
                                String lastweek_register=regObj.optString("lastweek_register");
                                totalRegisterText.setText(total_register);
                                todayRegisterText.setText(today_register);
                                lastweekRegisterText.setText(lastweek_register);
                            }
                        }
                        else {
                            // On a non-success status the server message is toasted and the cards
                            // keep their current visibility.
                            String message = jObj.optString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed is only logged, and the user sees no
                        // message.
                        e.printStackTrace();
                    }                            } , error -> {
            if (!isAdded()) return;
            Toast.makeText(getActivity(),"Error in Network connection",Toast.LENGTH_LONG).show();
        }
        ){


            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("username",shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // Logs only the key names, not their values.
                Log.d("TAG", "getParams: user " + params.keySet());
                return params;

            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_dash");

    }

    /**
     * Shows the progress bar while this request runs. It is hidden when the response or an error
     * comes back.
     */
    private void users_overall_report_Details(String selected_date){
        // selected_date is posted as given, in "dd-MM-yyyy" form, whether it came from selectdate
        // or from report_date's text.
        Log.d("Get", "uor_Details");
        Hideimg(swipehand);
        progressBar.setVisibility(View.VISIBLE);
        URLS urlsobj = new URLS();
        String users_overall_report = urlsobj.users_overall_report;
        StringRequest strReq = new StringRequest(Request.Method.POST, users_overall_report,
                response -> {
                    if (!isAdded()) return;
                    try {
                        // Hidden before parsing, so a body that cannot be parsed still clears the
                        // progress bar.
                        progressBar.setVisibility(View.GONE);
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        Log.d("uor_Status :",status);
                        if(status.equals("success")){
                            usersOverallreportCard.setVisibility(View.VISIBLE);

                            // Here "message" holds the report as a JSON object encoded as a
                            // string; on a non-success status it is plain text that is toasted.
                            String message=jObj.getString("message");
                            JSONObject messageObj=new JSONObject(message);

                            String opening_bal= messageObj.optString("opening_bal");
                            String transfered= messageObj.optString("amt_transfered");
                            String sales= messageObj.optString("sales_amount");
                            String comm= messageObj.optString("tot_comm");
                            String closing_Bal= messageObj.optString("customers_closed_bal");
                            String diff = messageObj.optString("difference");

                            // Each amount is shown after the indian_rupee string resource; a
                            // missing key shows the symbol alone.
                            opening_balance.setText(getResources().getString(R.string.indian_rupee)+ opening_bal);
                            trans_amount.setText(getResources().getString(R.string.indian_rupee)+ transfered);
                            sales_amount.setText(getResources().getString(R.string.indian_rupee)+ sales);
                            commission_amount.setText(getResources().getString(R.string.indian_rupee)+ comm);
                            closing_amount.setText(getResources().getString(R.string.indian_rupee)+ closing_Bal);
                            diff_amount.setText(getResources().getString(R.string.indian_rupee)+ diff);

                        }
                        else {
                            // Resets every figure to the bare currency symbol so no amounts from
                            // an earlier date remain. If the card was shown before, it stays
                            // visible.
                            opening_balance.setText(getResources().getString(R.string.indian_rupee));
                            trans_amount.setText(getResources().getString(R.string.indian_rupee));
                            sales_amount.setText(getResources().getString(R.string.indian_rupee));
                            commission_amount.setText(getResources().getString(R.string.indian_rupee));
                            closing_amount.setText(getResources().getString(R.string.indian_rupee));
                            diff_amount.setText(getResources().getString(R.string.indian_rupee));
                            String message = jObj.optString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            if (!isAdded()) return;
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(),"Error in Network connection",Toast.LENGTH_LONG).show();
        }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<String,String>();
                params.put("user_name", shausername);
                params.put("selected_date", selected_date);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: user " + params.keySet());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "get_uor");

    }

    /**
     * Stores the balance in PrefManager only; this fragment updates none of its views from it.
     */
    private void updateBalance(String sUsername){
        Log.d("Get", "balance dashboard");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, response -> {
            Log.d("Response dashboard", response);

            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status");
                Log.d("Status :",status);
                if(status.equals("success")){
                    String balance=jObj.getString("message");
                    Log.d("Balance :",balance);
                    prefManager.setBalance(balance);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> VolleyLog.d("Error", error)){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: " +params.keySet());
                return params;

            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }
    private void updateNotifications(){
        Log.d("Update", "Notifications");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.newsNotifLink, response -> {
            Log.d("Notifications", "Response");
            // Stops the pull-to-refresh spinner whatever the status. This and the error handler
            // are the only places that end it.
            swipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String Result = jsonObject.getString("status");

                if(Result.equals("success")){
                    // Precondition: on success, "message" must be a JSON array of strings, because
                    // both casts expect exactly those types.
                    JSONArray dataArray = (JSONArray) jsonObject.get("message");
                    // Each entry overwrites the same view, so only the last string stays visible.
                    // An empty array leaves the text unchanged.
                    for(int i = 0; i < dataArray.length(); i++){
                        String text  = (String) dataArray.get(i);
                        notificationsView.setText(text);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            if (!isAdded()) return;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(),"Error in Network connection",Toast.LENGTH_LONG).show();
        }
        ){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params=new HashMap<>();
                String result="";

                // The notifications request sends no user name of its own; only user_mob
                // identifies the user.
                params.put("username",result);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: user "+params.keySet());
                return params;

            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_notifications");


    }


}
