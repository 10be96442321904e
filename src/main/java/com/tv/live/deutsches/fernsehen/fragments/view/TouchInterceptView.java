/*
 * Forwards every touch event that reaches this layout's interception step to one optional
 * listener, leaving normal dispatch to the child views unchanged; each setOnInterceptTouchListener
 * call replaces the listener, and null clears it.
 */
package com.tv.live.deutsches.fernsehen.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View that reports intercepted touch events to a listener without consuming them.
 */
public class TouchInterceptView extends FrameLayout {

    private View.OnTouchListener mListener;

    public TouchInterceptView(Context context) {
        super(context);
    }

    public TouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener's return value is ignored and false is returned in every case, so children
        // still receive the event.
        if(this.mListener != null) {
            this.mListener.onTouch(this, event);
        }
        return false;
    }

    public void setOnInterceptTouchListener(View.OnTouchListener listener) {
        this.mListener = listener;
    }
}
