/*
 * Item decoration that draws a band with a group title above the first row of each run of rows
 * sharing a title, plus a sticky copy over the top of the list. getItemOffsets reserves
 * sectionHeight above each row whose title differs from the previous position's, except rows of
 * view type 2. onDraw paints bands into those gaps beneath the rows. onDrawOver then repaints each
 * visible group's band on top of the rows, pinning the first one to the top edge and letting the
 * next group push it up. Titles come from the SuspendTitleProvider, and empty ones are never
 * drawn.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.toefl.R;

/**
 * 一个用于设置悬浮Title的分割线
 *
 */
public class SuspendTitleOverDecoration extends RecyclerView.ItemDecoration {

    private TextPaint textPaint;
    private Paint paint;
    private SuspendTitleProvider provider;
    private Resources resources;

    /**
     * 悬浮栏的高度
     */
    private int sectionHeight;

    /**
     * 悬浮栏起始Title的左边距
     */
    private int titleLeft;

    /**
     * 悬浮栏起始Title的上边距
     */
    private int titleTop;


    public SuspendTitleOverDecoration(Context context, SuspendTitleProvider provider) {
        resources = context.getResources();
        this.provider = provider;
        sectionHeight = (int) resources.getDimension(R.dimen.news_suspend_item_height_35);
        titleLeft = (int) resources.getDimension(R.dimen.news_suspend_item_title_left_15);
        titleTop = (int) resources.getDimension(R.dimen.news_suspend_item_title_top_10);
        paint = new Paint();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int itemCount = parent.getChildCount();

        for (int i = 0; i < itemCount; i++) {
            View childView = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(childView);
            String title = provider.getTitle(position);
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // For position 0 the provider is asked for -1, so the first row gets a band whenever
            // that answer differs from its title.
            if (TextUtils.equals(title, provider.getTitle(position - 1))) {
                continue;
            }

            // With child top 200 and sectionHeight 105, rectBottom is 199 and rectTop is 94, and
            // the painted rectangle spans 94 to 200.
            float rectBottom = childView.getTop() - 1;
            float rectTop = rectBottom - sectionHeight;
            float rectLeft = parent.getPaddingLeft();
            float rectRight = parent.getWidth() - parent.getPaddingRight();

            paint.setColor(resources.getColor(R.color.f6f6f6));
            canvas.drawRect(rectLeft, rectTop, rectRight, childView.getTop(), paint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(resources.getColor(R.color.color_868686));
            int textSize = resources.getDimensionPixelSize(R.dimen.font_size_12);
            textPaint.setTextSize(textSize);

            canvas.drawText(title, rectLeft + titleLeft, rectTop + titleTop, textPaint);


        }
    }

    /**
     * 设置悬停栏的颜色和位置
     *
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Adapter item count from the state; it bounds the lookahead to position + 1.
        final int count = state.getItemCount();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Holds the title of the previous visible child, so only the first visible child of each
        // group draws a band. Starting at null means the first non-empty title always draws.
        String preTitle = null;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String title = provider.getTitle(position);
            if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, preTitle)) {
                int viewBottom = child.getBottom();
                // Keeps the band's bottom at sectionHeight or lower on screen. A group whose first
                // visible row has scrolled above the top therefore keeps its band at 0 to
                // sectionHeight.
                float top = Math.max(sectionHeight, child.getTop());
                // 下一组的标题不同时, 悬停栏随当前 Item 一起被顶上去
                if (position + 1 < count) {
                    String nextTitle = provider.getTitle(position + 1);
                    // Example with sectionHeight 105: a first child with top -50, bottom 80 and a
                    // different next title gives top = max(105, -50) = 105. Then 80 < 105 sets top
                    // to 80, so the band spans -25 to 80 and slides off with the row.
                    if (!title.equals(nextTitle) && viewBottom < top) {
                        top = viewBottom;
                    }
                }
                paint.setColor(resources.getColor(R.color.f6f6f6));
                canvas.drawRect(left, top - sectionHeight, right, top, paint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(resources.getColor(R.color.color_868686));
                int textSize = resources.getDimensionPixelSize(R.dimen.font_size_12);
                textPaint.setTextSize(textSize);
                // The baseline sits titleTop below the band's top, the same offset that onDraw
                // uses.
                canvas.drawText(title, left + titleLeft, top - sectionHeight + titleTop, textPaint);
            }
            // Updated for every child, even one with an empty title. An empty title between two
            // equal ones therefore lets the second one draw again.
            preTitle = title;
        }
    }

    /**
     * 设置Item 距离顶部的距离  解决与悬浮View重合问题
     *
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(position);
        // Rows of view type 2 never get a gap, whatever their title.
        if (viewType == 2) {
            outRect.top = 0;
            return;
        }

        // Position 0 always gets a gap. Elsewhere a gap appears wherever the title differs from
        // the previous position's, including an empty title that onDraw leaves unpainted.
        if (position != 0 && TextUtils.equals(provider.getTitle(position), provider.getTitle(position - 1))) {
            outRect.top = 0;
        } else {
            outRect.top = sectionHeight;
        }
    }


    public interface SuspendTitleProvider {
        String getTitle(int position);
    }
}
