package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;

import dmax.dialog.SpotsDialog;

/**
 * Base of the cleaner screens: toasts, a busy dialog around scans and deletions, and toolbar
 * refreshes asked for by the gallery tabs.
 */
public class BaseActivity extends AppCompatActivity {
    private SpotsDialog busyDialog;

    /**
     * A tab's view was created: the toolbar menu is rebuilt for the current selection state.
     */
    public void updateToolbar() {
        invalidateOptionsMenu();
    }

    /**
     * A tab's file list changed: the toolbar menu is rebuilt as well.
     */
    public void updateCount() {
        invalidateOptionsMenu();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        if (busyDialog == null) {
            busyDialog = new SpotsDialog(this, getString(R.string.cleaner_please_wait), R.style.Custom);
        }
        if (!isFinishing()) {
            busyDialog.show();
        }
    }

    public void hideProgress() {
        if (busyDialog != null) {
            DialogUtils.dismissSafely(busyDialog);
        }
    }

    public void beginDeletion() {
        showProgress();
    }

    public void endDeletion() {
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        if (busyDialog != null) {
            DialogUtils.dismissQuietly(busyDialog);
        }
        super.onDestroy();
    }
}
