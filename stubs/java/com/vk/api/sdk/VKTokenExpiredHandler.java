// Stand-in for the VK SDK's token-expired callback (com.vk:android-sdk-core is not served here).
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
