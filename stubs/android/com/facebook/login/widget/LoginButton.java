/*
 * Stand-in for the Facebook SDK's login button (see com.facebook.FacebookSdk): a click signs in
 * the stand-in account and hands the result to the callback manager, as the SDK's login screen
 * does through the activity's result.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    public static final int REQUEST_CODE = 64206;

    private CallbackManager callbackManager;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
                }
            }
        });
    }

    /**
     * Only logs the list, whereas the SDK's button requests these permissions when signing in.
     */
    public void setReadPermissions(List<String> permissions) {
        Log.i("LoginButton", "read permissions " + permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new FacebookCallback<Intent>() {
            public void onSuccess(Intent data) {
                callback.onSuccess(new LoginResult(new AccessToken(FacebookSdk.account("id"))));
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }
}
