/*
 * Stand-in for the Facebook SDK's Graph request (see FacebookSdk): the me-request answers the
 * requested fields of the stand-in account, on the main thread, as the SDK calls back.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK's request, executeAsync here reaches no server and returns nothing rather than a
 * GraphRequestAsyncTask: it fills each requested field from the token's user id or from
 * FacebookSdk.account, and drops fields that account does not know.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                String name = field.trim();
                String value = "id".equals(name) ? accessToken.getUserId() : FacebookSdk.account(name);
                if (value != null) {
                    me.put(name, value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
