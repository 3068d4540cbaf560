/*
 * Settings screen. initView wires the two rows to onClick, and initData writes the disk cache's
 * size into the label, so initData must run after initView. Clearing the cache calls initData
 * again to show the new size. Logging out drops the stored user info, logs the account out and
 * closes the screen.
 */
package com.alsatia.toefl.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.cache.DiskCacheManager;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.UserInfoManager;

/**
 * Settings: the audio cache's size and clearing it, and logging out.
 */
public class SetTheActivity extends BaseActivity {
    private TextView mCacheSize;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SetTheActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_set_the;
    }

    @Override
    public void initView() {
        mCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Formatter turns the raw byte count into a short size string for the current locale, such
        // as "2.4 MB".
        mCacheSize.setText(Formatter.formatFileSize(this, DiskCacheManager.getInstance(this).getCacheFilesSize()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_cache) {
            DiskCacheManager.getInstance(this).clearCacheFiles();
            // Reads the size again after clearing, so the label stops showing the old total.
            initData();
        } else if (v.getId() == R.id.logout) {
            // The user info is cleared before the account logout, and the screen closes last.
            UserInfoManager.getInstance().setUserInfo(null);
            AccountManger.getInstance().logout(this);
            finish();
        }
    }
}
