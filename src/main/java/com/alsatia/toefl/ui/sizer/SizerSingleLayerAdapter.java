/*
 * A RecyclerView adapter for a checkbox list whose item text, checked state, click handling and
 * data all come from a SizerCallback. Setting the callback also replaces the list with the
 * callback's data, so row count and item lookups read the same list. Clicks go to the callback,
 * which updates the checked flags, but the adapter does not refresh rows by itself.
 */
package com.alsatia.toefl.ui.sizer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsatia.toefl.R;

import java.util.List;

public class SizerSingleLayerAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private LayoutInflater  mInflater;
    /**
     * Used only for the row count and to find the last row. The callback answers all per-position
     * lookups, so both must refer to the same list.
     */
    private List mListData;
    private SizerCallback mSizerCallback;


    public SizerSingleLayerAdapter(Context context, List listData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListData = listData;
    }

    public void setListData(List listData) {
        this.mListData = listData;
    }
    public void setSizerCallback(SizerCallback sizerCallback) {
        mSizerCallback = sizerCallback;
        // The callback must be non-null, since its data is read at once. No refresh is triggered
        // here.
        setListData(mSizerCallback.getData());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizerHolder(mInflater.inflate(R.layout.item_sizer_single_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SizerHolder sizerHolder = (SizerHolder) holder;
        // Without a callback, rows are bound with no text, state or click handling.
        if(mSizerCallback != null){
            if(mSizerCallback.getChecked(position)){
                sizerHolder.getCheckBox().setChecked(true);
                sizerHolder.getTvName().setTextColor(mContext.getResources().getColor(R.color.color_ff8800));
            }else {
                sizerHolder.getCheckBox().setChecked(false);
                sizerHolder.getTvName().setTextColor(mContext.getResources().getColor(R.color.black_color_3));
            }
            sizerHolder.getTvName().setText(mSizerCallback.getItemText(position));
            // The divider is hidden on the last row only, so with 4 items the row at position 3
            // has no line.
            if(position == mListData.size() - 1){
                sizerHolder.getLine().setVisibility(View.GONE);
            }else {
                sizerHolder.getLine().setVisibility(View.VISIBLE);
            }
            // The click passes the position the row was bound with, which can go stale if the list
            // changes without a refresh.
            sizerHolder.getTvName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSizerCallback.onClickCallback(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }
    public class SizerHolder extends RecyclerView.ViewHolder{

        private CheckBox mCheckBox;
        private TextView mTvName;
        private View mViewLine;
        public SizerHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_checkbox);
            mViewLine = itemView.findViewById(R.id.view_line);
        }

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        public TextView getTvName() {
            return mTvName;
        }

        public View getLine() {
            return mViewLine;
        }
    }

    /**
     * The position methods index into the list returned by getData, so that list must cover every
     * position the adapter asks about.
     */
    public interface SizerCallback {
        String getItemText(int position);
        boolean getChecked(int position);
        void onClickCallback(int position);
        List getData();
    }

}
