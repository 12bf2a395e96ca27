/*
 * Hosts a two-page ViewPager, holding the bill-pay form and the recent bill-pay list, with tabs
 * bound to it, and shows the activity's transaction floating button only while the list page is in
 * place. The pager and tabs sit in static fields so other code can reach the current instance's
 * views, and onDestroyView releases them.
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

import com.b2b.slr.PrefManager;
import com.b2b.slr.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class UtilityTabFragment extends Fragment {
    public static int int_items = 2;

    FloatingActionButton floatingActionButton;

    /**
     * These fields are static, so each new instance of this fragment overwrites them. They are
     * null while no instance has a view.
     */
    static public TabLayout tabLayout;
    static public ViewPager viewPager;

    boolean isDashboardFront;
    PrefManager prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         *Inflate tab_layout and setup Views.
         */

        View x = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = x.findViewById(R.id.tabs);

        floatingActionButton = getActivity().findViewById(R.id.transactionFab);

        prefManager = new PrefManager(getActivity().getApplicationContext());

        isDashboardFront = prefManager.getDashboardFront();

        /**
         *Set an Adapter for the View Pager
         */
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // With only int_items pages, a limit of 4 keeps both pages alive, so the form keeps its
        // input when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // The tabs are bound to the pager in a posted runnable, which runs on the UI thread after
        // onCreateView has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                tabLayout.setupWithViewPager(viewPager);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page during a drag, so moving from page 0 to 1
                // keeps the button hidden until page 1 settles, and the button hides as soon as a
                // drag back toward page 0 begins.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the destroyed view tree go, unless a newer instance has already taken the fields.
        if (viewPager == getView().findViewById(R.id.viewpager)) {
            tabLayout = null;
            viewPager = null;
        }
    }


    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new UtilityRechargeFragment();
                case 1:
                    return new UtilityTransactionFragment();
            }
            return null;
        }

        @Override
        public int getCount() {

            // int_items is public and mutable, but getItem only handles positions 0 and 1; any
            // other position gets a null fragment.
            return int_items;


        }


        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same order as getItem: the form first, then the list.
            switch (position) {
                case 0:
                    return "Utility Bill Pay";

                case 1:
                    return "Recent Bill Pay List";
            }
            return null;

        }
    }
}
