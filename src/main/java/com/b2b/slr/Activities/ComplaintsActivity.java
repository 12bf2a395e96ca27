/*
 * Picks which form fragment fills the container from the activity_type extra, and lets the hosted
 * fragments retitle the action bar.
 */
package com.b2b.slr.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.b2b.slr.Fragments.ComplaintFragment;
import com.b2b.slr.Fragments.FundRequest;
import com.b2b.slr.R;

/**
 * Hosts the fund request form (extra activity_type "fund_req_ret") or the complaint form
 * ("comp_req"). Both show their replies in a Snackbar on R.id.coord.
 */
public class ComplaintsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);

        // On recreation the fragment manager restores the form itself; adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            String activity_type = getIntent().getStringExtra("activity_type");
            // Any other or missing activity_type leaves the container empty.
            if ("fund_req_ret".equals(activity_type)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.complaintsContainer, new FundRequest()).commit();
            } else if ("comp_req".equals(activity_type)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.complaintsContainer, new ComplaintFragment()).commit();
            }
        }
    }

    /**
     * Hosted fragments can call this to set the screen title.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
