/*
 * Sets up the toolbar and balance display, adds MoneyTabFragment to the container only on first
 * creation, and turns back into a fresh start of HomeActivity.
 */
package com.b2b.slr.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.b2b.slr.Fragments.MoneyTabFragment;
import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;

/**
 * Money transfer screen: hosts MoneyTabFragment. HomeActivity finishes itself when it opens this
 * screen, so back starts HomeActivity again.
 */
public class MoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Utility.showBalanceWithoutDrawer(this);

        // On recreation the fragment manager restores the tab fragment, so adding it again would
        // give a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new MoneyTabFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // HomeActivity finished itself on the way here, so back starts it anew and closes this
        // screen.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
}
