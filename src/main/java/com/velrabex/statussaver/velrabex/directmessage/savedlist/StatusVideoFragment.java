/*
 * Shows the video statuses found in a storage folder as a grid and lets the user open, save, share
 * or delete them. onResume starts LoadFilesTask, whose onPostExecute scans the folder chosen by
 * appType into the static AppConstants.STATUS_LIST, sorts it newest first and builds
 * StatusVideoAdapter. Multi-select runs through MultiChoiceListener: checked positions in
 * adapter.selected drive ShareTask and DeleteTask, and the copy list handed to SaveTask, so
 * STATUS_LIST must stay unchanged while a selection is open. Banner ads are built only when no
 * known column preference is stored and the remove-ads preference is off.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.VideoViewerActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppShareUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.MessageDialog;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SquareFrameLayout;
import com.velrabex.statussaver.velrabex.directmessage.models.CopyItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.BUSINESS_WHATSAPP_PACKAGE;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.EXT_3GP;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.FROM_ALL_STATUS_KEY;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.SELECTED_KEY;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.EXT_MP4;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.VIDEO_POSITION_KEY;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.VIDEO_PREFIX;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.WHATSAPP_PACKAGE;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants.WHATSAPP_STATUS_KEY;

/**
 * Listens to the default shared preferences so that a change to the remove-ads key recreates the
 * activity, which runs the ad decision in onCreateView again.
 */
public class StatusVideoFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Held by this instance only, so a new instance (one whose adapter is not set yet) never takes
     * the reload path. startActivity sets it before delegating, and onResume then reloads the list
     * in place instead of starting a LoadFilesTask. onResume clears it afterwards.
     */
    private boolean reloadOnResume;

    /**
     * Static, so it is shared by every instance; it holds the AdView most recently made by
     * loadBannerAd in any instance, and onDestroy destroys whatever it holds.
     */
    public static AdView adView;
    /**
     * Filled by the download action from the selected rows that have no saved record yet, and
     * consumed by SaveTask. It is cleared before each fill, so it only holds copies from the
     * latest request.
     */
    public ArrayList<CopyItem> pendingCopies = new ArrayList<>();
    public GridView gridView;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView reads it to decide
     * whether rows show checkboxes, and the tasks finish it when they end.
     */
    public ActionMode actionMode;

    /**
     * Stays null until a LoadFilesTask run finds at least one file. Each run that finds files
     * replaces it with a new adapter.
     */
    StatusVideoAdapter adapter;
    LinearLayout noMediaLayout;
    SaveItemDbHelper dbHelper;
    /**
     * Taken from the "whichoneopen" argument. Only a value equal to WHATSAPP_STATUS_KEY, ignoring
     * case, selects the first folder and WHATSAPP_PACKAGE; any other value selects the Business
     * folder and BUSINESS_WHATSAPP_PACKAGE.
     */
    String appType;
    /**
     * Used only by the select-all toggle in MultiChoiceListener, which sets both before comparing
     * them.
     */
    int totalCount, checkedCount;
    int lastCheckedPosition;
    int clickedPosition;
    View clickedView;
    Button whatsAppButton;
    private FrameLayout adContainer;
    private boolean adsRemoved = false;
    /**
     * Built on first use and kept, so later calls show the same dialog again rather than building
     * a new one.
     */
    private Dialog helpDialog;

    /**
     * Does nothing while the dialog is already showing. The dialog is not cancelable, so Back does
     * not close it. Only the root layout, the cancel button and the open button dismiss it, and
     * the open button also launches the app.
     */
    private void showHelpDialog() {
        if (helpDialog == null || !helpDialog.isShowing()) {
            if (helpDialog != null) {
                helpDialog.show();
            } else {
                helpDialog = new Dialog(getActivity(), R.style.Theme_D1NoTitleDim);
                helpDialog.setCancelable(false);
                helpDialog.setContentView(R.layout.status_dialog_tutorial);
                helpDialog.findViewById(R.id.layoutrootDailog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });

                helpDialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });

                // getSelectableBackground returns 0 when the theme lacks the attribute, so the
                // button gets no ripple background in that case.
                helpDialog.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(getSelectableBackground(getActivity()));
                helpDialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                        // Launches WHATSAPP_PACKAGE whatever appType holds. Because openWhatsApp
                        // goes through this fragment's startActivity, reloadOnResume is set.
                        openWhatsApp(getActivity());
                    }
                });
                helpDialog.show();
            }
        }
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392.7, truncated to 392 dp. A container not yet measured reports 0,
     * and the full screen width is used instead.
     */
    private com.google.android.gms.ads.AdSize buildAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Clearing the container first keeps at most one AdView in it. The container is only made
     * visible from the listener's onAdLoaded() callback.
     */
    private void loadBannerAd() {

        // A new AdView is made on each call and replaces the static reference, so onDestroy only
        // reaches the latest one.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        com.google.android.gms.ads.AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // The listener is attached after loadAd is called. Its only action is making the container
        // visible on a successful load, so a failed load leaves the container with the visibility
        // the layout gave it.
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Reads the remove-ads flag before onCreateView decides whether to set up ads, and mirrors it into
     * AdRemovalFlag.
     */
    private void initAds() {
        // The default preferences file is the same one onSharedPreferenceChanged receives, so a
        // later change to this key is seen there.
        final SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        adsRemoved = settings.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);

        // This runs on each onCreateView, so a recreated view registers again.
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first path loads through LoadFilesTask and builds the adapter. The reload path
        // reuses the existing adapter; an empty list is scanned again by LoadFilesTask while the
        // empty view shows.
        if (!reloadOnResume) {
            // On this path the adapter is rebuilt, because LoadFilesTask always makes a new one
            // when files exist. Any resume that was not preceded by this fragment's startActivity
            // comes here, including a return from VideoViewerActivity.
            new LoadFilesTask().execute();
        } else if (AppConstants.STATUS_LIST.size() > 0) {
            // The size test above uses the list left by the previous scan; loadStatusFiles then
            // clears and refills it from disk before the sort and redraw.
            loadStatusFiles();
            sortByDate();
            adapter.notifyDataSetChanged();
        } else {
            // The empty view is shown at once, and LoadFilesTask then hides it and builds an
            // adapter if the new scan finds files.
            noMediaLayout.setVisibility(View.VISIBLE);
            new LoadFilesTask().execute();
        }

        // This runs after either path, so only a resume that directly follows this fragment's
        // startActivity takes the reload path.
        reloadOnResume = false;
        // Only the "2 in portrait(4 in landscape)" and "4 in portrait(6 in landscape)" values
        // change the column count here. Any other value leaves the grid as it is.
        if (adapter != null) {
            int orientation = getResources().getConfiguration().orientation;
            String gridColumn = PrefUtils.getString(getActivity(), "gridColumn");
            switch (gridColumn) {
                case "2 in portrait(4 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(2);
                    } else {
                        gridView.setNumColumns(4);
                    }
                    break;
                case "3 in portrait(5 in landscape)":

                    break;
                case "4 in portrait(6 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(4);
                    } else {
                        gridView.setNumColumns(6);
                    }
                    break;
                default:

                    break;
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, which becomes
     * false. The GET_ACTIVITIES flag only affects the returned info, which is discarded.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int getSelectableBackground(Context context) {
        // Resolves the theme's selectableItemBackground to a resource id. 0 is used both as the
        // array index and as the fallback, so 0 comes back when the attribute is missing.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resourceId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return resourceId;
    }

    /**
     * The refill is done in place on the static list, which the adapter's getCount and getView
     * read directly. Callers are expected to notify the adapter afterwards, as onResume and
     * LoadFilesTask do.
     */
    public void loadStatusFiles() {
        AppConstants.STATUS_LIST.clear();
        File folder;
        // The folder follows appType: a value equal to WHATSAPP_STATUS_KEY, ignoring case, picks
        // the first path, and any other value picks the Business path.
        if (appType.equalsIgnoreCase(WHATSAPP_STATUS_KEY)) {
            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/");
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/");
        }

        // A missing path, or a path that names a plain file, skips the scan and leaves the list
        // empty.
        if (folder.isDirectory()) {
            // listFiles gives null for a folder that can't be read, which leaves the list empty.
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // contains, not endsWith, is used, so a name holding EXT_MP4 or EXT_3GP anywhere
                // in it is taken as a video.
                if ((files[i].getName().contains(EXT_MP4)) || (files[i].getName().contains(EXT_3GP))) {
                    StatusItem item = new StatusItem();
                    item.setName(files[i].getName());
                    item.setPath(files[i].getPath());
                    // The modification time is stored here so that sortByDate can order items
                    // without touching the disk again.
                    item.setLastModified(new File(files[i].getPath()).lastModified());
                    AppConstants.STATUS_LIST.add(item);
                }
            }
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher entry. startActivity
     * then throws, and the catch shows the toast. The overridden startActivity has already set
     * reloadOnResume before the call fails.
     */
    public void openWhatsApp(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE);

            startActivity(launchIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Install WhatsApp first", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Orders the list newest first by the stored modification time. For times 100 and 200,
     * compare(item100, item200) returns 1, so item200 comes first. Equal times return 0, and
     * Collections.sort is stable, so tied items keep their scan order. Both version branches give
     * the same sign for every pair.
     */
    public void sortByDate() {
        Collections.sort(AppConstants.STATUS_LIST, new Comparator<StatusItem>() {
            public int compare(StatusItem lhs, StatusItem rhs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return ((rhs.getLastModified() > lhs.getLastModified()) ? 1 : ((rhs.getLastModified() == lhs.getLastModified()) ? 0 : -1));
                } else {
                    return Long.valueOf(rhs.getLastModified()).compareTo(lhs.getLastModified());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * clear removes any items added to this menu before this call, so main_menu is inflated onto
     * an empty menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        appType = arguments.getString("whichoneopen");

        View view = inflater.inflate(R.layout.videofragment, container, false);
        // This must run before the switch below, because the ad decision at the end reads
        // adsRemoved, which initAds sets.
        initAds();
        gridView = view.findViewById(R.id.gvvideolist);
        dbHelper = new SaveItemDbHelper(getActivity());
        noMediaLayout = view.findViewById(R.id.llnomedia);
        whatsAppButton = view.findViewById(R.id.whtsappbtn);

        // Together with setHasOptionsMenu, this asks the activity to rebuild its menu, which calls
        // onCreateOptionsMenu here.
        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);
        int orientation = getResources().getConfiguration().orientation;
        final String gridColumn = PrefUtils.getString(getActivity(), "gridColumn");
        // Ads are only set up when no known column preference is stored
        boolean setUpAds = false;
        switch (gridColumn) {
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            // This value keeps the column count the layout defines.
            case "3 in portrait(5 in landscape)":
                break;

            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }

                break;
            default:
                // Any other stored value, including one not listed here, leaves the layout's
                // column count and turns on ad setup.
                setUpAds = true;
                break;

        }

        // In modal multi-choice mode a long press starts an action mode through the grid's
        // MultiChoiceModeListener, which is only non-null once LoadFilesTask has found files.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // The real listener is attached in LoadFilesTask.onPostExecute, once an adapter exists.
        gridView.setMultiChoiceModeListener(null);

        // Calls this fragment's startActivity, so returning from the launched app takes the reload
        // path in onResume.
        whatsAppButton.setOnClickListener(new Button.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (appType.equalsIgnoreCase(WHATSAPP_STATUS_KEY)) {
                                                      if (isPackageInstalled(WHATSAPP_PACKAGE)) {
                                                          Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE);

                                                          startActivity(launchIntent);

                                                      } else {
                                                          Toast.makeText(getContext(), "WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                                                      }

                                                  } else {
                                                      if (isPackageInstalled(BUSINESS_WHATSAPP_PACKAGE)) {
                                                          Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(BUSINESS_WHATSAPP_PACKAGE);

                                                          startActivity(launchIntent);

                                                      } else {
                                                          Toast.makeText(getContext(), "Business WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                                                      }


                                                  }
                                              }
                                          }
        );

        // Both conditions are needed: a known column preference skips ads, and so does the
        // remove-ads flag read by initAds.
        if (setUpAds && !adsRemoved) {
            MobileAds.initialize(getActivity(), new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                }
            });
            // A builder with nothing set gives the default request configuration.
            MobileAds.setRequestConfiguration(new com.google.android.gms.ads.RequestConfiguration.Builder().build());

            adContainer = view.findViewById(R.id.ad_view_container);
            // Posting defers loadBannerAd until the container has had a chance to be measured, so
            // that buildAdSize can read its width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }


        return view;
    }

    @Override
    public void onDestroy() {
        // The static field may hold an AdView made by another instance, since each loadBannerAd
        // call overwrites it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Android calls this only when the activity handles configuration changes itself; otherwise
     * the activity is recreated and onCreateView sets the columns again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the "2 in portrait(4 in landscape)" and "4 in portrait(6 in landscape)" values
        // change the column count on rotation.
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        final String gridColumn = PrefUtils.getString(getActivity(), "gridColumn");
        switch (gridColumn) {
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;

            case "3 in portrait(5 in landscape)":

                break;

            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }

                break;
            default:


                break;

        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // isAdded guards getString and getActivity, which need an attached fragment. Keys other
        // than the remove-ads key are ignored.
        if (isAdded() && key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            // Recreating the activity rebuilds this fragment's view, so onCreateView runs initAds
            // again and either builds or skips the banner with the new flag.
            getActivity().recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This select-all entry starts a fresh selection. It resets the arrays, shows an
            // unchecked checkbox on each visible row and starts an action mode through the
            // activity, whose onCreateActionMode resets the arrays again.
            case R.id.menu_select_all:
                if (adapter != null && adapter.getCount() > 0) {
                    adapter.resetSelection();

                    // Only rows currently laid out are child views here; rows scrolled in later
                    // get their checkbox state from getView.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        // The cast assumes each row view's root is a SquareFrameLayout.
                        SquareFrameLayout rowLayout = (SquareFrameLayout) gridView.getChildAt(i);
                        CheckBox checkBox = rowLayout.findViewById(R.id.grid_item_checkbox1);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(false);
                    }
                    // MultiChoiceModeListener extends ActionMode.Callback, so the same listener
                    // class serves both this activity action mode and the grid's own modal one.
                    getActivity().startActionMode(new MultiChoiceListener());
                }
                // Nothing to select: nothing happens
                break;
            case R.id.menu_whatsapp:
                // Same choice as the layout button: appType picks WHATSAPP_PACKAGE or
                // BUSINESS_WHATSAPP_PACKAGE, and a missing package gives a toast instead of a
                // launch.
                if (appType.equalsIgnoreCase(WHATSAPP_STATUS_KEY)) {
                    if (isPackageInstalled(WHATSAPP_PACKAGE)) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE);

                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(getContext(), "WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (isPackageInstalled(BUSINESS_WHATSAPP_PACKAGE)) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(BUSINESS_WHATSAPP_PACKAGE);

                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(getContext(), "Business WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case R.id.menu_help:
                showHelpDialog();
                return true;
        }
        // Every item except menu_help returns the superclass result, even when it was handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only calls made on this fragment pass through here. The grid's item click calls the
     * activity's startActivity, so it does not set the flag.
     */
    @Override
    public void startActivity(Intent intent) {
        // Marks that the list must be reloaded when onResume next runs, since statuses may have changed
        // while another app was in front.
        reloadOnResume = true;
        super.startActivity(intent);
    }

    /**
     * Drives multi-select. adapter.selected and selectedPositions mirror the grid's checked
     * items and are reset when the mode starts and ends.
     */
    private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {


        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The count comes from the grid, not from selectedPositions, so the title shows the
            // grid's checked count.
            mode.setTitle(gridView.getCheckedItemCount() + SELECTED_KEY);
            // resetSelection must already have run for this mode, which onCreateActionMode
            // ensures, and position must be below the length selected had at that time.
            adapter.setSelected(position, checked);

            lastCheckedPosition = position;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // The arrays are sized to the list at this moment, so a list that grows while the mode
            // is open has positions outside them.
            adapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    new ShareTask().execute();
                    break;
                case R.id.menu_download:

                    // The pass runs from the last index down. A selected row whose name already
                    // has a saved record is skipped, so saving the same status twice makes no
                    // second copy.
                    pendingCopies.clear();
                    for (int i = adapter.selected.length - 1; i >= 0; i--) {
                        if (adapter.selected[i]) {

                            if (!dbHelper.existsByWaName(AppConstants.STATUS_LIST.get(i).getName())) {
                                CopyItem copyItem = new CopyItem();
                                copyItem.setSource(new File(AppConstants.STATUS_LIST.get(i).getPath()));
                                // The destination is made by FileUtils.createMediaFile with
                                // VIDEO_PREFIX and the source file's extension, before anything is
                                // copied.
                                copyItem.setDestination(FileUtils.createMediaFile(getActivity(), VIDEO_PREFIX,
                                        FileUtils.getFileExtension(new File(AppConstants.STATUS_LIST.get(i).getPath()).getName())));
                                pendingCopies.add(copyItem);
                            }
                        }
                    }

                    // When every selected row was already saved, no task starts and the action
                    // mode stays open.
                    if (pendingCopies.size() > 0) {
                        new SaveTask().execute();
                    }

                    break;

                case R.id.menu_delete:
                    MessageDialog deleteDialog = new MessageDialog(getActivity());
                    deleteDialog.setDialogTitle(getString(R.string.delete));
                    deleteDialog.setMessage(getString(R.string.permanently_delete));
                    deleteDialog.setConfirmText(getString(R.string.yes));
                    deleteDialog.setCancelText(getString(R.string.no));
                    deleteDialog.setListener(new MessageDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // Deletion only starts from the confirm button; cancel leaves the
                            // files and the selection as they were.
                            new DeleteTask().execute();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    deleteDialog.show();
                    break;

                // Toggles everything. For 5 rows with 5 checked, all are unchecked; with 3
                // checked, all 5 are checked. The count of checked rows comes from
                // selectedPositions, which only setSelected fills, so it follows the grid's check
                // callbacks. A count above the total changes nothing.
                case R.id.menu_select_all:
                    totalCount = adapter.getCount();
                    checkedCount = adapter.selectedPositions.size();
                    if (checkedCount >= totalCount) {
                        if (checkedCount == totalCount) {

                            for (int i = 0; i < adapter.selected.length; i++) {
                                adapter.selected[i] = false;
                                gridView.setItemChecked(i, false);
                            }
                        }
                    } else {

                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = true;
                            gridView.setItemChecked(i, true);
                        }
                    }
                    break;


            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Both selection records are cleared here: selected[] in this loop and
            // selectedPositions in clearSelection.
            for (int i = 0; i < adapter.selected.length; i++) {
                adapter.selected[i] = false;
            }
            // The redraw that clearSelection requests runs after this method returns, when
            // actionMode is already null, so rows are drawn without checkboxes.
            adapter.clearSelection();
            actionMode = null;
        }

    }

    /**
     * Collects a content URI for each selected row in the background, then ends the action mode
     * and hands the list to AppShareUtils.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        ArrayList uris;
        Dialog progressDialog;


        ShareTask() {
            uris = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            // The progress dialog is not cancelable, so it stays until onPostExecute dismisses it.
            progressDialog.show();
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            // The loop runs over every entry of selected, and the entries set to true pick the
            // STATUS_LIST items to share.
            while (i < adapter.selected.length) {
                try {
                    if (adapter.selected[i]) {
                        File file = new File(AppConstants.STATUS_LIST.get(i).getPath());
                        Uri uri;
                        try {
                            // The authority string must match a FileProvider declared for this
                            // app. When getUriForFile throws, for example for a path outside the
                            // provider's configured roots, a file URI is used instead.
                            uri = FileProvider.getUriForFile(getActivity(), "com.velrabex.statussaver.velrabex.directmessage.provider", file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(file);
                        }
                        uris.add(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissSafely(progressDialog);
            if (actionMode != null) {
                // The mode is finished only after the URIs are collected, because finishing it
                // clears selected[].
                actionMode.finish();
            }
            AppShareUtils.shareMultipleImages(getActivity(), uris);
        }

    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Indices are visited from the highest down, so removing index i never shifts a
                // lower selected index still to be visited. For rows 1 and 3 of 5, row 3 goes
                // first and row 1 still names the same item.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        FileUtils.deleteFile(new File(AppConstants.STATUS_LIST.get(i).getPath()));
                        // The saved record for the name is removed too, so existsByWaName no
                        // longer reports the deleted status as saved.
                        dbHelper.deleteByWaName(AppConstants.STATUS_LIST.get(i).getName());
                        AppConstants.STATUS_LIST.remove(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();

            // When the list is empty the empty view appears, while the grid's adapter reports zero
            // rows. The success toast is shown in either case.
            if (AppConstants.STATUS_LIST.size() <= 0) {
                noMediaLayout.setVisibility(View.VISIBLE);
            } else {
                if (adapter != null) {

                    adapter.notifyDataSetChanged();
                }
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.Delete_Successful), Toast.LENGTH_SHORT).show();
        }
    }

    private class SaveTask extends AsyncTask<Void, Integer, Long> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Long doInBackground(Void... params) {

            // Each copy is tried on its own. An IOException skips that item's record and moves on,
            // so only successful copies are recorded as saved.
            for (int i = 0; i < pendingCopies.size(); i++) {

                try {
                    FileUtils.copyFile(getActivity(), pendingCopies.get(i).getSource(), pendingCopies.get(i).getDestination());
                    // The record pairs the source name with the new file's name; existsByWaName
                    // later looks up the source name to hide the row's download button.
                    dbHelper.insertRecord(pendingCopies.get(i).getSource().getName(), pendingCopies.get(i).getDestination().getName());
                } catch (
                        IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Ending the mode clears the selection and asks for a redraw, and in that redraw
            // getView shows the saved icon for the newly recorded rows.
            DialogUtils.dismissSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Grid adapter over AppConstants.STATUS_LIST. It is only created when the list is non-empty.
     * The selection arrays must be set up through resetSelection before any call to setSelected.
     */
    private class StatusVideoAdapter extends BaseAdapter {

        /**
         * Indexed by list position and sized by resetSelection; each entry is true while that row
         * is checked.
         */
        public boolean[] selected;
        /**
         * Holds only checked positions, keyed by position. The select-all toggle compares its size
         * with the row count.
         */
        public SparseBooleanArray selectedPositions;
        Context context;
        /**
         * Its own database helper, separate from the fragment's dbHelper, is used for each row's
         * saved state and the single-row download.
         */
        SaveItemDbHelper savedStore;

        public StatusVideoAdapter(androidx.fragment.app.FragmentActivity activity) {
            this.context = activity;
            this.savedStore = new SaveItemDbHelper(activity);
        }

        /**
         * Only selectedPositions is emptied here; selected[] is cleared by the caller, as
         * onDestroyActionMode does.
         */
        public void clearSelection() {
            selectedPositions.clear();
            this.notifyDataSetChanged();
        }

        public void resetSelection() {
            selected = new boolean[AppConstants.STATUS_LIST.size()];
            selectedPositions = new SparseBooleanArray();
        }

        /**
         * Keeps both records in step: the array always gets the value, while the sparse array
         * gains the position on check and loses it on uncheck.
         */
        public void setSelected(int position, final boolean checked) {
            selected[position] = checked;
            if (checked) {
                selectedPositions.put(position, checked);
            } else {
                selectedPositions.delete(position);
            }
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return AppConstants.STATUS_LIST.size();
        }

        /**
         * The position itself, boxed, stands in for the item; callers read STATUS_LIST by
         * position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * No row view is recycled, so a view is never handed back for another position. The type
         * count stays 1 however the list grows after setAdapter.
         */
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // With the ignored view type no row is kept for reuse, so a new row is usually
            // inflated here. A null parent means the row root's layout attributes are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.video_row, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.container = convertView.findViewById(R.id.llsquarelayout);
                holder.downloadButton = convertView.findViewById(R.id.imgdownload);
                holder.savedIcon = convertView.findViewById(R.id.imgsaved);
                holder.checkBox = convertView.findViewById(R.id.grid_item_checkbox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Checkboxes are only shown while an action mode is active, and they reflect
            // selected[] for this position.
            if (actionMode != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selected[position]);
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(null);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (actionMode != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selected[position]);
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(null);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Keeps selected[] and the grid's checked state in step when a checkbox is toggled
            // directly.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Writing selected[] directly here does not touch selectedPositions; that
                        // array is updated only if setItemChecked leads to
                        // onItemCheckedStateChanged and setSelected.
                        selected[position] = isChecked;
                        gridView.setItemChecked(position, isChecked);
                    } else {
                        selected[position] = isChecked;
                        gridView.setItemChecked(position, isChecked);
                    }
                }
            });

            // Copies this one status on the main thread, separate from the multi-select save path.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File source = new File(AppConstants.STATUS_LIST.get(position).getPath());

                    // The destination file is created before the copy, with VIDEO_PREFIX and the
                    // source's extension.
                    File destination = FileUtils.createMediaFile(getActivity(), VIDEO_PREFIX,
                            FileUtils.getFileExtension(new File(AppConstants.STATUS_LIST.get(position).getPath()).getName()));

                    // A failed copy records nothing, and the row keeps its download button.
                    try {
                        FileUtils.copyFile(getActivity(), source, destination);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Recording the name pair makes later draws of this row show the saved icon;
                    // the two visibility changes update this row at once without a redraw.
                    savedStore.insertRecord(AppConstants.STATUS_LIST.get(position).getName(), destination.getName());
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.savedIcon.setVisibility(View.VISIBLE);
                }
            });

            try {
                // Glide is given the local video path and draws a frame of it as the thumbnail;
                // load errors are caught so the row still appears.
                com.bumptech.glide.Glide.with(context).load(AppConstants.STATUS_LIST.get(position).getPath())
                        .into(holder.thumbnail);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The saved state is read from the database on each draw, so a row saved or
                // deleted elsewhere shows the right icon the next time it is drawn.
                if (savedStore.existsByWaName(AppConstants.STATUS_LIST.get(position).getName())) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.savedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.savedIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Row views are looked up once per inflated row and kept in the row's tag.
         */
        public class ViewHolder {
            ImageView thumbnail;
            ImageView downloadButton;
            ImageView savedIcon;
            SquareFrameLayout container;
            AppCompatCheckBox checkBox;
        }
    }

    /**
     * Scans and sorts the statuses on the main thread once the background step is done, so the
     * grid never reads STATUS_LIST while it is refilled. It then creates the adapter and the click
     * handlers, or shows the empty view if nothing was found.
     */
    private class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing runs in the background. The scan and sort are left to onPostExecute on the
            // main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A selection still open (the user left with items checked) indexes the old list and
            // the new adapter has no selection arrays yet, so it ends here.
            if (actionMode != null) {
                actionMode.finish();
            }
            loadStatusFiles();
            sortByDate();


            if (AppConstants.STATUS_LIST.size() > 0) {
                // A new adapter replaces any earlier one. Its selection arrays stay null until
                // resetSelection, which onCreateActionMode calls.
                adapter = new StatusVideoAdapter(getActivity());
                gridView.setAdapter(adapter);

                noMediaLayout.setVisibility(View.GONE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clickedView = view;
                        // The clicked row and position are stored on the fragment.
                        clickedPosition = position;
                        Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
                        // The position is an index into the sorted STATUS_LIST, and the false
                        // extra is passed under FROM_ALL_STATUS_KEY.
                        intent.putExtra(VIDEO_POSITION_KEY, position);
                        intent.putExtra(FROM_ALL_STATUS_KEY, false);
                        // The activity's startActivity is used, so this fragment's override is
                        // skipped and reloadOnResume stays false.
                        getActivity().startActivity(intent);
                    }
                });
                // Long-press multi-select only becomes possible here, once there is content to
                // select.
                gridView.setMultiChoiceModeListener(new MultiChoiceListener());

            } else {
                // An adapter set by an earlier run stays on the grid, but its getCount reads the
                // static list and so reports zero rows.
                AppConstants.STATUS_LIST = new ArrayList<>();
                AppConstants.STATUS_LIST.clear();

                noMediaLayout.setVisibility(View.VISIBLE);
            }

        }

    }

}
