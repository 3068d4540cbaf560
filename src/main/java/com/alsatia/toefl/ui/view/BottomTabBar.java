/*
 * Builds a horizontal bottom navigation bar with one equally weighted tab view for each entry of
 * the shared tab list, and marks the first tab as selected. A click on a tab that isn't already
 * selected moves the highlight to it and reports the tab's string resource id to the registered
 * TabSelectListener. The bar keeps a single selectedTab reference, so exactly one tab is
 * highlighted once the tabs are built.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.BottomTabItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能：底部导航</p>
 */
public class BottomTabBar extends LinearLayout {
    /**
     * Static and shared by every bar. Its order is the left-to-right tab order, and each entry's
     * text resource id also serves as the tab's identifier in callbacks.
     */
    public static List<BottomTabItemData> tabItems = new ArrayList<>();

    static {
        tabItems.add(new BottomTabItemData(R.string.home,
                R.drawable.tab_home_selector));
        tabItems.add(new BottomTabItemData(R.string.news,
                R.drawable.tab_news_selector));
        tabItems.add(new BottomTabItemData(R.string.curriculum,
                R.drawable.tab_curriculum_selector));
        tabItems.add(new BottomTabItemData(R.string.self,
                R.drawable.tab_self_selector));
    }

    /**
     * A no-op default, so click handling can call the listener without a null check before one is
     * registered.
     */
    private TabSelectListener tabSelectListener = new TabSelectListener() {
        @Override
        public void onTabSelected(int textId) {

        }
    };

    /**
     * The tab that is currently highlighted. It is null only until initTabs adds the first tab.
     */
    private BottomTabItemView selectedTab;

    public BottomTabBar(Context context) {
        super(context);
        initTabs();
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public BottomTabBar(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
        setWeightSum(1);
    }

    /**
     * Runs from every constructor, after the LinearLayout is set up, so the tabs exist as soon as
     * the bar is created.
     */
    private void initTabs() {
        for (BottomTabItemData data : tabItems) {
            BottomTabItemView tabView = new BottomTabItemView(getContext(), data);
            tabView.setOnItemClickListener(new BottomTabItemView.ItemClickListener() {
                @Override
                public void onItemClick(BottomTabItemView item, int textId) {
                    // Tabs are compared by text id, so a repeat tap on the selected tab changes
                    // nothing and fires no callback.
                    if (selectedTab.getTextId() != textId) {
                        selectedTab.setSelected(false);
                        item.setSelected(true);
                        selectedTab = item;
                        tabSelectListener.onTabSelected(textId);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Width MATCH_PARENT with weight 1 on every tab shares the bar's width equally, for
            // example four tabs of a quarter each.
            params.weight = 1;
            addView(tabView,
                    params);
            // Only the first tab added passes this check, which makes it the default selection.
            if (selectedTab == null) {
                selectedTab = tabView;
                // 设置默认选中
                selectedTab.setSelected(true);
            }
        }
    }

    public void setOnItemClickListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface TabSelectListener {
        void onTabSelected(int textId);
    }
}
