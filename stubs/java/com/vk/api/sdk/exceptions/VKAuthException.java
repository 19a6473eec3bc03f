// Stand-in for the VK SDK's sign-in error (com.vk:android-sdk-core is not served here).
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}
