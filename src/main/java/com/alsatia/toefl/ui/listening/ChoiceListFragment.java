/*
 * A listening question laid out as a table: one row per tip, each answered by picking one of the
 * question's choices. initUI spreads the stored user answer and system answer across the rows one
 * character each and hands the rows to ChoiceListAdapter. submit joins the adapter's row answers
 * back into one string on the question.
 */
package com.alsatia.toefl.ui.listening;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceDataList;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.reading.ArticleSpanParser;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListFragment extends ListeningQuestionFragment {

	private TextView mQuestionText;
	private TextView mInstructions;
	private ChoiceListAdapter mAdapter;

	@Override
	public boolean isFinishedAnswer() {
		// Parses as (isAdded() && mAdapter != null) ? … : super. It compares the joined row
		// answers with the system answer by length only, so "AC" against "BC" counts as finished.
		return isAdded() && mAdapter != null ? mAdapter.getUserAnswer().length()==mQuestion.getSysAnswer().length() : super.isFinishedAnswer();
	}
	
	@Override
	public void showAnswerResult() {
		super.showAnswerResult();
	}

	@Override
	public void submit(OnSubmitAnswerListener listener) {
		// Copies the adapter's joined answer into the question before the base class submits it.
		// mAdapter is only set in initUI, so the view must already have been built.
		mQuestion.setUserAnswer(mAdapter.getUserAnswer());
		super.submit(listener);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_listening_choicelist;
	}

	@Override
	protected void initUI(View view) {
		mQuestionText = (TextView) view.findViewById(R.id.quest);
		mInstructions = (TextView) view.findViewById(R.id.instructions);
		// e.g. "(2/5) " for the second of five questions; the span below grays exactly this
		// prefix.
		String prefix = "("+mIndex+"/"+mTotalSize+") ";
		SpannableString indexSpan = ArticleSpanParser.getSpanString(prefix+mQuestion.getQuestText(),mQuestion.getSysListeningQuestID()).getSpannableString();
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979)); 
		indexSpan.setSpan(foregroundColorSpan, 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mQuestionText.setText(indexSpan);
		if(!StringUtil.isEmpty(mQuestion.getInstructions())){
			mInstructions.setText(ArticleSpanParser.getSpanString(mQuestion.getInstructions(),mQuestion.getSysListeningQuestID()).getSpannableString());
		}
		
		RecyclerView listview = (RecyclerView) view.findViewById(R.id.listview);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		listview.setLayoutManager(layoutManager);
		listview.setNestedScrollingEnabled(false);

		mAdapter = new ChoiceListAdapter(getActivity());
		mAdapter.setOnAnserSelectedListener(mOnAnserSelectedListener);
		
		// A restored answer reveals the choice views at once. Review mode does the same even when
		// nothing was answered.
		String userAnswer = mQuestion.getUserAnswer();
		char[] sysAnswers = mQuestion.getSysAnswer().toCharArray();
		char[] userAnswers = null;
		if (!StringUtil.isEmpty(userAnswer)) {
			userAnswers = userAnswer.toCharArray();
			showChoicesView();
		}else{
			if(mShowAnswerResult){
				showChoicesView();
			}
		}
		
		List<ChoiceDataList> dataList = new ArrayList<ChoiceDataList>();
		int index = 0;
		// Row i takes character i of each answer string. A row past a string's end gets no value,
		// e.g. user answer "AB" with three tips leaves row 3 unanswered.
		for (String tip : mQuestion.getTableFillingTips()) {
			ChoiceDataList choiceDataList = new ChoiceDataList(mQuestion.getQuestChoices());
			choiceDataList.setTips(tip);
			if (userAnswers != null && index<userAnswers.length) {
				choiceDataList.setUserAnswer(String.valueOf(userAnswers[index]));
			}
			if(index<sysAnswers.length){
				choiceDataList.setSysAnswer(String.valueOf(sysAnswers[index]));
			}
			dataList.add(choiceDataList);
			index++;
		}
		
		// mShowAnswerResult switches every row into its review display.
		mAdapter.setData(dataList,mShowAnswerResult);
		listview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

}
