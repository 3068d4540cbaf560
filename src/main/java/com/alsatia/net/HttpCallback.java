package com.alsatia.net;

import com.alsatia.net.retrofit.RetrofitCallback;

/**
 * Result of one request, delivered on the main thread. Errors arrive as the server's JSON body.
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(String errorMsg);

    public void onError(int code, String errorMsg) {
    }

    /**
     * Returns true when the callback takes the error over, for example to retry the request.
     */
    public boolean intercept(String errorMsg, RetrofitCallback callback) {
        return false;
    }
}
