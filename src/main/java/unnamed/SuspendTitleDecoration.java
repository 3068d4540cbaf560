/*
 * Item decoration that draws a group title band above the first row of each run of rows that share
 * a title; the band scrolls with the rows and never sticks. getItemOffsets reserves sectionHeight
 * above position 0 and above each row whose title differs from the previous position's, except
 * rows of view type 2. onDraw then paints a filled band and the title text in that gap. Titles
 * come from a SuspendTitleProvider, and onDraw skips rows whose title is empty.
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
public class SuspendTitleDecoration extends RecyclerView.ItemDecoration {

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


    public SuspendTitleDecoration(Context context, SuspendTitleProvider provider) {
        resources = context.getResources();
        this.provider = provider;
        // getDimension returns pixels as a float, and the casts truncate to whole pixels.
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
            // For position 0 this asks the provider for -1, so the first row gets a band whenever
            // that answer differs from its title.
            if (TextUtils.equals(title, provider.getTitle(position - 1))) {
                continue;
            }

            // The band fills the gap reserved by getItemOffsets. With child top 200 and
            // sectionHeight 105, rectBottom is 199 and rectTop is 94, and the rectangle spans 94
            // to 200.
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

            // The y argument is the text baseline, so titleTop is measured from the band's top
            // down to the baseline.
            canvas.drawText(title, rectLeft + titleLeft, rectTop + titleTop, textPaint);


        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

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
        // Rows of view type 2 never get a gap, whatever their title.
        int viewType = adapter.getItemViewType(position);
        if (viewType == 2) {
            outRect.top = 0;
            return;
        }

        // An empty title still gets a gap when it differs from the previous row's title, and
        // onDraw leaves that gap unpainted.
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
