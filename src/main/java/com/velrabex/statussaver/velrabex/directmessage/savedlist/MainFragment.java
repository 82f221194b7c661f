/*
 * Fragment with tabs over a swipeable pager. The tab to show comes from the "whichoneopen"
 * argument and is passed, with the tab count, to TabsPagerAdapter. Tab taps and page swipes are
 * linked both ways so they stay in sync.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.CustomViewPager;
import com.velrabex.statussaver.velrabex.directmessage.adapters.TabsPagerAdapter;

public class MainFragment extends Fragment {
    TabLayout tabLayout;
    public CustomViewPager viewPager;
    PagerAdapter pagerAdapter;

    String whichTabOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before this view is created, because a null bundle throws at the
        // getString call.
        Bundle arguments = getArguments();
        whichTabOpen = arguments.getString("whichoneopen");


        View view = inflater.inflate(R.layout.fragment_main, container, false);


        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        // Swiping updates the selected tab, and the listener below moves the pager when a tab is
        // tapped. Together they keep both widgets in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tab count is read from the inflated TabLayout, so it reflects the tabs declared in
        // the layout. It must come after findViewById. The activity's FragmentManager is used
        // here, not the fragment's child manager.
        pagerAdapter = new TabsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), whichTabOpen);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive while it is off screen.
        viewPager.setOffscreenPageLimit(1);


        // Asks the host activity to rebuild its options menu now that this fragment's view exists.
        getActivity().invalidateOptionsMenu();

        return view;
    }


}
