/*
 * Shows a titleless download-progress dialog with a text label and a progress bar. Every
 * constructor inflates the same layout. setDialogCancelable decides whether the back key, outside
 * taps and cancel close it. updateProgress pushes new text and a new bar value. Both return the
 * dialog, so calls can be chained.
 */
package com.alsatia.toefl.ui.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;

public class UpdateProgressDialog extends Dialog {
	private TextView mProgress;
	/**
	 * Read when each key event arrives, so a later setDialogCancelable call changes back-key
	 * behaviour without replacing the listener.
	 */
	private boolean mCancelable;
	private ProgressBar mProgressBar;

	public UpdateProgressDialog(@NonNull Context context) {
		super(context, R.style.CustomDialog);
		setupViews();
	}

	public UpdateProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		setupViews();
	}

	protected UpdateProgressDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setupViews();
	}

	private void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = getLayoutInflater().inflate(R.layout.updateprogress_dialog, null, false);
		setContentView(root);
		mProgress = root.findViewById(R.id.progress_text);
		mProgressBar = root.findViewById(R.id.progressbar);
		// Outside taps are off by default, and only setDialogCancelable(true) turns them back on.
		setCanceledOnTouchOutside(false);
	}

	public UpdateProgressDialog setDialogCancelable(boolean cancelable) {
		this.mCancelable = cancelable;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is always consumed, so a non-cancelable dialog swallows it instead
				// of letting the system close the dialog. Other keys fall through.
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mCancelable) {
						cancel();
					}
					consumed = true;
				}
				return consumed;
			}
		});
		return this;
	}

	public UpdateProgressDialog updateProgress(String progress, int progressBarValue) {
		mProgress.setText(progress);
		mProgressBar.setProgress(progressBarValue);
		return this;
	}
}
