/*
 * DrawerLayout whose touch interception turns any Throwable from the superclass into "not
 * intercepted".
 */
package com.brinelix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HackyDrawerLayout extends DrawerLayout
{
    public HackyDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt)
    {
        try
        {
            return super.onInterceptTouchEvent(evt);
        }
        catch (Throwable ex)
        {
            // Returning false leaves the event to the child views.
            return false;
        }
    }
}
