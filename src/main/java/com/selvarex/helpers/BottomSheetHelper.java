/*
 * Configures the sheet's BottomSheetBehavior once at construction and keeps no reference, so later
 * state changes go through BottomSheetBehavior.from on the same view.
 */
package com.selvarex.helpers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Makes the given bottom sheet hideable and starts it hidden, until its content opens it.
 */
public class BottomSheetHelper {

    public BottomSheetHelper(Activity activity, LinearLayout bottomSheet) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
