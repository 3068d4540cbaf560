/*
 * RecyclerView adapter where each row is one paper, showing its name, its passage count and a
 * nested ListView of its passages built by a QuestItemAdapter. A tap on a passage comes back
 * through QuestItemAdapter's listener. It is passed on as the paper name joined with the passage
 * title, together with that passage. The nested list gets a fixed height equal to all its rows, so
 * the whole paper shows inside the outer list. The first row hides its in-row header strip, and
 * every later row shows its own.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.practice.Papers;
import com.alsatia.toefl.model.practice.QuestItems;

import java.util.ArrayList;

/**
 * 试卷列表数据适配器
 */
public class PaperListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<Papers> papers;
    private OnPassageClickListener listener;
    /**
     * Passed unchanged to each row's QuestItemAdapter, where it selects whether difficulty shows
     * and how unfinished work reads.
     */
    private int mode;

    public PaperListAdapter(Context context, ArrayList<Papers> papers, int mode) {
        inflater = LayoutInflater.from(context);
        this.papers = papers;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the width and height set on the layout's root are not
        // applied to the row.
        View v = inflater.inflate(R.layout.item_practice_list, null);
        return new PaperViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PaperViewHolder holder = (PaperViewHolder) viewHolder;
        holder.getTitleText().setText(papers.get(position).getSysPaperName());
        holder.getSizeText().setText("共" + "\b" + papers.get(position).getSysReadingPassages().size() + "\b篇");
        holder.passagesAdapter.setItems(papers.get(position).getSysReadingPassages());
        holder.passagesList.setAdapter(holder.passagesAdapter);
        holder.passagesAdapter.setOnQuestClickListener(new QuestItemAdapter.OnQuestClickListener() {
            @Override
            public void onQuestClick(String title, int rootPosition) {
                if (listener != null) {
                    // A paper named "TPO 1" and a passage titled "Passage 2" give "TPO 1 Passage
                    // 2". The passage is read from this paper's list at the tapped position.
                    String paperName = papers.get(position).getSysPaperName() + " " + title;
                    listener.onPassageClick(paperName, (QuestItems) papers.get(position).getSysReadingPassages().get(rootPosition));
                }
            }
        });
        holder.setSuspensionVisible(position == 0);
        //设置ListView的高度
        int totalHeight = 0;
        // Each row is built fresh and measured without limits. With three rows of 100 px and 2 px
        // dividers, the list gets 300 + 2*2 = 304 px; after setAdapter, the ListView's count
        // equals the adapter's.
        for (int i = 0; i < holder.passagesAdapter.getCount(); i++) {
            View listItem = holder.passagesAdapter.getView(i, null, holder.passagesList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = holder.passagesList.getLayoutParams();
        params.height = totalHeight + (holder.passagesList.getDividerHeight() * (holder.passagesList.getCount() - 1));
        holder.passagesList.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    /**
     * Neither this method nor addPapers tells the RecyclerView; the caller has to notify it
     * afterwards.
     */
    public void setPapers(ArrayList<Papers> papers) {
        this.papers = papers;
    }

    public void addPapers(ArrayList<Papers> papers) {
        // Appends to the list object held here, which is the one passed in earlier, so the
        // caller's list grows too.
        this.papers.addAll(papers);
    }

    public void setOnPassageClickListener(OnPassageClickListener listener) {
        this.listener = listener;
    }

    public class PaperViewHolder extends RecyclerView.ViewHolder {

        private View suspensionView;
        private TextView titleText;
        private TextView sizeText;
        private ListView passagesList;
        private QuestItemAdapter passagesAdapter;

        public PaperViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tv_tpo_name);
            suspensionView = v.findViewById(R.id.suspension_item);
            sizeText = (TextView) v.findViewById(R.id.tv_passages_size);
            passagesList = (ListView) v.findViewById(R.id.lv_passages);
            passagesAdapter = new QuestItemAdapter(v.getContext(), new ArrayList<QuestItems>(), mode);
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getSizeText() {
            return sizeText;
        }

        /**
         * Passing true hides the strip and false shows it.
         */
        public void setSuspensionVisible(boolean isVisible) {
            if (isVisible) {
                suspensionView.setVisibility(View.GONE);
            } else {
                suspensionView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnPassageClickListener {
        /**
         * 点击 ListView 列表某一项的回调
         */
        public void onPassageClick(String paperName, QuestItems quest);
    }
}
