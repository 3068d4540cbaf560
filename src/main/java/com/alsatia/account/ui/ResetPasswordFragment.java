/*
 * Lets the user choose a new password and sends it together with the validate token passed in
 * through newInstance. onCreate reads the token from the arguments, and initUI wires the two
 * masked password fields to a shared TextWatcher. The confirm tap compares the two entries before
 * calling resetPassword. While the request runs, a RectDialogPrompt shows progress. The HTTP
 * callback then either closes it, shows a custom centred toast and finishes the host activity, or
 * turns the dialog into a failure message the user can dismiss.
 */
package com.alsatia.account.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.alsatia.account.AccountConstant;
import com.alsatia.account.R;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;

/**
 * 重置密码
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Token from the earlier code check, sent as ValidateToken; it stays null if the fragment was
     * built without arguments.
     */
    private String mValidateToken;
    // 标题
    public TextView mTitle;
    //返回按钮
    public ImageButton mLeftBtn;
    //用户输入
    private EditText mPassword1Edit;
    private EditText mPassword2Edit;
    //删除按钮
    private ImageButton mPassword1DeleteBtn;
    private ImageButton mPassword2DeleteBtn;
    //底部确定按钮
    private Button mSureBtn;
    //中间提示
    private TextView mPromptTv;
    //对话框
    private RectDialogPrompt mPromptDialog;

    /**
     * The token is stored under ARG_PARAM1 in the fragment's arguments, which the framework keeps
     * across recreation.
     */
    public static ResetPasswordFragment newInstance(String validateToken) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, validateToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mValidateToken = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_set_password;
    }

    @Override
    protected void initUI(View view) {
        mTitle = (TextView) view.findViewById(R.id.account_title_layout_title);
        mLeftBtn = (ImageButton) view.findViewById(R.id.account_title_layout_left_btn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mPassword1Edit = (EditText) view.findViewById(R.id.account_set_password_1);
        mPassword2Edit = (EditText) view.findViewById(R.id.account_set_password_2);
        mPassword1DeleteBtn = (ImageButton) view.findViewById(R.id.account_set_password_1_delete_btn);
        mPassword2DeleteBtn = (ImageButton) view.findViewById(R.id.account_set_password_2_delete_btn);
        mSureBtn = (Button) view.findViewById(R.id.account_set_password_btn);
        mPromptTv = (TextView) view.findViewById(R.id.account_set_password_prompt);
        mTitle.setText(getString(R.string.account_reset_password));
        mLeftBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mPassword1DeleteBtn.setOnClickListener(this);
        mPassword2DeleteBtn.setOnClickListener(this);
        // INVISIBLE still reserves the prompt's space, so showing it on a mismatch does not shift
        // the layout.
        mPromptTv.setVisibility(View.INVISIBLE);
        mPassword1Edit.setHint(getString(R.string.account_input_new_password_hint));
        mPassword2Edit.setHint(getString(R.string.account_input_new_password_again_hint));
        mPassword1Edit.addTextChangedListener(watcher);
        mPassword2Edit.addTextChangedListener(watcher);
        // Both entries are masked as they are typed.
        mPassword1Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPassword2Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mPassword1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassword1DeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mPassword1DeleteBtn.setVisibility(View.GONE);
                }
            }
        });

        mPassword2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassword2DeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mPassword2DeleteBtn.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_title_layout_left_btn) {
            getActivity().finish();
        } else if (id == R.id.account_set_password_btn){
            // Exact string comparison. The mismatch prompt text comes from the layout, and no
            // length or content rule is checked here.
            if (!mPassword1Edit.getText().toString().equals(mPassword2Edit.getText().toString())) {
                mPromptTv.setVisibility(View.VISIBLE);
            } else {
                mPromptTv.setVisibility(View.INVISIBLE);
                // The dialog is created once and reused on later taps. The setters after show
                // reset it to the in-progress state, with the icon flag true and outside taps
                // ignored.
                resetPassword();
                if (mPromptDialog == null) {
                    mPromptDialog = new RectDialogPrompt(getContext(), R.style.DialogStyle);
                }
                mPromptDialog.show();
                mPromptDialog.setImageView(ContextCompat.getDrawable(getContext(), R.drawable.account_cancel_icon), true);
                mPromptDialog.setDescription(getString(R.string.account_resetting));
                mPromptDialog.setCanceledOnTouchOutside(false);
            }
        } else if (id == R.id.account_set_password_1_delete_btn) {
            mPassword1Edit.setText("");
        } else if (id == R.id.account_set_password_2_delete_btn) {
            mPassword2Edit.setText("");
        }
    }

    public void resetPassword(){

        String url = AccountConstant.RESET_PASSWORD;

        JsonObject j = new JsonObject();
        // Only the first field is sent, because both fields match by this point.
        j.addProperty("ValidateToken", mValidateToken);
        j.addProperty("UserPwd", mPassword1Edit.getText().toString());

        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("response = " + response);
                if (!isAdded()) {
                    return;
                }
                // On success the dialog closes, the success message shows as a toast, and the host
                // activity is finished.
                mPromptDialog.dismiss();
                // Finishing the activity closes the whole host screen, not just this fragment.
                showToast(getString(R.string.account_reset_password_success));
                getActivity().finish();
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.d("errorMsg = " + errorMsg);
                if (!isAdded()) {
                    return;
                }
                // On failure the dialog stays open but shows the fail text and the false icon
                // state. It can now be closed by tapping outside, and the user can tap confirm
                // again.
                mPromptDialog.setDescription(getString(R.string.account_reset_password_fail));
                mPromptDialog.setImageView(ContextCompat.getDrawable(getContext(), R.drawable.account_cancel_icon), false);
                mPromptDialog.setCanceledOnTouchOutside(true);
            }
        }, String.class);
    }


    /**
     * 用户输入监听
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Confirm is enabled only when both fields are non-empty; whether they match is
            // checked on tap.
            if (mPassword1Edit.getText().toString().equals("") || mPassword1Edit.getText().toString() == null
                    || mPassword2Edit.getText().toString().equals("") || mPassword2Edit.getText().toString() == null) {
                mSureBtn.setEnabled(false);
            } else if (!mPassword1Edit.getText().toString().equals("") && mPassword1Edit.getText().toString() != null
                    && !mPassword2Edit.getText().toString().equals("") && mPassword2Edit.getText().toString() != null) {
                mSureBtn.setEnabled(true);
            }
            // Any edit hides the mismatch prompt.
            mPromptTv.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Builds a toast from a custom layout and centres it, using the activity as context. In this
     * class it is called from the success callback after the isAdded check.
     */
    public void showToast(String msg) {
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.toast_custom_view_reset_password, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.toast_costomer_view_tv);
        tvMessage.setText(msg);
        toast.setView(view);
        toast.show();
    }
}
