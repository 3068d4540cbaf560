/*
 * An auto-scrolling banner carousel. It wraps a ViewPager whose BannerAdapter pads the list of
 * activities with one copy of the last item at page 0 and one copy of the first at page size+1, so
 * paging wraps round. When the pager settles on a copy, it is moved without animation to the
 * matching real page. A Handler message advances the page every 3000 ms while the view is attached
 * and idle, and a row of dots marks the real position. setNewsItem feeds data in. The current
 * page's activity can be read back for click handling through getUrl and getActivityID.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.HomeData;

import java.util.ArrayList;
import java.util.List;

import com.alsatia.utils.LogUtil;

/**
 * 自动滚动的ViewPager
 */
public class ScrollView extends FrameLayout {
	/**
	 * Built as a field initializer, so it exists before initView hands it to the pager. Its
	 * constructor needs getContext(), which is already set by super().
	 */
	BannerAdapter adapter = new BannerAdapter();
	AdaptiveNavViewPager viewPager;
	LinearLayout iconsLayout;

	public ScrollView(Context context) {
		super(context);
		initView();
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The auto-scroll runs only while the banner is in a window; one timer at a time.
		adapter.handler.removeMessages(BannerAdapter.MESSAGE_SCROLL);
		adapter.handler.sendEmptyMessageDelayed(BannerAdapter.MESSAGE_SCROLL, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		adapter.handler.removeMessages(BannerAdapter.MESSAGE_SCROLL);
	}

	/**
	 * Sizes the pager and the dot overlay to the screen width less two margins, with a height in
	 * the ratio 230:621. For example, 1080 px with a 30 px margin gives a width of 1020 and a
	 * height of 1020*230/621 = 377.
	 */
	private void initView() {
		//把布局读取进来放入当前view
		LayoutInflater.from(getContext()).inflate(R.layout.widget_banner_view, this);
		viewPager = (AdaptiveNavViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(adapter);
		iconsLayout = (LinearLayout) findViewById(R.id.ll_icons);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_icons);
		int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimension(R.dimen.margin_10));
		int height = screenWidth * 230 / 621;
		FrameLayout.LayoutParams vpLayoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		FrameLayout.LayoutParams iconsLayoutParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		vpLayoutParams.height = height;
		vpLayoutParams.width = screenWidth;
		iconsLayoutParams.height = height;
		iconsLayoutParams.width = screenWidth;
		viewPager.setLayoutParams(vpLayoutParams);
		relativeLayout.setLayoutParams(iconsLayoutParams);
		LogUtil.d("getHeight-" + iconsLayoutParams.height + "-getWidth-" + iconsLayoutParams.width);
	}

	@NonNull
	ArrayList<HomeData.EnrollActivities> newsItems;

	/**
	 * An empty list hides the pager. Swiping is enabled only for two or more items. After the
	 * adapter is refreshed, the pager jumps to page 1, the first real item, because page 0 is the
	 * wrap copy.
	 */
	public void setNewsItem(@NonNull ArrayList<HomeData.EnrollActivities> newsItems) {
		this.newsItems = newsItems;
		if (this.newsItems.size() == 0) {
			viewPager.setVisibility(GONE);
		} else {
			viewPager.setVisibility(VISIBLE);
		}
		if (this.newsItems.size() > 1) {
			viewPager.setSlidingEnable(true);
		} else {
			viewPager.setSlidingEnable(false);
		}
		adapter.setData(this.newsItems);
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(1, false);//设置当前项设为第二项，因为第一项是循环用的占位项
	}

	private View.OnClickListener onItemClickListener = null;

	/**
	 * Returns an empty string when there is no current activity.
	 */
	@NonNull
	public String getUrl() {
		HomeData.EnrollActivities activitiesItems = adapter.getCurrentActivity();
		return activitiesItems != null ? activitiesItems.getActivityUrl() : "";
	}

	@NonNull
	public String getActivityID() {
		HomeData.EnrollActivities activitiesItems = adapter.getCurrentActivity();
		return activitiesItems != null ? activitiesItems.getEnrollActivityID() : "";
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * 广告适配器
	 */
	public class BannerAdapter extends PagerAdapter
			implements ViewPager.OnPageChangeListener {

		/**
		 * The message id for the auto-advance timer. Every post first removes pending ones, so
		 * only one timer runs at a time.
		 */
		private static final int MESSAGE_SCROLL = 1;
		/**
		 * The raw pager position last selected, including the copy pages. It is mapped back
		 * through toRealPosition when read.
		 */
		private int currentPosition = 0;
		private int scrollState = ViewPager.SCROLL_STATE_IDLE;
		@NonNull
		private List<HomeData.EnrollActivities> activities = new ArrayList<>();
		@NonNull
		private List<ImageView> dotViews = new ArrayList<>();
		@NonNull
		private SparseArray<ScrollItemView> pageViews = new SparseArray<>();

		/**
		 * The view's context must be an AppCompatActivity, or the cast in the constructor throws.
		 */
		private final AppCompatActivity activity;

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_SCROLL:

						// Advances only when the user is not dragging and there is something to
						// loop through. The message is re-posted either way, so the timer runs while
						// the banner is in a window.
						if (scrollState == ViewPager.SCROLL_STATE_IDLE && activities.size() > 1) {
							int currentItem = viewPager.getCurrentItem();
							currentItem++;
							viewPager.setCurrentItem(currentItem, true);
						}
						//滑动中不自动翻页
						//但是需要继续往后传递
						sendEmptyMessageDelayed(MESSAGE_SCROLL, 3000);
						break;
				}
			}
		};


		public BannerAdapter() {
			activity = (AppCompatActivity) getContext();
			handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, 3000);
		}

		/**
		 * 设置数据并生成指示点
		 */
		public void setData(@NonNull List<HomeData.EnrollActivities> activities) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			this.activities.clear();
			this.activities.addAll(activities);
			dotViews.clear();
			iconsLayout.removeAllViews();
			if (this.activities.size() <= 1) {
				//只有一张图片不显示图标
				return;
			}
			for (int i = 0; i < this.activities.size(); i++) {
				//生成一个点
				ImageView iconView = new ImageView(activity);
				iconsLayout.addView(iconView);
				//设置大小和间距
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
				layoutParams.width = layoutParams.height = (int) (6 * density);
				layoutParams.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
				iconView.setLayoutParams(layoutParams);
				//设置图片
				iconView.setImageResource(i == 0 ?
						R.drawable.dot_pager_sel :
						R.drawable.dot_pager);
				dotViews.add(iconView);
			}
		}

		/**
		 * 创建一个条目
		 */
		private ScrollItemView createPageView(int position) {
			ScrollItemView pageView = new ScrollItemView(activity);
			pageView.setTag(position);
			position = toRealPosition(position);
			HomeData.EnrollActivities data = activities.get(position);
			pageView.getTextView().setText(data.getBannerTitle());

			if (TextUtils.isEmpty(data.getEnrollActivityTip())) {
				pageView.getTicView().setVisibility(View.INVISIBLE);
			} else {
				pageView.getTicView().setText(data.getEnrollActivityTip());
				pageView.getTicView().setVisibility(View.VISIBLE);
			}

			pageView.getTicView().setText(data.getEnrollActivityTip());//小贴士

			// Activity type 0 gets one colour scheme, and every other type gets the second.
			if (0 == data.getActivityType()) {
				pageView.getImageView().setImageResource(R.drawable.bg_banner_00);//背景图
				pageView.getTextView().setTextColor(getResources().getColor(R.color.color_A36854));//标题文字颜色
				pageView.getTicView().setTextColor(getResources().getColor(R.color.color_FF9024));//小贴士文字颜色
				pageView.getTicView().setBackgroundResource(R.drawable.bg_home_banner_00);//小贴士背景
			} else {
				pageView.getImageView().setImageResource(R.drawable.bg_banner_01);//背景图
				pageView.getTextView().setTextColor(getResources().getColor(R.color.color_158F3B));//标题文字颜色
				pageView.getTicView().setTextColor(getResources().getColor(R.color.color_EEFFFA));//小贴士文字颜色
				pageView.getTicView().setBackgroundResource(R.drawable.bg_home_banner_01);//小贴士背景
			}
			pageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// Reports the banner view itself, not the page. The listener reads the
						// current item through getUrl or getActivityID.
						onItemClickListener.onClick(ScrollView.this);
					}
				}
			});
			return pageView;
		}

		/**
		 * 内部索引转换到真实索引
		 */
		private int toRealPosition(int position) {
			int realPosition = 0;
			int size = activities.size();
			if (size >= 1) {
				if (position == 0) {
					realPosition = size - 1;
				} else if (position == size + 1) {
					realPosition = 0;
				} else if (position > 0 && position < size + 1) {
					realPosition = position - 1;
				} else {
					throw new RuntimeException("out of range: " + position + ", size " + size);
				}
			}
			return realPosition;
		}


		@Override
		public int getCount() {
			/**
			 * 要显示所有边界，要在两端 前 和 后 都增加一格
			 */
			int count = activities.size();
			// Two extra pages for the wrap copies. For example, 3 items give 5 pages, and 0 items
			// give 0 pages.
			return count >= 1 ? count + 2 : count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ScrollItemView pageView = pageViews.get(position);
			if (pageView == null) {
				pageView = createPageView(position);
				pageViews.put(position, pageView);
				container.addView(pageView);
			}
			// The key object is the Integer position rather than the view, which isViewFromObject
			// relies on.
			return position;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Object tag = view.getTag();
			if (tag == null) {
				throw new RuntimeException("tag of view cant be null");
			}
			return tag.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ScrollItemView pageView = pageViews.get(position);
			if (pageView != null) {
				container.removeView(pageView);
				pageViews.remove(position);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new data
			// is always shown.
			return POSITION_NONE;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			position = toRealPosition(position);
			int drawableId;
			for (int i = 0; i < activities.size(); i++) {
				drawableId = (i == position ?
						R.drawable.dot_pager_sel :
						R.drawable.dot_pager);
				if (i < dotViews.size()) {
					dotViews.get(i).setImageResource(drawableId);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Jumps only once scrolling has stopped, so the slide onto a copy page finishes first.
			// With size 3, settling on 0 jumps to 3, and settling on 4 jumps to 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				//从两端的占位项跳回对应的真实项
				int currentItem = viewPager.getCurrentItem();
				int size = activities.size();
				if (size >= 1) {
					if (currentItem == 0) {
						viewPager.setCurrentItem(size, false);
					} else if (currentItem == size + 1) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
			// Recorded after the jump check. The timer reads it to avoid advancing while a drag or
			// fling is going on.
			scrollState = state;
		}

		@Nullable
		public HomeData.EnrollActivities getCurrentActivity() {
			// Returns null when the list is empty, because toRealPosition gives 0 and 0 is not
			// less than size.
			int position = toRealPosition(currentPosition);
			if (position >= 0 && position < activities.size()) {
				return activities.get(position);
			}
			return null;
		}
	}
}
