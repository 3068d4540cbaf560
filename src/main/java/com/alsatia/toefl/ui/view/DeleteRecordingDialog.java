/*
 * Shows a full-screen modal with a message, a confirm button and an exit button. Callers set the
 * message, confirm label and listener through the chained setters before the dialog is first
 * shown, because onCreate copies them into the views only once. Exit just dismisses; confirm
 * dismisses and then calls the listener if one was set.
 */
package com.alsatia.toefl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 确认提示dialog
 */
public class DeleteRecordingDialog extends Dialog {
    private CharSequence mContent;
    private TextView mTvContent;
    private Button mBtnConfirm;
    private ClickListener mClickListener;
    private CharSequence mConfirmText;

    public DeleteRecordingDialog(@NonNull Context context) {
        super(context);
    }

    protected DeleteRecordingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeleteRecordingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_recording,null));
        // The window itself is tinted semi-transparent black and stretched to fill the screen, so
        // the layout sits over a dimmed backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.black_transparency_65)));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvContent.setText(mContent);
        // A null or empty confirm text keeps whatever label the layout already defines.
        if(mConfirmText != null && !mConfirmText.toString().isEmpty())
          mBtnConfirm.setText(mConfirmText);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener runs with the dialog already closing.
                dismiss();
                if(mClickListener!=null)
                    mClickListener.onClick();
            }
        });
    }
    /**
     * Takes effect only if called before the first show; later calls change the field but not the
     * displayed text.
     */
    public DeleteRecordingDialog setContent(CharSequence contents)
    {
        mContent=contents;
        return this;
    }
    public DeleteRecordingDialog setConfirmText(CharSequence contents)
    {
        mConfirmText=contents;
        return this;
    }
    public DeleteRecordingDialog setOnClickListener(ClickListener clickListener)
    {
        mClickListener=clickListener;
        return this;
    }
    public interface ClickListener
    {
        void onClick();
    }
}
