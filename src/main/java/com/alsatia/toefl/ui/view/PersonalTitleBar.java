/*
 * Title bar for the Me tab's pages. The constructor inflates personal_title_bar, reads the title
 * from the android:text attribute and wires only the left button. A listener set later replaces
 * the default Back behavior.
 */
package com.alsatia.toefl.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * The title bar of the Me tab's pages: Back on the left, the title (android:text) in the middle.
 * Without a listener, Back goes back.
 */
public class PersonalTitleBar extends RelativeLayout {
    private OnTitleBarClickListener mListener;

    public interface OnTitleBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public PersonalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.personal_title_bar, this);
        // The one-attribute array is read at index 0 and then recycled, returning it to the
        // framework's pool.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.title_bar_title)).setText(a.getText(0));
        a.recycle();
        findViewById(R.id.title_bar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap goes to the Activity's onBackPressed, and only when
                // the view's context is an Activity; in any other context, the tap does nothing.
                if (mListener != null) {
                    mListener.onLeftClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mListener = listener;
    }
}
