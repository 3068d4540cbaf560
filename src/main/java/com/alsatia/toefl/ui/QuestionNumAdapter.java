/*
 * Shows a numbered grid of question checkboxes, coloured by whether each Question was answered
 * right, and reports taps as list indexes. This adapter itself is the click listener attached to
 * every item view. onBindViewHolder stores the position in the view's tag, and onClick reads it
 * back to call OnItemClickListener.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Question;

import java.util.List;

public class QuestionNumAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private List<? extends Question> mListData;
    private OnItemClickListener mItemClickListener;
    private Resources mResources;

    public QuestionNumAdapter(Context context, List<? extends Question> arrayList) {
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        mListData = arrayList;
    }

    public void setListData(List<? extends Question> arrayList) {
        // Only the reference changes; the adapter issues no change notification itself.
        this.mListData = arrayList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag holds the position set at bind time, so it indexes mListData directly.
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_answer_question_num_list, parent, false);
        RecyclerView.ViewHolder viewHolder = new QuestionNumViewHolder(itemView);
        // Registered once per created view; the tag set on each bind keeps the index current when
        // views are recycled.
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        QuestionNumViewHolder questionNumViewHolder = (QuestionNumViewHolder) holder;
        // Right answers get green text on the correct background; all others get red text on the
        // error background.
        if (mListData.get(position).isRight()) {
            questionNumViewHolder.getQuestionNum().setTextColor(mResources.getColor(R.color.right_green));
            //答对状态
            questionNumViewHolder.getQuestionNum().setBackground(mResources.getDrawable(R.drawable.box_answer_question_num_correct_bg));
        } else {
            questionNumViewHolder.getQuestionNum().setTextColor(mResources.getColor(R.color.error_red));
            //答错的状态
            questionNumViewHolder.getQuestionNum().setBackground(mResources.getDrawable(R.drawable.box_answer_question_num_error_bg));
        }

        // A checked item keeps its right or wrong background, but its text colour is overwritten
        // with white.
        if (mListData.get(position).isChecked()) {
            questionNumViewHolder.getQuestionNum().setChecked(true);
            questionNumViewHolder.getQuestionNum().setTextColor(mResources.getColor(R.color.ffffff));
        } else {
            questionNumViewHolder.getQuestionNum().setChecked(false);
        }

        // Labels are 1-based: position 0 shows "1".
        questionNumViewHolder.getQuestionNum().setText("" + (position + 1));
        questionNumViewHolder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return mListData.size();
    }


    class QuestionNumViewHolder extends RecyclerView.ViewHolder {
        private CheckBox tvQuestionNum;

        public QuestionNumViewHolder(View itemView) {
            super(itemView);
            this.tvQuestionNum = (CheckBox) itemView.findViewById(R.id.tv_question_num);
        }

        public CheckBox getQuestionNum() {
            return tvQuestionNum;
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int index);
    }

}
