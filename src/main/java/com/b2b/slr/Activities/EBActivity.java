package com.b2b.slr.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.b2b.slr.Fragments.EBTabFragment;
import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.google.android.material.navigation.NavigationView;

/**
 * TNEB bill screen: hosts EBTabFragment. HomeActivity finishes itself when it opens this
 * screen, so back starts HomeActivity again.
 */
public class EBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // No drawer here: the NavigationView stays only for the header balance that the fragments update.
        ((DrawerLayout) findViewById(R.id.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        String balance = new PrefManager(getApplicationContext()).getBalance();
        ((TextView) findViewById(R.id.rechargeBalanceTextView)).setText("\u20B9" + balance);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.rechargebalance)).setText("Wallet Balance: \u20B9" + balance);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new EBTabFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
}
