/*
 * Adds nothing to ViewPager except the two-argument constructor that layout inflation calls with
 * the XML attributes.
 */
package com.selvarex.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager that MainActivity fills with its top tabs, inflated from activity_main.
 */
public class NDViewPager extends ViewPager {

    public NDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
