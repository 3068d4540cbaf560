/*
 * Opens a screen holding the web page fragment and passes it the URL and whether to send the
 * access token. Its back button closes the screen once the page has no history left.
 */
package com.alsatia.toefl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * Shows a web page under a title: an article, an activity or the course.
 */
public class WebShellActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ADD_TOKEN = "addToken";

    /** @param addToken whether the page is sent the user's access token */
    public static void start(Context context, String url, String title, boolean addToken) {
        Intent intent = new Intent(context, WebShellActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ADD_TOKEN, addToken);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_shell);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebViewFragment page = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        // The back button and the token choice are set before updateData, so the fragment loads
        // the URL once, with the chosen headers.
        page.isShowBack(true);
        page.isAddToken(getIntent().getBooleanExtra(EXTRA_ADD_TOKEN, false));
        page.updateData(getIntent().getStringExtra(EXTRA_URL));
        // Called by the fragment when back is tapped with no earlier page to return to.
        page.setFinishListener(new WebViewFragment.FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }
}
