/*
 * Presents a new-version prompt with a version title, release notes, an update button and a close
 * control, and reports the user's choice through OnDialogButtonClickListener. Views are inflated
 * once in setupViews, and the setters return the dialog so configuration can be chained before
 * show(). Update dismisses and then calls onConfirm. The close control, the back key (when
 * cancelable) and outside taps go through cancel(), which the cancel listener turns into onCancel.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.view.MaxHeightRelativeLayoutLayout;

public class UpgradeDialog extends Dialog {
	private TextView mVersionNameText;
	private TextView mContentText;
	private MaxHeightRelativeLayoutLayout mLayout;
	private TextView mUpdate;
	private View mClose;
	private View mNewVersionLogo;
	private OnDialogButtonClickListener mListener;
	private boolean mCancelable;

	public UpgradeDialog(@NonNull Context context) {
		super(context, R.style.CustomDialog);
		setupViews();
	}

	public UpgradeDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		setupViews();
	}

	protected UpgradeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setupViews();
	}

	private void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = getLayoutInflater().inflate(R.layout.upgrade_dialog, null, false);
		setContentView(root);
		mVersionNameText = root.findViewById(R.id.version_name);
		mContentText = root.findViewById(R.id.content);
		mUpdate = root.findViewById(R.id.update);
		mClose = root.findViewById(R.id.close);
		mNewVersionLogo = root.findViewById(R.id.new_version_logo);
		mLayout = root.findViewById(R.id.content_layout);
		// Positions the logo after the first layout pass, when the content layout's top is known,
		// and the listener removes itself so this runs once. For example, a top of 200 px and a
		// logo height of 80 px give a top margin of 200 - 40 = 160 px, which centres the logo on
		// the content's upper edge.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int top = mLayout.getTop();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNewVersionLogo.getLayoutParams();
				Context ctx = getContext();
				int height = ctx.getResources().getDimensionPixelOffset(R.dimen.new_version_logo_height);
				params.topMargin = top - (height / 2);
				mNewVersionLogo.setLayoutParams(params);
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		mUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so a confirm never also reports
				// onCancel.
				dismiss();
				if (mListener != null) {
					mListener.onConfirm();
				}
			}
		});

		// Every cancel() path ends here: the close control, the back key and outside taps. The
		// listener field is read at that moment, so it may be set after setupViews has run.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
		setCanceledOnTouchOutside(false);
	}

	public UpgradeDialog setOnDialogButtonClickListener(OnDialogButtonClickListener l) {
		this.mListener = l;
		return this;
	}

	public UpgradeDialog setDialogCancelable(boolean cancelable) {
		this.mCancelable = cancelable;
		// A non-cancelable dialog hides the close control, leaving update as the only button that
		// closes it.
		mClose.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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

	public UpgradeDialog setVersion(String title) {
		mVersionNameText.setText(title);
		return this;
	}

	public UpgradeDialog setContent(String content) {
		this.mContentText.setText(content);
		return this;
	}

	public interface OnDialogButtonClickListener {
		void onConfirm();

		void onCancel();
	}

}
