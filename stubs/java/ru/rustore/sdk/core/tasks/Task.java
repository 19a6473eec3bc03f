// Stand-in for RuStore's task (ru.rustore.sdk:core is not served here): a finished result whose listeners are
// called on the main thread. The stand-in's calls never fail, so failure listeners are never called.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> success(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
