/*
 * Shows the user's latest recharges in a list and reloads them, along with the wallet balance,
 * when the user pulls to refresh. onCreateView finds views in both the fragment layout and the
 * host activity: the balance label and the navigation-drawer header. It then binds an empty list
 * to the adapter and plays a slide-down hint animation. Within this class a load starts only from
 * a swipe, which runs refreshContents, then checkNetwork on a background thread, then updateUI or
 * updateErrNetwork on the UI thread. updateUI fires two independent Volley POSTs, one for the
 * transactions and one for the balance. latestRechargeModelList is the adapter's backing list, so
 * it is cleared and appended to in place, with the adapter notified after each change.
 */
package com.b2b.slr.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Adapters.LatestRechargeAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.LatestRechargeModel;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestRechargeFragment extends Fragment {
    RecyclerView latestRechargeRecycler;
    /**
     * Read once in onCreateView from PrefManager and sent as user_name in both requests.
     */
    String shausername;
    PrefManager prefManager;
    /**
     * Belongs to the host activity. updateBalance writes it as "₹" plus the amount, while
     * balanceTextView in the drawer header gets a longer label.
     */
    TextView balanceText;
    ImageView swipehand;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton floatingActionButton;
    TextView balanceTextView;
    NavigationView navigationView;
    private LatestRechargeAdapter adapter;
    /**
     * Handed to the adapter at creation and afterwards only cleared and appended to, never
     * reassigned.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_recharge, container, false);
        // These lookups search the host activity rather than this fragment's view, so the fragment
        // depends on being shown inside an activity that has these ids.
        balanceText = getActivity().findViewById(R.id.rechargeBalanceTextView);
        Utility.hideKeyboard(getActivity());

        latestRechargeRecycler = view.findViewById(R.id.latestRechargeRecyclerView);
        navigationView = getActivity().findViewById(R.id.navigation);
        // Takes the first header of the navigation drawer; the balance label is looked up inside
        // it.
        View header = navigationView.getHeaderView(0);
        balanceTextView =  header.findViewById(R.id.rechargebalance);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        floatingActionButton = getActivity().findViewById(R.id.fab);
        prefManager = new PrefManager(getActivity());
        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();
        // The cast holds because the list was created as an ArrayList on the line above.
        adapter = new LatestRechargeAdapter(this, (ArrayList<LatestRechargeModel>) latestRechargeModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        latestRechargeRecycler.setLayoutManager(mLayoutManager);
        balanceTextView.setVisibility(View.VISIBLE);

        latestRechargeRecycler.setAdapter(adapter);

        swipehand = view.findViewById(R.id.swipehandlr);
        // Shows the hint image and animates it downward. getLatestRecharge hides it again once a
        // load begins.
        slidedown(swipehand);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The only path into the network calls in this class, so the list stays empty
                // until the first swipe.
                refreshContents();
            }
        });

        // Block list touches while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch keeps the list from scrolling or taking taps while the
                // spinner is shown. This holds until a response or error path calls
                // setRefreshing(false).
                if(swipeRefreshLayout.isRefreshing() == true){
                    return true;
                }
                return false;
            }
        });

        return view;
    }
    /**
     * Both checks run on a new thread. Their outcome is posted back through runOnUiThread in
     * updateUI or updateErrNetwork, because the views may only be changed on the UI thread.
     */
    private void checkNetwork(){
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean conn = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                // Both conditions must pass. For example, a connected device whose code comes back
                // as 500 takes the error branch and gets the connection toast.
                if(conn && code == 200){
                    updateUI();

                }
                else{
                    updateErrNetwork();

                }
            }
        });
        td.start();
    }

    private void updateErrNetwork(){
        // getActivity() returns null once the fragment is detached, which can happen while the
        // background check is running. Skipping the post then avoids a NullPointerException.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast appears only while the spinner is on. A swipe has always turned it
                    // on, so a failed check after a swipe both stops it and shows the message.
                    if(swipeRefreshLayout.isRefreshing() == true){
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updateUI(){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The two requests are queued back to back and their responses may arrive in
                    // either order. Only the transactions request drives the spinner.
                    getLatestRecharge(shausername);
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

    public void showimg(){

        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility is set to GONE right after the fade starts rather than when it ends.
     */
    public void Hideimg(View view){
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
    private void refreshContents(){
        checkNetwork();
    }

    /**
     * On status "success" the message field carries the balance text. For example, "250.00" is
     * saved to prefs, the header shows "Recharge Balance : ₹250.00" and the activity label shows
     * "₹250.00". Other statuses, parse errors and network errors are only logged, leaving the old
     * balance on screen.
     */
    private void updateBalance(final String SHANAME) {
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

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());

            }

        }) {
            // Volley calls this when it builds the request body, so getActivity() and
            // getResources() are read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to balance url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"req_balance");
    }


    /**
     * Rows are cleared and the adapter notified before the request goes out, so old results vanish
     * at once and the list stays empty if the request fails.
     */
    private void getLatestRecharge(String shausername){
        swipeRefreshLayout.setRefreshing(true);
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        Hideimg(swipehand);


        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.latestTransactionsLink, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                // A response that arrives after the fragment is detached is dropped, since the
                // toast below needs a context.
                if (getActivity() == null) return;
                try {
                    JSONObject res = new JSONObject(response);
                    String status = res.getString("status");
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        // On success the message field holds an array of rows. On any other status
                        // it holds the text shown in the toast below.
                        JSONArray responseArray = (JSONArray) res.get("message");
                        // Each row must have all seven keys. A missing key throws a JSONException
                        // into the catch, and the rows added before it stay in the list.
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject row = responseArray.getJSONObject(i);
                            String id = row.getString("id");
                            String type = row.getString("type");
                            String operator = row.getString("serviceprovider");
                            String number = row.getString("mobilenumber");
                            String amount = row.getString("amount");
                            String date = row.getString("rdate");
                            String result = row.getString("result");

                            LatestRechargeModel recharge = new LatestRechargeModel(id, type, operator, number, amount, date, result);
                            latestRechargeModelList.add(recharge);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else{
                        // Any status other than "success" stops the spinner and shows the server's
                        // message, leaving the list empty from the earlier clear.
                        swipeRefreshLayout.setRefreshing(false);
                        String message = res.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only stops the spinner, which also ends the touch block
                // set up in onCreateView.
                swipeRefreshLayout.setRefreshing(false);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to latest transactions url
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq,"req_latest_recharges");

    }

}
