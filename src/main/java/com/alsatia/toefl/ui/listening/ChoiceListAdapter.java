/*
 * Shows one single-answer choice row per table entry, each row a tip above its own option list,
 * and keeps each row's picked tag in the ChoiceDataList it was given. The hosting fragment calls
 * setData before attaching the adapter, then reads getUserAnswer when submitting. Option clicks
 * write straight into mList and tell the OnAnswerSelectedListener whether every row now holds an
 * answer.
 */
package com.alsatia.toefl.ui.listening;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.model.ChoiceDataList;
import com.alsatia.toefl.ui.OnAnswerSelectedListener;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListAdapter extends RecyclerView.Adapter<ChoiceListAdapter.ChoiceItemView> {

	/**
	 * The adapter's own list of rows. setData replaces its contents, but the ChoiceDataList
	 * objects inside are the same ones the caller passed in.
	 */
	private List<ChoiceDataList> mList = new ArrayList<>();
	private Context mContext;
	/**
	 * Passed to every row's list view through showAnswerResultMode on each bind.
	 */
	private boolean mIsAnswerPage;
	private OnAnswerSelectedListener mOnAnserSelectedListener;

	public ChoiceListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Does not notify observers; the caller refreshes the view afterwards, as ChoiceListFragment
	 * does after setAdapter.
	 */
	public void setData(List<ChoiceDataList> listData,boolean isAnswerPage) {
		mList.clear();
		mList.addAll(listData);
		mIsAnswerPage = isAnswerPage;
	}
	
	public void setOnAnserSelectedListener(OnAnswerSelectedListener listener){
		mOnAnserSelectedListener = listener;
	}

	@Override
	public ChoiceItemView onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.item_listening_mutiselect_list, parent, false);
		ChoiceItemView itemView = new ChoiceItemView(layout);
		return itemView;
	}

	@Override
	public void onBindViewHolder(ChoiceItemView holder, int position) {
		holder.update(position);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	/**
	 * 用户填的什么
	 */
	public String getUserAnswer(){
		// Joins the rows' tags in row order and skips empty rows, so rows A, empty, C give "AC".
		StringBuilder builder = new StringBuilder();
		for(ChoiceDataList dataList : mList){
			if(!StringUtil.isEmpty(dataList.getUserAnswer())){
				builder.append(dataList.getUserAnswer());
			}
		}
		return builder.toString();
	}


	public class ChoiceItemView extends RecyclerView.ViewHolder {
		View mLayout;
		ChoicesListView mListView;
		TextView mTips;
		
		public ChoiceItemView(View itemView) {
			super(itemView);
			mLayout = itemView;
			mTips = (TextView) mLayout.findViewById(R.id.tips);
			mListView  = (ChoicesListView) mLayout.findViewById(R.id.choices_list);
			mListView.setAnswerOptionNum(1);
		}
		
		public void update(final int position){
			// The listener is rebuilt on every bind so that it captures this row's position.
			mListView.setOnItemClickListener(new ChoicesListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(String choiceTag, boolean checked) {
					mList.get(position).setUserAnswer(checked? choiceTag:"");
					if(checked){
						mList.get(position).setUserAnswer(choiceTag);
						if(mOnAnserSelectedListener!=null){
							// Finished only when the joined answer has one character per row, e.g.
							// three rows with one-letter tags give length 3 == 3 rows.
							mOnAnserSelectedListener.onSelectedFinished(getUserAnswer().length() == mList.size());
						}
					}else{
						mList.get(position).setUserAnswer("");
						if(mOnAnserSelectedListener!=null){
							mOnAnserSelectedListener.onSelectedFinished(false);
						}
					}
				}
			});
			mTips.setText(mList.get(position).getTips());
			// Clears old checks first, so a recycled holder does not show the selection from an
			// earlier bind. Only the option matching the stored tag is checked again, and it is
			// marked with the row's isRightChoice result.
			for(ChoiceData data : mList.get(position).getList()){
				data.setChecked(false);
				if(data.getChoiceTag().equals(mList.get(position).getUserAnswer())){
					data.setChecked(true);
					data.setRightOption(mList.get(position).isRightChoice());
				}
			}
			mListView.setupViews(mList.get(position).getList());
			mListView.showAnswerResultMode(mIsAnswerPage);
		}
	}

}
