// Stand-in for the VK SDK (com.vk:android-sdk-core), which no registry here serves. There is no VK app on these
// machines: login sends the sign-in request as an activity-for-result intent, and whatever answers that intent is
// the sign-in service; its answer carries user_id, access_token and email, or error.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class VK {

    public static final String ACTION_AUTH = "com.vk.api.sdk.action.AUTH";
    public static final int AUTH_REQUEST_CODE = 282;

    private static int appId;
    private static VKAccessToken token;
    private static final List<VKTokenExpiredHandler> tokenExpiredHandlers = new ArrayList<>();

    private VK() {}

    public static void initialize(Context context) {
        int id = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        appId = context.getResources().getInteger(id);
    }

    /**
     * Handlers are only stored here and never called, unlike the VK SDK, which calls them when a
     * request finds the token expired.
     */
    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        tokenExpiredHandlers.add(handler);
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope s : scopes) scope.append(scope.length() == 0 ? "" : ",").append(s.name().toLowerCase());
        Intent intent = new Intent(ACTION_AUTH).putExtra("client_id", appId).putExtra("scope", scope.toString());
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) return false;
        String accessToken = data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            token = new VKAccessToken(data.getIntExtra("user_id", 0), accessToken, data.getStringExtra("email"));
            callback.onLogin(token);
        } else {
            String error = data.getStringExtra("error");
            callback.onLoginFailed(new VKAuthException(error != null ? error : "VK sign-in was cancelled"));
        }
        return true;
    }

    public static void logout() {
        token = null;
    }
}
