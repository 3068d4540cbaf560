/*
 * A single bottom-bar tab: a frame inflated from a layout that shows the icon and label taken from
 * its BottomTabItemData. Taps on the whole frame are passed to an ItemClickListener along with the
 * tab's text resource id.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.BottomTabItemData;

/**
 * <p>功能：底部导航单个选项</p>
 */
public class BottomTabItemView extends FrameLayout implements View.OnClickListener {

	private ImageView icon;
	private TextView name;

	private BottomTabItemData tabData;
	/**
	 * The no-op default lets onClick call the listener before setOnItemClickListener is used.
	 */
	private ItemClickListener clickListener = new ItemClickListener() {
		@Override
		public void onItemClick(BottomTabItemView item, int textId) {

		}
	};

	public BottomTabItemView(Context context,
	                         BottomTabItemData tabData) {
		super(context);
		this.tabData = tabData;
		// Attaching to this frame makes the inflated icon and label its children, so initViews can
		// find them by id.
		LayoutInflater.from(context).inflate(R.layout.bottom_tab_item,
		                                     this,
		                                     true);
		initViews();
		setOnClickListener(this);
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.clickListener = itemClickListener;
	}

	public int getTextId() {
		return tabData.getTextId();
	}

	private void initViews() {
		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		name.setText(tabData.getTextId());
		icon.setImageResource(tabData.getDrawableId());
	}

	@Override
	public void onClick(View v) {
		// Passes this view as well, so the receiver can change its selected state.
		clickListener.onItemClick(this, tabData.getTextId());
	}

	public interface ItemClickListener {
		void onItemClick(BottomTabItemView item, int textId);
	}
}
