/*
 * Item decoration that paints a fixed header strip at the top of a RecyclerView, drawn over the
 * rows. The adapter position of the first visible row is given to a SectionInfoProvider. Its group
 * title decides whether anything is drawn, and it also supplies the left and right labels. The
 * first adapter position gets a top gap of the header height, so at the top of the list the strip
 * sits above the first row instead of over it.
 */
package com.alsatia.toefl.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.toefl.R;

/**
 * 悬停顶部效果
 */

public class SuspendHeaderDecoration extends RecyclerView.ItemDecoration {

    private Resources resources;
    /**
     * 悬停顶部整体布局高度
     */
    private int headerHeight;
    /**
     * 悬停顶部信息左右两侧text距离边框距离
     */
    private int textSideMargin;
    /**
     * 悬停顶部信息顶部偏移量
     */
    private int textTopOffset;
    /**
     * 悬停顶部白色区域的Y坐标
     */
    private int topLineY;
    /***
     * 悬停顶部浅灰色线条的Y坐标
     */
    private int bottomLineY;

    private Paint linePaint;

    private TextPaint textPaint;

    private SectionInfoProvider provider;

    public SuspendHeaderDecoration(Context context, SectionInfoProvider provider) {
        this.resources = context.getResources();
        this.provider = provider;
        // Sizes come from dimension resources, cut to whole pixels.
        headerHeight = (int) this.resources.getDimension(R.dimen.sizer_suspend_item_height_44);
        textSideMargin = (int) this.resources.getDimension(R.dimen.sizer_suspend_item_text_left_right_15);
        textTopOffset = (int) this.resources.getDimension(R.dimen.sizer_suspend_item_text_top_35);
        topLineY = (int) this.resources.getDimension(R.dimen.sizer_suspend_item_top_line_x_10);
        bottomLineY = (int) this.resources.getDimension(R.dimen.sizer_suspend_item_bottom_line_x_43);
        linePaint = new Paint();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        parent.getChildCount();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // 获取item布局
        final View child = parent.getChildAt(0);
        // 获取到对应数据的GroupTitle，以此判断是否需要绘制背景
        final int adapterPosition = parent.getChildAdapterPosition(child);
        String groupTitle = provider.getGroupTitle(adapterPosition);
        // An empty or null group title means no header is drawn for that row.
        if (TextUtils.isEmpty(groupTitle)) {
            return;
        }
        //绘制背景
        linePaint.setColor(resources.getColor(R.color.color_fafafa));
        // Three rectangles are layered, each ending at the header's bottom. For heights of 44, 10
        // and 43 px, 0-10 stays light gray, 10-43 is white and 43-44 is the gray line.
        c.drawRect(0, 0, right, headerHeight, linePaint);
        //绘制上方的白色区域
        linePaint.setColor(Color.WHITE);
        c.drawRect(0, topLineY, right, headerHeight, linePaint);
        //绘制最下方的浅灰色线条
        linePaint.setColor(resources.getColor(R.color.color_e5e5e5));
        c.drawRect(0, bottomLineY, right, headerHeight, linePaint);
        //绘制标题
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(resources.getColor(R.color.black_color_3));
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_size_14));
        // Both labels share the textTopOffset baseline; the left one starts at the side margin.
        c.drawText(provider.getLeftLabel(adapterPosition), textSideMargin, textTopOffset, textPaint);
        //绘制右侧标签
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(resources.getColor(R.color.gray_color_9));
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_size_12));
        // Right alignment puts the end of the label at the child's width minus the side margin.
        c.drawText(provider.getRightLabel(adapterPosition), child.getWidth() - textSideMargin, textTopOffset, textPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int adapterPosition = parent.getChildAdapterPosition(view);
        //悬挂布局高度
        if (adapterPosition == 0) {
            // Other positions get no gap, so only the start of the list is pushed down.
            outRect.top = headerHeight;
        } else {
            outRect.top = 0;
        }
    }

    public interface SectionInfoProvider {

        /**
         * 获取左边的标题
         */
        String getLeftLabel(int index);

        /**
         * 获取右边的Label
         */
        String getRightLabel(int index);

        /**
         * 获取当前Item的Group Title
         */
        String getGroupTitle(int index);
    }

}
