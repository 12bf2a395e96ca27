/*
 * Builds a five-page tab screen: a ViewPager whose adapter creates each page fragment on demand
 * and gives it a title, linked to a TabLayout. The host activity's floating action button is shown
 * only while page 1 is in view and is hidden on the other pages. int_items sets the page count and
 * must match the adapter's switch cases.
 */
package com.b2b.slr.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.slr.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * The Recharge section of HomeActivity: recharge, transaction status, latest recharges, ledger and
 * dashboard as tabs.
 */
public class TabFragment extends Fragment {
    /**
     * Must equal the number of cases handled in getItem and getPageTitle.
     */
    public static int int_items = 5;

    FloatingActionButton floatingActionButton;

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout params on the XML root are not resolved against the
        // container.
        View x = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = x.findViewById(R.id.tabs);

        // The FAB belongs to the host activity; the transaction status page sets its click.
        floatingActionButton = getActivity().findViewById(R.id.transactionFab);

        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // Keeps the four pages next to the current one created while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Posted to the TabLayout's queue, so the link happens after onCreateView returns.
        // setupWithViewPager then builds one tab per page from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                tabLayout.setupWithViewPager(viewPager);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the leftmost page in view, so while dragging from page 1 toward page 2
            // the button stays visible until page 2 settles. When dragging back from page 2, it
            // shows as soon as page 1 enters the view.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The FAB opens the transaction search, so it shows only on page 1.
                if (position != 1) {
                    floatingActionButton.hide();

                } else {
                    floatingActionButton.show();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return x;
    }


    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns a new fragment on each call; FragmentPagerAdapter calls it only for a position
         * whose fragment it does not already hold. Positions outside 0 to 4 yield null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MobileRechargeFragment();
                case 1:
                    return new TransactionStatusFragment();
                case 2:
                    return new LatestRechargeFragment();
                case 3:
                    return new LedgerFragment();
                case 4:
                    return new DashBoardFragment();
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Recharge";
                case 1:
                    return "Transaction Status";
                case 2:
                    return "Latest Recharges";
                case 3:
                    return "Ledger";
                case 4:
                    return "Dashboard";
            }
            return null;

        }
    }
}
