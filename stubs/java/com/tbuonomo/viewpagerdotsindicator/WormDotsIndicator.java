// Stand-in for WormDotsIndicator of com.tbuonomo:dotsindicator (not served here): a row of dots,
// one per page of a ViewPager2, the current page's dot drawn in the indicator colour.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class WormDotsIndicator extends LinearLayout {

    private static final int IDLE_COLOR = 0x66FFFFFF;

    private int dotIndicatorColor = 0xFFFFFFFF;
    private ViewPager2 pager;
    private RecyclerView.Adapter<?> adapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshDots();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshDots();
        }
    };

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            refreshDots();
        }
    };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes reach only LinearLayout, while the library's indicator reads dot colour, size and
     * spacing from them.
     */
    public WormDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Colour of the current page's dot. */
    public void setDotIndicatorColor(int color) {
        dotIndicatorColor = color;
        refreshDots();
    }

    /**
     * Follows the pager and its current adapter; calling it again (e.g. after a new adapter)
     * drops the previous pager and adapter.
     */
    public void attachTo(ViewPager2 viewPager) {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        pager = viewPager;
        adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        viewPager.registerOnPageChangeCallback(pageCallback);
        refreshDots();
    }

    private void refreshDots() {
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (getChildCount() != count) {
            removeAllViews();
            // Fixed 8dp dots, redrawn only when a page is selected, while the library animates a
            // worm between dots as the page scrolls.
            int size = Math.round(8 * getResources().getDisplayMetrics().density);
            int margin = size / 2;
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                dot.setLayoutParams(params);
                addView(dot);
            }
        }
        int current = pager != null ? pager.getCurrentItem() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? dotIndicatorColor : IDLE_COLOR);
            getChildAt(i).setBackground(shape);
        }
    }
}
