/*
 * Collects a feedback or issue message with up to three screenshots and hands it to a mail app,
 * and shows a banner ad unless the remove-ads preference is set. onCreate reads that preference
 * first, then sets up the ad banner and its fallback, binds the views, and wires the radio
 * buttons, screenshot cards and submit card. Each screenshot card calls checkPermission before it
 * opens the picker with its own request code, and onActivityResult stores the picked file in the
 * matching imageUri field. On submit, sendEmail builds the message through putEmailExtras, which
 * reads isFeedback, the message text and those three fields.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;

import java.io.File;
import java.util.ArrayList;

public class FeedbackActivity extends PermissionActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Loaded in onCreate only when ads are not removed; hidden otherwise.
     */
    public AdView adView;
    private CardView cardImage3;
    private CardView cardSubmit;
    /**
     * Request codes passed to openImagePicker; onActivityResult matches 101 and 104 to slots one
     * and two and sends any other code, including 103, to slot three.
     */
    public int imageRequest1 = 101;
    public int imageRequest2 = 104;
    public int imageRequest3 = 103;
    /**
     * File URIs of the chosen screenshots; each stays null until a pick succeeds, and
     * putEmailExtras attaches only the non-null ones.
     */
    private Uri imageUri1;
    private Uri imageUri2;
    private Uri imageUri3;
    /**
     * Starts true and is set false once the suggestion radio is checked; putEmailExtras turns it
     * into the subject suffix Feedback or Issue.
     */
    public boolean isFeedback = true;
    /**
     * Cached remove-ads preference, read in initPreferences before onCreate decides whether to
     * load ads.
     */
    private boolean adsRemoved = false;

    public EditText messageEdit;
    private Toolbar toolbar;
    public RelativeLayout bannerLayout;
    private LinearLayout proBanner;

    private CardView cardImage1;

    public RadioButton feedbackRadio;

    private CardView cardImage2;
    private ImageView screenshot1View;
    private ImageView screenshot2View;
    private ImageView screenshot3View;

    public RadioButton suggestionRadio;

    /**
     * Makes the toolbar the action bar with an empty title and a back arrow, then looks up the
     * form views; onCreate must call it before tinting the radios or setting listeners, since
     * those fields are null until then.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        feedbackRadio = findViewById(R.id.rbFeedBack);
        suggestionRadio = findViewById(R.id.rbSuggestion);
        cardSubmit = findViewById(R.id.cardSubmit);
        cardImage1 = findViewById(R.id.cardImg1);
        cardImage2 = findViewById(R.id.cardImg2);
        cardImage3 = findViewById(R.id.cardImg3);
        screenshot1View = findViewById(R.id.imgSS1);
        screenshot2View = findViewById(R.id.imgSS2);
        screenshot3View = findViewById(R.id.imgSS3);
        messageEdit = findViewById(R.id.edtMessage);
    }

    /**
     * Reads the remove-ads flag, passes it to AdRemovalFlag, and registers this activity for
     * preference changes; onDestroy unregisters it.
     */
    private void initPreferences() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = sp.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Fills recipient, subject, body and attachments on the given intent; sendEmail calls it for
     * the main intent and again for each labeled mail intent, so every target gets the same
     * content. The subject is the app name followed by (Feedback) or (Issue).
     */
    private void putEmailExtras(Intent intent) {
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (" + (this.isFeedback ? "Feedback" : "Issue") + ")");
        // The body is the trimmed message, then blank lines, then a support block with the app
        // name, device model, app version, OS release and package id.
        StringBuilder sb = new StringBuilder();
        sb.append(messageEdit.getText().toString().trim());
        sb.append("\n\n\n");
        sb.append("--Support info--\n");
        sb.append("App name: " + getString(R.string.app_name) + "\n");
        sb.append("Phone Model : " + AppUtils.getPhoneModel() + "\n");
        sb.append("App Version : 2.5.2" + "\n");
        sb.append("Android OS : " + Build.VERSION.RELEASE + "\n");
        sb.append("Package ID: com.velrabex.statussaver.velrabex.directmessage");
        sb.append("\n");
        sb.append("\n");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // Screenshots are added in slot order and empty slots are skipped, so picking only slots
        // one and three gives a two-item list; with none picked an empty list is still put under
        // EXTRA_STREAM.
        ArrayList attachments = new ArrayList();
        if (imageUri1 != null) {
            attachments.add(imageUri1);
        }
        if (imageUri2 != null) {
            attachments.add(imageUri2);
        }
        if (imageUri3 != null) {
            attachments.add(imageUri3);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
    }

    /**
     * Binds the upgrade banner and opens the billing screen on tap; onCreate needs proBanner set
     * here before it hides it or the ad callbacks use it.
     */
    public void initProBanner() {
        proBanner = findViewById(R.id.pro_banner);
        findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.startActivity(new Intent(FeedbackActivity.this, InAppBillingActivity.class));
            }
        });
    }

    /**
     * Starts a pick from the external images collection; the result returns to onActivityResult
     * with the same request code, which decides the slot.
     */
    public void openImagePicker(int requestCode) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("content://media/external/images/media"));
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Sends with ACTION_SEND_MULTIPLE, first pinned to one mail package; if no activity there
     * matches, startActivity throws ActivityNotFoundException and the catch builds a chooser
     * instead.
     */
    public void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        putEmailExtras(intent);
        try {
            intent.setPackage("com.google.android.gm");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Gmail is missing: offer a chooser over the installed mail apps
            intent.setPackage(null);
            // Lists every activity that handles the now unpinned intent; the loop adds a labeled
            // intent for packages containing android.gm and pins the base intent to a package
            // containing android.email.
            ArrayList mailApps = (ArrayList) getPackageManager().queryIntentActivities(intent, 0);
            ArrayList initialIntents = new ArrayList();
            Intent chooser = Intent.createChooser(intent, "Send mail");
            for (int i = 0; i < mailApps.size(); i++) {
                ResolveInfo resolveInfo = (ResolveInfo) mailApps.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("android.email")) {
                    intent.setPackage(packageName);
                } else if (packageName.contains("android.gm")) {
                    // A separate ACTION_SEND intent with message/rfc822 type aimed at that exact
                    // component, shown in the chooser with the app's own label and icon.
                    Intent mailIntent = new Intent();
                    mailIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    mailIntent.setAction(Intent.ACTION_SEND);
                    mailIntent.setType("message/rfc822");
                    putEmailExtras(mailIntent);
                    initialIntents.add(new LabeledIntent(mailIntent, packageName, resolveInfo.loadLabel(getPackageManager()), resolveInfo.icon));
                }
            }
            // The labeled intents appear as extra rows next to the chooser's own targets.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
            startActivity(chooser);
        }
    }

    public void tintRadioButton(String color, RadioButton radioButton) {
        // setButtonTintList exists only from API 21, so older versions keep the default button
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both state entries get the same colour, so the button shows color whatever its state.
            // An invalid colour string makes parseColor throw.
            radioButton.setButtonTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.textColorSecondary}, new int[]{android.R.attr.colorAccent}}, new int[]{Color.parseColor(color), Color.parseColor(color)}));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves every slot unchanged.
        if (data != null && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // A failed path lookup is only logged, so a null path can reach the slot
                        // code below.
                        path = AppUtils.getRealPathFromUri(this, uri);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (requestCode == imageRequest1) {
                        // If the path lookup above failed, path is still null and new File throws;
                        // the outer catch tells the user, and the slot keeps its earlier image.
                        imageUri1 = Uri.fromFile(new File(path));
                        // Glide loads the preview from the file path into the slot's thumbnail.
                        Glide.with(this).load(path).into(screenshot1View);
                    } else if (requestCode == imageRequest2) {
                        imageUri2 = Uri.fromFile(new File(path));
                        Glide.with(this).load(path).into(screenshot2View);
                    } else {
                        imageUri3 = Uri.fromFile(new File(path));
                        Glide.with(this).load(path).into(screenshot3View);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not attach this image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        // Must run before the ad branch below, which reads adsRemoved.
        initPreferences();
        bannerLayout = findViewById(R.id.bannerlayout);
        adView = findViewById(R.id.adView);
        initProBanner();
        // With ads removed, the ad view and upgrade banner are both hidden and no ad request is
        // made.
        if (adsRemoved) {
            adView.setVisibility(View.GONE);
            proBanner.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Fall back to a StartApp banner when the AdMob banner fails
                    final RelativeLayout startAppContainer = findViewById(R.id.startapp_banner);
                    // A new fallback banner takes the place of any earlier one on every AdMob
                    // failure callback.
                    final BannerStandard bannerStandard = new Banner(FeedbackActivity.this);

                    RelativeLayout.LayoutParams bannerParameters =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Centres the fallback banner at the bottom of its container; removeAllViews
                    // first clears any banner an earlier failure added.
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    startAppContainer.removeAllViews();
                    startAppContainer.addView(bannerStandard, bannerParameters);
                    bannerStandard.setBannerListener(new BannerListener() {
                        @Override
                        public void onReceiveAd(View banner) {
                            // The fallback container becomes visible only once its ad arrives, and
                            // the upgrade banner is hidden then.
                            startAppContainer.setVisibility(View.VISIBLE);
                            proBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailedToReceiveAd(View banner) {
                        }

                        @Override
                        public void onClick(View banner) {
                        }

                        @Override
                        public void onImpression(View banner) {
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    // A loaded ad shows its container and hides the upgrade banner, which stays
                    // visible only while no ad has loaded.
                    bannerLayout.setVisibility(View.VISIBLE);
                    proBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }
            });
        }
        // Views are bound after the ad setup; everything below depends on them.
        initViews();
        // Starts with the dark checked look for feedback and the grey unchecked look for
        // suggestion, matching isFeedback starting true.
        tintRadioButton("#353535", feedbackRadio);
        tintRadioButton("#979797", suggestionRadio);
        // The checked radio gets dark text and tint, the unchecked one grey; only the checked
        // branch writes isFeedback, true here and false in the suggestion listener.
        feedbackRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String color = "#353535";
                if (isChecked) {
                    FeedbackActivity.this.isFeedback = true;
                    feedbackRadio.setTextColor(Color.parseColor(color));
                } else {
                    color = "#979797";
                    feedbackRadio.setTextColor(Color.parseColor(color));
                }
                FeedbackActivity.this.tintRadioButton(color, feedbackRadio);
            }
        });
        suggestionRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String color = "#353535";
                if (isChecked) {
                    FeedbackActivity.this.isFeedback = false;
                    suggestionRadio.setTextColor(Color.parseColor(color));
                } else {
                    color = "#979797";
                    suggestionRadio.setTextColor(Color.parseColor(color));
                }
                FeedbackActivity.this.tintRadioButton(color, suggestionRadio);
            }
        });
        cardImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only from the granted callback, with this card's request code.
                FeedbackActivity.this.checkPermission(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        FeedbackActivity.this.openImagePicker(FeedbackActivity.this.imageRequest1);
                    }
                });
            }
        });
        cardImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.checkPermission(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        FeedbackActivity.this.openImagePicker(FeedbackActivity.this.imageRequest2);
                    }
                });
            }
        });
        cardImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.checkPermission(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        FeedbackActivity.this.openImagePicker(FeedbackActivity.this.imageRequest3);
                    }
                });
            }
        });
        cardSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A message that is empty after trimming is refused with a toast, so input that is
                // only whitespace never reaches sendEmail.
                if (FeedbackActivity.this.messageEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please add message", Toast.LENGTH_SHORT).show();
                } else {
                    FeedbackActivity.this.sendEmail();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar back arrow is handled here, and it acts like the system back button.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in initPreferences so preference changes no longer call into
        // this destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Only the remove-ads key matters; recreate runs onCreate again, which rereads the flag
        // and shows or hides the ads.
        if (str.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(str, false);
            recreate();
        }
    }
}
