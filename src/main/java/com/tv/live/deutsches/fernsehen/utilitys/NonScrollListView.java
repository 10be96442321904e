/*
 * Shows every row of a ListView at once by measuring it at its full content height, leaving any
 * scrolling to its container.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
    public NonScrollListView(Context context){
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonScrollListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every item is laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout params then record the full height the list just measured.
        params.height = getMeasuredHeight();
    }
}
