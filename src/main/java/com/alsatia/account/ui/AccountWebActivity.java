package com.alsatia.account.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alsatia.account.R;
import com.alsatia.net.HttpTaskUtil;

/**
 * Shows a web page, such as the user agreement, under a title bar. The extra "webActivity" holds
 * "adUrl" and "title".
 */
public class AccountWebActivity extends AppCompatActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_web);
        Bundle bundle = getIntent().getBundleExtra("webActivity");
        ((TextView) findViewById(R.id.account_title_layout_title)).setText(bundle.getString("title"));
        View back = findViewById(R.id.account_title_layout_left_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.account_web_view);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(HttpTaskUtil.resolve(bundle.getString("adUrl")));
    }
}
