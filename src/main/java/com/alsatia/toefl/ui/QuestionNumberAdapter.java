/*
 * Shows one numbered check box per question, coloured by whether that question was answered right,
 * and reports taps as question positions. The adapter is itself the click listener of every item
 * view: binding stores the position in the item's tag, and onClick reads it back and passes it to
 * the registered OnItemClickListener.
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

public class QuestionNumberAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private List<? extends Question> questions;
    private Resources resources;

    public QuestionNumberAdapter(Context context, List<? extends Question> questions) {
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.questions = questions;
    }

    /**
     * Only swaps the list reference; rows already shown change only after the adapter is told its
     * data changed.
     */
    public void setQuestions(List<? extends Question> questions) {
        this.questions = questions;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            // The tag is the Integer position written in onBindViewHolder, so a tap on the third
            // row reports 2.
            this.listener.onItemClick((Integer) view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_answer_question_num_list, parent, false);
        QuestionNumberViewHolder holder = new QuestionNumberViewHolder(view);
        // One listener is shared by all rows; the row is told apart later by its tag rather than
        // by a listener per holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionNumberViewHolder viewHolder = (QuestionNumberViewHolder) holder;
        // Colour and background are set on every bind in both branches because holders are
        // recycled and would otherwise keep another question's styling.
        if (this.questions.get(position).isRight()) {
            viewHolder.getCheckBox().setTextColor(this.resources.getColor(R.color.right_green));
            viewHolder.getCheckBox().setBackground(this.resources.getDrawable(R.drawable.box_answer_question_num_correct_bg));
        } else {
            viewHolder.getCheckBox().setTextColor(this.resources.getColor(R.color.error_red));
            viewHolder.getCheckBox().setBackground(this.resources.getDrawable(R.drawable.box_answer_question_num_error_bg));
        }
        if (this.questions.get(position).isChecked()) {
            viewHolder.getCheckBox().setChecked(true);
            // A checked row keeps its right or wrong background, but its text colour is replaced
            // by the ffffff colour.
            viewHolder.getCheckBox().setTextColor(this.resources.getColor(R.color.ffffff));
        } else {
            viewHolder.getCheckBox().setChecked(false);
        }
        // Labels are one-based: position 0 shows "1".
        viewHolder.getCheckBox().setText("" + (position + 1));
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return this.questions.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    class QuestionNumberViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public QuestionNumberViewHolder(View itemView) {
            super(itemView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.tv_question_num);
        }

        public CheckBox getCheckBox() {
            return this.checkBox;
        }
    }
}
