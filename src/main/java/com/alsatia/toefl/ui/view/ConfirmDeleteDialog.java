/*
 * A full-screen delete confirmation dialog with a semi-transparent dark background. It shows a
 * message text, an exit button and a confirm button. The message, an optional confirm label and a
 * ConfirmListener are set through chained setters. onCreate reads them when it builds the views,
 * which happens on the first show. Confirm dismisses the dialog and then calls the listener, and
 * exit only dismisses it.
 */
package com.alsatia.toefl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 删除录音记录Dialog
 */

public class ConfirmDeleteDialog extends Dialog {
	private TextView contentView;
	private TextView confirmButton;

	private ConfirmListener listener;
	private CharSequence content;
	private CharSequence confirmText;

	public ConfirmDeleteDialog(@NonNull Context context) {
		super(context);
	}

	protected ConfirmDeleteDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	protected ConfirmDeleteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is added, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_recording, null);
		setContentView(view);
		// 设置背景为半透明
		getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.black_transparency_65)));
		// 设置 layout 宽和高
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		contentView = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Content stored by setContent is applied only here, so it has to be set before the dialog
		// is first shown.
		contentView.setText(content);
		// A null or empty label keeps the confirm text from the layout.
		if (confirmText != null && !confirmText.toString().isEmpty()) {
			confirmButton.setText(confirmText);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, so the listener may open other UI
				// without this dialog on top.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}

	/**
	 * Returns this so calls can be chained. It only takes effect when set before onCreate runs.
	 */
	public ConfirmDeleteDialog setContent(CharSequence content) {
		this.content = content;
		return this;
	}

	public ConfirmDeleteDialog setConfirmText(CharSequence text) {
		confirmText = text;
		return this;
	}

	public ConfirmDeleteDialog setListener(ConfirmListener listener) {
		this.listener = listener;
		return this;
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
