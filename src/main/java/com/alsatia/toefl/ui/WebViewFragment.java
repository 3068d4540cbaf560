/*
 * Hosts a JavaScript-enabled WebView that loads the URL kept in mUrl. Each setter stores its value
 * and calls show. show does nothing until onCreateView has made the view; after that it applies
 * the back button's visibility and, when a URL is set, loads it. Values set before the view exists
 * are therefore applied once it is created.
 */
package com.alsatia.toefl.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsatia.net.HttpHeaders;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;

/**
 * A web page, with the access token sent along when asked and an optional back button; Back on
 * the first page calls the finish listener.
 */
public class WebViewFragment extends Fragment {
    private WebView mWebView;
    private View mBack;
    private String mUrl;
    private boolean mAddToken;
    private boolean mShowBack;
    private FinishListener mFinishListener;

    public interface FinishListener {
        void onFinish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        // A WebViewClient keeps followed links loading inside this WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mBack = view.findViewById(R.id.web_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first; only when none is left does it call
                // the finish listener, if one is set.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            }
        });
        show();
        return view;
    }

    public void updateData(String url) {
        mUrl = url;
        show();
    }

    public void isAddToken(boolean addToken) {
        mAddToken = addToken;
        show();
    }

    public void isShowBack(boolean showBack) {
        mShowBack = showBack;
        show();
    }

    public void setFinishListener(FinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * Afterwards mWebView is null and show returns at once, so later setters load nothing.
     */
    public void destoryWebView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void show() {
        if (mWebView == null) {
            return;
        }
        mBack.setVisibility(mShowBack ? View.VISIBLE : View.GONE);
        if (mUrl != null) {
            // With mAddToken, the headers from HttpHeaders go with the request; otherwise an empty
            // header map is used. Every call that reaches here with a URL set loads the page
            // again.
            mWebView.loadUrl(HttpTaskUtil.resolve(mUrl), mAddToken ? HttpHeaders.getHeaders() : new java.util.HashMap<String, String>());
        }
    }
}
