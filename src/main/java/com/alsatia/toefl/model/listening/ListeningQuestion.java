/*
 * Models one listening question of a test, parcelable so it can be passed between Android
 * components, and grades the user's answer against the system answer. The answer fields are filled
 * through the setters and the Parcel constructor. isRight then compares userAnswer with sysAnswer
 * by a rule chosen from questType. It caches the result in isUserAnswerRight, which setUserAnswer
 * clears, so the next call grades again. writeToParcel and the Parcel constructor must handle
 * fields in the same order.
 */
package com.alsatia.toefl.model.listening;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.model.Question;

import java.util.List;

import com.alsatia.utils.StringUtil;

public class ListeningQuestion extends Question implements Parcelable {

	private String sysListeningQuestID;// 系统问题ID
	private int questType;// 问题类型
	private String questText;// 问题
	private String audioUrl;// 音频url
	private List<ChoiceData> questChoices;// 选择题数据
	private String instructions;
	private List<String> tableFillingTips;
	private String sysAnswer;// 系统答案
	private String analysis;// 解析
	private String userAnswer;// 用户答案
	private String userListeningQuestID;// 用户问题ID
	private int extraAudio;
	private int showAudio = 0;
	/**
	 * Cache of the grading result that isRight fills in. writeToParcel leaves it out, so a
	 * question rebuilt from a parcel starts at 0 and is graded again on its next isRight call.
	 */
	private int isUserAnswerRight = 0; // 0-未做过或没做完 1-错误 2-正确

	public String getSysListeningQuestID() {
		return sysListeningQuestID;
	}

	public void setSysListeningQuestID(String sysListeningQuestID) {
		this.sysListeningQuestID = sysListeningQuestID;
	}

	@Override
	public int getQuestType() {
		return questType;
	}

	@Override
	public void setQuestType(int questType) {
		this.questType = questType;
	}

	@Override
	public String getQuestText() {
		return questText;
	}

	@Override
	public void setQuestText(String questText) {
		this.questText = questText;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	@Override
	public List<ChoiceData> getQuestChoices() {
		return questChoices;
	}

	@Override
	public void setQuestChoices(List<ChoiceData> questChoices) {
		this.questChoices = questChoices;
	}

	@Override
	public String getInstructions() {
		return instructions;
	}

	@Override
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	@Override
	public List<String> getTableFillingTips() {
		return tableFillingTips;
	}

	@Override
	public void setTableFillingTips(List<String> tableFillingTips) {
		this.tableFillingTips = tableFillingTips;
	}

	@Override
	public String getSysAnswer() {
		return sysAnswer;
	}

	@Override
	public void setSysAnswer(String sysAnswer) {
		this.sysAnswer = sysAnswer;
	}

	@Override
	public String getAnalysis() {
		return analysis;
	}

	@Override
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	@Override
	public String getUserAnswer() {
		return userAnswer;
	}

	@Override
	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
		// A new answer is graded afresh.
		this.isUserAnswerRight = 0;
	}

	public String getUserListeningQuestID() {
		return userListeningQuestID;
	}

	public void setUserListeningQuestID(String userListeningQuestID) {
		this.userListeningQuestID = userListeningQuestID;
	}

	public int getExtraAudio() {
		return extraAudio;
	}

	public void setExtraAudio(int extraAudio) {
		this.extraAudio = extraAudio;
	}

	public int getShowAudio() {
		return showAudio;
	}

	public void setShowAudio(int showAudio) {
		this.showAudio = showAudio;
	}

	/**
	 * Parcelable factory: the system rebuilds questions through the protected Parcel constructor
	 * below.
	 */
	public static final Creator<ListeningQuestion> CREATOR = new Creator<ListeningQuestion>() {
		@Override
		public ListeningQuestion createFromParcel(Parcel source) {
			return new ListeningQuestion(source);
		}

		@Override
		public ListeningQuestion[] newArray(int size) {
			return new ListeningQuestion[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
	 * method but not the other shifts every value read after it.
	 */
	protected ListeningQuestion(Parcel in) {
		this.sysListeningQuestID = in.readString();
		this.questType = in.readInt();
		this.questText = in.readString();
		this.audioUrl = in.readString();
		this.questChoices = in.createTypedArrayList(ChoiceData.CREATOR);
		this.instructions = in.readString();
		this.tableFillingTips = in.createStringArrayList();
		this.sysAnswer = in.readString();
		this.analysis = in.readString();
		this.userAnswer = in.readString();
		this.userListeningQuestID = in.readString();
		this.extraAudio = in.readInt();
		this.showAudio = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.sysListeningQuestID);
		dest.writeInt(this.questType);
		dest.writeString(this.questText);
		dest.writeString(this.audioUrl);
		dest.writeTypedList(this.questChoices);
		dest.writeString(this.instructions);
		dest.writeStringList(this.tableFillingTips);
		dest.writeString(this.sysAnswer);
		dest.writeString(this.analysis);
		dest.writeString(this.userAnswer);
		dest.writeString(this.userListeningQuestID);
		dest.writeInt(this.extraAudio);
		dest.writeInt(this.showAudio);
	}

	@Override
	public boolean isRight() {
		// An empty answer, or one whose full length (separators included) differs from sysAnswer,
		// counts as not finished and is never cached.
		if (StringUtil.isEmpty(this.userAnswer)
				|| this.userAnswer.length() != this.sysAnswer.length()) {
			// 未做完
			return false;
		} else if (this.isUserAnswerRight > 0) {
			// A result cached by an earlier call is returned without grading again.
			if (this.isUserAnswerRight == 2) {
				return true;
			} else {
				return false;
			}
		} else {
			// Type 4 answers are groups split on '|'. Each letter of user group i must appear in
			// system group i, in any order. With sysAnswer "AB|C", "BA|C" is right, while "C|AB"
			// is wrong because 'C' is not in "AB".
			if (this.questType == 4) {
				// 每组答案的字符须出现在对应的系统答案组中
				this.isUserAnswerRight = 1;
				String[] userAnswers = userAnswer.split("\\|");
				String[] sysAnswers = sysAnswer.split("\\|");
				// y counts the system group that matches the current user group. A user group with
				// no system group at that index fails.
				int y = 0;
				for (int i = 0, len = userAnswers.length; i < len; i++) {
					char[] chars = userAnswers[i].toCharArray();
					for (char c : chars) {
						if (sysAnswers.length > y
								&& sysAnswers[y].contains(String.valueOf(c))) {
							continue;
						} else {
							return false;
						}
					}
					y++;
				}
				this.isUserAnswerRight = 2;
				return true;
			} else if (this.questType == 2
					|| this.questType == 3) {
				// Types 2 and 3 need exactly the same string, so order matters: "AB" against "BA"
				// is wrong.
				if (this.sysAnswer.equals(userAnswer)) {
					this.isUserAnswerRight = 2;
					return true;
				} else {
					this.isUserAnswerRight = 1;
					return false;
				}
			} else {
				// Other types accept the letters in any order, as long as each one appears in
				// sysAnswer. With "AC", "CA" is right and "AB" is wrong. The length check above
				// makes the answer non-empty, so the loop stores 2 before true is returned.
				char[] chars = this.userAnswer.toCharArray();
				for (char c : chars) {
					if (this.sysAnswer.contains(String.valueOf(c))) {
						this.isUserAnswerRight = 2;
						continue;
					} else {
						this.isUserAnswerRight = 1;
						return false;
					}
				}
				return true;
			}
		}
	}
}
