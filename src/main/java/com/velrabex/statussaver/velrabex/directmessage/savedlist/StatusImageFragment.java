/*
 * Shows the status images of WhatsApp or WhatsApp Business as a grid. The user can open one in a
 * viewer, save one or several into the app's store, share a selection or delete it, and a banner
 * ad may show. Scanned items live in the shared AppConstants.IMAGE_LIST, which the adapter, the
 * viewer launch and the background tasks all index by grid position. onCreateView wires views,
 * columns, the button and ads; onResume then scans and sorts, either through LoadFilesTask, which
 * builds a new adapter, or in place after a launch through this fragment's startActivity.
 * Multi-selection runs through a modal action mode whose listener keeps the adapter's selected
 * array in step with the grid's checked items, and the delete, save and share tasks read that
 * array.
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
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.ImageViewerActivity;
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
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatusImageFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Position whose checked state last changed in the action mode; only onItemCheckedStateChanged
     * writes it.
     */
    int lastCheckedPosition;
    View clickedView;
    int clickedPosition;
    /**
     * Non-null while the modal selection is open; getView shows checkboxes only then, and each
     * task finishes it when done.
     */
    public ActionMode actionMode;
    /**
     * Stays null until LoadFilesTask finds at least one image, which is why callers check it
     * before use.
     */
    StatusImageAdapter adapter;
    public GridView gridView;
    /**
     * Taken from the "whichoneopen" argument and compared with WHATSAPP_STATUS_KEY ignoring case;
     * any other value selects the Business folder and package.
     */
    String appType;
    LinearLayout noMediaLayout;
    Button whatsAppButton;
    SaveItemDbHelper dbHelper;
    private Dialog helpDialog;
    private FrameLayout adContainer;
    private boolean reloadOnResume = false;
    /**
     * Filled by the download action and read by SaveTask, which copies each entry.
     */
    public ArrayList<CopyItem> pendingCopies = new ArrayList<>();

    /**
     * Scratch counts for the select-all toggle in the action mode.
     */
    int checkedCount, totalCount;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy destroys whichever
     * banner it holds at that moment.
     */
    public static AdView adView;
    private boolean adsRemoved = false;

    /**
     * Builds the tutorial dialog once and reuses it: a call while it shows does nothing, and a
     * dismissed one is shown again without rebuilding. It can't be cancelled with back, so it
     * closes through the root tap, the cancel text or the open button.
     */
    private void showHelpDialog() {
        if (helpDialog != null && helpDialog.isShowing()) {
            return;
        }
        if (helpDialog != null) {
            helpDialog.show();
            return;
        }
        helpDialog = new Dialog(getActivity(), R.style.Theme_D1NoTitleDim);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.status_dialog_tutorial);
        helpDialog.findViewById(R.id.layoutrootDailog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });

        helpDialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        // The open button gets the theme's selectable background, resolved from the attribute
        // below.
        helpDialog.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(getSelectableBackground(getActivity()));
        helpDialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
                // openWhatsApp always launches the regular WhatsApp package, whatever appType
                // holds.
                openWhatsApp(getActivity());
            }
        });

        helpDialog.show();
    }

    /**
     * Converts the container width to density-independent pixels for the adaptive banner. For
     * example, a container 1080 px wide at density 2.75 gives 392 dp after the cast truncates. A
     * container not yet laid out reports width 0, and the full screen width is used instead.
     */
    private AdSize buildAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Creates a fresh AdView on each call, replaces whatever the container holds and keeps it in
     * the static field so onDestroy can destroy it. The container becomes visible only in
     * onAdLoaded; the other callbacks do nothing.
     */
    private void loadBannerAd() {
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.google_banner_1));

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Sized after the view is added; this method runs from a posted Runnable, so the container
        // has a width by now.
        AdSize adSize = buildAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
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
     * Reads the remove-ads flag, mirrors it into AdRemovalFlag and registers this fragment so a
     * later change to the flag recreates the activity. It runs on each onCreateView call.
     */
    private void initAdsPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        adsRemoved = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume scans through LoadFilesTask and builds the adapter. After a launch from
        // this fragment, the list is rescanned and resorted on this thread and the existing
        // adapter is refreshed, but only when the list is non-empty and an adapter exists. An
        // empty list is scanned again by LoadFilesTask while the empty view shows.
        if (!reloadOnResume) {
            new LoadFilesTask().execute();
        }
        else {

            if(AppConstants.IMAGE_LIST.size() > 0)
            {
                if(adapter!= null)
                {
                    loadStatusFiles();
					sortByDate();
                    adapter.notifyDataSetChanged();
                }
            }else {
                noMediaLayout.setVisibility(View.VISIBLE);
                new LoadFilesTask().execute();
            }


        }
        // Cleared after either branch, so the next resume without a launch through this fragment's
        // startActivity goes back to a full LoadFilesTask rebuild.
        reloadOnResume = false;
        if(adapter != null) {
            int orientation = getResources().getConfiguration().orientation;
            switch (PrefUtils.getString(getActivity(), "gridColumn")) {
                case "2 in portrait(4 in landscape)":
                    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(2);
                    }
                    else {
                        gridView.setNumColumns(4);
                    }
                    break;
                case "3 in portrait(5 in landscape)":
                    break;
                case "4 in portrait(6 in landscape)":
                    // Only the two- and four-column preferences change the column count here;
                    // any other value leaves it as it is.
                    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(4);

                    }
                    else {
                        gridView.setNumColumns(6);

                    }


                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The package manager throws NameNotFoundException for an unknown package, which becomes
     * false; any successful lookup means true.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    public void refreshCount() {
        AppConstants.IMAGE_LIST.size();
    }

    /**
     * Resolves the theme's selectableItemBackground to a resource id, 0 when the theme does not
     * set it. The TypedArray must be recycled once read.
     */
    public int getSelectableBackground(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resourceId = attributes.getResourceId(0, 0);

        attributes.recycle();

        return resourceId;
    }


    /**
     * Shows a non-cancelable progress dialog, deletes the selected files off the main thread, then
     * closes the selection and refreshes the grid.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Walks from the end so removing index i never shifts an index still to be
                // visited. With 1 and 3 selected in five items, removing 3 first leaves index 1 on
                // the same item.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File file = new File(AppConstants.IMAGE_LIST.get(i).getPath());
                        FileUtils.deleteFile(file);
                        AppConstants.IMAGE_LIST.remove(i);
                    }
                }
            } catch (Exception e) {
                // The catch sits outside the loop, so an exception stops it: items already removed
                // stay removed, and the rest stay in the list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissSafely(progressDialog);
            // Finishing the mode runs onDestroyActionMode, which clears the adapter's selection
            // flags.
            if (actionMode != null) {
                actionMode.finish();
            }
            if (AppConstants.IMAGE_LIST.size() <= 0) {
                noMediaLayout.setVisibility(View.VISIBLE);
            } else {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.Delete_Successful), Toast.LENGTH_SHORT).show();
            refreshCount();
        }
    }

    /**
     * Rebuilds IMAGE_LIST from the chosen app's status folder under the external storage root.
     * Each image gets name, path, last-modified time and downloaded false. Order is whatever
     * listFiles returns, so callers follow with sortByDate.
     */
    public void loadStatusFiles() {

        AppConstants.IMAGE_LIST.clear();
        File folder;

        if (appType.equalsIgnoreCase(AppConstants.WHATSAPP_STATUS_KEY)) {
            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/");
        }
        else {
            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/");
        }

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Extensions are matched anywhere in the name, not only at the end. A folder that
                // is missing, not a directory or can't be listed (files is null) leaves the
                // list empty because it was cleared above.
                if (files[i].getName().contains(AppConstants.EXT_JPG) || files[i].getName().contains(AppConstants.EXT_PNG) || files[i].getName().contains(AppConstants.EXT_JPEG)) {
                    MediaItem item = new MediaItem();
                    item.setName(files[i].getName());
                    item.setPath(files[i].getPath());
                    // File.lastModified gives 0 for a file that has vanished since listing, which
                    // sorts it last.
                    item.setLastModified(new File(files[i].getPath()).lastModified());
                    item.setDownloaded(false);

                    AppConstants.IMAGE_LIST.add(item);

                }


            }

        }
    }


    /**
     * The background step returns at once, so executing the task only defers the scan and adapter
     * setup to onPostExecute.
     */
    private class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A selection still open (the user left with items checked) indexes the old list and
            // the new adapter has no selection arrays yet, so it ends here.
            if (actionMode != null) {
                actionMode.finish();
            }
            try {
                // Scanned here on the main thread, so the grid never reads IMAGE_LIST while it
                // is refilled.
                loadStatusFiles();
                sortByDate();
                // With images, a new adapter replaces any earlier one and the click and
                // multi-choice listeners are installed. Its selection arrays stay null until an
                // action mode calls resetSelection.
                if (AppConstants.IMAGE_LIST.size() > 0) {
                    adapter = new StatusImageAdapter(getActivity());
                    gridView.setAdapter(adapter);
                    noMediaLayout.setVisibility(View.GONE);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            clickedView = view;
                            clickedPosition = position;
                            // Launched through getActivity() rather than this fragment's startActivity
                            // override, so this launch does not set reloadOnResume.
                            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                            // Only the grid position goes into the intent; the item itself is not
                            // passed.
                            intent.putExtra(AppConstants.IMAGE_POSITION_KEY, position);
                            getActivity().startActivity(intent);
                        }
                    });
                    // Replaces the null listener set in onCreateView, so long-press selection only
                    // works once images have loaded.
                    gridView.setMultiChoiceModeListener(new MultiChoiceListener());
                } else {
                    // The old adapter, if any, stays on the grid; its getCount reads the static
                    // field each time, so it now sees zero items.
                    AppConstants.IMAGE_LIST = new ArrayList<>();
                    AppConstants.IMAGE_LIST.clear();
                    noMediaLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception while scanning, sorting or wiring is printed, and the grid keeps
                // its previous state.
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through this fragment's startActivity override, so it also sets reloadOnResume. Any
     * exception from the lookup or the launch is reported as WhatsApp not being installed.
     */
    public void openWhatsApp(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(AppConstants.WHATSAPP_PACKAGE);
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Install WhatsApp first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders IMAGE_LIST newest first: times 100, 300 and 200 become 300, 200, 100. Both branches
     * return the same descending order; the version check only chooses between a manual comparison
     * and Long.compareTo.
     */
    public void sortByDate() {
        Collections.sort(AppConstants.IMAGE_LIST, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (rhs.getLastModified() > lhs.getLastModified()) {
                        return 1;
                    }
                    return rhs.getLastModified() == lhs.getLastModified() ? 0 : -1;
                }
                return Long.valueOf(rhs.getLastModified()).compareTo(Long.valueOf(lhs.getLastModified()));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu holds before inflating main_menu, so items from an earlier
        // inflation are not repeated.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read directly from getArguments, so the fragment must be created with a "whichoneopen"
        // argument before anything that depends on appType.
        appType = getArguments().getString("whichoneopen");

        View rootView = inflater.inflate(R.layout.imagefragment, container, false);
        initAdsPref();
        gridView = rootView.findViewById(R.id.gvimagelist);
        dbHelper = new SaveItemDbHelper(getContext());
        noMediaLayout = rootView.findViewById(R.id.llnomedia);
        whatsAppButton = rootView.findViewById(R.id.whtsappbtn);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        int orientation = getResources().getConfiguration().orientation;
        // Set for each of the three known column values, and decides below whether the banner
        // setup runs.
        boolean columnPrefMatched = false;
        switch (PrefUtils.getString(getActivity(), "gridColumn")) {
            case "2 in portrait(4 in landscape)":
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                }
                else {
                    gridView.setNumColumns(4);
                }
                // falls through: matched like the three-column value
            case "3 in portrait(5 in landscape)":
                columnPrefMatched = true;
                break;
            case "4 in portrait(6 in landscape)":
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);

                }
                else {
                    gridView.setNumColumns(6);

                }
                columnPrefMatched = true;
                break;
            default:
                break;
        }


        // Modal multiple choice starts an action mode on long-press; its listener stays null here
        // until LoadFilesTask installs one.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);  // override this with listener later.
        gridView.setTextFilterEnabled(true);

        // Opens the app that matches appType after checking it is installed. This is the
        // fragment's own startActivity, so the next resume rescans in place.
        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appType.equalsIgnoreCase(AppConstants.WHATSAPP_STATUS_KEY)) {
                    if (isPackageInstalled(AppConstants.WHATSAPP_PACKAGE)) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.WHATSAPP_PACKAGE);
                        startActivity(launchIntent);

                    } else {
                        Toast.makeText(getContext(), "WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (isPackageInstalled(AppConstants.BUSINESS_WHATSAPP_PACKAGE)) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.BUSINESS_WHATSAPP_PACKAGE);
                        startActivity(launchIntent);

                    } else {
                        Toast.makeText(getContext(), "Business WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // A stored column preference skips the banner setup
        if (columnPrefMatched) {
            return rootView;
        }

        // Ads are set up only when the flag is off and no column preference matched.
        // Initialization has an empty callback and an empty request configuration.
        if (!adsRemoved) {
            MobileAds.initialize(getActivity(),
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());


            adContainer = rootView.findViewById(R.id.ad_view_container);
            // Posting defers loadBannerAd until after layout, so buildAdSize can read the
            // container's real width.
            adContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadBannerAd();
                        }
                    });

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Destroys the banner held in the static field, which may have been created by another
        // instance.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the remove-ads key while attached. Recreating the activity rebuilds this
        // fragment, so onCreateView reads the new flag and skips or sets up ads.
        if (isAdded() && key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            getActivity().recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                showHelpDialog();
                return true;

            // Resets selection, shows the checkbox of each visible child unchecked, then starts an
            // action mode through the activity, whose onCreateActionMode resets the selection
            // again.
            case R.id.menu_select_all:
                if (adapter != null && adapter.getCount() > 0) {
                    adapter.resetSelection();
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        // Each visible child is cast to SquareFrameLayout, so the image_row
                        // layout's root must be of that type.
                        SquareFrameLayout rowLayout = (SquareFrameLayout) gridView.getChildAt(i);
                        CheckBox checkBox = rowLayout.findViewById(R.id.grid_item_checkbox);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(false);
                    }
                    getActivity().startActionMode(new MultiChoiceListener());
                }
                // With nothing to select, nothing happens.
                break;
            // Same launch as the empty-view button: the package matching appType after an install
            // check.
            case R.id.menu_whatsapp: {
                if (!appType.equalsIgnoreCase(AppConstants.WHATSAPP_STATUS_KEY)) {
                    if (!isPackageInstalled(AppConstants.BUSINESS_WHATSAPP_PACKAGE)) {
                        Toast.makeText(getContext(), "Business WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    } else {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.BUSINESS_WHATSAPP_PACKAGE);
                        startActivity(launchIntent);

                    }
                } else {
                    if (!isPackageInstalled(AppConstants.WHATSAPP_PACKAGE)) {
                        Toast.makeText(getContext(), "WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    } else {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.WHATSAPP_PACKAGE);
                        startActivity(launchIntent);

                    }
                }
            }
            break;
        }
        // Every case except help reaches super, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any launch through this fragment marks the list for an in-place rescan on the next resume,
     * instead of rebuilding the adapter through LoadFilesTask, unless the list is empty.
     */
    @Override
    public void startActivity(Intent intent) {
        reloadOnResume = true;
        super.startActivity(intent);
    }

    /**
     * Reads IMAGE_LIST directly for its count and rows. selected holds a flag per position, sized
     * when resetSelection runs; selectedPositions holds only the checked positions, so its size is
     * the checked count.
     */
    private class StatusImageAdapter extends BaseAdapter {
        Context context;
        SaveItemDbHelper savedStore;
        public boolean[] selected;
        public SparseBooleanArray selectedPositions;

        public class ViewHolder {
            ImageView thumbnail;
            AppCompatCheckBox checkBox;
            ImageView downloadButton;
            ImageView savedIcon;
        }

        public StatusImageAdapter(FragmentActivity activity) {
            context = activity;
            // A separate helper from the fragment's dbHelper; this one serves the per-row saved
            // check and single saves.
            savedStore = new SaveItemDbHelper(activity);
        }

        /**
         * Needs resetSelection to have run first, since selectedPositions starts null.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public void resetSelection() {
            // Sized to the list length at this moment; positions added later fall outside the
            // array until the next reset.
            selected = new boolean[AppConstants.IMAGE_LIST.size()];
            selectedPositions = new SparseBooleanArray();
        }

        /**
         * Keeps both structures in step. Checking 2 then 5 leaves two entries; unchecking 2 leaves
         * only 5, and selected[2] becomes false.
         */
        public void setSelected(int position, boolean checked) {
            selected[position] = checked;
            if (checked)
                selectedPositions.put(position, checked);
            else
                selectedPositions.delete(position);
            notifyDataSetChanged();
        }

        /**
         * No row view is recycled, so a row never comes back for another position and the
         * position captured by the listeners below always matches the row. The type count stays 1
         * however the list grows after setAdapter.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getCount() {
            return AppConstants.IMAGE_LIST.size();
        }


        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than a MediaItem; rows read IMAGE_LIST themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout params are not applied from
                // the grid.
                convertView = LayoutInflater.from(context).inflate(R.layout.image_row, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.checkBox = convertView.findViewById(R.id.grid_item_checkbox);
                holder.downloadButton = convertView.findViewById(R.id.imgdownload);
                holder.savedIcon = convertView.findViewById(R.id.imgsaved);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (actionMode != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selected[position]);
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(null);

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A checkbox tap calls gridView.setItemChecked, which fires onItemCheckedStateChanged,
            // which calls setSelected, so both selection structures update through that chain.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selected[position] = isChecked;
                        gridView.setItemChecked(position, isChecked);

                    } else {
                        selected[position] = isChecked;
                        gridView.setItemChecked(position, isChecked);

                    }
                }
            });

            // Saves this one status on the main thread into a new file from createImageFile, then
            // records the status name against the saved file name so later rows can tell it is
            // saved.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File source = new File(AppConstants.IMAGE_LIST.get(position).getPath());
                    File destination = FileUtils.createImageFile(getActivity(), AppConstants.IMAGE_PREFIX);
                    // A failed copy records nothing, and the row keeps its download button.
                    try {
                        FileUtils.copyFile(getActivity(), source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The record and the icon swap happen only once the copy has finished without
                    // an IOException.
                    savedStore.insertRecord(AppConstants.IMAGE_LIST.get(position).getName(), destination.getName());
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.savedIcon.setVisibility(View.VISIBLE);
                }
            });
            // Glide loads the thumbnail straight from the file path.
            Glide.with(context).load(AppConstants.IMAGE_LIST.get(position).getPath()).into(holder.thumbnail);
            try {
                // The database decides which icon shows; if the lookup throws, the icons keep the
                // visibility they were inflated with.
                if (savedStore.existsByWaName(AppConstants.IMAGE_LIST.get(position).getName())) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.savedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.savedIcon.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    /**
     * Copies every pending entry off the main thread behind a non-cancelable progress dialog, then
     * closes the selection. The result is always null and nothing reports success.
     */
    private class SaveTask extends AsyncTask<Void, Integer, Long> {
        Dialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Long doInBackground(Void... params) {
            for (int i = 0; i < pendingCopies.size(); i++) {
                try {
                    FileUtils.copyFile(getActivity(), pendingCopies.get(i).getSource(), pendingCopies.get(i).getDestination());
                    // Inside the try after the copy, so an entry is recorded only when its copy
                    // succeeded; a failed one is printed and the loop goes on to the next.
                    dbHelper.insertRecord(pendingCopies.get(i).getSource().getName(), pendingCopies.get(i).getDestination().getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Long result) {
            DialogUtils.dismissSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Collects a URI for each selected image off the main thread, then closes the selection and
     * hands the list to AppShareUtils.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList uris = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        public Void doInBackground(Void... params) {
            for (int i = 0; i < adapter.selected.length; i++) {
                try {
                    if (adapter.selected[i]) {
                        File file = new File(AppConstants.IMAGE_LIST.get(i).getPath());
                        try {
                            // FileProvider throws when the path is outside its configured roots;
                            // the catch then falls back to a plain file URI.
                            Uri uri = FileProvider.getUriForFile(getActivity(), "com.velrabex.statussaver.velrabex.directmessage.provider", file);
                            uris.add(uri);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissSafely(progressDialog);
            // The URIs are already collected, so clearing the selection here does not change what
            // is shared.
            if (actionMode != null) {
                actionMode.finish();
            }
            AppShareUtils.shareMultipleImages(getActivity(), uris);

        }
    }


    private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Select-all toggles: with 5 items and 2 checked, all 5 become checked; with 5 of 5
            // checked, all are cleared. Each setItemChecked call passes through
            // onItemCheckedStateChanged, so selectedPositions follows.
            switch (item.getItemId()) {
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

                // Deletion runs only after the user confirms; cancel does nothing and keeps the
                // selection open.
                case R.id.menu_delete:

                    final MessageDialog deleteDialog = new MessageDialog(getActivity());
                    deleteDialog.setDialogTitle(getString(R.string.delete));
                    deleteDialog.setMessage(getString(R.string.permanently_delete));

                    deleteDialog.setConfirmText(getString(R.string.yes));
                    deleteDialog.setCancelText(getString(R.string.no));

                    deleteDialog.setListener(new MessageDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // delete
                            new DeleteTask().execute();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    deleteDialog.show();
                    break;
                case R.id.menu_download:
                    // Collects only selected items that have no record yet, creating each
                    // destination file now on the main thread. If nothing is new, no task runs and
                    // the action mode stays open.
                    pendingCopies.clear();

                    for (int i = adapter.selected.length - 1; i >= 0; i--) {
                        if (adapter.selected[i] && !dbHelper.existsByWaName(AppConstants.IMAGE_LIST.get(i).getName())) {
                            CopyItem copyItem = new CopyItem();
                            copyItem.setSource(new File(AppConstants.IMAGE_LIST.get(i).getPath()));
                            copyItem.setDestination(FileUtils.createImageFile(getActivity(), AppConstants.IMAGE_PREFIX));
                            pendingCopies.add(copyItem);
                        }
                    }
                    if (pendingCopies.size() > 0) {
                        new SaveTask().execute();
                    }
                    break;
                case R.id.menu_share:
                    new ShareTask().execute();
                    break;
            }
            // Returns false for every item, including the handled ones.
            return false;
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            adapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears every flag and the checked positions, then drops actionMode so rows drawn
            // afterwards hide their checkboxes.
            for (int i = 0; i < adapter.selected.length; i++) {
                adapter.selected[i] = false;
            }
            adapter.clearSelection();
            actionMode = null;
        }


        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title uses the grid's own checked count, so selecting three rows gives 3
            // followed by SELECTED_KEY.
            int checkedItemCount = gridView.getCheckedItemCount();
            mode.setTitle(checkedItemCount + AppConstants.SELECTED_KEY);
            adapter.setSelected(position, checked);
            lastCheckedPosition = position;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes between states, so it always reports the mode as ready.
            return true;
        }
    }

}
