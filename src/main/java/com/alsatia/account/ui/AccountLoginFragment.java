/*
 * Login screen that sends the typed account and password as a JSON POST. The login button is
 * enabled only while both fields are non-empty. A successful `LoginResponse` goes to the host
 * activity through `LoginListener`; a failure shows the server's error message in the prompt. The
 * host must implement `LoginListener`, or attaching the fragment throws.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alsatia.account.AccountConstant;
import com.alsatia.account.R;
import com.alsatia.account.model.ErrorResponse;
import com.alsatia.account.model.LoginResponse;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by `newInstance` and read back in `onCreate`.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private CheckBox mCheckBox;
    private ImageButton mAccountDeleteBtn;
    private Button mLoginBtn;
    private TextView mPromptTv;
    private TextView mForgetPasswordTv;

    private String mParam1;
    private String mParam2;

    /**
     * Set in `onAttach` and cleared in `onDetach`. The response handler checks it for null because
     * a reply can arrive after the fragment has been detached.
     */
    private LoginListener mListener;

    /**
     * A public no-argument constructor is needed so Android can recreate the fragment; arguments
     * go through `newInstance` instead.
     */
    public AccountLoginFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountLoginFragment.
     */
    public static AccountLoginFragment newInstance(String param1, String param2) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor rather than
        // `newInstance`.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_account_login;
    }

    @Override
    protected void initUI(View view) {
        // The same `watcher` is added to both fields below, and the password field starts masked.
        mAccountEdit = (EditText) view.findViewById(R.id.account_login_account);
        mPasswordEdit = (EditText) view.findViewById(R.id.account_login_password);
        mLoginBtn = (Button) view.findViewById(R.id.account_login_btn);
        mPromptTv = (TextView) view.findViewById(R.id.account_login_prompt);
        mAccountDeleteBtn = (ImageButton) view.findViewById(R.id.account_login_account_delete_btn);
        mForgetPasswordTv = (TextView) view.findViewById(R.id.account_login_forget_password_tv);

        mLoginBtn.setOnClickListener(this);
        mAccountDeleteBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);

        mAccountEdit.addTextChangedListener(watcher);
        mPasswordEdit.addTextChangedListener(watcher);
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mCheckBox = (CheckBox) view.findViewById(R.id.account_login_password_checkbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button for the account field is visible only while that field has
                // focus.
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
        if (id == R.id.account_login_btn) {
            loginClick();
        } else if (id == R.id.account_login_account_delete_btn) {
            // Clearing the field fires the watcher, which disables the login button and hides the
            // prompt.
            mAccountEdit.setText("");
        } else if (id == R.id.account_login_forget_password_tv) {
            startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
        }
    }


    /**
     * Shared by both fields, so an edit to either one re-checks the button state.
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
            // For example, account "a" with an empty password disables the button, and any
            // non-empty pair enables it.
            if (mAccountEdit.getText().toString().equals("") || mAccountEdit.getText().toString() == null || mPasswordEdit.getText().toString().equals("") || mPasswordEdit.getText().toString() == null) {
                mLoginBtn.setEnabled(false);
            } else {
                mLoginBtn.setEnabled(true);
            }
            // Any edit hides the prompt, so an old error does not stay on screen while the user
            // corrects input.
            mPromptTv.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds the body from the current field text with the keys `UserCredential` and `Password`
     * and sends it to the account login URL.
     */
    public void loginClick() {
        String url = AccountConstant.LOGIN_BY_ACCOUNT;
        JsonObject j = new JsonObject();
        j.addProperty("UserCredential", mAccountEdit.getText().toString());
        j.addProperty("Password", mPasswordEdit.getText().toString());
        HttpTaskUtil.getTask(false).reqHttpPost(url, j.toString(), new HttpCallback<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse response) {
                LogUtil.d("response = " + response);
                if (mListener != null) {
                    // The parsed response is passed on as is; this fragment stores nothing from
                    // it.
                    mListener.onLoginSuccess(response);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Passes code 0 so both error forms share one parsing path.
                onError(0, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                try {
                    Gson gson = new Gson();
                    // Parsing happens before the prompt is shown. A body Gson cannot parse throws
                    // here and only prints the stack trace, so the prompt keeps its previous
                    // state.
                    ErrorResponse errorResponse = gson.fromJson(errorMsg, ErrorResponse.class);
                    mPromptTv.setVisibility(View.VISIBLE);
                    mPromptTv.setText(errorResponse.getMessage());
                    LogUtil.d("errorMsg = " + errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, LoginResponse.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement `LoginListener`; otherwise attaching fails at once with
        // a `RuntimeException`.
        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a late response does not call into an activity the fragment has left.
        mListener = null;
    }

}
