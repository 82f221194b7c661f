/*
 * A two-tab screen, Sent and Received, listing one kind of media named by the "name" extra, with a
 * selection mode for sharing or deleting. Sticky CleanerEvent codes on EventBus switch selection
 * mode on and off, and each switch rebuilds the options menu. Delete opens
 * ChatMessageDeleteActivity with "clean_display_grid" and the selected count; the confirmation
 * comes back as a local broadcast that makes the visible tab's adapter delete its selection. Tab
 * actions reach the visible tab through pagerAdapter.getItem(viewPager.getCurrentItem()). Unless
 * ads are removed, an adaptive banner loads, a startapp banner is tried if it fails, and the
 * upgrade banner hides once either ad arrives.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.CleanerEvent;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.StickyEvent;
import com.velrabex.statussaver.velrabex.directmessage.gallery.tabs.SentGalleryTabFragment;
import com.velrabex.statussaver.velrabex.directmessage.gallery.tabs.GalleryTabFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDisplayGrid extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The media kind from the "name" extra. It sets the toolbar title and is passed to both tab
     * fragments, so it must be read before setupViewPager.
     */
    private String type;

    //pager
    public ViewPager viewPager;

    public SectionsPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    public AdView adView;

    /**
     * Acts only on "clean_display_grid", the event ChatMessageDeleteActivity sends when this
     * screen's delete is confirmed; other events on the same action are ignored. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("listenerEvent");
            if (event != null) {
                switch (event) {
                    case "clean_display_grid":
                        // getItem returns the fragment the pager actually shows (see
                        // instantiateItem), so the deletion reaches the live adapter.
                        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                        if (fragment instanceof SentGalleryTabFragment) {
                            ((SentGalleryTabFragment) fragment).adapter.deleteSelected();
                        } else if (fragment instanceof GalleryTabFragment) {
                            ((GalleryTabFragment) fragment).adapter.deleteSelected();
                        }
                        break;
                }
            }
        }
    };

    private LinearLayout proBanner;
    private FrameLayout adContainer;

    /**
     * Decides whether the share and delete menu is shown and what back does. It is changed only by
     * CleanerEvent codes and by back presses.
     */
    private boolean selectionMode = false;
    private boolean adsRemoved = false;

    /**
     * Tab order matters: index 0 is Sent and index 1 is Received. Code elsewhere reads the tabs
     * through pagerAdapter.getItem(viewPager.getCurrentItem()).
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(SentGalleryTabFragment.newInstance(type), "Sent");
        pagerAdapter.addFragment(GalleryTabFragment.newInstance(type), "Received");

        // A limit of 2 is at least the number of tabs, so the pager keeps both tab views alive
        // when switching between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Turns the container width into dp for the adaptive banner. A 720 px container at density 2.0
     * gives 360 dp; an unmeasured container (width 0) uses the screen width instead.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cleaner_activity_main_viewpager);

        // Both setup calls must come before the adsRemoved check: one sets the flag, and the other
        // assigns proBanner, which that branch hides.
        setupAdPreferences();
        setupProBanner();

        // With ads removed, only the upgrade banner is hidden; adContainer is never looked up, so
        // it stays null.
        if (adsRemoved) {
            proBanner.setVisibility(View.GONE);
        } else {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());

            adContainer = findViewById(R.id.ad_view_container);

            // Loading after layout lets createAdSize read the container's measured width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAdBanner();
                }
            });
        }

        if (getIntent() != null) {
            type = getIntent().getStringExtra("name");

            Toolbar toolbar = findViewById(R.id.toolbar);

            // Case is ignored in these checks. "Doc" becomes "Documents", "Gif" becomes "GIFs",
            // and any other kind just gains an "s", so "Image" becomes "Images".
            if (type.equalsIgnoreCase("Doc")) {
                toolbar.setTitle("Documents");
            } else if (type.equalsIgnoreCase("Gif")) {
                toolbar.setTitle("GIFs");
            } else {
                toolbar.setTitle(type + "s");
            }

            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            viewPager = findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = findViewById(R.id.tabs);

            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });
            // The tab labels come from getPageTitle, so they read "Sent" and "Received" in the
            // order added.
            tabLayout.setupWithViewPager(viewPager);

            // The delete confirmation can only reach this screen once this registration is done.
            registerEventReceiver();
        }
    }

    private void registerEventReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("custom-event-name"));
    }

    /**
     * Replaces the container's content with a new AdView sized from its width, then requests an
     * ad. The listener shows the container and hides the upgrade banner on success, and falls back
     * to a startapp banner on failure.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The fallback banner is added to a separate container, centred at its bottom
                // edge.
                final RelativeLayout startAppContainer = findViewById(R.id.startapp_banner);

                BannerStandard banner = new Banner(FileDisplayGrid.this);

                RelativeLayout.LayoutParams bannerParameters =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // This container is shown only when the fallback ad arrives, so a banner that gets
                // no ad stays invisible.
                startAppContainer.addView(banner, bannerParameters);

                banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        startAppContainer.setVisibility(View.VISIBLE);
                        // The upgrade banner stays visible only while no ad of either kind has
                        // loaded.
                        proBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {

                    }

                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                proBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Reads the remove-ads flag, defaulting to false, copies it into AdRemovalFlag, and registers
     * for changes to it; onDestroy undoes the registration.
     */
    private void setupAdPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The upgrade button opens InAppBillingActivity; the banner around it is hidden later when ads
     * are removed or an ad loads.
     */
    public void setupProBanner() {
        proBanner = findViewById(R.id.pro_banner);
        Button upgrade = findViewById(R.id.upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent proActivity = new Intent(FileDisplayGrid.this, InAppBillingActivity.class);
                startActivity(proActivity);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves that mode and clears the visible tab's selection; a
        // second back closes the screen.
        if (selectionMode) {
            selectionMode = false;
            // Rebuilds the menu, so the share and delete items disappear now that selectionMode is
            // false.
            invalidateOptionsMenu();
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof SentGalleryTabFragment) {
                ((SentGalleryTabFragment) fragment).adapter.clearSelection();
            } else if (fragment instanceof GalleryTabFragment) {
                ((GalleryTabFragment) fragment).adapter.clearSelection();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share and delete menu is inflated only in selection mode. Each invalidateOptionsMenu
        // call re-runs this method, and returning true with nothing inflated shows an empty menu.
        if (this.selectionMode) {
            getMenuInflater().inflate(R.menu.cleaner_whats_cleaner_menu, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Removes the receiver registered in onCreate, so a later confirmation broadcast cannot
        // reach a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Looked up once and used by both share and delete; for the home item the lookup result is
        // not used.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        if (id == R.id.share) {
            if (fragment instanceof SentGalleryTabFragment) {
                ((SentGalleryTabFragment) fragment).adapter.shareSelected();
            } else if (fragment instanceof GalleryTabFragment) {
                ((GalleryTabFragment) fragment).adapter.shareSelected();
            }
        }

        // Delete only opens the confirmation screen; the deletion itself happens in eventReceiver
        // after the user taps yes. If the tab matches neither type, no count is sent and the
        // dialog shows 0.
        if (id == R.id.delete) {
            Intent intent = new Intent(FileDisplayGrid.this, ChatMessageDeleteActivity.class);
            intent.putExtra("file_type", "clean_display_grid");
            if (fragment instanceof SentGalleryTabFragment) {
                intent.putExtra("count", ((SentGalleryTabFragment) fragment).adapter.getSelectedCount());
            } else if (fragment instanceof GalleryTabFragment) {
                intent.putExtra("count", ((GalleryTabFragment) fragment).adapter.getSelectedCount());
            }
            startActivity(intent);
        }

        // Home closes the screen whether or not selection mode is on.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // recreate rebuilds the whole screen, tabs included, so the new flag decides whether ads
        // load.
        if (s.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(s, false);
            recreate();
        }
    }


    // 9999 enters selection mode, 8888 leaves it, 9001 leaves it and reloads the current tab
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CleanerEvent event) {
        // Because the subscription is sticky, a code posted before registration in onStart is
        // still delivered on registration. MAIN_ORDERED queues each delivery on the main thread.
        System.out.println("in here onevent second 001 " + event.getCode());
        if (event.getCode() == 9999L) {
            System.out.println("in here onevent second 002 " + event.getCode());
            this.selectionMode = true;
            invalidateOptionsMenu();
            // Overwriting the stored sticky event's code means a later delivery of the same
            // object, such as after re-registering in onStart, matches no branch. Without this it
            // would re-enter selection mode.
            event.setCode(100L);
        } else if (event.getCode() == 8888L) {
            System.out.println("in here onevent second 003 " + event.getCode());
            this.selectionMode = false;
            invalidateOptionsMenu();
            // Clears the selection only on the visible tab; the other tab's adapter is left as it
            // is.
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof SentGalleryTabFragment) {
                System.out.println("in here onevent second 004 " + event.getCode());
                ((SentGalleryTabFragment) fragment).adapter.clearSelection();
            } else if (fragment instanceof GalleryTabFragment) {
                System.out.println("in here onevent second 005 " + event.getCode());
                ((GalleryTabFragment) fragment).adapter.clearSelection();
            }
            System.out.println("in here onevent second 006 " + event.getCode());
        } else if (event.getCode() == 9001L) {
            // Posts a sticky 8888, which this subscriber receives in a later main-thread pass to
            // leave selection mode and clear the selection. requestMedia reloads the visible tab
            // meanwhile. The 8888 code is not overwritten, so that stored event is delivered again
            // on each registration.
            EventBus.getDefault().postSticky(new CleanerEvent(8888L));
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof SentGalleryTabFragment) {
                ((SentGalleryTabFragment) fragment).requestMedia();
            } else if (fragment instanceof GalleryTabFragment) {
                ((GalleryTabFragment) fragment).requestMedia();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any stored sticky CleanerEvent immediately, applying the rules
        // in onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // After unregistering, any stored StickyEvent is removed so it is not delivered to the
        // next subscriber; stored CleanerEvents are left in place.
        EventBus.getDefault().unregister(this);
        StickyEvent stickyEvent = EventBus.getDefault().getStickyEvent(StickyEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * These two lists run in parallel: index i in each belongs to the same tab, and
         * addFragment appends to both to keep them in step.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is the number of fragments added, two from setupViewPager.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws for a position with no title, so titles must hold an entry for every
            // fragment.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment shown at that position (see instantiateItem), so instanceof
            // checks on it match the tab types.
            return fragments.get(position);
        }

        /**
         * After a recreate the fragment manager brings back the tabs it had, instead of those
         * added in setupViewPager; the list takes the one the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the fragment manager already holds for this position if
            // there is one, otherwise it calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set replaces an existing slot, so addFragment must already have filled this
            // position; the list then holds the fragment actually on screen.
            fragments.set(position, fragment);
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
