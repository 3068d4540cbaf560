/*
 * First step of password recovery, which checks a phone number against an SMS code. The "get code"
 * button is enabled only while the account text is 11 characters long and no countdown is running.
 * Tapping it checks the number's format, sends a signed code request and starts a one-minute
 * countdown. "Next" posts the phone and code for checking, and on success passes the returned
 * validate token to the host through `FindPasswordFragmentListener`. Server error messages appear
 * in the prompt, and certain messages also turn the matching field red.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class FindPasswordFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Button mNextBtn;
    private TextView mValidateCodeTV;
    public TextView mTitle;
    public ImageButton mLeftBtn;
    private EditText mAccountEdit;
    private EditText mValidateCodeEdit;
    private ImageButton mAccountDeleteBtn;
    private TextView mPromptTv;

    /**
     * Created anew for each "get code" tap and cancelled in `onDetach`.
     */
    private CountDownTimer mDownTimer;
    /**
     * True while no countdown is running. The watcher reads it so that typing an 11-character
     * number cannot re-enable "get code" during a countdown.
     */
    private boolean countDownTimerFinish;

    private String mParam1;
    private String mParam2;

    private FindPasswordFragmentListener mListener;

    public FindPasswordFragment() {
    }

    /**
     * Takes no arguments, so nothing is put into the fragment's arguments.
     */
    public static FindPasswordFragment newInstance() {
        FindPasswordFragment fragment = new FindPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true so that "get code" can be enabled as soon as a full-length number is typed.
        countDownTimerFinish = true;
    }

    @Override
    public int getLayoutRes() {
        // Reuses the register layout; `initUI` replaces the title, the button text and the hint
        // for this flow.
        return R.layout.fragment_register;
    }

    @Override
    protected void initUI(View view) {
        mTitle = (TextView) view.findViewById(R.id.account_title_layout_title);
        mLeftBtn = (ImageButton) view.findViewById(R.id.account_title_layout_left_btn);
        // The title bar's left button is shown here, and `onClick` makes it finish the host
        // activity.
        mLeftBtn.setVisibility(View.VISIBLE);

        mAccountEdit = (EditText) view.findViewById(R.id.account_register_message_account);
        mValidateCodeEdit = (EditText) view.findViewById(R.id.account_register_message_validate_code);
        mNextBtn = (Button) view.findViewById(R.id.account_register_message_btn);
        mValidateCodeTV = (TextView) view.findViewById(R.id.account_register_get_validate_code);
        mPromptTv = (TextView) view.findViewById(R.id.account_register_prompt);
        mAccountDeleteBtn = (ImageButton) view.findViewById(R.id.account_register_message_account_delete_btn);

        mTitle.setText(getString(R.string.account_find_password));
        mNextBtn.setText(getString(R.string.account_next_step));

        mLeftBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mValidateCodeTV.setOnClickListener(this);
        mAccountDeleteBtn.setOnClickListener(this);

        // Stays disabled until the watcher sees 11 characters in the account field.
        mValidateCodeTV.setEnabled(false);

        mAccountEdit.setHint(getString(R.string.find_passwrod_hint));

        // A phone keypad is used for the account and a number keypad for the code.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mValidateCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mAccountEdit.addTextChangedListener(watcher);
        mValidateCodeEdit.addTextChangedListener(watcher);
        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mAccountDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mAccountDeleteBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.account_title_layout_left_btn) {
            // Finishes the whole host activity, not only this fragment.
            getActivity().finish();
        } else if (id == R.id.account_register_message_btn) {
            checkValidateCode();
        } else if (id == R.id.account_register_get_validate_code) {
            // The format is checked locally before any request; a failure only shows the format
            // prompt, and no timer starts.
            if (!AccountUtils.isMobileNO(mAccountEdit.getText().toString())) {
                mPromptTv.setVisibility(View.VISIBLE);
                mPromptTv.setText(getActivity().getResources().getString(R.string.account_phone_format_wrong_prompt));
            } else {
                // The request is asynchronous, so the countdown starts right away whatever the
                // server replies.
                getValidateCode();
                // Runs for one minute and ticks once per second.
                mDownTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Remaining seconds are truncated: 45500 ms gives 45.
                        mValidateCodeTV.setText(String.format(getString(R.string.resend_verification_code), millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                    }

                    @Override
                    public void onFinish() {
                        // Re-enables the button whatever the account text is now; the next edit
                        // lets the watcher disable it again if the length is not 11.
                        countDownTimerFinish = true;
                        mValidateCodeTV.setEnabled(true);
                        mValidateCodeTV.setText(getString(R.string.get_verification_code_again));
                    }
                }.start();
                // Set right after the timer starts, so the watcher keeps "get code" disabled until
                // `onFinish` runs.
                countDownTimerFinish = false;
                mValidateCodeTV.setEnabled(false);
            }
        } else if (id == R.id.account_register_message_account_delete_btn) {
            // Clearing fires the watcher, which disables both buttons and resets the account
            // colour.
            mAccountEdit.setText("");
        }
    }

    /**
     * Shared by the account and code fields; every edit re-checks "next" and "get code" and hides
     * the prompt.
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
            if (mAccountEdit.getText().toString().equals("") || mAccountEdit.getText().toString() == null || mValidateCodeEdit.getText().toString().equals("") || mValidateCodeEdit.getText().toString() == null) {
                mNextBtn.setEnabled(false);
                // restore the normal text colour after an error highlight
                mAccountEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.black_color_content_3));
            } else {
                mNextBtn.setEnabled(true);
            }
            String phoneNum = mAccountEdit.getText().toString();
            // Only the length is checked here: 10 characters disables "get code", and 11 enables
            // it only if no countdown is running.
            if (phoneNum.length() == 11) {
                if (countDownTimerFinish) {
                    mValidateCodeTV.setEnabled(true);
                }
            } else {
                mValidateCodeTV.setEnabled(false);
            }
            mPromptTv.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The signature is the MD5 of phone + "3" + app secret + timestamp in seconds, and the "3"
     * matches `Type` in the body. For example, 5999 ms since the epoch gives timestamp 5, so the
     * string hashed ends in "…5".
     */
    public void getValidateCode() {
        String url = AccountConstant.SEND_VALIDATE_CODE;
        long timeStamp = System.currentTimeMillis() / 1000;
        String sign = AccountUtils.md5(mAccountEdit.getText().toString() + "3" + AccountConstant.APPSECRET + timeStamp);
        // Lower-cased so the signature is sent in lowercase whatever case `md5` returns.
        String lowerCaseSign = sign.toLowerCase();
        JsonObject j = new JsonObject();
        j.addProperty("Type", 3);
        j.addProperty("CellPhone", mAccountEdit.getText().toString());
        j.addProperty("TimeStamp", timeStamp);
        j.addProperty("Sign", lowerCaseSign);
        // The body is read as a plain String, and a success is only logged.
        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<String>() {

            @Override
            public void onSuccess(String response) {
                LogUtil.d("getValidateCode() response = " + response);
            }

            @Override
            public void onError(String errorMsg) {
                // Passes code 0 so both error forms share one handler.
                onError(0, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogUtil.d("getValidateCode()  errorMsg = " + errorMsg);
                Gson gson = new Gson();
                // The prompt is shown before parsing, so a body that cannot be parsed shows the
                // network error text instead.
                mPromptTv.setVisibility(View.VISIBLE);
                try {
                    ErrorResponse errorResponse = gson.fromJson(errorMsg, ErrorResponse.class);
                    mPromptTv.setText(errorResponse.getMessage());
                    // Matched on the server's message text; the red account colour stays until the
                    // watcher sees an empty field.
                    if (errorResponse.getMessage().contains("未注册")) {
                        mAccountEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_error_prompt));
                    }
                } catch (Exception e) {
                    mPromptTv.setText(R.string.network_error);
                }
            }
        }, String.class);
    }


    /**
     * Sends the same `Type` 3 as the code request but no signature or timestamp.
     */
    public void checkValidateCode() {
        String url = AccountConstant.CHECK_VALIDATE_CODE;
        JsonObject j = new JsonObject();
        j.addProperty("Type", 3);
        j.addProperty("CellPhone", mAccountEdit.getText().toString());
        j.addProperty("ValidateCode", mValidateCodeEdit.getText().toString());
        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<ValidateResponse>() {

            @Override
            public void onSuccess(ValidateResponse response) {
                LogUtil.d("checkValidateCode() response = " + response);
                if (mListener != null) {
                    // The validate token from the server is the only thing handed on to the next
                    // step.
                    mListener.onFindPwFNextClick(response.getValidateToken());
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Only the one-argument error form is overridden in this request.
                Gson gson = new Gson();
                mPromptTv.setVisibility(View.VISIBLE);
                try {
                    ErrorResponse errorResponse = gson.fromJson(errorMsg, ErrorResponse.class);
                    mPromptTv.setText(errorResponse.getMessage());
                    // Marks the code field red when the message contains this text.
                    if (errorResponse.getMessage().contains("验证码错误")) {
                        mValidateCodeEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_error_prompt));
                    }
                } catch (Exception e) {
                    mPromptTv.setText(R.string.network_error);
                }
            }
        }, ValidateResponse.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement `FindPasswordFragmentListener`; otherwise attaching
        // fails with a `RuntimeException`.
        if (context instanceof FindPasswordFragmentListener) {
            mListener = (FindPasswordFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FindPasswordFragmentListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops the timer from updating the "get code" text and state after the
        // fragment leaves its host.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the validate token when "next" succeeds.
     */
    public interface FindPasswordFragmentListener {
        void onFindPwFNextClick(String token);
    }
}
