/*
 * Robolectric tests for the web-view activity. They check that it loads the configured web URL
 * with a desktop user agent, JavaScript and DOM storage. Its WebViewClient keeps links under that
 * URL inside the view and hands other links out only when the package manager resolves them. The
 * action bar reloads, shows a help dialog and opens settings, and a share dialog appears from the
 * third launch until its button is used. Each test starts the screen through open(), and launch
 * counts build up over the open() calls within one test.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppWebViewTest {

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs work posted
     * during those callbacks, such as a load or a dialog, before the caller asserts.
     */
    private WhatsAppWebView open() {
        WhatsAppWebView activity = Robolectric.buildActivity(WhatsAppWebView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsWebWithDesktopAgentAndKeepsOnlyItsHostInside() {
        WhatsAppWebView activity = open();
        WebView webView = activity.findViewById(R.id.Webview);
        assertEquals(activity.getString(R.string.whatsapp_web_url), shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.user_agent_string), webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // False means the WebView loads the URL itself; a path appended to the configured URL
        // stays on the same host, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.whatsapp_web_url) + "send"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Unresolvable links are dropped; resolvable ones go out as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://faq.example.org/a"));
        // No ResolveInfo is registered for this view intent yet, so the client returns true but
        // starts nothing: the link is consumed and dropped.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A host that only contains the web host's name is not kept inside either.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://web.whatsapp.com.example.org/"));
        // Registering a fake browser for exactly this intent lets the package manager resolve it,
        // so the same URL now produces a started ACTION_VIEW intent carrying the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://faq.example.org/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://faq.example.org/a"));
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // checked once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://faq.example.org/a", started.getDataString());
    }

    @Test
    public void menuReloadsShowsHelpAndOpensSettings() {
        WhatsAppWebView activity = open();
        WebView webView = activity.findViewById(R.id.Webview);
        // Loading about:blank first makes the next check meaningful: the last loaded URL only
        // returns to the web URL if reload loads it again.
        webView.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.actionbar_reload);
        assertEquals(activity.getString(R.string.whatsapp_web_url), shadowOf(webView).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.actionbar_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The dialog's button dismisses it.
        help.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertFalse(help.isShowing());

        shadowOf(activity).clickMenuItem(R.id.actionbar_setting);
        // Settings are opened by an explicit component, so the class name is compared.
        assertEquals(WhatsSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareDialogShowsFromTheThirdOpenUntilUsed() {
        open();
        open();
        // ShadowDialog counts every dialog shown in this test, so zero proves that neither of the
        // first two launches showed the share dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        WhatsAppWebView third = open();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.txtRateNow).performClick();
        // The share button starts a chooser whose EXTRA_INTENT is an ACTION_SEND aimed at the
        // com.whatsapp package, with text beginning with share_text.
        Intent chooser = shadowOf(third).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(third.getString(R.string.share_text)));

        // After the share was used, a fourth launch adds no dialog, so the total stays at the one
        // shown on the third launch.
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
