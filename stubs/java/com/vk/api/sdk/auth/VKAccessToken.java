// Stand-in for the VK SDK's access token (com.vk:android-sdk-core is not served here).
package com.vk.api.sdk.auth;

public final class VKAccessToken {

    private final int userId;
    private final String accessToken;
    private final String email;

    public VKAccessToken(int userId, String accessToken, String email) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.email = email;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }
}
