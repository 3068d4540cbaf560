/*
 * A title-less dialog showing a progress bar and a line of text; each constructor inflates the
 * layout, so updateProgress can be called right away. Outside touches do not cancel it until
 * setDismissible enables them, and both setters return the dialog for chaining.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * 安装包下载进度的Dialog
 */
public class UpdateProgressDialog extends Dialog {
    private TextView progressText;
    private ProgressBar progressBar;
    private boolean cancelable;

    public UpdateProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected UpdateProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.updateprogress_dialog, null, false);
        setContentView(view);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        setCanceledOnTouchOutside(false);
    }

    public UpdateProgressDialog setDismissible(boolean dismissible) {
        cancelable = dismissible;
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed, so the default back handling never runs; it
                // cancels the dialog only when dismissible was set true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelable) {
                        UpdateProgressDialog.this.cancel();
                    }
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public UpdateProgressDialog updateProgress(String text, int progress) {
        progressText.setText(text);
        progressBar.setProgress(progress);
        return this;
    }

}
