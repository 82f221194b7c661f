/*
 * Hosts the main screen: a toolbar, a navigation drawer, and a fragment area showing a
 * MainFragment for one of two status sources. On creation it applies the saved night mode and runs
 * one-time first-run setup. It then either shows the default source or explains and requests
 * storage permission, and closes if permission is refused. Drawer items either switch the source
 * through whichOneOpen and showFragment, or open help, settings, billing, store and share screens.
 * Every startActivity call sets a static flag so the next onResume reapplies night mode. onDestroy
 * persists the shared status lists.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.SettingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.savedlist.MainFragment;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Activity activity = this;

    /**
     * Static, so each new toast cancels the one before it, even one shown with another context.
     */
    private static Toast toast;

    /**
     * Static, so it survives recreation of this activity. It is set by startActivity, and read
     * then cleared by onResume.
     */
    private static boolean launchedActivity;
    private Dialog tutorialDialog;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Handler handler;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * Source key handed to MainFragment. showFragment's posted runnable reads it when it runs, not
     * at the moment it is set.
     */
    String whichOneOpen;

    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null only because setSupportActionBar ran above. The home
        // icon becomes the drawer button handled in onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(getResources().getString(R.string.app_name));
    }

    private boolean hasStoragePermission() {
        // Checked on every onCreate, so a permission granted earlier skips the explanation dialog.
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private void showTutorialDialog() {
        // The dialog is built once and kept. Later calls show the same instance again, unless it
        // is already visible. Because it is not cancelable, it closes only through the three click
        // handlers below.
        if (this.tutorialDialog == null) {
            tutorialDialog = new Dialog(this, R.style.Theme_D1NoTitleDim);
            tutorialDialog.setCancelable(false);
            tutorialDialog.setContentView(R.layout.status_dialog_tutorial);

            // A tap anywhere on the root layout also dismisses the dialog.
            tutorialDialog.findViewById(R.id.layoutrootDailog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialDialog.dismiss();
                }
            });

            tutorialDialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialDialog.dismiss();
                }
            });

            // Uses the theme's selectable-item background resolved by getSelectableBackground. If
            // the attribute is missing, that value is 0.
            tutorialDialog.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(getSelectableBackground(this));

            tutorialDialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialDialog.dismiss();
                    // openWhatsApp calls the overridden startActivity, so a successful launch also
                    // sets launchedActivity.
                    openWhatsApp(MainActivity.this);
                }
            });

            this.tutorialDialog.show();
        } else if (!this.tutorialDialog.isShowing()) {
            this.tutorialDialog.show();
        }
    }

    /**
     * The fragment swap is posted to the handler, so the drawer close and menu invalidation below
     * run before it. whichOneOpen is read when the runnable runs, so the latest value set before
     * then wins. A swap whose activity was destroyed first (recreated for night mode) is dropped.
     */
    private void showFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("whichoneopen", whichOneOpen);
                Fragment fragment = new MainFragment();
                fragment.setArguments(bundle);
                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, fragment);
                // This lets the posted swap commit even if it runs after the activity's state was
                // saved. A commit made that late is not kept in the saved state.
                transaction.commitAllowingStateLoss();
            }
        });
        drawerLayout.closeDrawers();
        invalidateOptionsMenu();
    }

    /**
     * Request Storage Permission if not Available
     */
    private void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult checks.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Cancelling the previous toast means rapid calls replace the message instead of queueing
     * several toasts.
     */
    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public int getSelectableBackground(Context context) {
        // Resolves the theme attribute to a resource id, falling back to 0 when it is not set.
        // recycle must come after the read, because it releases the array.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundResId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return backgroundResId;
    }

    public void openWhatsApp(Context context) {
        try {
            // For a package that is not installed, getLaunchIntentForPackage returns null. Any
            // exception thrown while starting it ends in the toast, and launchedActivity is then
            // left unchanged.
            startActivity(context.getPackageManager().getLaunchIntentForPackage(AppConstants.WHATSAPP_PACKAGE));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Install WhatsApp first");
        }
    }


    /**
     * Navigation Menu Item Click Listener
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // The tapped item is marked checked before the switch. Returning true below keeps the
        // highlight, even for items that open other screens.
        item.setChecked(true);
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {

            case R.id.nav_d_whatsapp:
                whichOneOpen = AppConstants.WHATSAPP_STATUS_KEY;
                showFragment();
                break;

            case R.id.nav_d_whatsappbusiness:
                whichOneOpen = AppConstants.BUSINESS_STATUS_KEY;
                showFragment();
                break;

            case R.id.nav_help:
                showTutorialDialog();

                break;

            // finish removes this activity, so pressing Back in settings does not return to it.
            case R.id.nav_settings: {
                startActivity(new Intent(activity, SettingActivity.class));
                finish();
            }
            break;

            case R.id.nav_remove_ads: {
                startActivity(new Intent(activity, InAppBillingActivity.class));
            }
            break;

            case R.id.nav_about: {
                // The market scheme opens a store app, and the flags keep it out of history and in
                // its own task. If nothing handles the scheme, super.startActivity throws before
                // the flag is set, and the web page is opened instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
            break;
            case R.id.nav_moreapps: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
            }
            break;
            case R.id.nav_share: {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The hl parameter fixes the store page language to English, whatever the
                // recipient's locale.
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                String text = AppConstants.APP_DESCRIPTION + "\n" + playStoreLink;
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.strShareVia)));
            }
            break;
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set before setContentView so the layout inflates with the chosen theme.
        // Changing the default mode can recreate this activity.
        if (UmaApplication.getInstance().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Runs once. The flag is cleared only after initDefaultSavedPath returns, so if it throws,
        // it runs again on the next launch.
        if (PrefUtils.isFirstRun(this)) {
            FileUtils.initDefaultSavedPath(this);
            PrefUtils.setFirstRun(this, false);
        }

        setContentView(R.layout.activity_main);
        // Must exist before showFragment below, which posts to it. Created on the main thread, so
        // it runs its work on the main looper.
        handler = new Handler();
        new SaveItemDbHelper(activity);

        initToolbar();
        initDrawer();

        // Check if the app has storage permission before accessing external storage
        if (hasStoragePermission()) {
            whichOneOpen = AppConstants.WHATSAPP_STATUS_KEY;
            showFragment();
        } else {
            // The explanation dialog comes before the system request. Only OK leads to
            // requestStoragePermission, and the close icon ends the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.lyt_permissioninfo);
            final AlertDialog permissionDialog = builder.create();
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
            // Runs after show, because an AlertDialog builds its content then. The findViewById
            // calls below depend on that too. A transparent window background leaves only the
            // layout's own drawing visible.
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView cancelButton = permissionDialog.findViewById(R.id.btn_dialog_cancel);
            Button btnok = permissionDialog.findViewById(R.id.btnok);
            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissSafely(permissionDialog);
                    requestStoragePermission();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissSafely(permissionDialog);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.Permission_Denied), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation for a night-mode change. It writes
        // AppConstants' static image and video lists through PrefUtils.
        PrefUtils.saveImageStatuses(activity, AppConstants.IMAGE_LIST);
        PrefUtils.saveVideoStatuses(activity, AppConstants.STATUS_LIST);
        PrefUtils.storeVideoStatuses(activity, AppConstants.STATUS_LIST);
        PrefUtils.storeImageStatuses(activity, AppConstants.IMAGE_LIST);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home icon opens the drawer from the start edge. The call still falls
            // through to super.
            drawerLayout.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Check if the storage permission is granted
            boolean storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // An empty grantResults, as from an interrupted request, counts as denied, so the
            // activity finishes.
            if (storagePermissionGranted) {
                // If the permission is granted, show a toast indicating permission request accepted
                Toast.makeText(this, getResources().getString(R.string.Permission_Accepted), Toast.LENGTH_LONG).show();
            whichOneOpen = AppConstants.WHATSAPP_STATUS_KEY;
            showFragment();
            } else {
                // If the permission is denied, show a toast indicating permission request denied and finish the activity
                Toast.makeText(this, getResources().getString(R.string.Permission_Denied), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user opens billing, and startActivity sets the flag. On return, night mode
        // is read again from UmaApplication, so a change made through setNightMode while away
        // takes effect. Clearing the flag afterwards means ordinary resumes skip this step.
        if (launchedActivity) {
            if (UmaApplication.getInstance().isNightMode()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        launchedActivity = false;
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is set only after super returns. If super throws, as with
        // ActivityNotFoundException, the flag is not set.
        super.startActivity(intent);
        launchedActivity = true;
    }

}
