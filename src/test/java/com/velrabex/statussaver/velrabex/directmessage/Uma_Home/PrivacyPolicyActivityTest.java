/*
 * Checks that the privacy policy screen loads its page in a WebView with a spinner, hides the
 * spinner when the page finishes, keeps https links inside the view and hands other schemes such
 * as mailto to an app through a VIEW intent.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsPolicyAndKeepsWebLinksInside() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewPrivacy);
        View progress = activity.findViewById(R.id.progressBarPrivacy);
        // The spinner is shown as loading starts.
        assertEquals("https://policy.example/privacy", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's onPageFinished is called directly, since no real page loads here.
        client.onPageFinished(webView, "https://policy.example/privacy");
        assertEquals(View.GONE, progress.getVisibility());

        // Returning false lets the WebView load an https link itself, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://policy.example/terms"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A mailto link is consumed (true) and passed on as a VIEW intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@policy.example"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:privacy@policy.example", view.getDataString());

        // With no app for the scheme, the link does nothing and the screen stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The link is still consumed when no app handles it, and the screen does not finish.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@policy.example"));
        assertFalse(activity.isFinishing());
    }
}
