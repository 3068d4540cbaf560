/*
 * A title-less dialog with a custom layout holding a title, an OK button and a cancel button,
 * built in every constructor so setTitle works right away. OK dismisses the dialog and calls
 * DialogListener.onOk. The cancel button, the back key and a touch outside all go through
 * cancel(), which the cancel listener turns into DialogListener.onCancel.
 */
package com.alsatia.toefl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 定制此项目的对话框
 */
public class CustomDialog extends Dialog {

	private TextView titleView;

	private DialogListener listener;

	public interface DialogListener {
		void onOk();

		void onCancel();
	}

	public CustomDialog(Context context) {
		super(context);
		initView();
	}

	protected CustomDialog(Context context, boolean cancelable,
	                       OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	/**
	 * The title feature has to be requested before setContentView. This runs at construction, so
	 * the views exist before any setter is called.
	 */
	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_dialog, null, false);
		setContentView(layout);

		titleView = (TextView) layout.findViewById(R.id.title);

		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Calling cancel() after dismiss() still fires the OnCancelListener, which routes
				// this button to the same onCancel path as the back key.
				cancel();
			}
		});

		layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK uses only dismiss(), so onCancel is not reported for it.
				dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});

		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel();
				}
				// Returning false lets the dialog's own back handling carry on after the cancel.
				return false;
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		// A touch outside cancels too, so it also ends up in DialogListener.onCancel.
		setCanceledOnTouchOutside(true);
	}

	public CustomDialog setListener(DialogListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Sets the inflated title view and returns this for chaining. The window title is suppressed
	 * by FEATURE_NO_TITLE.
	 */
	public CustomDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}
}
