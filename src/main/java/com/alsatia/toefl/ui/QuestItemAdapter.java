/*
 * ListView adapter for the passage or task rows of one paper: a name, two topic labels, an
 * optional difficulty mark, a progress status and a divider. Rows are reused through a holder kept
 * in the view tag. mode decides whether difficulty is shown and how unfinished work reads. A tap
 * reports the item's name and position to the listener.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.practice.QuestItems;
import com.alsatia.toefl.model.practice.TopicChildren;

import java.util.ArrayList;

/**
 * 试题列表项适配器
 */
public class QuestItemAdapter extends BaseAdapter {

    private OnQuestClickListener listener;
    private ArrayList<QuestItems> items;
    private LayoutInflater inflater;
    private int mode;

    public QuestItemAdapter(Context context, ArrayList<QuestItems> items, int mode) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public void setItems(ArrayList<QuestItems> items) {
        this.items = items;
    }

    public void addItems(ArrayList<QuestItems> items) {
        // Adds to the list set last, which may be a list owned by the caller; the ListView is not
        // notified here.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuestViewHolder holder;
        if (convertView == null) {
            holder = new QuestViewHolder();
            // Built once per new row; reused rows take the holder from the tag, so these lookups
            // are skipped.
            convertView = inflater.inflate(R.layout.itme_passages_list, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_passages_name);
            holder.topicTexts[0] = (TextView) convertView.findViewById(R.id.tv_topic1);
            holder.topicTexts[1] = (TextView) convertView.findViewById(R.id.tv_topic2);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_plan);
            holder.difficultyText = (TextView) convertView.findViewById(R.id.tv_difficulty);
            holder.dividerView = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (QuestItemAdapter.QuestViewHolder) convertView.getTag();
        }
        final QuestItems item = (QuestItems) getItem(position);
        holder.titleText.setText(item.getName());
        // Difficulty shows only for modes 1 and 2. Values 0, 1 and 2 map to easy, medium and hard,
        // and any other value leaves the text unchanged.
        if (mode == 2 || mode == 1) {
            holder.difficultyText.setVisibility(View.VISIBLE);
            switch (item.getDifficulty()) {
                case 0:
                    holder.difficultyText.setText("易");
                    break;
                case 1:
                    holder.difficultyText.setText("中");
                    break;
                case 2:
                    holder.difficultyText.setText("难");
                    break;
                default:
                    break;
            }
        } else {
            holder.difficultyText.setVisibility(View.GONE);
        }
        // Fills the first two topics, so every item needs at least two entries in its topic list.
        for (int i = 0; i < holder.topicTexts.length; i++) {
            holder.topicTexts[i].setText(((TopicChildren) item.getSysTopics().get(i)).getSysTopicName());
        }
        // Status 2 is finished. Status 1 is in progress: mode 4 shows a continue label, and other
        // modes show done over total, so a current index of 4 with 10 questions gives "3/10". Any
        // other status clears the text.
        if (item.getFinishedStatus() == 2) {
            holder.statusText.setText(R.string.finished);
        } else if (item.getFinishedStatus() == 1) {
            if (mode == 4) {
                holder.statusText.setText(R.string.practice_continue);
            } else {
                holder.statusText.setText((item.getCurrQuestIdx() - 1) + "/" + item.getTotalQuest());
            }
        } else {
            holder.statusText.setText("");
        }

        // Set on every bind, since a reused row now stands for a different item and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestClick(item.getName(), position);
                }
            }
        });
        // INVISIBLE keeps the divider's space on the last row, so row heights stay equal.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setOnQuestClickListener(OnQuestClickListener listener) {
        this.listener = listener;
    }

    static class QuestViewHolder {
        public TextView titleText;
        public TextView[] topicTexts = new TextView[2];
        public TextView statusText;
        public View dividerView;
        public TextView difficultyText;
    }

    public interface OnQuestClickListener {

        /**
         * 试题列表项被点击回调
         */
        public void onQuestClick(String title, int position);
    }
}
