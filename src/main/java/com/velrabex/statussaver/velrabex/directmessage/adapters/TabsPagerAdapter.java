/*
 * Builds the three tabs of a pager: status images at position 0, status videos at 1 and the saved
 * list at 2. Each fragment is created fresh on demand with openTab as its argument, and the
 * FragmentStatePagerAdapter base keeps only the visible fragment resumed.
 */
package com.velrabex.statussaver.velrabex.directmessage.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velrabex.statussaver.velrabex.directmessage.savedlist.SavedListFragment;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusImageFragment;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusVideoFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    String openTab;
    int count;


    /**
     * count sets how many tabs the pager asks for. Only positions 0 to 2 build a fragment, so a
     * count above 3 yields null pages. The context is not stored.
     */
    public TabsPagerAdapter(Context context, FragmentManager fragmentManager, int count, String openTab) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, off-screen tabs stop at the STARTED state
        // and only the tab on screen is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        this.openTab = openTab;

    }

    @Override
    public int getCount() {
        return count;
    }


    // Every tab gets the same "whichoneopen" argument
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Fragment fragment = new StatusImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("whichoneopen", openTab);
            fragment.setArguments(bundle);
            return fragment;
        }
        if (position == 1) {
            Fragment fragment = new StatusVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("whichoneopen", openTab);
            fragment.setArguments(bundle);
            return fragment;
        }
        if (position == 2) {
            Fragment fragment = new SavedListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("whichoneopen", openTab);
            fragment.setArguments(bundle);
            return fragment;
        }
        return null;
    }
}
