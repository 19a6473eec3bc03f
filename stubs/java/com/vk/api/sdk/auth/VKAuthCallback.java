// Stand-in for the VK SDK's sign-in callback (com.vk:android-sdk-core is not served here).
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException exception);
}
