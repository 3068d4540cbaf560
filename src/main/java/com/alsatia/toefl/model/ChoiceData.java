/*
 * A question option that can be passed in a Parcel. Its tag and text are fixed at construction,
 * while checked and rightOption are set later to show the user's pick and the right answer.
 */
package com.alsatia.toefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a question: its tag (A, B, …) and text, and whether the user checked it and it is
 * right, for the page's colours.
 */
public class ChoiceData implements Parcelable {
    private String choiceTag;
    private String choiceText;
    /**
     * transient keeps these two out of field-based serialization that skips such fields, but they
     * are still written to and read from the Parcel.
     */
    private transient boolean checked;
    private transient boolean rightOption;

    public ChoiceData(String choiceTag, String choiceText) {
        this.choiceTag = choiceTag;
        this.choiceText = choiceText;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a byte of 0 means false,
     * and any other value means true.
     */
    protected ChoiceData(Parcel in) {
        choiceTag = in.readString();
        choiceText = in.readString();
        checked = in.readByte() != 0;
        rightOption = in.readByte() != 0;
    }

    public String getChoiceTag() {
        return choiceTag;
    }

    public String getChoiceText() {
        return choiceText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRightOption() {
        return rightOption;
    }

    public void setRightOption(boolean rightOption) {
        this.rightOption = rightOption;
    }

    public static final Creator<ChoiceData> CREATOR = new Creator<ChoiceData>() {
        @Override
        public ChoiceData createFromParcel(Parcel in) {
            return new ChoiceData(in);
        }

        @Override
        public ChoiceData[] newArray(int size) {
            return new ChoiceData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(choiceTag);
        dest.writeString(choiceText);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (rightOption ? 1 : 0));
    }
}
