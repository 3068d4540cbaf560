/*
 * Adapts a list of QuestItems to list rows, using a ViewHolder kept in each row's tag so recycled
 * rows skip the lookups. Each row shows the item name, its first two system topics and a progress
 * label. A difficulty label appears only when the page value is 1 or 2. A tap on a row is
 * forwarded to the optional ItemClickListener with the item name and position.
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

import java.util.ArrayList;

public class PassagesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<QuestItems> listData;
    private ItemClickListener mItemClickListener;
    /**
     * Page kind chosen by the caller: 1 or 2 shows difficulty, and 4 shows a continue label
     * instead of a count.
     */
    private int mPage;

    public PassagesAdapter(Context context, ArrayList<QuestItems> listData, int page) {
        this.listData = listData;
        this.mInflater = LayoutInflater.from(context);
        mPage = page;
    }

    /**
     * Replaces the list reference; later appends go into this new list.
     */
    public void setListData(ArrayList<QuestItems> listData) {
        this.listData = listData;
    }

    /**
     * Appends into the list object currently held, so a list the caller passed in grows too.
     */
    public void addListData(ArrayList<QuestItems> listData) {
        this.listData.addAll(listData);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.itme_passages_list, null);
            holder.tvPassages = (TextView) convertView.findViewById(R.id.tv_passages_name);
            holder.tvTopic[0] = (TextView) convertView.findViewById(R.id.tv_topic1);
            holder.tvTopic[1] = (TextView) convertView.findViewById(R.id.tv_topic2);
            holder.tvPlan = (TextView) convertView.findViewById(R.id.tv_plan);
            holder.tvDifficulty = (TextView) convertView.findViewById(R.id.tv_difficulty);
            holder.dividerLine = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QuestItems questItems = (QuestItems) getItem(position);
        holder.tvPassages.setText(questItems.getName());
        // 只有听力和阅读显示难度
        if (mPage == 2 || mPage == 1) {
            holder.tvDifficulty.setVisibility(View.VISIBLE);
            switch (questItems.getDifficulty()) {
                case 0:
                    holder.tvDifficulty.setText("易");
                    break;
                case 1:
                    holder.tvDifficulty.setText("中");
                    break;
                case 2:
                    holder.tvDifficulty.setText("难");
                    break;
            }
        } else {
            holder.tvDifficulty.setVisibility(View.GONE);
        }
        // Each item needs at least two system topics, because both topic views are filled by
        // index.
        for (int i = 0; i < holder.tvTopic.length; i++) {
            holder.tvTopic[i].setText(questItems.getSysTopics().get(i).getSysTopicName());
        }
        // Status 2 means finished and status 1 means in progress; any other status clears the
        // label, which a recycled row may still hold.
        if (questItems.getFinishedStatus() == 2) {
            holder.tvPlan.setText(R.string.finished);
        } else if (questItems.getFinishedStatus() == 1) {
            if (mPage==4){
                holder.tvPlan.setText(R.string.practice_continue);
            }else {
                // The subtraction runs before the concatenation, so a current index of 3 with 10
                // questions reads "2/10".
                holder.tvPlan.setText(questItems.getCurrQuestIdx()-1 + "/" + questItems.getTotalQuest());
            }

        } else {
            holder.tvPlan.setText("");
        }

        // The listener is reset on every bind, so a recycled row reports its current item and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickResults(questItems.getName(), position);
                }
            }
        });
        // The last row hides its divider. Other rows set it visible again, since a recycled view
        // may have been last before.
        if (position == getCount() - 1) {
            holder.dividerLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    static class ViewHolder {
        public TextView tvPassages;
        public TextView[] tvTopic = new TextView[2];
        public TextView tvPlan;
        public TextView tvDifficulty;
        public View dividerLine;
    }

    /**
     * Receives the tapped item's name and its adapter position.
     */
    public interface ItemClickListener {
        void onClickResults(String name, int idx);

    }

}
