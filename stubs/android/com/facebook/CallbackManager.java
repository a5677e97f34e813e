/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk): the activity hands it its
 * results, and it passes each to the login or share callback registered for that request code.
 * An "error" extra is an error, Activity.RESULT_OK a success, anything else a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final SparseArray<FacebookCallback<Intent>> callbacks = new SparseArray<>();

        public void register(int requestCode, FacebookCallback<Intent> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Intent> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data);
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
