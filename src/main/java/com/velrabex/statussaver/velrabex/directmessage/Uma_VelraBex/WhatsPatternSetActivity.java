/*
 * Full-screen pattern lock that either sets a pattern or checks one before opening the web view,
 * chosen by the "Type" extra. "Open" compares each drawing with the stored pattern, and "Set" asks
 * for the pattern twice and stores it. Values live in the "MyPreferences" file under "Pattern",
 * "IsPassword" and "IsSkip". Each path into the web view checks the PromptPreferences flag: when
 * it is set, WhatsLogoutPrompt opens instead; when it is not, WhatsAppWebView opens and the flag
 * is set. The static HomeActivity.patternSetPending flag decides whether a newly set pattern leads
 * on to the web view, and onDestroy clears it.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.HomeActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.PromptPreferences;

public class WhatsPatternSetActivity extends AppCompatActivity {
    Context appContext;
    /**
     * The first drawing, kept until the second one is compared with it.
     */
    String firstPattern;
    SharedPreferences.Editor prefsEditor;
    LockViewActivity patternView;
    SharedPreferences prefs;
    TextView skipButton;
    TextView forgotButton;
    TextView instructionText;
    String mode;
    /**
     * True while waiting for the first of the two drawings in set mode.
     */
    boolean firstEntry = true;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.appContext = getApplicationContext();
        setContentView(R.layout.web_pattern_set_activity);
        this.patternView = findViewById(R.id.lock_9_view);
        this.instructionText = findViewById(R.id.textView);
        this.skipButton = findViewById(R.id.txtskip);
        this.forgotButton = findViewById(R.id.txtforgot);
        this.prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // mode comes only from this extra: "Open" to check a pattern, "Set" to store one.
        if (getIntent().hasExtra("Type")) {
            this.mode = getIntent().getStringExtra("Type");
        }
        this.skipButton.setVisibility(View.VISIBLE);
        // Skip is offered only until the user has skipped once or a pattern has been stored.
        if (this.prefs.getBoolean("IsSkip", false) || this.prefs.getString("Pattern", null) != null) {
            this.skipButton.setVisibility(View.GONE);
        }
        this.forgotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On the unlock screen the settings open only after the web data that the lock
                // guards is wiped, as "new account" does: the lock can then be reset, not passed.
                if ("Open".equalsIgnoreCase(WhatsPatternSetActivity.this.mode)) {
                    WebStorage.getInstance().deleteAllData();
                }
                WhatsPatternSetActivity.this.startActivity(new Intent(WhatsPatternSetActivity.this, WhatsSettingActivity.class));
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // IsSkip is written before leaving, so the skip button stays hidden on later
                // visits.
                WhatsPatternSetActivity.this.prefsEditor.putBoolean("IsSkip", true).apply();
                // Example: on a first skip with the flag unset, WhatsAppWebView opens and the flag
                // is set; the next entry finds it set and opens WhatsLogoutPrompt instead.
                if (new PromptPreferences(WhatsPatternSetActivity.this).getPromptFlag()) {
                    Intent intent = new Intent(WhatsPatternSetActivity.this, WhatsLogoutPrompt.class);
                    WhatsPatternSetActivity.this.startActivity(intent);
                    WhatsPatternSetActivity.this.finish();
                    return;
                }

                Intent intent=new Intent(WhatsPatternSetActivity.this, WhatsAppWebView.class);
                PromptPreferences promptPreferences=new PromptPreferences(WhatsPatternSetActivity.this);
                promptPreferences.setPromptFlag(true);
                WhatsPatternSetActivity.this.startActivity(intent);
                WhatsPatternSetActivity.this.finish();

            }
        });
        this.patternView.setCallBack(new LockViewActivity.PatternCallback() {
            // Branches are tried in order: open mode checks the drawing, then a first drawing is
            // stored, then a mismatch resets, then set mode saves.
            public void onPatternEntered(String pattern) {

                if (WhatsPatternSetActivity.this.mode.equalsIgnoreCase("Open")) {
                    // Compared case-insensitively with the stored "Pattern"; on a mismatch this
                    // screen stays up and shows a toast.
                    if (WhatsPatternSetActivity.this.prefs.getString("Pattern", null).equalsIgnoreCase(pattern)) {
                        if (new PromptPreferences(WhatsPatternSetActivity.this).getPromptFlag()) {
                            Intent intent = new Intent(WhatsPatternSetActivity.this, WhatsLogoutPrompt.class);
                            // Both possible targets receive the "From" extra with the value
                            // "password".
                            intent.putExtra("From", "password");
                            WhatsPatternSetActivity.this.startActivity(intent);
                            WhatsPatternSetActivity.this.finish();
                            return;
                        }

                        Intent intent=new Intent(WhatsPatternSetActivity.this, WhatsAppWebView.class);
                        PromptPreferences promptPreferences=new PromptPreferences(WhatsPatternSetActivity.this);
                        promptPreferences.setPromptFlag(true);
                        intent.putExtra("From", "password");
                        WhatsPatternSetActivity.this.startActivity(intent);
                        WhatsPatternSetActivity.this.finish();

                        return;
                    }
                    Toast.makeText(WhatsPatternSetActivity.this.appContext, "Pattern did not match - Try again", Toast.LENGTH_SHORT).show();
                } else if (WhatsPatternSetActivity.this.firstEntry) {
                    // First drawing: it is remembered and the user is asked to draw again.
                    WhatsPatternSetActivity.this.firstPattern = pattern;
                    WhatsPatternSetActivity.this.firstEntry = false;
                    WhatsPatternSetActivity.this.instructionText.setText("Re-Draw Pattern");
                } else if (!WhatsPatternSetActivity.this.firstPattern.matches(pattern)) {
                    Toast.makeText(WhatsPatternSetActivity.this.getApplicationContext(), "Both Pattern did not match - Try again", Toast.LENGTH_SHORT).show();
                    WhatsPatternSetActivity.this.firstEntry = true;
                    WhatsPatternSetActivity.this.instructionText.setText("Draw Pattern");
                } else if (WhatsPatternSetActivity.this.mode.equalsIgnoreCase("Set")) {
                    // Both values are written with commit, which is synchronous, so they are
                    // stored before the activity finishes.
                    WhatsPatternSetActivity.this.prefsEditor.putString("Pattern", WhatsPatternSetActivity.this.firstPattern);
                    WhatsPatternSetActivity.this.prefsEditor.commit();
                    WhatsPatternSetActivity.this.prefsEditor.putBoolean("IsPassword", true).commit();
                    // Storing leads on to the web view only when HomeActivity set this static
                    // flag; it is cleared first so it cannot apply twice. Otherwise the screen
                    // just closes.
                    if (HomeActivity.patternSetPending) {
                        HomeActivity.patternSetPending = false;
                        if (new PromptPreferences(WhatsPatternSetActivity.this).getPromptFlag()) {
                            Intent intent = new Intent(WhatsPatternSetActivity.this, WhatsLogoutPrompt.class);
                            intent.putExtra("From", "password");
                            WhatsPatternSetActivity.this.startActivity(intent);
                            WhatsPatternSetActivity.this.finish();
                            return;
                        }
                        Intent intent=new Intent(WhatsPatternSetActivity.this, WhatsAppWebView.class);
                        PromptPreferences promptPreferences=new PromptPreferences(WhatsPatternSetActivity.this);
                        intent.putExtra("From", "password");
                        WhatsPatternSetActivity.this.startActivity(intent);
                        // Here the flag is set after WhatsAppWebView is started; the finish below
                        // closes this screen in both cases.
                        promptPreferences.setPromptFlag(true);
                    }
                    WhatsPatternSetActivity.this.finish();
                }
            }
        });

    }

    /**
     * Clears the pending flag whenever the screen goes away, including on back and after the
     * finish that follows storing.
     */
    protected void onDestroy() {
        HomeActivity.patternSetPending = false;
        super.onDestroy();
    }

    protected void onStart() {

        super.onStart();

    }

    protected void onStop() {
        super.onStop();
        super.onStop();
    }
}
