/*
 * Supplies the three fragments and tab titles of the delivery list pager, with only the page on
 * screen resumed.
 */
package com.fentevo.bharatcourier.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentevo.bharatcourier.Fragments.DeliveredListFragment;
import com.fentevo.bharatcourier.Fragments.PendingListFragment;
import com.fentevo.bharatcourier.Fragments.RTOFragment;

/**
 * The delivery list's three pages: Pending, Delivered and RTO.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Pending", "Delivered", "RTO"};

    public ViewPagerAdapter(FragmentManager fm) {
        // Pages not on screen are held at STARTED, so only the visible page's onResume runs on
        // each swipe.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must line up with TITLES; any position other than 1 or 2 gives the pending
        // list.
        switch (position) {
            case 1:
                return new DeliveredListFragment();
            case 2:
                return new RTOFragment();
            default:
                return new PendingListFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
