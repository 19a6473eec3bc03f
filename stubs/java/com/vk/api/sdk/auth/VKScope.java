// Stand-in for the VK SDK's access scopes (com.vk:android-sdk-core is not served here).
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL
}
