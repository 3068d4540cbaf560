/*
 * Draws group headers in a RecyclerView whose rows are grouped by the title TitleProvider gives
 * each position, with adjacent equal titles forming one group. getItemOffsets reserves
 * headerHeight pixels above the first row and above each row whose title differs from the previous
 * one. onDraw paints the header background and title into that gap. onDrawOver paints a header for
 * the first visible row of each group, pinned at the top and pushed upward as the group's last row
 * scrolls out. An empty title means no header is drawn.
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

public class SuspendHeaderDecoration extends RecyclerView.ItemDecoration {

    private Resources resources;
    private int headerHeight;
    private int titleLeftPadding;
    private int titleTopPadding;
    private Paint backgroundPaint;
    private TextPaint textPaint;

    /**
     * Called with position - 1 and position + 1 as well, so it must answer for -1 and for
     * positions past the data.
     */
    private TitleProvider titleProvider;

    public SuspendHeaderDecoration(Context context, TitleProvider titleProvider) {
        this.resources = context.getResources();
        this.titleProvider = titleProvider;
        headerHeight = (int) resources.getDimension(R.dimen.news_suspend_item_height_35);
        titleLeftPadding = (int) resources.getDimension(R.dimen.news_suspend_item_title_left_15);
        titleTopPadding = (int) resources.getDimension(R.dimen.news_suspend_item_title_top_10);

        backgroundPaint = new Paint();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);
            String title = titleProvider.getTitle(position);

            // draw a header above the first item of each title group
            if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, titleProvider.getTitle(position - 1))) {
                // The rectangle covers the reserved gap plus one pixel above it. With headerHeight
                // 100 and a row top of 300 it spans 199 to 300, and the text baseline sits at 199
                // plus titleTopPadding.
                float top = child.getTop() - 1;
                float left = parent.getPaddingLeft();
                float bottom = child.getTop();
                float right = parent.getWidth() - parent.getPaddingRight();
                backgroundPaint.setColor(resources.getColor(R.color.f6f6f6));
                c.drawRect(left, top - headerHeight, right, bottom, backgroundPaint);

                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(resources.getColor(R.color.color_868686));
                textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_size_12));
                c.drawText(title, left + titleLeftPadding, top - headerHeight + titleTopPadding, textPaint);
            }
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // preTitle holds the previous visible row's title, so only the first visible row of each
        // group draws here.
        String preTitle = null;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String title = titleProvider.getTitle(position);
            if (!TextUtils.isEmpty(title) && !TextUtils.equals(preTitle, title)) {
                int viewBottom = child.getBottom();
                // For a row scrolled above the top, max pins the header at 0 to headerHeight; for
                // lower rows the header lands where onDraw placed it.
                float top = Math.max(headerHeight, child.getTop());
                // push the pinned header up when the next group starts
                if (position + 1 < itemCount) {
                    String nextTitle = titleProvider.getTitle(position + 1);
                    if (!title.equals(nextTitle) && viewBottom < top) {
                        // Example: headerHeight 100, row bottom 60, next title different; top
                        // becomes 60 and the header draws from -40 to 60, sliding off as the group
                        // ends.
                        top = viewBottom;
                    }
                }

                backgroundPaint.setColor(resources.getColor(R.color.f6f6f6));
                c.drawRect(left, top - headerHeight, right, top, backgroundPaint);

                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(resources.getColor(R.color.color_868686));
                textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_size_12));
                c.drawText(title, left + titleLeftPadding, top - headerHeight + titleTopPadding, textPaint);

            }
            preTitle = title;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int viewType = parent.getAdapter().getItemViewType(position);
        // Rows with adapter view type 2 get no header space; position 0 always gets it, even with
        // an empty title.
        if (viewType == 2) {
            outRect.top = 0;
        } else if (position == 0) {
            outRect.top = headerHeight;
        } else {
            String title = titleProvider.getTitle(position);
            boolean equal = TextUtils.equals(title, titleProvider.getTitle(position - 1));
            if (equal) {
                outRect.top = 0;
            } else {
                outRect.top = headerHeight;
            }
        }
    }

    public interface TitleProvider {
        String getTitle(int position);
    }

}
