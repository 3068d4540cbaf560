/*
 * Shows the nickname passed to start in an editable field and sends the trimmed text through
 * AccountManger when save is tapped, closing on success.
 */
package com.alsatia.toefl.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alsatia.account.AccountManger;
import com.alsatia.net.HttpCallback;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.view.CustomToast;

/**
 * Changes the account's nickname.
 */
public class EditNicknameActivity extends BaseActivity {
    private static final String EXTRA_NICKNAME = "nickname";
    private EditText mNicknameEdit;

    public static void start(Context context, String nickname) {
        context.startActivity(new Intent(context, EditNicknameActivity.class).putExtra(EXTRA_NICKNAME, nickname));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void initView() {
        mNicknameEdit = (EditText) findViewById(R.id.et_nickname);
        mNicknameEdit.setText(getIntent().getStringExtra(EXTRA_NICKNAME));
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view this class registers for clicks, so every click is a
        // save. Leading and trailing spaces are trimmed, and text of only spaces counts as empty
        // and stops with a toast before any request.
        final String nickname = mNicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            CustomToast.showToast(this, getString(R.string.nickname_empty));
            return;
        }
        // Disabled while the request runs, so repeated taps send nothing more; the error callback
        // enables it again and shows a network error.
        v.setEnabled(false);
        AccountManger.getInstance().saveNickname(this, nickname, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                findViewById(R.id.save).setEnabled(true);
                CustomToast.showToast(EditNicknameActivity.this, getString(R.string.network_error));
            }
        });
    }
}
