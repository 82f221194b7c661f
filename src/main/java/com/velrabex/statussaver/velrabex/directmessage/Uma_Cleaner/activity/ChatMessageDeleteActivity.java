/*
 * A confirmation screen for deleting media or chats. It picks its prompt from the "file_type"
 * extra, adding a selected-item count for some kinds. When the user taps yes, it broadcasts that
 * same kind through LocalBroadcastManager and closes, so the screen that opened it does the
 * deletion; cancel only closes. Unless the remove-ads preference is set, it loads an adaptive
 * banner once the ad container has been laid out. It listens to that preference, so changing it
 * recreates the activity.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velrabex.statussaver.velrabex.directmessage.BannerLoader;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;

public class ChatMessageDeleteActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stays null when ads are removed and until the posted loadAdBanner runs, which is why every
     * lifecycle method checks it first.
     */
    public AdView adView;

    TextView messageView;
    RelativeLayout yesButton, cancelButton;

    private String fileType;
    private int count;

    private FrameLayout adContainer;
    private boolean adsRemoved = false;

    /**
     * Converts the container width from pixels to density-independent pixels, the unit the
     * adaptive banner API takes. A 1080 px container at density 2.625 gives 1080 / 2.625 = 411.4,
     * cast down to 411 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // A container that has not been measured yet reports width 0, so the full screen width in
        // pixels is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_chat_message_delete);

        // Must run before the adsRemoved check, because this call is what reads the flag from
        // preferences.
        setupAdPreferences();
        if (adsRemoved) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());


            adContainer = findViewById(R.id.ad_view_container);

            // Posting defers loading until after layout, so createAdSize reads the container's
            // real width rather than 0.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAdBanner();
                }
            });
        }

        messageView = findViewById(R.id.tv_chat_message_delete);
        yesButton = findViewById(R.id.chat_message_yes_delete);
        cancelButton = findViewById(R.id.chat_message_cancel);

        // The same string chooses both the prompt here and the event the yes button sends. Counts
        // are read only for kinds that show one, and default to 0 when the extra is absent.
        fileType = getIntent().getStringExtra("file_type");
        switch (fileType) {
            case "clean_image_preview":
                messageView.setText(getResources().getString(R.string.photo_delete_msg));
                break;
            case "clean_video_preview":
            case "videoactivity":
                messageView.setText(getResources().getString(R.string.video_delete_msg));
                break;
            case "clean_display_single":
            case "clean_display_grid":
            case "conversation":
                count = getIntent().getIntExtra("count", 0);
                // Joins the parts with spaces; with count 3 the text is the prompt, then "3", then
                // the selected-item string.
                messageView.setText(getResources().getString(R.string.chat_item_deleteprompt_msg) + " " + count + " " + getResources().getString(R.string.selected_item));
                break;
            case "mediafragment":
                count = getIntent().getIntExtra("count", 0);
                // This resource is a format string that takes the count as its argument, unlike
                // the concatenation used above.
                messageView.setText(getResources().getString(R.string.delete_selected_files, count));
                break;
            case "conversation_page":
                count = getIntent().getIntExtra("count", 0);
                messageView.setText(getResources().getString(R.string.delete_selected_chats, count));
                break;
            case "videoActivity":
            case "preview":
                getIntent().getStringExtra("username");
                messageView.setText(getResources().getString(R.string.chat_item_deleteprompt_msg) + " " + getResources().getString(R.string.permanently));
                break;
            case "cleaner_whatsapp":
                messageView.setText(getResources().getString(R.string.permanently_delete));
                break;
            default:
                messageView.setText(getResources().getString(R.string.photo_delete_msg));
                break;
        }
        // Each case forwards the kind unchanged as the event name, and receivers compare it
        // exactly. So "videoactivity" and "videoActivity" are separate events, and a kind with no
        // case here sends nothing but still closes.
        yesButton.setOnClickListener(v -> {
            switch (fileType) {
                case "clean_image_preview":
                    sendEvent(ChatMessageDeleteActivity.this, "clean_image_preview");
                    break;
                case "clean_video_preview":
                    sendEvent(ChatMessageDeleteActivity.this, "clean_video_preview");
                    break;
                case "clean_display_grid":
                    sendEvent(ChatMessageDeleteActivity.this, "clean_display_grid");
                    break;
                case "clean_display_single":
                    sendEvent(ChatMessageDeleteActivity.this, "clean_display_single");
                    break;
                case "cleaner_whatsapp":
                    sendEvent(ChatMessageDeleteActivity.this, "cleaner_whatsapp");
                    break;
                case "conversation":
                    sendEvent(ChatMessageDeleteActivity.this, "conversation");
                    break;
                case "conversation_page":
                    sendEvent(ChatMessageDeleteActivity.this, "conversation_page");
                    break;
                case "mediafragment":
                    sendEvent(ChatMessageDeleteActivity.this, "mediafragment");
                    break;
                case "gallerystorycase":
                    sendEvent(ChatMessageDeleteActivity.this, "gallerystorycase");
                    break;
                case "videoactivity":
                    sendEvent(ChatMessageDeleteActivity.this, "videoactivity");
                    break;
                case "imagepreview":
                    sendEvent(ChatMessageDeleteActivity.this, "imagepreview");
                    break;
                case "videoActivity":
                    sendEvent(ChatMessageDeleteActivity.this, "videoActivity");
                    break;
                case "preview":
                    sendEvent(ChatMessageDeleteActivity.this, "preview");
                    break;
            }

            // Runs for every kind; LocalBroadcastManager delivers the broadcast on the main thread
            // after this handler returns, so closing first does not stop delivery.
            finish();
        });

        cancelButton.setOnClickListener(v -> finish());
    }

    /**
     * The action "custom-event-name" and the extra key "listenerEvent" must match what receivers
     * register and read, as FileDisplayGrid's eventReceiver does.
     */
    private void sendEvent(Context context, String event) {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("listenerEvent", event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds a fresh AdView each time, sizes it from the laid-out container, and requests an ad.
     * On failure it hands this activity to BannerLoader.loadBanner; on success it makes the
     * container visible.
     */
    private void loadAdBanner() {
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));

        // Clearing first keeps a repeated call from stacking a second banner in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();

        // The size has to be set before loadAd, since the request is made at that size.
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
                BannerLoader.loadBanner(ChatMessageDeleteActivity.this);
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
     * Reads the flag, defaulting to false, and copies it into AdRemovalFlag for other code to
     * read. It also registers this activity for preference changes; onDestroy undoes that
     * registration.
     */
    private void setupAdPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Unregistering keeps a destroyed activity from receiving preference callbacks and calling
        // recreate on itself.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the remove-ads key matters. recreate runs onCreate again, so the new value decides
        // whether a banner is loaded.
        if (s.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(s, false);
            recreate();
        }
    }
}
