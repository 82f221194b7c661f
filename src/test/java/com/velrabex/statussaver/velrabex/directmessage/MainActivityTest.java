/*
 * Robolectric tests that drive MainActivity through its tabs, navigation drawer, night theme, the
 * lists it records on destruction and its storage permission dialog. Each test first calls the
 * shared reset helper, then seeds status files with the file helper, then opens the activity.
 * Afterwards it reads results back from views, the fragment manager, the next started intent,
 * dialogs and toasts. Tests that expect the tabs pass true to reset. The permission test passes
 * false and sees no tabs until permission is granted. Drawer items are chosen through select, so
 * each assertion runs after the selection has been handled.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.SettingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.MainFragment;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusImageFragment;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Passes the menu item straight to the activity's onNavigationItemSelected instead of tapping
     * the drawer. It then calls the shared idle helper so the caller checks state only after the
     * selection's work has run.
     */
    private void select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    @Test
    public void opensTabsAndDrawerSwitchesToBusiness() throws Exception {
        // The personal folder gets one image and the business folder two. The later counts of 1
        // and then 2 therefore show which folder the grid is reading.
        reset(true);
        file(statuses(false), "wa.jpg", 1000);
        file(statuses(true), "biz1.jpg", 1000);
        file(statuses(true), "biz2.png", 2000);
        MainActivity activity = open();

        // First run stores the default save folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath(),
                FileUtils.getSavedPath(activity));
        // Three tabs with Images first and Saved last. The middle tab's label is not checked here.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        assertEquals("Saved", tabs.getTabAt(2).getText().toString());
        // both labels stand out from the strip, and the title shows once
        int strip = activity.getColor(R.color.colorPrimary);
        assertNotEquals(strip, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertNotEquals(strip, tabs.getTabTextColors().getDefaultColor());
        // The action bar's own title is emptied and the custom toolbarTitle view carries the text.
        // An empty string here and the name there together mean the title appears once.
        assertEquals("", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Status Saver", activity.toolbarTitle.getText().toString());
        // Only wa.jpg from the personal folder counts before the switch, so the two business files
        // must not show.
        assertEquals(1, grid(activity, StatusImageFragment.class, R.id.gvimagelist).getCount());

        // Choosing the business item replaces the fragment with a MainFragment whose whichoneopen
        // argument names the business source.
        select(activity, R.id.nav_d_whatsappbusiness);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("businesswhatsappstatus", main.getArguments().getString("whichoneopen"));
        // Polled with await rather than checked once, because the grid may fill after the switch
        // returns. Both conditions must hold: the adapter is set and it holds exactly the two
        // business images.
        await(() -> ((GridView) activity.findViewById(R.id.gvimagelist)).getAdapter() != null
                && ((GridView) activity.findViewById(R.id.gvimagelist)).getCount() == 2);

        // The help dialog must close from its own cancel text button, not by dismissal from the
        // test.
        select(activity, R.id.nav_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.txtBtnCancelDialog).performClick();
        assertFalse(help.isShowing());

        // Each getNextStartedActivity call takes the intent off the queue, so every assertion sees
        // only the intent from the item selected just before it.
        select(activity, R.id.nav_remove_ads);
        assertEquals(InAppBillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser whose EXTRA_INTENT carries the ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        select(activity, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening settings also finishes MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nightModeOnALightPhoneOpensTheTabsDark() throws Exception {
        reset(true);
        // Activities that earlier tests left open would be recreated by the mode change.
        ReflectionHelpers.<Set<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        // The mode is stored before the activity is built, so the first onCreate already uses it.
        UmaApplication.getInstance().setNightMode(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // A background luminance below 0.2 is taken as the dark theme. A light background is close
        // to 1.
        assertTrue(Color.luminance(background.data) < 0.2f);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // The default night mode is static in AppCompatDelegate. Setting it back to MODE_NIGHT_NO
        // after the activity is destroyed keeps later tests in this JVM from starting dark.
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void leavingStoresTheSeenStatusesForBothReceivers() throws Exception {
        reset(true);
        file(statuses(false), "a.jpg", 1000);
        file(statuses(false), "v.mp4", 1000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Asking each fragment for its grid makes it load its list. Page 1 of the pager is the
        // video tab.
        grid(activity, StatusImageFragment.class, R.id.gvimagelist);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        grid(activity, StatusVideoFragment.class, R.id.gvvideolist);
        // Destroying the activity is the step that stores the lists, so the assertions come after
        // it.
        controller.pause().stop().destroy();

        // PrefUtils has both get and load readers for each list, and each must return the stored
        // first item, for images and for videos.
        assertEquals("a.jpg", PrefUtils.getSavedImageStatuses(activity).get(0).getName());
        assertEquals("a.jpg", PrefUtils.loadSavedImageStatuses(activity).get(0).getName());
        assertEquals("v.mp4", PrefUtils.getSavedVideoStatuses(activity).get(0).getName());
        assertEquals("v.mp4", PrefUtils.loadSavedVideoStatuses(activity).get(0).getName());
    }

    @Test
    public void withoutPermissionTheInfoDialogAsksAndCancelFinishes() throws Exception {
        // With false, the permission is missing: the drawer layout exists but no fragment is
        // attached yet.
        reset(false);
        MainActivity activity = open();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog's OK button requests the permission with request code 1. The granted
        // result below uses that same code.
        info.findViewById(R.id.btnok).performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granted: the tabs open.
        activity.onRequestPermissionsResult(1, new String[]{"w"}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After a granted result for code 1, MainFragment is placed in the fragment container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainFragment);

        // Denied, from the dialog's cancel button: a toast and the screen closes.
        MainActivity other = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(other.getString(R.string.Permission_Denied), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
