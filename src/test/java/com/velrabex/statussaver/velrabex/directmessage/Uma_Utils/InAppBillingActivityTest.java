/*
 * Checks the in app billing screen with a BillingClient that keeps a static list of owned
 * purchases: with none, pressing buy leaves everything as it was; with the product already owned,
 * the screen reports ads removed and saves that in default shared preferences. tearDown empties
 * the list so one test's purchase cannot reach another.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    @After
    public void tearDown() {
        // The owned list is static, so it must be cleared after each test.
        BillingClient.clearOwnedPurchases();
    }

    private boolean adsRemoved(InAppBillingActivity activity) {
        // Reads the remove ads flag from default shared preferences, taken as false when unset.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.pref_remove_ads_key), false);
    }

    @Test
    public void unpaidFlowChangesNothing() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.buyButton).performClick();
        // The looper runs after the click so any billing callback has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.buyButton).isEnabled());
        assertEquals(activity.getString(R.string.remove_ads), ((TextView) activity.findViewById(R.id.header)).getText().toString());
        assertFalse(adsRemoved(activity));
    }

    @Test
    public void ownedPurchaseRemovesAds() throws Exception {
        // The purchase is registered before the activity is built, so the check on setup finds
        // product uma_tech_billing owned.
        BillingClient.registerOwnedPurchase(new Purchase("{\"productId\":\"uma_tech_billing\"}", ""));

        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Remove Ads Successfully", ((TextView) activity.findViewById(R.id.header)).getText().toString());
        // Once ads are removed the buy button is disabled and the flag is saved as true.
        assertFalse(activity.findViewById(R.id.buyButton).isEnabled());
        assertTrue(adsRemoved(activity));
    }
}
