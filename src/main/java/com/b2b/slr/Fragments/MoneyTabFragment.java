/*
 * Shows a two-tab money screen whose first tab depends on a payment gateway name fetched from the
 * server. onCreateView binds the views and calls check_dmr_api, which posts the user's identifiers
 * to URLS.MT_Ret_comm behind a modal progress dialog. A success reply stores the gateway in
 * dmr_api and only then calls generateViewPager, so no tabs or pages exist until the reply
 * arrives. MyAdapter reads dmr_api when it builds page 0, and a page listener shows the host
 * activity's transaction button only on page 1. The static tabLayout and viewPager let tab_move
 * switch to the recent-transactions tab from outside the fragment.
 */
package com.b2b.slr.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTabFragment extends Fragment {
    /**
     * Static so that tab_move can reach the tab bar without a fragment instance; it is overwritten
     * each time a view is created.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count returned by MyAdapter.getCount; getItem and getPageTitle only handle positions 0
     * and 1.
     */
    public static int int_items = 2;

    /**
     * Stays null until a success reply names "accupay" or "yapay"; any other gateway leaves it
     * null.
     */
    private String dmr_api;
    private String shaname;
    ProgressDialog progressDialog;

    PrefManager prefManager;
    FloatingActionButton floatingActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so both pages stay alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);
        prefManager = new PrefManager(getActivity());
        shaname = prefManager.S_USERNAME();
        progressDialog = new ProgressDialog(getActivity());
        // The pager is built in the response callback, not here, so the returned view has empty
        // tabs until the request finishes.
        check_dmr_api();
        return view;
    }

    private void generateViewPager() {
        /*
         *Set Up ViewPager With FragmentAdapter .
         * */

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Posted to the tab layout's queue so the tabs are set up after the current pass instead
        // of inside it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Looked up in the host activity, not in this fragment's view, so the activity layout must
        // contain transactionFab.
        floatingActionButton = getActivity().findViewById(R.id.transactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the index of the leftmost visible page: while swiping from 0 to 1 it stays
                // 0, so the button is hidden during the swipe and shown once page 1 is fully in
                // place.
                if (i != 1) {
                    floatingActionButton.hide();
                } else
                    floatingActionButton.show();
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void check_dmr_api() {
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.MT_Ret_comm,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; the UI is
                        // then left alone.
                        if (getActivity() == null) return;
                        try {
                            // Dismissed before parsing so a malformed reply cannot leave the
                            // non-cancelable dialog on screen.
                            hideDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("success")) {
                                String gateway = jsonObject.getString("message");
                                // Example: message "yapay" sets dmr_api to "yapay"; message
                                // "other" leaves it null, and the pager is still built with the
                                // default first page.
                                if (gateway.equals("accupay")) {
                                    dmr_api = "accupay";
                                } else if (gateway.equals("yapay")) {
                                    dmr_api = "yapay";
                                }
                                Log.d("Moneybal:", gateway);
                                generateViewPager();
                            } else {
                                // On any status other than "success" the pager is never built and
                                // only this toast appears.
                                Toast.makeText(getActivity(), "cannot fetch your details", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(), "cannot fetch your details", Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("request_type", "gateway");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(getActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // 60000 ms timeout per attempt, up to 5 retries, with Volley's default backoff multiplier.
        stringRequest
                .setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest,
                "checking dmr");
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Compared with the literal first so a null dmr_api falls through to the
                    // default branch instead of throwing.
                    if ("accupay".equals(dmr_api)) {
                        return new FragmentMoneyTransferAccu();
                    } else if ("yapay".equals(dmr_api)) {
                        return new FragmentMoneyTransfer();
                    } else {
                        return new FragmentMoneyTransfer();
                    }
                case 1:
                    return new FragmentMoneyLastTransactions();

            }
            // Reached only if int_items is raised above 2.
            return null;
        }

        @Override
        public int getCount() {


            return int_items;

        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Money Transfer";
                case 1:
                    return "Recent Money Transactions";
            }
            return null;
        }
    }

    /**
     * Static entry point for switching to the recent-transactions tab; getTabAt(1) only finds a
     * tab after setupWithViewPager has run, which happens after the gateway reply.
     */
    public static void tab_move() {
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
    }

    private void showDialog() {
        // Guards make showing and dismissing idempotent, since both response paths call
        // hideDialog.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
