// Stand-in for RuStore's task listener (ru.rustore.sdk:core is not served here).
package ru.rustore.sdk.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
