/*
 * A two-group table question: choices picked from one list fill six fixed slot views, three per
 * group. setData must run first. It splits the system answer on "|" into groups, and their lengths
 * size the slots and set how many picks finish the question. Picks go into whichever slot is
 * selected, the clear buttons empty a whole group, and submit writes the slots back as
 * group1|group2. mSelectedChoices counts the filled slots and drives both isFinishedAnswer and the
 * listener's finished signal.
 */
package com.alsatia.toefl.ui.listening;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.model.Question;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.reading.ArticleSpanParser;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.alsatia.utils.StringUtil;

/**
 * 多项选择，表格题 </p>
 */
public class FormFillFragment extends ListeningQuestionFragment {

	private TextView mQuestionText;
	private TextView mInstructions;
	private TextView mTips1;
	private TextView mTips2;
	
	private View mClearView1;
	private View mClearView2;
	
	private ChoicesListView mChoicesListView;

	/**
	 * All visible slots, group one first and then group two, so a search for the first empty slot
	 * runs across both groups.
	 */
	private TextView[] mInputs;
	private TextView[] mInputs1;
	private TextView[] mInputs2;

	// 用户已选择的个数
	private int mSelectedChoices;

	// 用于比较与系统答案
	private String[] mSysAnswers;
	// 总共需要的答案个数
	private int mAnswerLength;

	/**
	 * Checking a choice fills the selected slot and signals finished on the pick that brings the
	 * count to mAnswerLength. Unchecking removes the tag from its slot and always reports
	 * unfinished.
	 */
	private ChoicesListView.OnItemClickListener mOnItemClickListener = new ChoicesListView.OnItemClickListener() {

		@Override
		public void onItemClick(String choiceTag, boolean isChecked) {
			if (isChecked) {
				mSelectedChoices++;
				if (mSelectedChoices == mAnswerLength) {
					mOnAnserSelectedListener.onSelectedFinished(true);
				}
				input(choiceTag);
			} else {
				mSelectedChoices--;
				mOnAnserSelectedListener.onSelectedFinished(false);
				uninput(choiceTag);
			}
		}
	};
	

	@Override
	public void setData(Question question, int index, int totalSize) {
		super.setData(question, index, totalSize);
		
		// e.g. "AB|C" gives the groups "AB" and "C" and adds 3 to mAnswerLength.
		mSysAnswers = question.getSysAnswer().split("\\|");

		for (String answer : mSysAnswers) {
			mAnswerLength += answer.length();
		}
	}

	@Override
	public void submit(OnSubmitAnswerListener listener) {
		// Empty slots add nothing: slots (A, B) and (C) give "AB|C", and an empty group two gives
		// "AB|".
		StringBuilder stringBuilder = new StringBuilder();
		for (TextView input : mInputs1) {
			stringBuilder.append(input.getText().toString());
		}
		stringBuilder.append("|");
		for (TextView input : mInputs2) {
			stringBuilder.append(input.getText().toString());
		}
		mQuestion.setUserAnswer(stringBuilder.toString());
		super.submit(listener);
	}
	
	
	@Override
	public boolean isFinishedAnswer() {
		// Compares only the count of filled slots, not which choices fill them.
		return isAdded() ? mSelectedChoices == mAnswerLength
				: super.isFinishedAnswer();
	}
	
	@Override
	public void showAnswerResult() {
		super.showAnswerResult();
	}
	
	@Override
	public int getLayoutRes() {
		// Review mode inflates its own layout.
		return mShowAnswerResult ? R.layout.fragment_listening_formfill_result : R.layout.fragment_listening_formfill;
	}

	@Override
	protected void initUI(View view) {
		// Reads mSysAnswers, so setData must have run before the view is built.
		initInputs(view);
		mClearView1 = view.findViewById(R.id.clear_1);
		mClearView1.setOnClickListener(this);
		mClearView2 = view.findViewById(R.id.clear_2);
		mClearView2.setOnClickListener(this);
		mQuestionText = (TextView) view.findViewById(R.id.questtext);
		mInstructions = (TextView) view.findViewById(R.id.instructions);
		
		mTips1 = (TextView) view.findViewById(R.id.tips_1);
		mTips2 = (TextView) view.findViewById(R.id.tips_2);
		
		mChoicesListView = (ChoicesListView) view
				.findViewById(R.id.choices_list);
		// The total number of picks, e.g. 3 for "AB|C".
		mChoicesListView.setAnswerOptionNum(mAnswerLength);

		mChoicesListView.setOnItemClickListener(mOnItemClickListener);
		
		mTips1.setText(mQuestion.getTableFillingTips().get(0));
		mTips2.setText(mQuestion.getTableFillingTips().get(1));
		
		String prefix = "("+mIndex+"/"+mTotalSize+") ";
		
		ArticleSpanParser parser = ArticleSpanParser.getSpanString(prefix+mQuestion.getInstructions(),mQuestion.getSysListeningQuestID());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979)); 
		parser.getSpannableString().setSpan(foregroundColorSpan, 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mInstructions.setText(parser.getSpannableString());
		if(!StringUtil.isEmpty(mQuestion.getQuestText())){
			mQuestionText.setText(ArticleSpanParser.getSpanString(mQuestion.getQuestText(),mQuestion.getSysListeningQuestID()).getSpannableString());
		}

		// The first pick goes into the first slot of group one.
		mInputs[0].setSelected(true);
		
		String userAnswer = mQuestion.getUserAnswer();
		if (!StringUtil.isEmpty(userAnswer)) {
			// 将已选择的项置为选中状态以及正确答案的
			for (ChoiceData data : mQuestion.getQuestChoices()) {
				if (userAnswer.contains(data.getChoiceTag())) {
					data.setChecked(true);
				}
				if (mQuestion.getSysAnswer().contains(data.getChoiceTag())) {
					data.setRightOption(true);
				}
			}
			
			String[] userAnswers = userAnswer.split("\\|");
			String[] sysAnswers = mQuestion.getSysAnswer().split("\\|");
			
			int index = 0;
			for(String answer : userAnswers){
				char[] chars = answer.toCharArray();
				for (char c : chars) {
					String tag = String.valueOf(c);
					// Each option goes into the first empty slot of its own group, so a gap left in
					// the first group stays there.
					for (TextView tv : mInputs) {
						tv.setSelected(false);
					}
					for (TextView tv : index == 0 ? mInputs1 : mInputs2) {
						if (TextUtils.isEmpty(tv.getText())) {
							tv.setSelected(true);
							break;
						}
					}
					input(tag);
					if(sysAnswers.length > index){
						// e.g. user "AD|C" against system "AC|D": D sits in group one and "AC"
						// lacks it, so D is marked not right even though it appears in the system
						// answer.
						if(!sysAnswers[index].contains(tag)){
							for(ChoiceData data :mQuestion.getQuestChoices()){
								if(data.getChoiceTag().equals(tag)){
									data.setRightOption(false);
									break;
								}
							}
						}
					}
				}
				// Restored picks count toward completion just like clicks.
				mSelectedChoices += answer.length();
				index++;
			}
			
			showChoicesView();
		}
		// Runs after the checked and right flags are set, so the list draws them.
		mChoicesListView.setupViews(mQuestion.getQuestChoices());
		
		// Review mode locks every slot and hides both clear buttons.
		if(mShowAnswerResult){
			mChoicesListView.showAnswerResultMode(mShowAnswerResult);
			for (TextView textView : mInputs) {
				textView.setSelected(false);
				textView.setEnabled(false);
			}
			mClearView1.setVisibility(View.GONE);
			mClearView2.setVisibility(View.GONE);
		}
	}

	private void initInputs(View view) {
		// The three-slot defaults only remain when the system answer has fewer than two groups;
		// groups after the second are ignored. Each group used needs one to three tags, because
		// slot 0 is always assigned and only three views exist per group.
		mInputs1 = new TextView[3];
		mInputs2 = new TextView[3];
		for (int i = 0; i < mSysAnswers.length; i++) {
			if (i == 0) {
				mInputs1 = new TextView[mSysAnswers[i].length()];
			} else if (i == 1) {
				mInputs2 = new TextView[mSysAnswers[i].length()];
			}
		}

		mInputs = new TextView[mInputs1.length + mInputs2.length];

		// Unused slot views are hidden, so a group of length 2 shows input1 and input2 and hides
		// input3.
		mInputs1[0] = (TextView) view.findViewById(R.id.input1);
		if (mInputs1.length > 1) {
			mInputs1[1] = (TextView) view.findViewById(R.id.input2);
		} else {
			view.findViewById(R.id.input2).setVisibility(View.GONE);
		}
		if (mInputs1.length > 2) {
			mInputs1[2] = (TextView) view.findViewById(R.id.input3);
		} else {
			view.findViewById(R.id.input3).setVisibility(View.GONE);
		}


		mInputs2[0] = (TextView) view.findViewById(R.id.input4);
		if (mInputs2.length > 1) {
			mInputs2[1] = (TextView) view.findViewById(R.id.input5);
		} else {
			view.findViewById(R.id.input5).setVisibility(View.GONE);
		}
		if (mInputs2.length > 2) {
			mInputs2[2] = (TextView) view.findViewById(R.id.input6);
		} else {
			view.findViewById(R.id.input6).setVisibility(View.GONE);
		}
		

		int index = 0;
		for (TextView input : mInputs1) {
			mInputs[index] = input;
			index++;
		}
		for (TextView input : mInputs2) {
			mInputs[index] = input;
			index++;
		}
	}

	/**
	 * Writes the tag into the first selected slot and locks it, then selects the first empty slot
	 * across both groups for the next pick. If no slot is selected, the tag is not written.
	 */
	private void input(String text) {
		for (TextView input : mInputs) {
			if (input.isSelected()) {
				input.setText(text);
				input.setSelected(false);
				input.setEnabled(false);
				break;
			}
		}
		for (TextView input : mInputs) {
			if (TextUtils.isEmpty(input.getText())) {
				input.setSelected(true);
				break;
			}
		}
	}

	private void uninput(String text) {
		// Clears every selection, then empties, re-enables and selects the first slot holding this
		// tag, so the next pick refills that slot.
		for (TextView input : mInputs) {
			input.setSelected(false);
		}
		for (TextView input : mInputs) {
			if (text.equals(input.getText().toString())) {
				input.setText("");
				input.setEnabled(true);
				input.setSelected(true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_1:
			// Each filled slot also unchecks its choice in the list and lowers the count before
			// the slot is reset.
			for (TextView input : mInputs1) {
				if (!TextUtils.isEmpty(input.getText())) {
					mChoicesListView.clearSelection(input.getText().toString());
					mSelectedChoices--;
				}
				input.setText("");
				input.setEnabled(true);
				input.setSelected(false);
			}
			for (int i = 0; i < mInputs2.length; i++) {
				mInputs2[i].setSelected(false);
			}
			// The next pick goes to group one's first slot. The other group's selection was
			// cleared above, so only one slot stays selected.
			mInputs1[0].setSelected(true);
			mOnAnserSelectedListener.onSelectedFinished(false);
			break;
		case R.id.clear_2:
			for (TextView input : mInputs2) {
				if (!TextUtils.isEmpty(input.getText())) {
					mChoicesListView.clearSelection(input.getText().toString());
					mSelectedChoices--;
				}
				input.setText("");
				input.setEnabled(true);
				input.setSelected(false);
			}
			for (int i = 0; i < mInputs1.length; i++) {
				mInputs1[i].setSelected(false);
			}
			mInputs2[0].setSelected(true);
			mOnAnserSelectedListener.onSelectedFinished(false);
			break;
		}
		// Lets the base class handle its own clicks after these cases.
		super.onClick(v);
	}

}
