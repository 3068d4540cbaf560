/*
 * Title bar for the practice screens, inflated from passage_title_bar. It has Back, a tappable
 * title, a time label, and a question-sheet button and a close button that callers show or hide.
 * Taps on Back, the title, the sheet button and the close button all go to onClick, which forwards
 * them to a single OnTitleBarClickListener. With no listener set, the taps are ignored.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * The title bar of a practice: Back, the title, the time used, and, when asked for, the question
 * sheet's button or a close button.
 */
public class PassageTitleBar extends RelativeLayout implements View.OnClickListener {
    private final TextView mTitle;
    private final TextView mTime;
    private final View mSheet;
    private final View mClose;
    private OnTitleBarClickListener mListener;

    /** Each screen overrides the clicks it handles. */
    public abstract static class OnTitleBarClickListener {
        /**
         * The defaults do nothing, so a screen overrides only the clicks it handles.
         */
        public void onBackClick() {
        }

        public void onQuestionSheetClick(View anchor) {
        }

        public void onRetryClick() {
        }

        public void onCloseClick() {
        }

        public void onMenuClick(View view) {
        }

        public void onTitleClick() {
        }
    }

    public PassageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.passage_title_bar, this);
        mTitle = (TextView) findViewById(R.id.passage_title);
        mTime = (TextView) findViewById(R.id.passage_time);
        mSheet = findViewById(R.id.passage_sheet);
        mClose = findViewById(R.id.passage_close);
        findViewById(R.id.passage_back).setOnClickListener(this);
        mTitle.setOnClickListener(this);
        mSheet.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button leaves no gap in the layout.
     */
    public void setIsShowSheetLayout(boolean show) {
        mSheet.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIsShowClose(boolean show) {
        mClose.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // Only the four views given this listener in the constructor reach this dispatch.
        int id = v.getId();
        if (id == R.id.passage_back) {
            mListener.onBackClick();
        } else if (id == R.id.passage_sheet) {
            // The bar itself, not the sheet button, is passed as the anchor.
            mListener.onQuestionSheetClick(this);
        } else if (id == R.id.passage_close) {
            mListener.onCloseClick();
        } else if (id == R.id.passage_title) {
            mListener.onTitleClick();
        }
    }
}
