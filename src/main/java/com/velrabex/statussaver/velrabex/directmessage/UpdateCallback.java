/*
 * Receives the outcome of InAppUpdateManager.checkForUpdate. Exactly one method is called per
 * successful query.
 */
package com.velrabex.statussaver.velrabex.directmessage;

public interface UpdateCallback {
    void onUpdateAvailable();
    void onNoUpdate();
}
