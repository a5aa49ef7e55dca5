/*
 * Image view that takes exactly the width and height carried by its measure specs, whatever its
 * drawable's size.
 */
package com.torlaria.mobile.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GridItemImageView extends AppCompatImageView {

    public GridItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so under UNSPECIFIED the view takes whatever size the spec
        // carries, possibly 0.
        int w =  MeasureSpec.getSize(widthMeasureSpec);
        int h =  MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w,h);

    }

}
