package com.alsatia.net.retrofit;

import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;

/**
 * One sent request with its callback, so that it can be sent again.
 */
public class RetrofitCallback<T> {
    private final HttpTaskUtil mTask;
    private final String mMethod;
    private final String mUrl;
    private final Object mBody;
    private final java.util.Map<String, String> mHeaders;
    private final HttpCallback<T> mCallback;
    private final Class<T> mType;

    public RetrofitCallback(HttpTaskUtil task, String method, String url, java.util.Map<String, String> headers,
                            Object body, HttpCallback<T> callback, Class<T> type) {
        mTask = task;
        mMethod = method;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
        mCallback = callback;
        mType = type;
    }

    public void send() {
        mTask.execute(this, mMethod, mUrl, mHeaders, mBody, mCallback, mType);
    }

    /** Sends the request again; the current headers, a refreshed token among them, go with it. */
    public void autoRetry() {
        send();
    }

    public void onFailure(String msg) {
        mTask.deliverError(mCallback, msg);
    }
}
