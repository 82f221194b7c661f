package com.velrabex.statussaver.velrabex.directmessage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.pedant.SweetAlert.l;

import com.google.android.gms.ads.m;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.HomeActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.TextPair;

/**
 * With a network, it fetches a text pair and then opens HomeActivity whether the request succeeds
 * or fails. Without a network, it shows an error dialog and never opens home.
 */
public class SplashActivity extends androidx.appcompat.app.c_2 {
    public static boolean splashShown = false;
    public PrefsHelper prefsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        m.a(this, new com.google.android.gms.ads.w.c_2() {
            public void a(com.google.android.gms.ads.w.b_2 initializationStatus) {
            }
        });
        this.prefsStore = new PrefsHelper(this);

        try {
            if (this.isNetworkConnected()) {
                this.fetchConfigAndOpenHome();
            } else {
                // The dialog cannot be dismissed by touching outside it. Its confirm button is the
                // only way out, and it finishes this activity.
                final l errorDialog = new l( this, 3 );
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.D( "OOps!" );
                errorDialog.x( "Network Not Available! Please Check your Internet Connection!!" );
                errorDialog.w( "OK" );
                errorDialog.E(false);
                errorDialog.v( new l.c_2() {
                    @Override
                    public void a(l sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                } );
                errorDialog.show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when offline, so neither home nor the activity's finish is reached from here.
     */
    public void fetchConfigAndOpenHome() {
        if (this.isNetworkConnected()) {
            final b.e.a.a.a_2 client = new b.e.a.a.a_2();
            client.e(AppConstants.BASE_URL + this.getResources().getString(R.string.temp), new b.e.a.a.c_2() {
                public void w(int statusCode, c.a.a.a.e_2[] headers, byte[] response) {
                    // Decoded with the platform default charset.
                    String result = new String(response);

                    try {
                        new StringBuilder().append("onSuccess: ").append(result);
                        // On a parse failure neither key is written, so values stored earlier stay
                        // in place.
                        TextPair textpair = new b.c.c.e_2().i(result, TextPair.class);
                        SplashActivity.this.prefsStore.save(AppConstants.FIRST_KEY, textpair.getFirst());
                        SplashActivity.this.prefsStore.save(AppConstants.SECOND_KEY, textpair.getSecond());
                    } catch (Exception e) {
                        // A malformed response still opens the home screen below
                    }

                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }

                // A failed request opens home the same way, leaving both stored keys unchanged.
                public void r(int i, c.a.a.a.e_2[] headers, byte[] bytes, Throwable throwable) {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    SplashActivity.this.finish();
                }
            });
        }

    }

    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = getNetworkInfo(this);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null when no network is active, which isNetworkConnected treats as offline.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork;
    }
}
