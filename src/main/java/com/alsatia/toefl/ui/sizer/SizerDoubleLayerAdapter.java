/*
 * A RecyclerView adapter that shows one row per topic name. It colors checked topics orange and
 * the rest dark, and reports row clicks by position to an optional listener. It only reads the
 * topics' checked flags; changing them and refreshing the list are left to the caller.
 */
package com.alsatia.toefl.ui.sizer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.practice.Topics;

import java.util.ArrayList;
import java.util.List;

public class SizerDoubleLayerAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private LayoutInflater  mInflater;
    private ArrayList<Topics> mListData;
    private OnItemClickListener mListener;


    public SizerDoubleLayerAdapter(Context context, ArrayList<Topics> listData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListData = listData;
    }

    public void setListData(List<Topics> listData) {
        // The list must really be an ArrayList, or the cast throws ClassCastException. No refresh
        // is triggered here.
        this.mListData = (ArrayList<Topics>) listData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizerHolder(mInflater.inflate(R.layout.item_sizer_double_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SizerHolder sizerHolder = (SizerHolder) holder;

        // The color follows the topic's checked flag at bind time, so a changed flag shows only
        // after the row is bound again.
        if(mListData.get(position).isChecked()){
            sizerHolder.getTvName().setTextColor(mContext.getResources().getColor(R.color.color_ff8800));
        }else {
            sizerHolder.getTvName().setTextColor(mContext.getResources().getColor(R.color.black_color_3));
        }
        sizerHolder.getTvName().setText(mListData.get(position).getSysTopicName());

        // The click handler is attached only if a listener was set before binding, and it reports
        // the position the row was bound with.
        if(mListener != null){
            sizerHolder.getTvName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Row count is the list size, so the list must be set before the RecyclerView asks for
        // items.
        return mListData.size();
    }
    public class SizerHolder extends RecyclerView.ViewHolder{

        private TextView mTvName;
        public SizerHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public TextView getTvName() {
            return mTvName;
        }
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

}
