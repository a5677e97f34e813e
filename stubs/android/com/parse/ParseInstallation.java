/*
 * Stand-in for the Parse SDK's installation (its service is gone): the installation id is a
 * random id made once and kept in the app's own storage, so it stays the same after a restart.
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ParseInstallation {

    private static final String STORE = "com.parse.installation";
    private static final String KEY_ID = "installationId";

    private final String installationId;

    private ParseInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static ParseInstallation getCurrentInstallation() {
        SharedPreferences store = Parse.applicationContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String id = store.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(KEY_ID, id).commit();
        }
        return new ParseInstallation(id);
    }

    public String getInstallationId() {
        return installationId;
    }

    /** The Parse server is gone, so there is nothing to save the installation to. */
    public void saveInBackground() {
        Log.i("ParseInstallation", "installation " + installationId + " kept on the device only");
    }
}
