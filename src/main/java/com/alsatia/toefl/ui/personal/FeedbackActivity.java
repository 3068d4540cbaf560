package com.alsatia.toefl.ui.personal;

import android.app.Activity;
import android.content.Intent;

import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;

/**
 * The feedback page the Me tab's menu names; its row is not in the menu.
 */
public class FeedbackActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feedback;
    }
}
