/*
 * Launch screen that checks connectivity, then fetches a small JSON config of app version and
 * store link into preferences before opening HomeActivity. Without a network it shows a warning
 * whose single button closes the app. Both the success and the failure handlers of the request
 * open HomeActivity and finish. Moving on therefore depends only on the request completing, not on
 * its content.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.HomeActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.TextPair;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {
    public static boolean splashShown = false;
    public PrefsHelper prefsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        // Must be assigned before fetchConfigAndOpenHome, because the response handler writes
        // through it.
        this.prefsStore = new PrefsHelper(this);

        try {
            if (this.isNetworkConnected()) {
                this.fetchConfigAndOpenHome();
            } else {
                // This dialog offers no way forward: its only button cancels the dialog and
                // finishes the activity.
                final SweetAlertDialog errorDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE );
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setTitleText( "OOps!" );
                errorDialog.setContentText( "Network Not Available! Please Check your Internet Connection!!" );
                errorDialog.setConfirmText( "OK" );
                errorDialog.showCancelButton(false);
                errorDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                } );
                errorDialog.show();
                // The theme makes the library's 31dp button a MaterialButton, whose vertical
                // padding would cut the label.
                android.view.View confirm = errorDialog.findViewById(R.id.confirm_button);
                confirm.setPadding(confirm.getPaddingLeft(), 0, confirm.getPaddingRight(), 0);
                return;
            }
        } catch (Exception e) {
            // An exception from the check or from building the dialog is only logged, and the
            // splash then stays up with no navigation.
            e.printStackTrace();
        }

    }

    public void fetchConfigAndOpenHome() {
        // Connectivity is checked again. If the network dropped since onCreate, no request is sent
        // and the splash stays open.
        if (this.isNetworkConnected()) {
            final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            client.get(AppConstants.BASE_URL + this.getResources().getString(R.string.temp), new com.loopj.android.http.AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    // Decoded with the platform default charset.
                    String result = new String(response);

                    try {
                        // Gson maps the body onto TextPair. Its first value is stored as
                        // APP_VERSION and its second as PLAY_STORE_URL. An empty body makes
                        // fromJson return null, so getFirst throws and neither pref is written.
                        TextPair textpair = new com.google.gson.Gson().fromJson(result, TextPair.class);
                        SplashActivity.this.prefsStore.putPref(AppConstants.APP_VERSION, textpair.getFirst());
                        SplashActivity.this.prefsStore.putPref(AppConstants.PLAY_STORE_URL, textpair.getSecond());
                    } catch (Exception e) {
                        // A malformed response still opens the home screen below
                    }

                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }

                // Any error status or network failure still continues to home, leaving previously
                // stored prefs unchanged.
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable throwable) {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }
            });
        }

    }

    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = getNetworkInfo(this);
        // Null when there is no default network. isConnected is false while a connection is still
        // being set up.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
