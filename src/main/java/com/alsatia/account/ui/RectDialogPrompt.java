/*
 * A themed dialog that shows an icon and a line of description, sized in onCreate to 85% of the
 * display width with a height that wraps its content. setImageView can run a rotation animation on
 * the icon or clear it. dismissPromptDialog stores a dialog and starts a one-second timer whose
 * onFinish dismisses that dialog if it is still showing. The icon and text views are looked up in
 * onCreate, so setImageView and setDescription work only after the dialog has been created.
 */
package com.alsatia.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.account.R;

/**
 * Prompt dialog with an icon and a description.
 */
public class RectDialogPrompt extends Dialog {
    private ImageView mImageView;
    private Context mContext;
    private View.OnClickListener mSureListener;
    private View.OnClickListener mCloseListener;
    private TextView mDescriptionTv;

    public RectDialogPrompt mPromptDialog;
    public int mListViewMaxHeight;
    private long mDuration;

    public RectDialogPrompt(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    public RectDialogPrompt(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wManager = getWindow().getWindowManager();
        // For example, a 1080-pixel-wide display gives a dialog width of 918.
        int width = (int) (wManager.getDefaultDisplay().getWidth() * 0.85);
        // Half the display height, kept in a public field; for example, 1920 gives 960.
        mListViewMaxHeight = (int) (wManager.getDefaultDisplay().getHeight() * 0.5);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        mDuration = 100;
        mDescriptionTv = (TextView) findViewById(R.id.describe_tv);
        mImageView = (ImageView) findViewById(R.id.prompt_iv);
    }

    public void setImageView(Drawable drawable, boolean shouldAnimate) {
        mImageView.setImageDrawable(drawable);
        if (shouldAnimate) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.sending_rotate_animation);
            if (animation != null) {
                mImageView.startAnimation(animation);
            } else {
                mImageView.setAnimation(animation);
                mImageView.startAnimation(animation);
            }
        } else {
            mImageView.clearAnimation();
        }
    }

    public void setDescription(String str) {
        mDescriptionTv.setText(str);
    }

    /**
     * Runs for 1000 ms with 10 ms ticks that do nothing; only onFinish matters.
     */
    CountDownTimer timer = new CountDownTimer(1000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            // Skips the dismiss when no dialog is stored or when it has already been closed.
            if(mPromptDialog != null && mPromptDialog.isShowing()) {
                mPromptDialog.dismiss();
            }
            timer.cancel();
        }
    };

    /**
     * Dismisses the given dialog after one second.
     *
     * @param mPromptDialog the dialog to dismiss
     */
    public void dismissPromptDialog(RectDialogPrompt mPromptDialog) {
        // The target can be this dialog or another one, but the timer that closes it belongs to
        // this instance.
        this.mPromptDialog = mPromptDialog;
        timer.start();
    }
}
