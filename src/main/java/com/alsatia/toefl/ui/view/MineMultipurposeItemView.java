package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.toefl.R;

import unnamed.ImageLoader;

/**
 * A row of the profile page: its title (android:text) on the left, an image or a text on the right.
 */
public class MineMultipurposeItemView extends LinearLayout {
    private final ImageView mImage;
    private final TextView mRightText;

    public MineMultipurposeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mine_multipurpose_item_view, this);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_item_title)).setText(a.getText(0));
        a.recycle();
        mImage = (ImageView) findViewById(R.id.iv_item_image);
        mRightText = (TextView) findViewById(R.id.tv_item_right);
    }

    public void setImage(int resId) {
        mImage.setVisibility(VISIBLE);
        mImage.setImageResource(resId);
    }

    /** Loads the image at the URL unless it is the one already shown. */
    public void loadImage(Context context, String url, int defaultRes, boolean isLoaded) {
        mImage.setVisibility(VISIBLE);
        if (!isLoaded) {
            ImageLoader.getInstance().loadImage(context, url, mImage, defaultRes, defaultRes);
        }
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }
}
