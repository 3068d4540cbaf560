/*
 * Drives the password step of registration: the user types a password twice, and when both match
 * the fragment posts the validation token and password as JSON to the register endpoint while a
 * progress dialog is shown. The token arrives through the factory's arguments or through
 * setArgParam, and must be set before the submit button is pressed. The HTTP callback updates the
 * dialog with the result and, on success, tells the host activity through
 * SetPassWordFragmentListener. The host must implement that interface, or attaching the fragment
 * throws.
 */
package com.alsatia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.alsatia.account.AccountConstant;
import com.alsatia.account.R;
import com.alsatia.account.model.LoginResponse;
import com.alsatia.account.ui.base.BaseFragment;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.utils.LogUtil;

/**
 * Use the {@link SetPasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Sent as ValidateToken in the register request; filled from ARG_PARAM1 in onCreate or
     * overwritten by setArgParam, and stays null if neither supplies it.
     */
    private String mValidateToken;

    public TextView mTitle;
    public ImageButton mLeftBtn;
    public TextView mRightBtn;

    private EditText mPassword1Edit;
    private EditText mPassword2Edit;
    private TextView mPromptTv;
    private Button mSureBtn;
    /**
     * Created on the first matching submit and reused on later ones; both HTTP callbacks update
     * and dismiss this same instance.
     */
    private RectDialogPrompt mPromptDialog;

    private ImageButton mPassword1DeleteBtn;
    private ImageButton mPassword2DeleteBtn;
    private LinearLayout mAccountProtocolLl;
    private TextView mAccountProtocolTv;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so every use checks it for null
     * first.
     */
    private SetPassWordFragmentListener mListener;


    public SetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SetPasswordFragment.
     */
    public static SetPasswordFragment newInstance(String param1) {
        // Putting the token in the arguments bundle lets it survive the framework recreating the
        // fragment through the empty constructor.
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_set_password;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, and the token
        // then comes only from setArgParam.
        if (getArguments() != null) {
            mValidateToken = getArguments().getString(ARG_PARAM1);
        }

    }

    @Override
    protected void initUI(View view) {
        mTitle = view.findViewById(R.id.account_title_layout_title);
        mLeftBtn = view.findViewById(R.id.account_title_layout_left_btn);
        // The back arrow is hidden, so the left-button branch in onClick only runs if something
        // makes it visible again.
        mLeftBtn.setVisibility(View.GONE);
        mRightBtn = view.findViewById(R.id.account_title_layout_right_btn);
        mRightBtn.setVisibility(View.VISIBLE);

        mPassword1Edit = view.findViewById(R.id.account_set_password_1);
        mPassword2Edit = view.findViewById(R.id.account_set_password_2);
        mPassword1DeleteBtn = view.findViewById(R.id.account_set_password_1_delete_btn);
        mPassword2DeleteBtn = view.findViewById(R.id.account_set_password_2_delete_btn);
        mSureBtn = view.findViewById(R.id.account_set_password_btn);
        mPromptTv = view.findViewById(R.id.account_set_password_prompt);
        mAccountProtocolLl = view.findViewById(R.id.account_set_password_protocol_ll);
        mAccountProtocolTv = view.findViewById(R.id.account_set_password_protocol_tv);

        mTitle.setText(getString(R.string.account_register));
        mRightBtn.setText(getString(R.string.account_login));

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mPassword1DeleteBtn.setOnClickListener(this);
        mPassword2DeleteBtn.setOnClickListener(this);
        mAccountProtocolTv.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the mismatch prompt's space in the layout, so showing
        // it later does not shift the views around it.
        mPromptTv.setVisibility(View.INVISIBLE);
        mAccountProtocolLl.setVisibility(View.VISIBLE);

        // Both fields share one watcher, which re-checks both fields on every edit, whichever one
        // changed.
        mPassword1Edit.addTextChangedListener(watcher);
        mPassword2Edit.addTextChangedListener(watcher);
        mPassword1Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPassword2Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mPassword1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each clear button is shown only while its own field has focus.
                if (hasFocus)
                    mPassword1DeleteBtn.setVisibility(View.VISIBLE);
                else  mPassword1DeleteBtn.setVisibility(View.GONE);
            }
        });

        mPassword2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mPassword2DeleteBtn.setVisibility(View.VISIBLE);
                else  mPassword2DeleteBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the token on an already created fragment; the next submit sends this value.
     */
    public void setArgParam(String param1) {
        mValidateToken = param1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, both fields are emptied, and through the watcher
        // this also disables the submit button and hides the prompt.
        if (!hidden) {
            mPassword1Edit.setText("");
            mPassword2Edit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_title_layout_left_btn) {
            getActivity().finish();
        } else if (id == R.id.account_title_layout_right_btn) {
            if (mListener != null) {
                mListener.onSetPassWordFLoginClick();
            }
        } else if (id == R.id.account_set_password_btn) {
            // Exact string comparison: "abc1" against "abc1 " counts as a mismatch, which only
            // shows the prompt and sends nothing.
            if (!mPassword1Edit.getText().toString().equals(mPassword2Edit.getText().toString())) {
                mPromptTv.setVisibility(View.VISIBLE);
            } else {
                mPromptTv.setVisibility(View.INVISIBLE);
                // The request goes out first; the dialog is then shown and cannot be closed by an
                // outside tap until a callback turns that back on.
                registerClick();
                if (mPromptDialog == null)
                    mPromptDialog = new RectDialogPrompt(getContext(), R.style.DialogStyle);

                mPromptDialog.show();
                mPromptDialog.setImageView(ContextCompat.getDrawable(getContext(), R.drawable.account_cancel_icon), true);
                mPromptDialog.setDescription(getString(R.string.account_regiesting));
                mPromptDialog.setCanceledOnTouchOutside(false);
            }
        } else if (id == R.id.account_set_password_1_delete_btn) {
            mPassword1Edit.setText("");
        } else if (id == R.id.account_set_password_2_delete_btn) {
            mPassword2Edit.setText("");
        } else if (id == R.id.account_set_password_protocol_tv) {
            //协议
            Bundle bundle = new Bundle();
            // Opens the user agreement in AccountWebActivity, which receives the address and title
            // inside a bundle stored under the webActivity extra.
            Intent intent = new Intent(getActivity(), AccountWebActivity.class);
            bundle.putString("adUrl", "http://www.agreement-host.example/Protocol/UserAgreement?lb_platform=app");
            bundle.putString("title", getResources().getString(R.string.account_user_protocol_title));
            intent.putExtra("webActivity", bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds the JSON body with ValidateToken and Password, taking the password from the first
     * field only, because onClick has already checked that both fields are equal.
     */
    public void registerClick( ) {

        String url = AccountConstant.REGISTER;
        JsonObject param = new JsonObject();
        param.addProperty("ValidateToken", mValidateToken);
        param.addProperty("Password", mPassword1Edit.getText().toString());
        HttpTaskUtil.getTask(false).reqHttpPost(url, param.toString(), new HttpCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // The response can arrive after the fragment has been removed, and getString and
                // getContext fail on a fragment that is not attached, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                mPromptDialog.setDescription(getString(R.string.account_regiest_success));
                mPromptDialog.setImageView(ContextCompat.getDrawable(getContext(), R.drawable.account_cancel_icon), false);
                mPromptDialog.setCanceledOnTouchOutside(true);
                // Success and failure both end by handing the dialog to its own dismiss helper;
                // only success notifies the host.
                mPromptDialog.dismissPromptDialog(mPromptDialog);
                if (mListener != null) {
                    mListener.onRegistSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // The server's error text is only logged; the user sees a generic failure message.
                LogUtil.d("errorMsg = " + errorMsg);
                if (!isAdded()) {
                    return;
                }
                mPromptDialog.setDescription(getString(R.string.account_regiest_fail));
                mPromptDialog.setImageView(ContextCompat.getDrawable(getContext(), R.drawable.account_cancel_icon), false);
                mPromptDialog.setCanceledOnTouchOutside(true);
                mPromptDialog.dismissPromptDialog(mPromptDialog);
            }
        }, LoginResponse.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once with a RuntimeException when the host activity does not
        // implement the listener.
        if (context instanceof SetPassWordFragmentListener) {
            mListener = (SetPassWordFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SetPassWordFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    /**
     * Callbacks to the host: switch to login from the title bar, and registration finished.
     */
    public interface SetPassWordFragmentListener {
        void onSetPassWordFLoginClick();
        void onRegistSuccess();
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit stays disabled while either field is empty; any edit also hides a mismatch
            // prompt left from an earlier submit.
            if (mPassword1Edit.getText().toString().equals("") || mPassword1Edit.getText().toString() == null
                    || mPassword2Edit.getText().toString().equals("") || mPassword2Edit.getText().toString() == null) {
                mSureBtn.setEnabled(false);
            } else {
                mSureBtn.setEnabled(true);
            }
            mPromptTv.setVisibility(View.INVISIBLE);
        }
    };


}
