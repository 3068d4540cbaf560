/*
 * Renders a grid of numbered question cells, one per entry in the supplied list, and reports taps
 * by position. The host sets the data, the current index (drawn with the selected background) and
 * the highest enabled index; cells past that index are disabled. The two index setters only store
 * values, so updateViews must be called afterwards to redraw, while setData refreshes by itself.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionSheet extends LinearLayout{
    private GridView mGridView;
    private SheetAdapter mAdapter;
    private int mCurrentIndex;
    private int mMaxEnableIndex;
    /**
     * Starts as an empty list so the adapter counts zero cells before setData is called.
     */
    private List<? extends Question> list = new ArrayList<>();
    /**
     * Defaults to a listener that does nothing, so taps before setOnItemClickListener are ignored.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

        }
    };

    public QuestionSheet(Context context) {
        super(context);
        setupViews();
    }

    public QuestionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public QuestionSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        inflate(getContext(), R.layout.question_sheet_layout, this);
        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new SheetAdapter();
        mGridView.setAdapter(mAdapter);
    }

    public void setData(List<? extends Question> list) {
        // Keeps the caller's list object itself, so later changes to that list show up on the next
        // refresh.
        this.list = list;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    public void setMaxEnableIndex(int max) {
        mMaxEnableIndex = max;
    }

    public void updateViews(){
        mAdapter.notifyDataSetChanged();
    }

    private
    class SheetAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemEntry  entry;
            // A new cell is inflated and given a holder; a recycled cell reuses the holder stored
            // in its tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.sheet_item, null);
                entry = new ItemEntry(convertView);
            }else {
                entry = (ItemEntry) convertView.getTag();
            }
            convertView.setTag(entry);
            entry.updateViews(position);
            return convertView;
        }
    }

    private
    class ItemEntry{
        /**
         * Updated on each bind so the click handler reports the cell's current position, not the
         * one it was first built for.
         */
        int position;
        TextView mIndex;
        View mItem;

        ItemEntry(View parent) {
            mIndex = (TextView) parent.findViewById(R.id.item_index);
            mItem = parent.findViewById(R.id.item);
        }

        public void updateViews(int position) {
            this.position = position;
            // Positions are zero-based but shown one-based, so position 0 reads "1".
            mIndex.setText(String.valueOf(position+1));
            // With the default of 0 only the first cell is enabled; after setMaxEnableIndex(3),
            // positions 0 to 3 are enabled.
            mItem.setEnabled(mMaxEnableIndex >= position);
            if (mCurrentIndex == position) {
                mIndex.setBackgroundResource(R.drawable.question_sheet_item_selected_bg);
            }else {
                mIndex.setBackgroundResource(R.drawable.question_sheet_item_bg);
            }
            mItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.onItemClick(ItemEntry.this.position);
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }


}
