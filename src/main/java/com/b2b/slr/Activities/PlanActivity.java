package com.b2b.slr.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.b2b.slr.Fragments.FullTTFragment;
import com.b2b.slr.R;

/**
 * Plan list opened by MobileRechargeFragment with request code 5. FullTTFragment reads this
 * activity's intent extras and returns the chosen amount with result code 5.
 */
public class PlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.planContainer, new FullTTFragment()).commit();
        }
    }
}
