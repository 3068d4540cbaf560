/*
 * Drives the phone-number sign-up screen: the user enters a phone number, requests a verification
 * code, types it in, and the server checks the code before control passes to the host. initUI
 * wires the views and one shared TextWatcher, and onClick dispatches each tap. The two request
 * methods post JSON through HttpTaskUtil and report back through the RegisterFragmentListener
 * captured in onAttach. The countdown timer and the countDownTimerFinish flag are shared by
 * onClick, the watcher and the send-code error callback, so the get-code button stays locked while
 * a resend wait runs. onDetach cancels the timer and drops the listener.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alsatia.account.AccountConstant;
import com.alsatia.account.R;
import com.alsatia.account.model.ErrorResponse;
import com.alsatia.account.model.ValidateResponse;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.account.utils.AccountUtils;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    // 标题
    public TextView mTitle;

    /**
     * Title-bar right button, labelled as login in initUI; tapping it hands control to the
     * listener's onRegisterFLoginClick.
     */
    public TextView mRightBtn;

    //底部注册按钮
    private Button mRegisterBtn;

    //手机号输入框
    private EditText mAccountEdit;
    //手机号删除按钮
    private ImageButton mAccountDeleteBtn;
    //验证码输入框
    private EditText mValidateCodeEdit;
    //提示
    private TextView mPromptTv;
    //获取验证码按钮
    private TextView mValidateCodeTV;
    //协议
    private TextView mProtocolTv;
    //协议部分
    private LinearLayout mAccountProtocolLl;

    //监听回调
    private RegisterFragmentListener mListener;

    //重发倒数器
    private CountDownTimer mDownTimer;

    /**
     * True while no resend countdown is running. The watcher re-enables the get-code button only
     * while this is true, so typing during the countdown cannot skip the wait. It starts true in
     * onCreate, goes false when a timer starts, and returns to true in the timer's onFinish.
     */
    private boolean countDownTimerFinish;

    /**
     * Sets no arguments; the host listener is picked up in onAttach instead.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countDownTimerFinish = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initUI(View view) {
        mTitle = (TextView) view.findViewById(R.id.account_title_layout_title);
        mRightBtn = (TextView) view.findViewById(R.id.account_title_layout_right_btn);
        mRightBtn.setOnClickListener(this);
        mTitle.setText(getActivity().getResources().getString(R.string.account_register));
        mRightBtn.setText(getActivity().getResources().getString(R.string.account_login));
        mRightBtn.setVisibility(View.VISIBLE);

        mAccountEdit = (EditText) view.findViewById(R.id.account_register_message_account);
        mValidateCodeEdit = (EditText) view.findViewById(R.id.account_register_message_validate_code);
        mRegisterBtn = (Button) view.findViewById(R.id.account_register_message_btn);
        mValidateCodeTV = (TextView) view.findViewById(R.id.account_register_get_validate_code);
        mProtocolTv = (TextView) view.findViewById(R.id.account_register_protocol_tv);
        mPromptTv = (TextView) view.findViewById(R.id.account_register_prompt);
        mAccountDeleteBtn = (ImageButton) view.findViewById(R.id.account_register_message_account_delete_btn);
        mAccountProtocolLl = (LinearLayout) view.findViewById(R.id.account_protocol_ll);
        mAccountProtocolLl.setVisibility(View.VISIBLE);

        mRegisterBtn.setOnClickListener(this);
        mValidateCodeTV.setOnClickListener(this);
        mProtocolTv.setOnClickListener(this);
        mAccountDeleteBtn.setOnClickListener(this);
        // Starts disabled; the watcher enables it once the phone field holds exactly 11
        // characters.
        mValidateCodeTV.setEnabled(false);
        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mValidateCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Both fields share one watcher, so any edit re-evaluates both buttons and hides the
        // prompt.
        mAccountEdit.addTextChangedListener(watcher);
        mValidateCodeEdit.addTextChangedListener(watcher);

        // The clear button shows only while the phone field has focus.
        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAccountDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mAccountDeleteBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==  R.id.account_title_layout_right_btn) {
            if (mListener != null) {
                mListener.onRegisterFLoginClick();
            }
        } else if (id == R.id.account_register_message_btn) {
            // No local check happens here. The watcher enables this button only when both fields
            // are non-empty, and the server decides whether the code is right.
            checkValidateCode();
        } else if (id == R.id.account_register_get_validate_code) {
            // The number is validated locally before any request; a bad format shows the prompt
            // and starts no timer.
            if (!AccountUtils.isMobileNO(mAccountEdit.getText().toString())) {
                mPromptTv.setVisibility(View.VISIBLE);
                mPromptTv.setText(getActivity().getResources().getString(R.string.account_phone_format_wrong_prompt));
            } else {
                getValidateCode();
                /*
                 * 获取验证码，并且触发定时器 ！！！
                 */
                mDownTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, truncated: 42300 ms remaining renders as 42.
                        mValidateCodeTV.setText(String.format(getString(R.string.resend_verification_code), millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                    }

                    @Override
                    public void onFinish() {
                        // Also reached directly from the send-code error path, which cancels the
                        // timer and calls this to unlock the button at once.
                        countDownTimerFinish = true;
                        mValidateCodeTV.setEnabled(true);
                        mValidateCodeTV.setText(getString(R.string.get_verification_code_again));
                    }
                }.start();
                // Set after start, so later edits that fire the watcher keep the button disabled
                // until onFinish.
                countDownTimerFinish = false;
                mValidateCodeTV.setEnabled(false);
            }
        } else if (id == R.id.account_register_protocol_tv) {
            // Opens the user agreement in AccountWebActivity; the address and title travel in a
            // Bundle stored under the webActivity extra.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), AccountWebActivity.class);
            bundle.putString("adUrl","http://www.vendor.example/Protocol/UserAgreement?lb_platform=app");
            bundle.putString("title",getResources().getString(R.string.account_user_protocol_title));
            intent.putExtra("webActivity", bundle);
            startActivity(intent);
        } else if (id == R.id.account_register_message_account_delete_btn) {
            // Clearing the text fires the watcher, which disables both buttons.
            mAccountEdit.setText("");
        }

    }

    /**
     * 获取验证码接口
     */
    public void getValidateCode() {

        String url = AccountConstant.SEND_VALIDATE_CODE;

        // Seconds since the epoch; the same value is both hashed and sent. For example, 5123 ms
        // becomes 5.
        long timeStamp = System.currentTimeMillis() / 1000;
        String TYPE = "2";
        // The signature is the MD5 of phone number, type digit, app secret and timestamp
        // concatenated in that order, then lower-cased. The secret itself is never put in the
        // body.
        String sign = AccountUtils.md5(mAccountEdit.getText().toString() + TYPE + AccountConstant.APPSECRET + timeStamp);
        String lowerCaseSign = sign.toLowerCase();

        JsonObject j = new JsonObject();
        // Type is sent as the number 2, while the signature hashes the string "2"; both spell the
        // same digit.
        j.addProperty("Type",2);
        j.addProperty("CellPhone",mAccountEdit.getText().toString());
        j.addProperty("TimeStamp",timeStamp);
        j.addProperty("Sign",lowerCaseSign);

        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Success only logs; the countdown started in onClick keeps running.
                LogUtil.d("response = " + response);
            }

            @Override
            public void onError(String errorMsg) {
                // Routes the string-only error into the coded overload with code 0, so both error
                // paths behave the same.
                onError(0, errorMsg);
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d("getValidateCode()  errorMsg = " + errorMsg);
                // After detach the timer is already cancelled and getString would throw.
                if (!isAdded()) {
                    return;
                }
                Gson gson = new Gson();
                // errorMsg is parsed as a JSON ErrorResponse, and its message is shown in the
                // prompt. A body that is not one shows the network error instead.
                mPromptTv.setVisibility(View.VISIBLE);
                try {
                    ErrorResponse errorResponse = gson.fromJson(errorMsg, ErrorResponse.class);
                    mPromptTv.setText(errorResponse.getMessage());
                } catch (Exception e) {
                    mPromptTv.setText(R.string.network_error);
                }
                // cancel stops further ticks, and calling onFinish by hand restores the flag,
                // re-enables the button and sets the retry label.
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                    mDownTimer.onFinish();
                }
            }
        }, String.class);
    }

    /**
     * 校验验证码
     */
    public void checkValidateCode() {

        String url = AccountConstant.CHECK_VALIDATE_CODE;

        // The code check sends only type, phone and the typed code, with no timestamp or
        // signature.
        JsonObject j = new JsonObject();
        j.addProperty("Type",2);
        j.addProperty("CellPhone",mAccountEdit.getText().toString());
        j.addProperty("ValidateCode",mValidateCodeEdit.getText().toString());

        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<ValidateResponse>() {
            @Override
            public void onSuccess(ValidateResponse response) {
                LogUtil.d("response = " + response);
                if (mListener != null) {
                    // The server's validate token is handed to the host through onRegisterClick.
                    mListener.onRegisterClick(response.getValidateToken());
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.d("errorMsg = " + errorMsg);
                // Skipped once the fragment is detached, because the views, context and resources
                // below need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                Gson gson = new Gson();
                mPromptTv.setVisibility(View.VISIBLE);
                try {
                    ErrorResponse errorResponse = gson.fromJson(errorMsg, ErrorResponse.class);
                    mPromptTv.setText(errorResponse.getMessage());
                    // Only a message containing this exact phrase turns the code field red; the
                    // watcher restores the colour when either field is emptied.
                    if (errorResponse.getMessage().contains("验证码错误")) {
                        mValidateCodeEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_error_prompt));
                    }
                } catch (Exception e) {
                    // Reached for any exception, including a body that is not ErrorResponse JSON
                    // or an empty body that Gson parses to null.
                    mPromptTv.setText(R.string.network_error);
                }
            }

        }, ValidateResponse.class);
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

            // Register stays disabled while either field is empty, and emptying a field also
            // restores the normal colour of the code field after a red error.
            if (mAccountEdit.getText().toString().equals("") || mAccountEdit.getText().toString() == null
                    || mValidateCodeEdit.getText().toString().equals("") || mValidateCodeEdit.getText().toString() == null) {
                mRegisterBtn.setEnabled(false);
                mValidateCodeEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.black_color_content_3));
            } else if (!mAccountEdit.getText().toString().equals("") && mAccountEdit.getText().toString() != null
                    && !mValidateCodeEdit.getText().toString().equals("") && mValidateCodeEdit.getText().toString() != null) {
                mRegisterBtn.setEnabled(true);
            }

            String phoneNum = mAccountEdit.getText().toString();
            // Exactly 11 characters unlocks the get-code button, but only if no countdown is
            // running; any other length locks it again, even mid-countdown. The full format check
            // happens on click.
            if (phoneNum.length() == 11)  {
                if (countDownTimerFinish) {
                    mValidateCodeTV.setEnabled(true);
                }
            } else {
                mValidateCodeTV.setEnabled(false);
            }

            // Any edit hides the last error prompt.
            mPromptTv.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once.
        if (context instanceof RegisterFragmentListener) {
            mListener = (RegisterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RegisterFragmentListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here stops the timer from touching views after detach.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        mListener = null;
    }

    /**
     * Implemented by the host activity. onRegisterClick receives the token from a successful code
     * check, and onRegisterFLoginClick fires from the title-bar login button.
     */
    public interface RegisterFragmentListener {
        void onRegisterClick(String validateToken);
        void onRegisterFLoginClick();
    }
}
