/*
 * Backs the dialog's pager with the fragments and titles handed to addFragment, in the order they
 * were added, and records the page the pager last made primary.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorPatternPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists, where the title at an index belongs to the fragment at the same index.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public ColorPatternPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    private Fragment primaryFragment;
    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembers the fragment of the current page, then lets the base class do its own
        // primary-item handling.
        if (getPrimaryFragment() != object) {
            primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
