package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The home tab's top background: as wide as the screen, its height following the image's shape.
 */
public class HomeTopImageView extends AppCompatImageView {
    public HomeTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_XY);
    }
}
