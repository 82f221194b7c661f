/*
 * Screen for a one-time in-app purchase that removes ads. onCreate shows any stored ownership,
 * held as a boolean in default shared preferences under pref_remove_ads_key. It then connects a
 * BillingClient, and once setup reports OK it queries owned in-app purchases to restore that
 * state. The buy button launches the billing flow for uma_tech_billing, and results come back
 * through onPurchasesUpdated. Every ownership path (new purchase, restored purchase, already
 * owned) commits the flag, calls AdRemovalFlag.setAdRemoved and switches the UI to the purchased
 * state with the button disabled.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.velrabex.statussaver.velrabex.directmessage.R;

import java.util.List;

public class InAppBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private SharedPreferences prefs;
    public BillingClient billingClient;
    private TextView headerText;
    private TextView btnText;
    private TextView btnSubText;
    private LinearLayout buyButton;

    /**
     * Only the uma_tech_billing product counts; other purchases are ignored. commit writes
     * synchronously, so the flag is saved before the UI changes.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSku().equals("uma_tech_billing")) {
            prefs.edit()
                    .putBoolean(getResources().getString(R.string.pref_remove_ads_key), true)
                    .commit();

            AdRemovalFlag.setAdRemoved(true);
            btnText.setText(getResources().getString(R.string.pref_ad_removal_purchased));
            btnSubText.setVisibility(View.GONE);
            headerText.setText("Remove Ads Successfully");
            buyButton.setEnabled(false);

        }
    }

    /**
     * Runs at the end of onCreate, after the views are bound, so the purchased state shows even
     * before billing connects.
     */
    private void applyStoredAdRemoval() {
        boolean value = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        if (value) {
            btnText.setText(getResources().getString(R.string.pref_ad_removal_purchased));
            btnSubText.setVisibility(View.GONE);
            headerText.setText("Remove Ads Successfully");
            buyButton.setEnabled(false);
        }
    }

    /**
     * Only valid once the client is connected, which is why it is called from
     * onBillingSetupFinished. Any owned entry for the product restores the flag and the purchased
     * UI. A null result or an empty list changes nothing.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

        if (result != null) {
            List<Purchase> purchases = result.getPurchasesList();
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals("uma_tech_billing")) {
                        prefs.edit().putBoolean(getResources().getString(R.string.pref_remove_ads_key), true).commit();
                        AdRemovalFlag.setAdRemoved(true);
                        btnText.setText(getResources().getString(R.string.pref_ad_removal_purchased));
                        btnSubText.setVisibility(View.GONE);
                        headerText.setText("Remove Ads Successfully");
                        buyButton.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);


        findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(InAppBillingActivity.this);
        BillingClient.Builder builder = BillingClient.newBuilder(InAppBillingActivity.this);
        builder.setListener(this);
        billingClient = builder.build();
        // queryPurchases uses the text views and button bound further down, so this relies on the
        // setup callback arriving after onCreate has assigned them.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResult) {
                if (billingResult == BillingClient.BillingResponse.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a toast; the client is not reconnected here.
                Toast.makeText(InAppBillingActivity.this, getResources().getString(R.string.billing_connection_failure), Toast.LENGTH_SHORT).show();
            }
        });

        headerText = ((TextView) findViewById(R.id.header));
        btnText = (TextView) findViewById(R.id.btn_text);
        btnSubText = (TextView) findViewById(R.id.btn_subtext);

        buyButton = (LinearLayout) findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is the client's listener, so the purchase result arrives in
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(InAppBillingActivity.this, BillingFlowParams.newBuilder().setSku("uma_tech_billing").setType("inapp").build());
            }
        });

        applyStoredAdRemoval();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The toolbar home arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            StringBuilder append = new StringBuilder().append("User Canceled").append(responseCode);
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            prefs.edit().putBoolean(getResources().getString(R.string.pref_remove_ads_key), true).commit();
            AdRemovalFlag.setAdRemoved(true);
            btnText.setText(getResources().getString(R.string.pref_ad_removal_purchased));
            btnSubText.setVisibility(View.GONE);
            headerText.setText("Remove Ads Successfully");
            buyButton.setEnabled(false);
        } else {
            StringBuilder append2 = new StringBuilder().append("Other code").append(responseCode);
        }
    }

}
