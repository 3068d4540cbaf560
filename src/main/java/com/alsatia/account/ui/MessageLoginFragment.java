/*
 * Logs in with a phone number and an SMS validation code. A single text watcher enables the login
 * button only when both fields hold text, and enables the code button when the number has 11
 * characters and no countdown is running. Clicking the code button checks the number format, posts
 * a signed code request and starts a 60-second countdown; countDownTimerFinish is shared by the
 * watcher and the timer. Login posts the number and code, hands a success to the host's
 * LoginListener, and shows a parsed ErrorResponse message in the prompt on failure. The host must
 * implement LoginListener or onAttach throws.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.content.Intent;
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
import com.alsatia.account.model.LoginResponse;
import com.alsatia.account.model.SuccessResponse;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.account.utils.AccountUtils;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;

/**
 * Login by phone number and SMS validation code.
 * Activities that create an instance of this fragment must implement
 * the {@link LoginListener} interface.
 * Use the {@link MessageLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageLoginFragment extends BaseFragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText mAccountEdit;
    private EditText mValidateCodeEdit;
    private Button mLoginBtn;
    private TextView mValidateCodeTV;
    private ImageButton mAccountDeleteBtn;
    private TextView mForgetPasswordTv;

    private TextView mPromptTv;
    /**
     * True while no countdown is running. It starts true in onCreate, becomes false when a
     * countdown starts and returns to true in onFinish; the watcher only re-enables the code
     * button while it is true, so typing cannot re-enable it mid-countdown.
     */
    private boolean countDownTimerFinish;

    /**
     * Countdown most recently started; onDetach cancels it so its ticks stop writing to this
     * fragment's views.
     */
    private CountDownTimer mDownTimer;

    private LoginListener mListener;


    public MessageLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageLoginFragment.
     */
    public static MessageLoginFragment newInstance(String param1, String param2) {
        MessageLoginFragment fragment = new MessageLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Starts true so the first code request is allowed once a valid-length number is typed.
        countDownTimerFinish = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_message_login;
    }

    @Override
    protected void initUI(View view) {

        mAccountEdit = (EditText) view.findViewById(R.id.account_login_message_account);
        mValidateCodeEdit = (EditText) view.findViewById(R.id.account_login_message_validate_code);
        mLoginBtn = (Button) view.findViewById(R.id.account_login_message_btn);
        mValidateCodeTV = (TextView) view.findViewById(R.id.account_login_get_validate_code);
        mPromptTv = (TextView) view.findViewById(R.id.account_login_message_prompt);
        mAccountDeleteBtn = (ImageButton) view.findViewById(R.id.account_login_message_account_delete_btn);
        mForgetPasswordTv = (TextView) view.findViewById(R.id.account_login_message_forget_password_tv);

        // Stays disabled until the watcher sees an 11-character number.
        mValidateCodeTV.setEnabled(false);

        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mValidateCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);


        mAccountEdit.addTextChangedListener(watcher);
        mValidateCodeEdit.addTextChangedListener(watcher);

        mLoginBtn.setOnClickListener(this);
        mValidateCodeTV.setOnClickListener(this);
        mAccountDeleteBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);

        // The clear button is visible only while the number field has focus.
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


    /**
     * Shared by both fields. It recomputes the button states from both fields, whichever one
     * changed.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (mAccountEdit.getText().toString().equals("") || mAccountEdit.getText().toString() == null
                    || mValidateCodeEdit.getText().toString().equals("") || mValidateCodeEdit.getText().toString() == null) {
                mLoginBtn.setEnabled(false);
                // Resets the code text to the normal content colour, undoing the red error colour
                // set in loginByValidateCode.
                mValidateCodeEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.black_color_content_3));

            } else {
                mLoginBtn.setEnabled(true);
            }

            String phoneNum = mAccountEdit.getText().toString();
            // Only the length is checked here; the full format check happens in onClick through
            // isMobileNO. For example, a 10-digit entry keeps the code button disabled.
            if (phoneNum.length() == 11) {

                //获取验证码倒计时结束后，才能再可以再次点击获取验证码
                if (countDownTimerFinish) {
                    mValidateCodeTV.setEnabled(true);
                }
            } else {
                mValidateCodeTV.setEnabled(false);
            }

            // Any edit hides the previous prompt.
            mPromptTv.setVisibility(View.INVISIBLE);

        }
    };

    @Override

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_login_message_btn) {

            //验证码登录
            loginByValidateCode();
        } else if (id == R.id.account_login_get_validate_code) {

            // An 11-character number that fails the format check shows a prompt, and no request or
            // countdown starts.
            if (!AccountUtils.isMobileNO(mAccountEdit.getText().toString())) {
                mPromptTv.setVisibility(View.VISIBLE);
                mPromptTv.setText(getActivity().getResources().getString(
                        R.string.account_phone_format_wrong_prompt));
            } else {
                //获取验证码
                getValidateCode();
                //倒计时开始；
                mDownTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //默认只显示60s
                        mValidateCodeTV.setText(
                                String.format(getString(R.string.resend_verification_code),
                                        millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                    }

                    @Override
                    public void onFinish() {
                        //可以重新获取验证码
                        countDownTimerFinish = true;
                        mValidateCodeTV.setEnabled(true);
                        mValidateCodeTV.setText(getString(R.string.get_verification_code_again));
                    }
                }.start();

                // This runs straight after start(), so the button is disabled for the whole
                // countdown. The countdown runs whatever the request's outcome, because neither
                // callback touches the timer.
                countDownTimerFinish = false;
                mValidateCodeTV.setEnabled(false);
            }
        } else if (id == R.id.account_login_message_account_delete_btn) {
            mAccountEdit.setText("");

        }


        // A separate if rather than an else-if; the ids differ, so only one branch acts on any
        // click.
        if (id == R.id.account_login_message_forget_password_tv) {
            //进入找回密码页面
            Intent resetPasswordIntent = new Intent(getActivity(), ResetPasswordActivity.class);
            startActivity(resetPasswordIntent);
        }
    }

    /**
     * 获取验证码
     */

    public void getValidateCode() {

        String url = AccountConstant.SEND_VALIDATE_CODE;

        // The timestamp is in seconds, and the same value is used in the signed data and in the
        // TimeStamp field.
        long timeStamp = System.currentTimeMillis() / 1000;

        // The signature input joins the phone number, a literal "1", the app secret and the
        // timestamp in that order. Its MD5 is lowercased and sent as Sign.
        String data = mAccountEdit.getText().toString() + "1" + AccountConstant.APPSECRET + timeStamp;

        String sign = AccountUtils.md5(data).toLowerCase();

        JsonObject j = new JsonObject();

        j.addProperty("Type", 1);
        j.addProperty("CellPhone", mAccountEdit.getText().toString());
        j.addProperty("TimeStamp", timeStamp);
        j.addProperty("Sign", sign);

        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(),
                new HttpCallback<SuccessResponse>() {

                    @Override
                    public void onSuccess(SuccessResponse data) {
                        // A successful send is only logged; the countdown already started in
                        // onClick.
                        LogUtil.d("getValidateCode() response = " + data);

                    }

                    @Override
                    public void onError(String info) {
                        // Forwards to the two-argument overload with type 0 so both error paths
                        // share the same parsing.
                        onError(0, info);
                    }

                    @Override
                    public void onError(int errorType, String errorMsg) {


                        // errorMsg is expected to be ErrorResponse JSON. On a parse failure or a
                        // null result the prompt shows the network error.
                        try {
                            Gson gson = new Gson();
                            ErrorResponse response = gson.fromJson(errorMsg, ErrorResponse.class);
                            mPromptTv.setVisibility(View.VISIBLE);
                            mPromptTv.setText(response.getMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                            mPromptTv.setVisibility(View.VISIBLE);
                            mPromptTv.setText(R.string.network_error);
                        }

                    }

                }, SuccessResponse.class);
    }

    /**
     * 使用手机号和验证码登录
     */
    public void loginByValidateCode() {

        // This request carries only the phone number and code, with no timestamp or signature.
        String url = AccountConstant.LOGIN_BY_VALIDATECODE;

        JsonObject j = new JsonObject();
        j.addProperty("CellPhone", mAccountEdit.getText().toString());
        j.addProperty("ValidateCode", mValidateCodeEdit.getText().toString());


        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(),
                new HttpCallback<LoginResponse>() {

                    @Override
                    public void onSuccess(LoginResponse response) {
                        LogUtil.d("checkValidateCode() response = " + response);
                        // The success is dropped if the fragment has detached and the listener is
                        // cleared.
                        if (null != mListener) {
                            //登录成功
                            mListener.onLoginSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String info) {
                        // Forwards with type 0 to the overload that parses the error.
                        onError(0, info);
                    }

                    @Override
                    public void onError(int errorType, String errorMsg) {
                        LogUtil.d("checkValidateCode()  errorMsg = " + errorMsg);
                        try {
                            Gson gson = new Gson();
                            ErrorResponse response = gson.fromJson(errorMsg, ErrorResponse.class);
                            mPromptTv.setVisibility(View.VISIBLE);
                            mPromptTv.setText(response.getMessage());

                            // Text turns red only when the server message contains this exact
                            // phrase. A null message throws here and is caught, and the prompt
                            // shows the network error.
                            if (response.getMessage().contains("验证码错误")) {
                                mValidateCodeEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_error_prompt));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mPromptTv.setVisibility(View.VISIBLE);
                            mPromptTv.setText(R.string.network_error);
                        }

                    }

                }, LoginResponse.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown so onTick and onFinish no longer update views after detach.
        if (mDownTimer != null) {
            mDownTimer.cancel();

        }

        mListener = null;
    }

}
