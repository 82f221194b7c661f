/*
 * Shows saved status files as a grid whose adapter reads the shared static AppConstants.SAVED_LIST
 * directly, so any method that refills or trims that list changes what the grid shows.
 * LoadFilesTask fills the list from the saved folder, sorts it newest first, then attaches the
 * adapter, the tap handler that opens a viewer, and the multi-choice listener. That listener
 * drives a contextual action mode whose select-all, delete and share actions work through the
 * adapter's selection arrays and the DeleteTask and ShareTask background steps. onCreateView must
 * run first, because the later steps use gridView and noMediaLayout. The startActivity override
 * sets a flag that onResume reads to choose between an in-place reload and a full rebuild.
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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.SaveImageViewerActivity;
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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SquareImageView;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.SavedMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so it holds the most recently created banner across all instances. onDestroy
     * releases whichever banner it points to.
     */
    public static AdView adView;
    public ActionMode actionMode;
    /**
     * Image-only copy of SAVED_LIST, rebuilt by collectImages before each image tap so its indices
     * match the list the image viewer is opened for.
     */
    public ArrayList<MediaItem> savedImages = new ArrayList<>();
    public GridView gridView;
    SavedListAdapter adapter;
    SaveItemDbHelper dbHelper;
    LinearLayout noMediaLayout;
    /**
     * checkedCount and totalCount are filled only by the select-all action. selectedImageIndex
     * keeps its last value between taps.
     */
    int lastCheckedPosition, checkedCount, totalCount, clickedPosition, selectedImageIndex;
    View clickedView;
    String selectedName;
    private Dialog helpDialog;
    /**
     * Read from default preferences in loadAdsPreference before onCreateView reaches the banner
     * code, and updated by onSharedPreferenceChanged.
     */
    private boolean adsRemoved = false;
    private FrameLayout adContainer;
    /**
     * Taken from the fragment arguments. Each WhatsApp launch path compares it with
     * WHATSAPP_STATUS_KEY to pick the regular or the business package.
     */
    String appType;
    Button whatsAppButton;
    /**
     * Held by this instance only, so a new instance (one whose adapter is not set yet) never
     * takes the reload path.
     */
    private boolean reloadOnResume = false;


    /**
     * Builds the dialog on first use and reuses it later, so repeated taps never stack dialogs.
     * Because it is not cancelable, it closes only through one of its three click targets.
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
        // A tap anywhere on the root layout closes it, as well as the explicit cancel button.
        helpDialog.findViewById(R.id.layoutrootDailog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        helpDialog.findViewById(R.id.txtBtnCancelDialog)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });

        // Resolves the theme's ripple attribute so the open button gives touch feedback.
        helpDialog.findViewById(R.id.txtBtnOpenWhatsApp)
                .setBackgroundResource(getSelectableBackground(getActivity()));
        helpDialog.findViewById(R.id.txtBtnOpenWhatsApp)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helpDialog.dismiss();
                                // Goes through this fragment's startActivity override, so
                                // returning from the launched app takes the in-place reload path
                                // in onResume.
                                openWhatsApp(getActivity());
                            }
                        });

        helpDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Without a pending reload, LoadFilesTask loads the files and creates a new adapter. After
        // a launch from here, the files are reloaded and sorted synchronously and the current
        // adapter is notified, so that path needs an adapter already set; an empty list is
        // loaded again by LoadFilesTask while the empty layout shows. The flag is cleared
        // below, so only one return takes that path.
        if (!reloadOnResume) {
            new LoadFilesTask().execute();
        } else {
            if (AppConstants.SAVED_LIST.size() > 0) {
                loadStatusFiles();
                sortByDate();
                adapter.notifyDataSetChanged();
            } else {
                noMediaLayout.setVisibility(View.VISIBLE);
                new LoadFilesTask().execute();
            }
        }

        reloadOnResume = false;

        // On the first resume the adapter is still null, because LoadFilesTask attaches it only in
        // onPostExecute, so this applies only on later resumes. The three-column value and any
        // other value match no case here and leave the count unchanged.
        if (null != adapter) {
            int orientation = getResources().getConfiguration().orientation;
            switch (PrefUtils.getString(getActivity(), "gridColumn")) {
                case "2 in portrait(4 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(2);
                    } else {
                        gridView.setNumColumns(4);
                    }
                    break;
                case "4 in portrait(6 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // In portrait
                        gridView.setNumColumns(4);
                    } else {
                        // In landscape
                        gridView.setNumColumns(6);
                    }
                    break;
            }
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so the result
     * depends only on whether the lookup succeeds.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Resolves a theme attribute to a drawable resource id, or 0 if the theme does not define it.
     * The TypedArray must be recycled once it has been read.
     */
    public int getSelectableBackground(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resourceId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return resourceId;
    }

    /**
     * Builds the image-only list in SAVED_LIST order, skipping videos. Its indices differ from
     * grid positions whenever videos come earlier. Example: [video, image A, image B] puts image B
     * at index 1, not 2.
     */
    public void collectImages() {
        savedImages.clear();
        for (int i = 0; i < AppConstants.SAVED_LIST.size(); i++) {
            // Videos are skipped, so savedImages lines up only with the images in SAVED_LIST.
            if (AppConstants.SAVED_LIST.get(i).isVideo() == true) {

            } else {
                SavedMediaItem item = AppConstants.SAVED_LIST.get(i);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setPath(item.getPath());
                mediaItem.setName(item.getName());
                mediaItem.setUri(item.getUri());
                savedImages.add(mediaItem);
            }
        }
    }

    /**
     * Names are matched with contains, not by suffix. A name must hold one of the listed
     * extensions and the matching prefix anywhere in it. The video rule is tested first, so a name
     * that fits both rules counts as a video. Files that fit neither rule are left out of the
     * grid.
     */
    public void loadStatusFiles() {
        // SAVED_LIST is the shared static list the adapter reads directly. Clearing and refilling
        // it here changes the grid's contents, but the grid only redraws after
        // notifyDataSetChanged.
        AppConstants.SAVED_LIST.clear();
        File folder = new File(FileUtils.getSavedPath(getActivity()));

        if (folder.isDirectory()) {
            // listFiles gives null for a folder that can't be read, which leaves the list empty.
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if ((files[i].getName().contains(AppConstants.EXT_MP4) || files[i].getName().contains(AppConstants.EXT_3GP)) && files[i].getName().contains(AppConstants.VIDEO_PREFIX)) {
                    SavedMediaItem item = new SavedMediaItem();
                    item.setName(files[i].getName());
                    item.setPath(files[i].getPath());
                    // lastModified gives 0 for a file that no longer exists, which places such an
                    // entry last after sortByDate.
                    item.setDate(new File(files[i].getPath()).lastModified());
                    item.setVideo(true);
                    AppConstants.SAVED_LIST.add(item);
                } else if ((files[i].getName().contains(AppConstants.EXT_JPG) || files[i].getName().contains(AppConstants.EXT_PNG) || files[i].getName().contains(AppConstants.EXT_JPEG)) && files[i].getName().contains(AppConstants.IMAGE_PREFIX)) {
                    SavedMediaItem item = new SavedMediaItem();
                    item.setName(files[i].getName());
                    item.setPath(files[i].getPath());
                    item.setDate(new File(files[i].getPath()).lastModified());
                    item.setVideo(false);
                    // Only images get the downloaded flag set explicitly.
                    item.setDownloaded(false);
                    AppConstants.SAVED_LIST.add(item);
                }
            }
        }
    }

    /**
     * getLaunchIntentForPackage gives null when nothing can be launched. Any exception from the
     * lookup or the launch is caught and reported with a toast instead of crashing.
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
     * Sorts SAVED_LIST in place, newest first. Both comparator branches return the reversed order
     * of date. Example: dates 100, 300, 200 sort to 300, 200, 100, and equal dates compare as 0.
     */
    public void sortByDate() {
        Collections.sort(AppConstants.SAVED_LIST, new Comparator<SavedMediaItem>() {
            @Override
            public int compare(SavedMediaItem lhs, SavedMediaItem rhs) {
                // The hand-written comparison and Long.compareTo with the arguments swapped give
                // the same sign for every pair.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return rhs.getDate() > lhs.getDate() ? 1 : (rhs.getDate() == lhs.getDate() ? 0 : -1);
                } else {
                    return Long.valueOf(rhs.getDate()).compareTo(lhs.getDate());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already added by the activity from appearing twice when this
        // menu is inflated.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The key must be present in the arguments. Each WhatsApp click handler set up below reads
        // appType later, when it runs.
        appType = getArguments().getString("whichoneopen");
        View view = inflater.inflate(R.layout.saved_list_fragment, container, false);
        // Must run before the switch so that adsRemoved is current when the default branch reaches
        // the banner code. It also registers this fragment for preference changes.
        loadAdsPreference();

        gridView = view.findViewById(R.id.gvsavedlist);
        dbHelper = new SaveItemDbHelper(getActivity());
        noMediaLayout = view.findViewById(R.id.llnomedia);
        whatsAppButton = view.findViewById(R.id.whtsappbtn);

        getActivity().invalidateOptionsMenu();
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);

        int orientation = getResources().getConfiguration().orientation;
        switch (PrefUtils.getString(getActivity(), "gridColumn")) {
            // Any pref value other than the three named below, including an unset one, lands
            // here. Only this path reaches the banner setup; the named cases return early without
            // an ad.
            default:
                // Modal multi-choice is enabled now with no listener. LoadFilesTask attaches
                // MultiChoiceListener only when there is at least one saved item, so an empty list
                // never opens an action mode from a long press.
                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridView.setMultiChoiceModeListener(null);
                whatsAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any appType other than WHATSAPP_STATUS_KEY, compared ignoring case,
                        // targets the business package.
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
                break;
            // Sets the two-column count, then shares the three-column setup and its early return.
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                // falls through: set up as for three columns
            case "3 in portrait(5 in landscape)":
                // The three-column case sets no column count here, so the count stays as the
                // layout defines it.
                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridView.setMultiChoiceModeListener(null);
                whatsAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // No banner ad in this layout
                return view;
            case "4 in portrait(6 in landscape)":
                // This layout and the two-column one depend on orientation. onResume and
                // onConfigurationChanged apply the same rule again.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait
                    gridView.setNumColumns(4);
                } else {
                    // In landscape
                    gridView.setNumColumns(6);
                }

                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridView.setMultiChoiceModeListener(null);
                whatsAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // No banner ad in this layout
                return view;
        }

        if (!adsRemoved) {
            // The completion callback is empty. The banner load below is posted to the container
            // and does not wait for initialization.
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            // Applies a default request configuration with no extra settings.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder().build());
            adContainer = view.findViewById(R.id.ad_view_container);

            // Important: Use post to ensure the view is laid out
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        switch (PrefUtils.getString(getActivity(), "gridColumn")) {
            // The three-column setting does not change with orientation, so nothing is done for
            // it.
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait
                    gridView.setNumColumns(4);
                } else {
                    // In landscape
                    gridView.setNumColumns(6);
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // isAdded must hold before getString and getActivity are used. Any other key is ignored.
        // Recreating the activity runs onCreateView again, which then shows or skips the banner
        // according to the new value.
        if (isAdded() && key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            getActivity().recreate();
        }
    }


    /**
     * Converts the container width from pixels to density-independent units for the adaptive
     * banner size. Example: a 1080 px container at density 2.75 gives 392.7, which the cast
     * truncates to 392 dp.
     */
    private AdSize buildAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // If the ad hasn't been laid out, default to the full screen width.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            // A container that has not been laid out reports 0, so the full screen width is used
            // instead.
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Creates a fresh AdView on each call and stores it in the static field. The size must be set
     * before loadAd is called.
     */
    private void loadBannerAd() {
        // 1. Create the AdView
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.google_banner_1));

        // 2. Add the AdView to the container
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // 3. Get Adaptive Ad Size
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        // 4. Load the Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // 5. Show the container once an ad has loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container becomes visible only on a successful load. After a failure it
                // keeps whatever visibility the layout gave it.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    private void loadAdsPreference() {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The value goes both into the field used by this fragment and into AdRemovalFlag. It
        // defaults to false, so ads show until the preference is set.
        AdRemovalFlag.setAdRemoved(adsRemoved = defaultPreferences.getBoolean(getResources()
                .getString(R.string.pref_remove_ads_key), false));
        defaultPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_select_all:
                if ((adapter != null) && (adapter.getCount() > 0)) {
                    // Sizes both selection structures to the current list before any checkbox is
                    // touched.
                    adapter.resetSelection();
                    // getChildCount covers only the item views currently on screen. Items scrolled
                    // out of view get their checkbox state from getView once the action mode is
                    // active.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        SquareFrameLayout rowLayout = (SquareFrameLayout) gridView.getChildAt(i);
                        CheckBox checkBox = rowLayout
                                .findViewById(R.id.grid_item_checkbox2);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(false);
                    }

                    // Call Multi Choice listener to display check boxes on all list items
                    getActivity().startActionMode(new MultiChoiceListener());
                }
                // With nothing to select, nothing happens
                break;

            case R.id.menu_whatsapp:

                // Same package choice as the grid-screen button: WHATSAPP_STATUS_KEY, compared
                // ignoring case, opens the regular package and any other appType opens the
                // business package.
                if (appType.equalsIgnoreCase(AppConstants.WHATSAPP_STATUS_KEY)) {
                    if (isPackageInstalled(AppConstants.WHATSAPP_PACKAGE)) {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.WHATSAPP_PACKAGE);
                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(getContext(), "WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!isPackageInstalled(AppConstants.BUSINESS_WHATSAPP_PACKAGE)) {
                        Toast.makeText(getContext(), "Business WhatsApp Is Not Install", Toast.LENGTH_LONG).show();
                    } else {
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(AppConstants.BUSINESS_WHATSAPP_PACKAGE);
                        startActivity(launchIntent);
                    }
                }


                break;
            case R.id.menu_help:
                showHelpDialog();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this fragment goes through here, including the viewers and WhatsApp.
        // On the next run of onResume a non-empty list is then reloaded in place and the existing
        // adapter is notified, instead of LoadFilesTask building a new one.
        reloadOnResume = true;
        super.startActivity(intent);
    }

    /**
     * Loads and sorts files on the main thread once the background step is done, so the grid
     * never reads SAVED_LIST while it is refilled, then sets up the adapter and listeners.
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
            //Load status files
            loadStatusFiles();
            sortByDate();
            // Each run with items builds a new adapter, so the selection arrays always start sized
            // to the freshly loaded list.
            if (AppConstants.SAVED_LIST.size() > 0) {
                adapter = new SavedListAdapter(getActivity());
                gridView.setAdapter(adapter);
                noMediaLayout.setVisibility(View.GONE);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clickedView = view;
                        clickedPosition = position;

                        if (AppConstants.SAVED_LIST.get(position).isVideo()) {
                            Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
                            intent.putExtra(AppConstants.VIDEO_PATH_KEY, AppConstants.SAVED_LIST.get(position).getPath());
                            intent.putExtra(AppConstants.VIDEO_NAME_KEY, AppConstants.SAVED_LIST.get(position).getName());
                            intent.putExtra(AppConstants.FROM_ALL_STATUS_KEY, true);
                            startActivity(intent);
                        } else {
                            // The image viewer gets an index into the image-only list, not a grid
                            // position, so the tapped name is looked up there. The loop does not
                            // stop at the first match, so with duplicate names the last one wins.
                            collectImages();
                            selectedName = AppConstants.SAVED_LIST.get(position).getName();
                            for (int i = 0; i < savedImages.size(); i++) {
                                if (savedImages.get(i).getName().equals(selectedName)) {
                                    selectedImageIndex = i;
                                }
                            }
                            Intent intent = new Intent(getActivity(), SaveImageViewerActivity.class);
                            intent.putExtra(AppConstants.IMAGE_POSITION_KEY, selectedImageIndex);
                            intent.putExtra(AppConstants.FROM_ALL_STATUS_KEY, true);
                            startActivity(intent);
                        }
                    }
                });

                gridView.setMultiChoiceModeListener(new MultiChoiceListener());

            } else {
                // getCount reads the static field on each call, so any adapter already attached
                // sees the new empty list.
                AppConstants.SAVED_LIST = new ArrayList<>();
                AppConstants.SAVED_LIST.clear();
                noMediaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the contextual action mode: it mirrors each checked change into the adapter and runs
     * select-all, delete and share on the checked items.
     */
    private class MultiChoiceListener implements GridView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            final int checkedItemCount = gridView.getCheckedItemCount();
            mode.setTitle(checkedItemCount + AppConstants.SELECTED_KEY);
            adapter.setSelected(position, checked);
            lastCheckedPosition = position;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means nothing in the menu changed since onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_select_all:

                    totalCount = adapter.getCount();
                    checkedCount = adapter.selectedPositions.size();

                    // Toggles: if fewer than all items are selected, everything is selected; if
                    // all are, everything is cleared. Example: 3 of 5 selected gives all 5; 5 of 5
                    // gives none. The count comes from selectedPositions, which holds only selected
                    // positions.
                    if (checkedCount < totalCount) {
                        // Each setItemChecked call reaches onItemCheckedStateChanged, which also
                        // updates selectedPositions, so the count used by the next toggle stays
                        // correct.
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = true;
                            gridView.setItemChecked(i, true);
                        }
                    } else if (checkedCount == totalCount) {
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = false;
                            gridView.setItemChecked(i, false);
                        }
                    }

                    break;
                case R.id.menu_delete:
                    // Deletion starts only after the user confirms. Cancelling leaves the
                    // selection and the mode as they were.
                    MessageDialog deleteDialog = new MessageDialog(getActivity());
                    deleteDialog.setDialogTitle(getString(R.string.delete));
                    deleteDialog.setMessage(getString(R.string.permanently_delete));
                    deleteDialog.setConfirmText(getString(R.string.yes));
                    deleteDialog.setCancelText(getString(R.string.no));
                    deleteDialog.setListener(new MessageDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            new DeleteTask().execute();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    deleteDialog.show();
                    break;
                case R.id.menu_share:
                    // Last case, so no break is needed.
                    new ShareTask().execute();
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            adapter.resetSelection();
            mode.getMenuInflater().inflate(R.menu.menu_save_select, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            for (int i = 0; i < adapter.selected.length; i++) {
                adapter.selected[i] = false;
            }
            adapter.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Deletes the checked items in the background behind a non-cancelable progress dialog, then
     * updates the grid or shows the empty layout on the main thread.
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
                // Walks from the highest index down. Removing an entry then never shifts the
                // entries still to be checked, so selected[i] and SAVED_LIST index i keep
                // referring to the same item. Example: with 5 items and 1 and 3 selected, 3 is
                // removed first and item 1 is still at index 1.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {
                    if (adapter.selected[i]) {
                        File file = new File(AppConstants.SAVED_LIST.get(i).getPath());

                        // The database row is removed by name, then the list entry, then the file.
                        // The name and path are read before the entry is removed.
                        dbHelper.deleteBySavedName(AppConstants.SAVED_LIST.get(i).getName());
                        AppConstants.SAVED_LIST.remove(i);
                        FileUtils.deleteFile(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            DialogUtils.dismissSafely(progressDialog);

            // Finishing the action mode resets selected[] and selectedPositions through
            // onDestroyActionMode.
            if (actionMode != null) {
                actionMode.finish();
            }

            if (AppConstants.SAVED_LIST.size() <= 0) {
                noMediaLayout.setVisibility(View.VISIBLE);
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // This toast appears even when the loop stopped early on an exception.
            Toast.makeText(getActivity(), getResources().getString(R.string.Delete_Successful), Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Collects a Uri for each checked item and hands the whole list to the share helper once the
     * progress dialog closes.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        /**
         * Raw list, filled in the background and read only in onPostExecute after doInBackground
         * has finished.
         */
        ArrayList uris = new ArrayList<Uri>();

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
                        File file = new File(AppConstants.SAVED_LIST.get(i).getPath());
                        try {
                            // The authority string has to match a FileProvider declared by the
                            // app. If getUriForFile throws, for example for a path outside its
                            // configured roots, a plain file Uri is used instead.
                            Uri uri = FileProvider.getUriForFile(getActivity(), "com.velrabex.statussaver.velrabex.directmessage.provider", file);
                            uris.add(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Uri uri = Uri.fromFile(file);
                            uris.add(uri);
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
            // Closing the mode resets the selection, which is safe here because the Uris have
            // already been collected.
            if (actionMode != null) {
                actionMode.finish();
            }

            // Runs even when no Uri was collected, so the helper may receive an empty list.
            AppShareUtils.shareMultipleImages(getActivity(), uris);
        }
    }

    /**
     * Reads SAVED_LIST directly. Selection is held twice: selected[] indexed by position, and
     * selectedPositions with only the selected positions.
     */
    private class SavedListAdapter extends BaseAdapter {
        Context context;
        public boolean selected[];
        public SparseBooleanArray selectedPositions;

        public SavedListAdapter(FragmentActivity activity) {
            context = activity;

            new SaveItemDbHelper(activity);
        }

        /**
         * Clears only the map. onDestroyActionMode clears selected[] itself before calling this.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public void resetSelection() {
            // Both selection structures are sized and indexed by the current SAVED_LIST. This
            // must run again whenever the list length changes, or selected[] no longer lines up
            // with grid positions.
            selected = new boolean[AppConstants.SAVED_LIST.size()];
            selectedPositions = new SparseBooleanArray();
        }

        /**
         * Keeps selected[] and selectedPositions in sync. The map holds only true entries, so its
         * size is the selected count.
         */
        public void setSelected(int position, boolean checked) {
            selected[position] = checked;

            if (checked) {
                selectedPositions.put(position, checked);
            } else {
                selectedPositions.delete(position);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return AppConstants.SAVED_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * No view is recycled, so a view is never reused for another position. The type count
         * stays 1 however the list grows after setAdapter.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.saved_list_adapter, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.videoIcon = convertView.findViewById(R.id.imgVideo);
                holder.checkBox = convertView.findViewById(R.id.grid_item_checkbox2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Checkboxes appear only while a selection is in progress, with their state taken from
            // selected[] at this position.
            if (actionMode != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selected[position]);
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(null);

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A fresh listener is attached on each call, bound to this position. Toggling the box
            // updates selected[] and the grid's checked state, which then reaches
            // onItemCheckedStateChanged and setSelected.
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

            // Glide loads a thumbnail from the file path for both images and videos, and the badge
            // alone tells them apart.
            Glide.with(context).load(AppConstants.SAVED_LIST.get(position).getPath()).into(holder.thumbnail);
            try {
                if (AppConstants.SAVED_LIST.get(position).isVideo()) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the child views found once when a view is inflated and stored as its tag.
         */
        public class ViewHolder {
            AppCompatCheckBox checkBox;
            SquareImageView thumbnail;
            ImageView videoIcon;

        }
    }

}
