/*
 * Holds options that the user puts in order by dragging; the current list order is the answer.
 * Drag callbacks swap entries through onMove and remove them through onSwipe. getUserAnswer reads
 * the order back as a string of tags. In review mode each row is colored by whether its option is
 * right.
 */
package com.alsatia.toefl.ui.listening;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragSortAdapter extends RecyclerView.Adapter<DragSortAdapter.ChoiceItemView> {

	private List<ChoiceData> mList = new ArrayList<>();
	private Context mContext;
	private boolean mIsAnswerPage;

	public DragSortAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the list and the review flag without notifying; the caller refreshes the view.
	 */
	public void setData(List<ChoiceData> listData,boolean isAnswerPage) {
		mList.clear();
		mList.addAll(listData);
		mIsAnswerPage = isAnswerPage;
	}

	@Override
	public ChoiceItemView onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.sort_option_item_layout, parent, false);
		ChoiceItemView itemView = new ChoiceItemView(layout);
		return itemView;
	}

	@Override
	public void onBindViewHolder(ChoiceItemView holder, int position) {
		holder.update(mList.get(position));
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	/**
	 * Swaps the list entries only; redrawing the moved rows is left to the caller.
	 */
	public void onMove(int from, int to) {
        Collections.swap(mList, from, to);
    }

    public void onSwipe(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }
    
    /**
     * 用户填的什么
     */
    public String getUserAnswer(){
    	StringBuilder builder = new StringBuilder();
    	// Tags in their present order, e.g. rows C, A, B give "CAB".
    	for(ChoiceData date:mList){
    		builder.append(date.getChoiceTag());
    	}
    	return builder.toString();
    }


	public class ChoiceItemView extends RecyclerView.ViewHolder {
		View mLayout;
		TextView mContent;
		ImageView mSortIcon;
		
		public ChoiceItemView(View itemView) {
			super(itemView);
			mLayout = itemView;
			mContent = (TextView) mLayout.findViewById(R.id.option);
			mSortIcon = (ImageView) mLayout.findViewById(R.id.sort_icon);
			// The drag handle's visibility is fixed when the holder is created, using the flag in
			// force at that time.
			mSortIcon.setVisibility(mIsAnswerPage? View.GONE :View.VISIBLE);
		}
		
		public void update(ChoiceData data){
			// e.g. tag "A" with text "Lecture" shows as "A)  Lecture".
			mContent.setText(data.getChoiceTag()+")  "+data.getChoiceText());
			// Outside review mode the text color stays as inflated.
			if(mIsAnswerPage){
				if(data.isRightOption()){
					mContent.setTextColor(mContext.getResources().getColor(R.color.color_00c185));
				}else{
					mContent.setTextColor(mContext.getResources().getColor(R.color.color_ff2400));
				}
			}
		}
		
		/**
		 * While a row is dragged, this shows the moving icon and hides the divider; it restores
		 * both when the row is released.
		 */
		public void onMove(boolean isSwipeIn){
			mSortIcon.setImageResource(isSwipeIn? R.drawable.sort_icon_moving : R.drawable.sort_icon);
			mLayout.findViewById(R.id.line).setVisibility(isSwipeIn? View.GONE : View.VISIBLE);
		}
	}

}
