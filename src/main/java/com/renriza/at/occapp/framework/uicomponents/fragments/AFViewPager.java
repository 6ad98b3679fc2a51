/*
 * Pager whose page swiping can be switched off at run time; while off, both touch hooks return
 * false before the ViewPager code runs, so setCurrentItem is the only way pages change.
 */
package com.renriza.at.occapp.framework.uicomponents.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe navigation can be switched off; pages then change only through
 * setCurrentItem().
 */
public class AFViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public AFViewPager(Context context) {
        super(context);
    }

    public AFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while swiping is off the pager never starts drag tracking and
        // the event is left to the child views.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
