/*
 * Builds an overlay the size of the activity's content frame, with the inflated layout pinned to
 * its bottom. show attaches the overlay and dismiss removes it, so whether the overlay has a
 * parent is the whole showing state. Tapping the overlay closes it only when the builder allows
 * that, and Back closes it while keyBackCancelable is true. Subclasses read their wheels from
 * content and report through returnData.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A picker laid over the activity's content, its own layout at the bottom: taps outside and Back
 * close it only when allowed, and the choice is taken through the layout's OK button.
 */
public abstract class PickerView {
    protected final FrameLayout overlay;
    protected final View content;
    private final ViewGroup parent;
    private boolean keyBackCancelable = true;

    protected PickerView(Context context, int layoutRes, CustomLayoutListener customListener, int bgColor, boolean outSideCancelable) {
        // The context must be an Activity, because the overlay is attached to its content frame.
        parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(bgColor);
        // A clickable overlay consumes taps, so views beneath the picker never receive them.
        overlay.setClickable(true);
        // Focusable in touch mode so that requestFocus in show succeeds and key events, Back among
        // them, reach the overlay's key listener.
        overlay.setFocusableInTouchMode(true);
        // Inflating against the overlay without attaching it resolves the layout's own parameters.
        // The layout is then added with bottom gravity.
        content = LayoutInflater.from(context).inflate(layoutRes, overlay, false);
        // Clicks inside the layout are consumed here and never reach the overlay's dismiss
        // listener.
        content.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
        overlay.addView(content, lp);
        if (outSideCancelable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        overlay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Closing only on ACTION_UP makes one press close the picker once, not on both its
                // down and up events.
                if (keyBackCancelable && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                // Back is consumed even when the picker may not close, so the activity never
                // handles it while the picker has focus.
                return true;
            }
        });
        // Runs after inflation, so the hook can find the layout's views, such as an OK button that
        // calls returnData.
        if (customListener != null) {
            customListener.customLayout(content);
        }
    }

    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void show() {
        // The check keeps the overlay from being added twice, since a view that already has a
        // parent cannot be added again.
        if (!isShowing()) {
            parent.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Focus is taken so that the Back key reaches the overlay's listener.
            overlay.requestFocus();
        }
    }

    public void dismiss() {
        parent.removeView(overlay);
    }

    /** Hands the current choice to the select listener. */
    public abstract void returnData();
}
