/*
 * Dismisses dialogs without crashing when their host activity is going away. dismissSafely unwraps
 * the dialog's context to reach the Activity and checks its state. dismissQuietly then swallows
 * any exception thrown by dismiss.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class DialogUtils {

    public static void dismissSafely(final Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Precondition: the dialog's context must be a ContextWrapper, or this cast throws.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) context).isFinishing()) {
                    dismissQuietly(dialog);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dismissQuietly(dialog);
                }
            } else {
                // A base context that is not an Activity has no lifecycle to check, so the dialog
                // is dismissed directly.
                dismissQuietly(dialog);
            }
        }
    }

    public static void dismissQuietly(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }


}
