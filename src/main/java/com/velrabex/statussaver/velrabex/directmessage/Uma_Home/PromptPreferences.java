/*
 * Wraps one boolean in the default shared preferences. HomeActivity reads it to choose between the
 * web view and the logout prompt, and raises it after the first web-view launch.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PromptPreferences {

    private SharedPreferences prefs;
    /**
     * Created once per instance and reused by every setPromptFlag call.
     */
    private SharedPreferences.Editor editor;
    private Context context;


    public PromptPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor=prefs.edit();
    }

    //To get Prompt Logout Flag
    public Boolean getPromptFlag() {
        return prefs.getBoolean("velrabex_prompt_", false);
    }

    //To set Prompt Logout Flag
    public void setPromptFlag(Boolean value) {
        editor.putBoolean("velrabex_prompt_", value);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }
}
