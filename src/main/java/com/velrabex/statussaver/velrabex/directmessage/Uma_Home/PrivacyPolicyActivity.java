/*
 * Shows the privacy policy page in a WebView with JavaScript on, hiding the progress bar when a
 * page finishes and showing a toast when loading fails. PolicyWebClient keeps http and https
 * navigation inside the view and hands other schemes to the system, and the toolbar's home item
 * acts as back.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrabex.statussaver.velrabex.directmessage.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_privacy);
        toolbar = findViewById(R.id.toolBarWebView);
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webViewPrivacy);
        progressBar = findViewById(R.id.progressBarPrivacy);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PolicyWebClient(PrivacyPolicyActivity.this));

        webView.loadUrl("https://policy.example/privacy");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's home item behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    class PolicyWebClient extends WebViewClient {

        /**
         * Holds the activity because the toasts and intents need a Context.
         */
        final PrivacyPolicyActivity activity;

        PolicyWebClient(PrivacyPolicyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Nothing shows the bar again, so later page loads have no progress indicator.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // This older error callback shows the WebView's error description as a long toast.
            Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
        }

        /**
         * http and https links stay inside the WebView, because returning false lets it load them.
         * Any other scheme is handed to the system as an ACTION_VIEW intent; when no app handles
         * it, the link does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
