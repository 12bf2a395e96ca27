/*
 * Shows operator plans in a RecyclerView and hands the tapped plan's amount back to the activity
 * that launched it. onCreateView creates an empty list and adapter, reads operator, circle, API
 * name, operator name and mobile from the activity's intent, and calls prepareTopup, whose GET
 * reply fills planModels and refreshes the adapter. RecyclerTouchListener turns single taps into
 * ClickListener.onClick calls. Because the adapter and the tap handler share planModels, a tapped
 * position is also a list index.
 */
package com.b2b.slr.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.slr.Adapters.PlanAdapter;
import com.b2b.slr.AppController;
import com.b2b.slr.Constants.URLS;
import com.b2b.slr.Model.PlanModel;
import com.b2b.slr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the "freecharge" API's full-talktime plans, where amount equals talktime, or every plan that
 * URLS.planLink lists for another plansApi (DTH among them). Tapping one returns its amount to the
 * launching activity.
 */
public class FullTTFragment extends Fragment {
    /**
     * Shared by the adapter and the tap handler; it is created as an ArrayList, which the cast in
     * the adapter construction depends on.
     */
    private List<PlanModel> planModels;
    RecyclerView recyclerView;
    private PlanAdapter adapter;

    /**
     * Filled from intent extras; any extra that is absent stays null.
     */
    String circleID, plansApi, opName, mobile;
    /**
     * Stays 0 when the intent has no "opMasterID".
     */
    int operatorID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plans, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.plansRecyclerView);

        planModels = new ArrayList<>();
        adapter = new PlanAdapter(this, (ArrayList<PlanModel>) planModels);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Returns the tapped plan's amount to the calling activity
        recyclerView.addOnItemTouchListener(new FullTTFragment.RecyclerTouchListener(getActivity(), recyclerView, new FullTTFragment.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The position comes from the RecyclerView child under the tap, so it indexes
                // planModels directly.
                String amt = planModels.get(position).getAmount();

                Intent intent = new Intent();
                intent.putExtra("amount", amt);

                // The launching activity receives result code 5 and the plan amount in the
                // "amount" extra, and this activity closes.
                getActivity().setResult(5, intent);
                getActivity().finish();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Without extras, plansApi stays null, so the planLink URL is used and carries "null" for
        // each value.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing.
            operatorID = extras.getInt("opMasterID");
            circleID = extras.getString("circleMasterID");
            plansApi = extras.getString("plansApi");
            opName = extras.getString("op_name");
            mobile = extras.getString("mobile");
        }

        prepareTopup(operatorID, circleID);

        return view;
    }

    private void prepareTopup(final int opMasterId, final String circMasterId) {

        // The circle ID, operator and number are concatenated without encoding.
        String url = "freecharge".equals(plansApi)
                ? URLS.operatorplanschecklink + opMasterId + "/" + circMasterId + "/Mobile"
                : URLS.planLink + "?op_name=" + opName + "&mobile=" + mobile + "&plansApi=" + plansApi;

        // This constructor without a method argument sends a GET request.
        StringRequest strReq = new StringRequest(url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {

                        Log.d("Plan List Response", response);

                        try {

                            JSONObject allPlans = new JSONObject(response);

                            // get throws when ALL_RECHARGE_PLANS is absent, so no plan is loaded
                            // and the Toast is shown.
                            JSONArray ALL_RECHARGE_PLANS =
                                    (JSONArray) allPlans.get("ALL_RECHARGE_PLANS");

                            // getString throws on any missing key, which ends the whole loop.
                            // Plans added before that point stay in the list, and a Toast says
                            // that the list is not whole.
                            for (int i = 0; i < ALL_RECHARGE_PLANS.length(); i++) {

                                JSONObject plansObj = ALL_RECHARGE_PLANS.getJSONObject(i);

                                plansObj.getString("name");

                                String amt = plansObj.getString("amount");

                                // Amount and talktime are compared as text: "199" with "199" is
                                // kept under "freecharge", "199" with "150" is dropped, and under
                                // any other plansApi both are kept.
                                String talkTime = plansObj.getString("talktime");

                                // Full talktime plans only, for "freecharge"
                                if (amt.equals(talkTime) || !"freecharge".equals(plansApi)) {

                                    plansObj.getString("status");

                                    String amount = plansObj.getString("amount");

                                    String validity = plansObj.getString("validity");

                                    String desc = plansObj.getString("description");

                                    // The constructor takes amount, validity, description and
                                    // talktime in that order.
                                    PlanModel planModel = new PlanModel(amount, validity, desc, talkTime);
                                    planModels.add(planModel);
                                    // Each added plan refreshes the whole list.
                                    adapter.notifyDataSetChanged();

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The reply can arrive after the fragment has left its activity, so
                            // the Toast is shown only while it is still added.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "Some plans could not be loaded", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the list stays empty.
                VolleyLog.d("Error", error.getMessage());
            }
        }
        );

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "topup");
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Detects single taps and long presses on RecyclerView rows and reports the row and its
     * position to a ClickListener, without consuming any touch event.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private FullTTFragment.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FullTTFragment.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes the detector's onTouchEvent report true for a
                    // single tap, which is the signal onInterceptTouchEvent acts on.
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are found from the press position; FullTTFragment's handler for
                    // them is empty.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The child and listener checks come first, so touches over empty space are never
            // passed to the gesture detector.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves scrolling and the rows' own touch handling to the
            // RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
