/*
 * Shows a question's options as rows inflated from item_choice and keeps the checked state on the
 * ChoiceData objects themselves. Every change goes through refresh, which styles each row from the
 * ChoiceData at the same position, so the rows and mChoices must stay in the same order. Each
 * check or uncheck made by a tap is passed to the listener with the option's tag. clearSelections
 * and clearSelection change the data without telling the listener.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.reading.ArticleSpanParser;

import java.util.List;

/**
 * A question's options, one row each, of which up to a given number can be checked; with one, a
 * new pick moves the check. The checks are written on the ChoiceData objects. In answer mode the
 * rows can't be tapped and the checked ones show right or wrong.
 */
public class ChoicesListView extends LinearLayout {
    /**
     * The most options that may be checked at once; with 1, a tap moves the check instead of
     * adding one.
     */
    private int mMax = 1;
    private List<ChoiceData> mChoices;
    private OnItemClickListener mListener;
    private boolean mAnswerMode;

    public interface OnItemClickListener {
        void onItemClick(String choiceTag, boolean checked);
    }

    public ChoicesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAnswerOptionNum(int max) {
        mMax = max;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setupViews(List<ChoiceData> choices) {
        mChoices = choices;
        removeAllViews();
        for (final ChoiceData choice : choices) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, this, false);
            ((TextView) row.findViewById(R.id.choice_tag)).setText(choice.getChoiceTag());
            ((TextView) row.findViewById(R.id.choice_text)).setText(
                    String.valueOf(choice.getChoiceText()).replaceAll(ArticleSpanParser.TAG_REGEX, ""));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(choice);
                }
            });
            addView(row);
        }
        refresh();
    }

    /**
     * Example with mMax 2 and A and B checked: tapping C does nothing, and tapping A unchecks it
     * and reports false. With mMax 1 and A checked, tapping B reports A false, then B true.
     */
    private void pick(ChoiceData choice) {
        if (mAnswerMode) {
            return;
        }
        if (choice.isChecked()) {
            choice.setChecked(false);
            refresh();
            report(choice.getChoiceTag(), false);
            return;
        }
        // Each option unchecked here is reported before the new one is checked, so the listener
        // sees the old answer removed first.
        if (mMax == 1) {
            for (ChoiceData other : mChoices) {
                if (other.isChecked()) {
                    other.setChecked(false);
                    refresh();
                    report(other.getChoiceTag(), false);
                }
            }
        } else if (getSelectedNum() >= mMax) {
            return;
        }
        choice.setChecked(true);
        refresh();
        report(choice.getChoiceTag(), true);
    }

    private void report(String tag, boolean checked) {
        if (mListener != null) {
            mListener.onItemClick(tag, checked);
        }
    }

    public int getSelectedNum() {
        int n = 0;
        for (ChoiceData choice : mChoices) {
            if (choice.isChecked()) {
                n++;
            }
        }
        return n;
    }

    public void showAnswerResultMode(boolean answerMode) {
        mAnswerMode = answerMode;
        refresh();
    }

    public void clearSelections() {
        for (ChoiceData choice : mChoices) {
            choice.setChecked(false);
        }
        refresh();
    }

    /** Unchecks one option without telling the listener. */
    public void clearSelection(String tag) {
        for (ChoiceData choice : mChoices) {
            if (choice.getChoiceTag().equals(tag)) {
                choice.setChecked(false);
            }
        }
        refresh();
    }

    /**
     * Row i is styled from mChoices.get(i), relying on setupViews having added the rows in list
     * order. Outside answer mode, every row uses the plain color. In answer mode, only checked
     * rows change: one color for a right option and another for a wrong one.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ChoiceData choice = mChoices.get(i);
            View row = getChildAt(i);
            row.setSelected(choice.isChecked());
            row.setEnabled(!mAnswerMode);
            int color = R.color.black_color_3;
            if (mAnswerMode && choice.isChecked()) {
                color = choice.isRightOption() ? R.color.color_00c185 : R.color.color_ff2400;
            }
            ((TextView) row.findViewById(R.id.choice_text)).setTextColor(getResources().getColor(color));
            ((TextView) row.findViewById(R.id.choice_tag)).setTextColor(getResources().getColor(color));
        }
    }
}
