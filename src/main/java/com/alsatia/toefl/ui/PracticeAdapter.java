/*
 * Binds a list of Papers to RecyclerView rows, each showing the paper name, its passage count and
 * a nested ListView of its passages driven by a per-row PassagesAdapter. Binding swaps the row's
 * passage data and rewires the passage click so it reaches this adapter's ItemClickListener with
 * the paper name prepended. It then fixes the ListView height to fit every passage. The list
 * passed in is stored by reference, so addDate grows the caller's list.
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

public class PracticeAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<Papers> listData;
    /**
     * Passed unchanged to every PassagesAdapter the view holders create.
     */
    private int mPage;

    public PracticeAdapter(Context context, ArrayList<Papers> arrayList, int page) {
        inflater = LayoutInflater.from(context);
        listData = arrayList;
        mPage = page;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PracticeViewHolder(inflater.inflate(R.layout.item_practice_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        PracticeViewHolder practiceViewHolder = (PracticeViewHolder) holder;
        practiceViewHolder.getTvName().setText(listData.get(position).getSysPaperName());
        practiceViewHolder.getTvPassagesSize().setText("共\b" + listData.get(position).getSysReadingPassages().size() + "\b篇");
        // The holder's PassagesAdapter is created once and reused; only its data is swapped here,
        // so the count read by the height loop below already reflects this paper.
        practiceViewHolder.passagesAdapter.setListData(listData.get(position).getSysReadingPassages());
        practiceViewHolder.lvPassages.setAdapter(practiceViewHolder.passagesAdapter);
        practiceViewHolder.passagesAdapter.setItemClickListener(new PassagesAdapter.ItemClickListener() {
            @Override
            public void onClickResults(String title, int index) {
                if (mItemClickListener != null) {
                    // The title joins the paper name and passage title with a space, and the item
                    // is this paper's passage at the clicked index.
                    mItemClickListener.onClickResults(listData.get(position).getSysPaperName() + " " + title, listData.get(position).getSysReadingPassages().get(index));
                }
            }
        });
        // Passing true, which happens only for position 0, hides the row's suspension view; every
        // other row shows it.
        practiceViewHolder.setSuspensionVisibility(position == 0);
        //列表高度计算
        int totalHeight = 0;
        // The nested ListView gets a fixed height equal to the sum of its rows, so all passages
        // show inside the RecyclerView row; measure(0, 0) asks each row for its unconstrained
        // natural size. Example: three rows of 100px with a 2px divider give 300 + 2 × 2 = 304px.
        for (int i = 0; i < practiceViewHolder.passagesAdapter.getCount(); i++) {
            View listItem = practiceViewHolder.passagesAdapter.getView(i, null, practiceViewHolder.lvPassages);
            listItem.measure(0, 0); //计算子项的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = practiceViewHolder.lvPassages.getLayoutParams();
        params.height = totalHeight + (practiceViewHolder.lvPassages.getDividerHeight() * (practiceViewHolder.lvPassages.getCount() - 1));
        practiceViewHolder.lvPassages.setLayoutParams(params);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    public void setDate(ArrayList<Papers> date) {
        this.listData = date;
    }

    /**
     * Appends into the list currently held, which may be the very list a caller passed in.
     */
    public void addDate(ArrayList<Papers> data) {
        this.listData.addAll(data);
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTpoName;
        private View suspensionItem;
        private TextView tvPassagesSize;
        private ListView lvPassages;
        private PassagesAdapter passagesAdapter;

        public PracticeViewHolder(View itemView) {
            super(itemView);
            this.tvTpoName = (TextView) itemView.findViewById(R.id.tv_tpo_name);
            this.suspensionItem = itemView.findViewById(R.id.suspension_item);
            this.tvPassagesSize = (TextView) itemView.findViewById(R.id.tv_passages_size);
            this.lvPassages = (ListView) itemView.findViewById(R.id.lv_passages);
            passagesAdapter = new PassagesAdapter(itemView.getContext(), new ArrayList<QuestItems>(), mPage);
        }

        public TextView getTvName() {
            return tvTpoName;
        }

        public TextView getTvPassagesSize() {
            return tvPassagesSize;
        }

        public void setSuspensionVisibility(boolean visibility) {
            if (visibility) {
                suspensionItem.setVisibility(View.GONE);
            } else {
                suspensionItem.setVisibility(View.VISIBLE);
            }
        }

    }

    private ItemClickListener mItemClickListener;

    public void setItemClickListener(ItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClickResults(String title, QuestItems item);
    }

}
