/*
 * An upgrade prompt showing a version label, description text, an update button and a close
 * button, reporting the user's choice through UpgradeDialogListener. The update button calls
 * dismiss, which does not fire the cancel listener, and then onUpdateClick. The close button, and
 * the back key or an outside touch when allowed, go through cancel, whose listener reports
 * onCancel. The setters return the dialog so callers can chain them before show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 更新新版本提醒的dialog
 */
public class UpgradeDialog extends Dialog {
    private TextView versionView;
    private TextView contentView;
    private TextView updateButton;
    private View closeButton;
    private View logoView;
    private RelativeLayout contentLayout;
    private UpgradeDialogListener listener;
    private boolean closeable;

    public UpgradeDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }

    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected UpgradeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.upgrade_dialog, null, false);
        setContentView(view);
        versionView = (TextView) view.findViewById(R.id.version_name);
        contentView = (TextView) view.findViewById(R.id.content);
        updateButton = (TextView) view.findViewById(R.id.update);
        closeButton = view.findViewById(R.id.close);
        logoView = view.findViewById(R.id.new_version_logo);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        // center the logo vertically on the top edge of the content layout
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int topY = contentLayout.getTop();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                // Example: a content top of 200 and a logo height of 80 give a top margin of 160,
                // so the logo spans 160 to 240.
                layoutParams.topMargin = topY - getContext().getResources().getDimensionPixelOffset(R.dimen.new_version_logo_height) / 2;
                logoView.setLayoutParams(layoutParams);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener closes the dialog without triggering
                // onCancel.
                dismiss();
                if (listener != null) {
                    listener.onUpdateClick();
                }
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
        // Until setCloseable(true) is called, outside touches do not cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public UpgradeDialog setListener(UpgradeDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With false, the close button is hidden, cancel and outside touches are disabled and the back
     * key is swallowed; with true, all three paths lead to cancel and so to onCancel.
     */
    public UpgradeDialog setCloseable(boolean dismissible) {
        closeable = dismissible;
        closeButton.setVisibility(dismissible ? View.VISIBLE : View.GONE);
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back in both cases keeps the default handling from running,
                // so closeable alone decides whether back cancels.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (closeable) {
                        UpgradeDialog.this.cancel();
                    }
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public UpgradeDialog setVersion(String version) {
        versionView.setText(version);
        return this;
    }

    public UpgradeDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public interface UpgradeDialogListener {
        void onUpdateClick();

        void onCancel();
    }
}
