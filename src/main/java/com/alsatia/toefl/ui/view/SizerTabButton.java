/*
 * A filter tab button: a label next to a CheckBox arrow, inflated from a layout into this
 * LinearLayout. setChecked switches the label colour between a highlight colour and a normal
 * colour, and sets the box to the same state. The two animation methods rotate the arrow down or
 * up from animation resources.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;

/**
 * SizerTabButton 筛选按钮，带可旋转的箭头
 */

public class SizerTabButton extends LinearLayout {

	private TextView titleView;
	private CheckBox checkBox;

	public SizerTabButton(Context context) {
		super(context);
		init(context, null);
	}

	public SizerTabButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SizerTabButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Inflates the layout into this view and looks up the title and arrow. Every constructor calls
	 * it, so the setters can be used straight after construction.
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.sizer_tab_button, this);
		titleView = (TextView) findViewById(R.id.tv_name);
		checkBox = (CheckBox) findViewById(R.id.cb_right);
	}

	public String getText() {
		return titleView.getText().toString();
	}

	public void setText(CharSequence text) {
		titleView.setText(text);
	}

	/**
	 * The colour and the arrow state change together, so the label highlight always matches the
	 * checkbox.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			titleView.setTextColor(getContext().getResources().getColor(R.color.color_ff8800));
		} else {
			titleView.setTextColor(getContext().getResources().getColor(R.color.black_color_3));
		}
		checkBox.setChecked(checked);
	}

	/**
	 * These only animate the arrow. The checked state changes through setChecked alone.
	 */
	public void startTopDownAnimation() {
		checkBox.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sizer_top_down_rotate));
	}

	public void startDownTopAnimation() {
		checkBox.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sizer_down_top_rotate));
	}
}
