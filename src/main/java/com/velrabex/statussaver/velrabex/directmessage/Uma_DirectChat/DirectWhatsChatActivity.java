package com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hbb20.CountryCodePicker;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Registered as a preference listener in loadAdsPreference and unregistered in onDestroy, so the
 * two calls must stay paired.
 */
public class DirectWhatsChatActivity extends AppCompatActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private LinearLayout proBanner;
  public AdView adView;
  private ImageView removeMessageButton;
  public RelativeLayout bannerLayout;
  public InterstitialAd interstitialAd;
  private CardView sendBusinessCard;
  private CardView sendWhatsappCard;
  SpotsDialog progressDialog;
  private EditText messageEditText;
  /**
   * Both send methods set this to true before they check the number, so it is true even when an
   * attempt stops at the empty-number error.
   */
  public boolean messageSent = false;
  private EditText numberEditText;
  /**
   * Starts false and is overwritten from preferences in loadAdsPreference and again in
   * onSharedPreferenceChanged.
   */
  private boolean adsRemoved = false;
  private CountryCodePicker countryCodePicker;
  /**
   * Clears only the message field; the number and the picked country stay as they are.
   */
  class ClearMessageClickListener implements View.OnClickListener {
    public void onClick(View view) {
      DirectWhatsChatActivity.this.messageEditText.getText().clear();
    }
  }

  /**
   * Creates a new interstitial on each call and starts loading it before the listener is attached.
   * onAdClosed finishes the activity, which completes the back-press path. A failed load shows a
   * StartApp ad instead and does not finish anything.
   */
  private void loadInterstitialAd() {
    this.interstitialAd = new InterstitialAd(this);
    this.interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
    this.interstitialAd.loadAd(new AdRequest.Builder().build());
    this.interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        DirectWhatsChatActivity.this.finish();
      }
      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        StartAppAd.showAd(DirectWhatsChatActivity.this);
      }
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }
    });
  }

  /**
   * The preference defaults to false, so ads show until removal is recorded. The value is also
   * copied into the static AdRemovalFlag so other code can read it.
   */
  private void loadAdsPreference() {
    SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(this);
    adsRemoved = _prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
    AdRemovalFlag.setAdRemoved(adsRemoved);
    _prefs.registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Only wires the upgrade button; whether the pro banner is visible is decided later in onCreate
   * and in the banner callbacks.
   */
  public void setupProBanner() {
	  proBanner = findViewById(R.id.pro_banner);
	  Button upgradeButton = findViewById(R.id.upgrade);
	  upgradeButton.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  startActivity(new Intent(DirectWhatsChatActivity.this, InAppBillingActivity.class));
		  }
	  });
  }


    public void showInterstitialAd() {
    // Nothing happens unless the interstitial exists and its isLoaded check passes. Otherwise the
    // progress dialog is shown for 1000 ms before show is called.
    if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
      progressDialog.show();
      // The Handler is bound to the calling thread's looper, which is the main thread when this
      // runs from onBackPressed.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
		  // The dialog is dismissed first so it does not stay on top of the interstitial.
		  DialogUtils.dismissSafely(progressDialog);
          DirectWhatsChatActivity.this.interstitialAd.show();
        }
      }, 1000L);
    }
  }

  /**
   * Restricts the intent to the business package and checks resolveActivity first, so a missing
   * business app gives a toast instead of a crash.
   */
  public void sendViaWhatsappBusiness() {
    this.messageSent = true;
    try {
      Intent intent;
      if (TextUtils.isEmpty(this.numberEditText.getText())) {
        this.numberEditText.setError("Please enter number");
        return;
      }
      PackageManager packageManager = getApplicationContext().getPackageManager();
      try {
        intent = new Intent(Intent.ACTION_VIEW);
        // The message is form-encoded, so "hi there & bye" becomes "hi+there+%26+bye". The phone
        // part comes from the picker's full number, built from the edit text registered in
        // onCreate.
        String url = "https://api.whatsapp.com/send?phone=" + this.countryCodePicker.getFullNumber() + "&text=" + URLEncoder.encode(this.messageEditText.getText().toString(), "UTF-8");
        intent.setPackage(AppConstants.BUSINESS_WHATSAPP_PACKAGE);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(packageManager) != null) {
            // The new-task flag is needed because the launch goes through the application context
            // rather than this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else {
          Toast.makeText(getApplicationContext(), "Please Install Whatsapp Business", Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
		Toast.makeText(getApplicationContext(), "Please Install Whatsapp Business", Toast.LENGTH_LONG).show();
        e.printStackTrace();
      }
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "Please install WhatsApp", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * No package is set, so any app that handles the whatsapp scheme may open it. If none does,
   * startActivity throws ActivityNotFoundException and a toast is shown.
   */
  public void sendViaWhatsapp() {
    this.messageSent = true;
    try {
      if (!TextUtils.isEmpty(this.numberEditText.getText())) {
        String url = "whatsapp://send/?text=" + URLEncoder.encode(this.messageEditText.getText().toString(), "UTF-8") + "&phone=" + this.countryCodePicker.getFullNumber();
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          // setFlags replaces any flags already on the intent rather than adding to them.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } else {
        this.numberEditText.setError("Please enter number");
      }
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "Please install WhatsApp", Toast.LENGTH_LONG).show();
    } catch (UnsupportedEncodingException e) {
      Toast.makeText(this, "Error while encoding your text message", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * A loaded interstitial is required before the counter check. Without one, the activity finishes
   * at once.
   */
  @Override
  public void onBackPressed() {
    if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
	    // The interstitial is shown only when the shared counters match
	    if(AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
		    // Resetting the counter to 1 before showing the ad means the two values match again only
		    // if INTERSTITIAL_INTERVAL equals 1.
		    AppConstants.INTERSTITIAL_COUNTER = 1;
		    // This path does not call finish; the activity closes from the interstitial listener's
		    // onAdClosed callback instead.
		    showInterstitialAd();
	    } else {
            finish();
        }
    } else {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.directchat_activity);
    // Must run before the adsRemoved checks below, or they would see the default false.
    loadAdsPreference();
	// Assigns proBanner, which the ad branch just below and the banner callbacks hide.
	setupProBanner();
    // showInterstitialAd uses this dialog, so it must exist before any back press can reach that
    // method.
    this.progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
    this.bannerLayout = findViewById(R.id.bannerlayout);
    this.adView = findViewById(R.id.adView);
    if (this.adsRemoved) {
      this.adView.setVisibility(View.GONE);
		proBanner.setVisibility(View.GONE);
    } else {
      // The banner starts loading before its listener is attached.
      this.adView.loadAd(new AdRequest.Builder().build());
      this.adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
			// Fall back to a StartApp banner when the AdMob banner fails
			final RelativeLayout startAppContainer= findViewById(R.id.startapp_banner);
			BannerStandard startAppBanner = new Banner(DirectWhatsChatActivity.this);
			// The banner wraps its content and is centered at the bottom of the container.
			RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Clearing the container first means a repeated failure replaces the StartApp banner
			// instead of stacking a second one.
			startAppContainer.removeAllViews();
			startAppContainer.addView(startAppBanner, bannerParameters);

			startAppBanner.setBannerListener(new BannerListener(){
					@Override
					public void onReceiveAd(View view) {
						// The container and the pro banner change only once a StartApp ad actually
						// arrives.
						startAppContainer.setVisibility(View.VISIBLE);
						DirectWhatsChatActivity.this.proBanner.setVisibility(View.GONE);
					}

					@Override
					public void onFailedToReceiveAd(View view)
					{
					}

					@Override
					public void onImpression(View view)
					{
					}

					@Override
					public void onClick(View view)
					{
					}

            });
        }
        @Override
        public void onAdLoaded() {
          // The layout becomes visible and the upgrade banner is hidden only after an AdMob banner
          // loads.
          DirectWhatsChatActivity.this.bannerLayout.setVisibility(View.VISIBLE);
			proBanner.setVisibility(View.GONE);
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
      });
    }
    // With ads removed, interstitialAd stays null, so onBackPressed takes its plain finish branch.
    if (!this.adsRemoved) {
      loadInterstitialAd();
    }
    ImageView backButton = findViewById(R.id.iv_back);
	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen back icon goes through onBackPressed so it follows the same
				// interstitial rules as the system back button.
				onBackPressed();
			}
		});

    this.countryCodePicker = findViewById(R.id.CodePicker);
    this.numberEditText = findViewById(R.id.number);
    this.messageEditText = findViewById(R.id.messagetxt);
    this.sendWhatsappCard = findViewById(R.id.sendWhatsapp);
    this.sendBusinessCard = findViewById(R.id.sendBWhatsapp);
    this.removeMessageButton = findViewById(R.id.removemsg);
    // Linking the field lets the picker combine the chosen country code with the typed number when
    // getFullNumber is called.
    this.countryCodePicker.registerCarrierNumberEditText(this.numberEditText);
    this.countryCodePicker.setAutoDetectedCountry(true);
    this.sendWhatsappCard.setOnClickListener(new SendWhatsappClickListener());
    this.sendBusinessCard.setOnClickListener(new SendBusinessClickListener());
    this.removeMessageButton.setOnClickListener(new ClearMessageClickListener());
  }

  @Override
  protected void onDestroy() {
    // Unregistered before super.onDestroy so a preference change can no longer call recreate on a
    // destroyed activity.
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
    finish();
  }

  @Override
  protected void onPause() {
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.numberEditText.getWindowToken(), 0);
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }
  @Override
  public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
    // Other preference keys are ignored. For this key, recreate reruns onCreate, so the banner,
    // pro banner and interstitial setup match the new value.
    if (key.equals(getString(R.string.pref_remove_ads_key))) {
      adsRemoved = pref.getBoolean(key, false);
      recreate();
    }
  }

  /**
   * Delegates to sendViaWhatsappBusiness, which does its own validation and error handling.
   */
  class SendBusinessClickListener implements View.OnClickListener {
    public void onClick(View view) {
      DirectWhatsChatActivity.this.sendViaWhatsappBusiness();
    }
  }

  /**
   * Delegates to sendViaWhatsapp, which shows the empty-number error or a toast on failure.
   */
  class SendWhatsappClickListener implements View.OnClickListener {
    public void onClick(View view) {
      DirectWhatsChatActivity.this.sendViaWhatsapp();
    }
  }
}
