package com.dordato.ipclibrary.sdk;

/**
 * The answer to a camera request, on the main thread: its result, an error code of the request, or
 * the code of a failed login (the codes IvyCamera.login returns).
 */
public interface ISdkCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode);

    void onLoginError(int errorCode);
}
