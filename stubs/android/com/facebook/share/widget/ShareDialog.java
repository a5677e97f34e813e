/*
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk): Facebook can't be
 * reached, so show() logs the content and reports the share as done through the callback
 * manager, as the SDK's dialog does through the activity's result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 64207;

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new FacebookCallback<Intent>() {
            public void onSuccess(Intent data) {
                callback.onSuccess(new Sharer.Result());
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", activity.getClass().getSimpleName() + " shares " + content);
        callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }
}
