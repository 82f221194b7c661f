/*
 * Serves as the home menu: each card opens a feature screen, ads run unless ad removal has been
 * bought, and the app may be blocked until it is updated. removeAdsPurchased is read from the
 * default preferences before any ad setup, and a preference listener keeps watching it. When that
 * value changes the screen is recreated, so the interstitial, the banner and the back-press dialog
 * follow the new value. The web card picks its target screen from keys in "MyPreferences" and the
 * PromptPreferences flag. That choice runs either at once or from the interstitial's close
 * callback. At start the screen also launches the in-app update manager and compares the installed
 * version with one stored through PrefsHelper.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.BannerLoader;
import com.velrabex.statussaver.velrabex.directmessage.FeedbackActivity;
import com.velrabex.statussaver.velrabex.directmessage.InAppUpdateManager;
import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.UpdateCallback;
import com.velrabex.statussaver.velrabex.directmessage.Uma_CaptionStatus.Captionitem;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.CleanerWhatsMain;
import com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat.DirectWhatsChatActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat.DirectWhatsCreateLinkActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_SearchProfile.ProfileWhatsActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsAppWebView;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsLogoutPrompt;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsPatternSetActivity;

public class HomeActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, UpdateCallback {

    CardView velraBexCard,saverCard,cleanerCard,captionCard,directChatCard,createLinkCard,profileCard;
    /**
     * Private "MyPreferences" store, read for the Pattern, IsPassword and IsSkip keys that choose
     * the web card's target. It is separate from the default preferences, where the remove-ads
     * flag and the prompt flag live.
     */
    SharedPreferences preferences;
    /**
     * Null until loadInterstitialAd runs, which happens only when ads are not removed. Every use
     * checks both null and isLoaded first.
     */
    public InterstitialAd interstitialAd;
    /**
     * Read in initPreferences and refreshed in onSharedPreferenceChanged. onCreate checks it to
     * decide on ad setup, and onBackPressed checks it to decide between the dialog and a normal
     * exit.
     */
    private boolean removeAdsPurchased = false;
    /**
     * Looked up only on the ads path of onCreate, so it stays null after a purchase. loadBannerAd
     * and computeAdSize are only reached on that same path.
     */
    private FrameLayout adContainer;
    private AdView bannerAd;
    private Toolbar toolbar;
    /**
     * Supplies the stored latest version and the store link that checkForUpdate uses, so it must
     * exist before that call.
     */
    public PrefsHelper config;
    private String appVersion;
    CardView adsCard;
    private InAppUpdateManager updateManager;
    /**
     * Static, so it outlives this instance. It is set true right before the pattern screen opens
     * in "Set" mode, and nothing in this class resets it.
     */
    public static boolean patternSetPending;


    /**
     * Compares the installed versionName with the stored version, part by part as whole numbers.
     * For example, "2.5" against "2.6" shows the dialog, and "2.10" against "2.9" does not. If the
     * package lookup fails, appVersion stays null and the split throws. A missing or non-numeric
     * stored value makes the parse throw. Both cases land in the catch below, and no dialog is
     * shown.
     */
    private void checkForUpdate() {
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String[] currentVersion = appVersion.split("\\.");
            String[] newVersion = config.getPref(AppConstants.APP_VERSION).split("\\.");
            int compare = 0;
            // The loop stops at the first part that differs, and a missing part counts as zero.
            // For example, "2.5" against "2.5.0" compares 2 with 2, 5 with 5 and 0 with 0, ends at
            // 0, and shows no dialog.
            for (int i = 0; compare == 0 && i < Math.max(currentVersion.length, newVersion.length); i++) {
                compare = Integer.compare(i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0,
                        i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0);
            }
            if (compare < 0) {
                SweetAlertDialog updateDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                // Neither back nor a touch outside closes the dialog, and no cancel button is
                // shown, so the confirm button is the only way out.
                updateDialog.setCanceledOnTouchOutside(false);
                updateDialog.setCancelable(false);
                updateDialog.setTitleText("Update App!");
                updateDialog.setContentText("New Update Available Please update App!!");
                updateDialog.setConfirmText("Update Now");
                updateDialog.showCancelButton(false);
                // Confirming opens the stored store link and then finishes this screen, so the
                // home screen does not stay open behind the store page.
                updateDialog.setConfirmClickListener(dialog -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getPref(AppConstants.PLAY_STORE_URL)));
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                });
                updateDialog.show();
                // The theme makes the library's 31dp button a MaterialButton, whose vertical
                // padding would cut the label.
                View confirm = updateDialog.findViewById(R.id.confirm_button);
                confirm.setPadding(confirm.getPaddingLeft(), 0, confirm.getPaddingRight(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only this one permission decides between opening the cleaner and showing the explanation
     * dialog.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Read inside the Runnable posted from onCreate, so the container has normally been laid
        // out by now.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            // If the ad hasn't been laid out, default to the full screen width.
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp for the adaptive size. For example, a 1080 px container at density
        // 2.75 gives 392.7, which truncates to 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.google_banner_1));

        // Clearing first leaves exactly one AdView in the container after each call.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = computeAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hands banner loading to BannerLoader.loadBanner with this activity
                // instead of retrying this ad unit.
                BannerLoader.loadBanner(HomeActivity.this);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                // In this class, only a successful load makes the container visible.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void loadInterstitialAd() {
        // Each call replaces the field with a new ad object and starts loading it straight away.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_1));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial is single-use, so a fresh one is loaded before the user is
                // routed onward.
                loadInterstitialAd();
                // Routing: a saved pattern with IsPassword true asks for the pattern ("Open"). A
                // saved pattern without IsPassword, or no pattern with IsSkip true, goes to the
                // logout prompt if the prompt flag is set, and otherwise to the web view. No
                // pattern and no IsSkip opens pattern setup ("Set").
                if (preferences.getString("Pattern", null) != null) {
                    if (preferences.getBoolean("IsPassword", false)) {
                        Intent intent = new Intent(HomeActivity.this, WhatsPatternSetActivity.class);
                        intent.putExtra("Type", "Open");
                        startActivity(intent);
                    }else {
                        if (new PromptPreferences(HomeActivity.this).getPromptFlag()) {
                            Intent intent = new Intent(HomeActivity.this, WhatsLogoutPrompt.class);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(HomeActivity.this, WhatsAppWebView.class);
                            startActivity(intent);
                            // The flag is raised after the first web-view launch. With IsSkip
                            // true, the first tap opens WhatsAppWebView and every later tap opens
                            // WhatsLogoutPrompt.
                            new PromptPreferences(HomeActivity.this).setPromptFlag(true);
                        }
                    }
                } else {
                    if (preferences.getBoolean("IsSkip", false)) {
                        if (new PromptPreferences(HomeActivity.this).getPromptFlag()) {
                            Intent intent = new Intent(HomeActivity.this, WhatsLogoutPrompt.class);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(HomeActivity.this, WhatsAppWebView.class);
                            startActivity(intent);
                            new PromptPreferences(HomeActivity.this).setPromptFlag(true);
                        }
                    } else {
                        // Raised before the setup screen is started, so the static flag is already
                        // true when that screen runs.
                        patternSetPending=true;
                        Intent intent = new Intent(HomeActivity.this, WhatsPatternSetActivity.class);
                        intent.putExtra("Type", "Set");
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed interstitial load shows a StartApp ad at once. Loading starts in
                // onCreate and again after every close, so this can appear without any tap.
                StartAppAd.showAd(HomeActivity.this);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }
        );
    }

    /**
     * Request code 1 must match the check in onRequestPermissionsResult, which opens the cleaner
     * on a grant.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    private void initPreferences() {
        // The remove-ads flag is kept in the default preferences, not in "MyPreferences".
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        removeAdsPurchased = pref.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        // Also passes the value on to AdRemovalFlag.
        AdRemovalFlag.setAdRemoved(removeAdsPurchased);
        // onDestroy undoes this registration. Until then, a change to the remove-ads key recreates
        // the screen.
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * While ads are active, onBackPressed shows this dialog. Its txtNo button dismisses the dialog
     * and finishes the screen, and txtRateNow opens billing.
     */
    public void showRemoveAdsDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.remove_ads_dialog);
            //if remove ads purchased then change the message in dialog
            if (removeAdsPurchased) {
                TextView tvtitle= dialog.findViewById(R.id.tvtitle);
                tvtitle.setText("Remove Ads Successfully");
                TextView tvdetails = dialog.findViewById(R.id.tvdetails);
                tvdetails.setText(getString(R.string.remove_Ads_done));
                TextView txtNo = dialog.findViewById(R.id.txtNo);
                txtNo.setText("Done");
                TextView txtRateNow = dialog.findViewById(R.id.txtRateNow);
                txtRateNow.setVisibility(View.GONE);
            }
            // Looked up again after the branch, so the listener is attached whichever text the
            // button carries.
            TextView txtNo = dialog.findViewById(R.id.txtNo);
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // This is the exit that onBackPressed holds back while ads are active.
                    finish();
                }
            });
            TextView txtRateNow = dialog.findViewById(R.id.txtRateNow);
            txtRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivity(new Intent(HomeActivity.this, InAppBillingActivity.class));
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no ad has loaded; in that case the caller routes the user itself, as the
     * web card's click does.
     */
    public void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Even a zero delay defers show() to a later pass of this thread's message loop, after
            // the current click handling returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            }, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any result other than RESULT_OK from any launched
        // activity unregisters the install listener and calls onNoUpdate.
        if (resultCode != RESULT_OK) {
            updateManager.unregisterInstallListener();
            onNoUpdate();
            System.out.println("InAppUpdateManager MainActivity.onActivityResult RESULT_CANCELED " + resultCode);
        } else {
            System.out.println("InAppUpdateManager MainActivity.onActivityResult RESULT_OK " + resultCode);
        }

    }

    @Override
    public void onBackPressed() {
        // While ads are active, back opens the remove-ads dialog instead of closing; leaving then
        // goes through that dialog's txtNo button.
        if (!removeAdsPurchased) {
            showRemoveAdsDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the ad checks below, so removeAdsPurchased is already known when they decide
        // whether to load ads.
        initPreferences();
        setContentView(R.layout.home_activity_main);
        // An empty builder gives a VM policy with no checks enabled, which replaces any policy set
        // earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        config = new PrefsHelper(HomeActivity.this);
        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        preferences.edit();
        toolbar = findViewById(R.id.txtHeader);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (!removeAdsPurchased)
            loadInterstitialAd();

        if (!removeAdsPurchased) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            //Set the RequestConfiguration
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder().build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            adContainer = findViewById(R.id.ad_view_container);
            // Posting delays loadBannerAd until after layout, so computeAdSize can read the
            // container's real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        velraBexCard=findViewById(R.id.cvWW);
        velraBexCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an interstitial is loaded, it is shown and the routing runs later from
                // onAdClosed; otherwise the same routing runs at once.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showInterstitialAd();
                }
                else {
                    // This tree copies the one in onAdClosed, so a change to one must be made in
                    // both.
                    if (preferences.getString("Pattern", null) != null) {
                        if (preferences.getBoolean("IsPassword", false)) {
                            Intent intent = new Intent(HomeActivity.this, WhatsPatternSetActivity.class);
                            intent.putExtra("Type", "Open");
                            startActivity(intent);
                        }else {
                            if (new PromptPreferences(HomeActivity.this).getPromptFlag()) {
                                Intent intent = new Intent(HomeActivity.this, WhatsLogoutPrompt.class);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(HomeActivity.this, WhatsAppWebView.class);
                                startActivity(intent);
                                new PromptPreferences(HomeActivity.this).setPromptFlag(true);
                            }
                        }
                    } else {
                        if (preferences.getBoolean("IsSkip", false)) {
                            if (new PromptPreferences(HomeActivity.this).getPromptFlag()) {
                                Intent intent = new Intent(HomeActivity.this, WhatsLogoutPrompt.class);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(HomeActivity.this, WhatsAppWebView.class);
                                startActivity(intent);
                                new PromptPreferences(HomeActivity.this).setPromptFlag(true);
                            }
                        } else {
                            patternSetPending=true;
                            Intent intent = new Intent(HomeActivity.this, WhatsPatternSetActivity.class);
                            intent.putExtra("Type", "Set");
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        saverCard=findViewById(R.id.cardSaver);
        saverCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }
        });

        cleanerCard=findViewById(R.id.cardCleaner);
        cleanerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, a dialog that cannot be cancelled explains it. Its OK
                // button starts the request, and a grant then opens the cleaner.
                if (hasStoragePermission()) {
                    startActivity(new Intent(HomeActivity.this, CleanerWhatsMain.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setView(R.layout.lyt_permissioninfo);

                    final AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Views are looked up after show(), because the dialog installs its content
                    // only when it is first shown.
                    ImageView ivcancel = dialog.findViewById(R.id.btn_dialog_cancel);

                    Button btnok = dialog.findViewById(R.id.btnok);
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtils.dismissSafely(dialog);
                            requestStoragePermission();
                        }
                    });
                    ivcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.dismissSafely(dialog);
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.Permission_Denied), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        captionCard=findViewById(R.id.cardCaption);
        captionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, Captionitem.class));
            }
        });

        directChatCard=findViewById(R.id.cardDirectChat);
        directChatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, DirectWhatsChatActivity.class));
            }
        });

        createLinkCard=findViewById(R.id.cardCreateLink);
        createLinkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, DirectWhatsCreateLinkActivity.class));
            }
        });

        profileCard=findViewById(R.id.cardProfile);
        profileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ProfileWhatsActivity.class));
            }
        });

        // Opens the same billing screen as the remove-ads dialog's second button.
        adsCard=findViewById(R.id.cardAds);
        adsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, InAppBillingActivity.class));
            }
        });

        // launching in-app update
        updateManager = new InAppUpdateManager(this);
        updateManager.checkForUpdate(this);



        // Needs config, which is created above. It may cover the home screen with an update dialog
        // that cannot be dismissed.
        checkForUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        // Matches the registration in initPreferences, so the listener is not kept after this
        // activity is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The feedback branch does not return, but the id checks after it all fail, and it ends at
        // the final return.
        if (item.getItemId() == R.id.action_feedback) {
            startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
        }
        if (item.getItemId() == R.id.action_policy) {
            Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent);
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_rate) {
            // Tries the store app's market link first, and falls back to the web page when no app
            // handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            return super.onOptionsItemSelected(item);
        }


        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Whats Web Scan");
            String shareText = getString(R.string.share_text);
            shareText += "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Setting the package from AppConstants.WHATSAPP_PACKAGE limits the chooser to that
            // one app.
            sendIntent.setPackage(AppConstants.WHATSAPP_PACKAGE);
            startActivity(Intent.createChooser(sendIntent, "Share link!"));
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // The banner is paused here and resumed in onResume, following the activity's lifecycle.
        if (bannerAd != null)
            bannerAd.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage request started from the cleaner dialog.
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial. A
            // denial finishes this home screen, not only the cleaner flow.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.Permission_Denied), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.Permission_Accepted), Toast.LENGTH_LONG).show();
                startActivity(new Intent(HomeActivity.this, CleanerWhatsMain.class));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.resume();
        if (updateManager != null) {
            // Called on every resume once onCreate has built the manager.
            updateManager.resumeUpdate();
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the remove-ads key matters. recreate() reruns onCreate, so ads are set up or
        // skipped under the new value.
        if (s.equals(getString(R.string.pref_remove_ads_key))) {
            removeAdsPurchased = (sharedPreferences.getBoolean(s, false));
            recreate();
        }
    }

    @Override
    public void onUpdateAvailable() {

    }

    @Override
    public void onNoUpdate() {

    }
}
