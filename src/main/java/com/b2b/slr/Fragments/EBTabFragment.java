/*
 * Hosts a two-tab pager for bill payment (Fragment_EB) and its transactions
 * (Tneb_Transaction_Fragment), showing tab titles from the adapter. The tabs are bound to the
 * pager after layout. A floating action button found in the host activity is shown only while the
 * transaction page is in place. tabLayout and viewPager are static, so other code can reach the
 * current pager.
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

public class EBTabFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count used by the adapter; it must stay in step with the cases in getItem and
     * getPageTitle.
     */
    public static int int_items = 2;
    FloatingActionButton floatingActionButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout=(TabLayout)x.findViewById(R.id.tabs);
        viewPager=(ViewPager)x.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        // The child fragment manager makes the two pages belong to this fragment, so they are
        // removed along with it.
        viewPager.setAdapter(new EBTabFragment.MyAdapter(getChildFragmentManager()));
        // Deferred with post, so the tabs are bound only after the views have been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // Found in the activity's layout, so the host activity must contain ebtransactionFab.
        floatingActionButton=(FloatingActionButton)getActivity().findViewById(R.id.ebtransactionFab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page: the button appears only once page 1 fills
                // the view, and hides as soon as a drag toward page 0 begins.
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

    /**
     * Pages are created on demand by index; neighbouring pages are kept, because the offscreen
     * limit is 1.
     */
    private class MyAdapter extends FragmentPagerAdapter
    {
        public MyAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position){

                case 0 : return new Fragment_EB();
                case 1 : return new Tneb_Transaction_Fragment();
            }
            // Reached only for indexes outside 0 and 1, which getCount never produces while
            // int_items is 2.
            return null;

        }

        @Override
        public int getCount() {

            return int_items;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 : return "TNEB Bill";
                case 1 : return "TNEB Transaction";
            }
            return null;
        }
    }
}
