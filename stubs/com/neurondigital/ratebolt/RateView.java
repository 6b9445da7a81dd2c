/*
 * Stand-in for the RateBolt rate prompt, which is not served here. A short prompt with a star
 * bar; it opens its bottom sheet every third start of the app until a rating is given, and a
 * rating opens the app's store page and hides the sheet.
 */
package com.neurondigital.ratebolt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class RateView extends LinearLayout {

    static final int SHOW_EVERY_STARTS = 3;

    View parentView;
    SharedPreferences prefs;

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);
        prefs = context.getSharedPreferences("ratebolt", Context.MODE_PRIVATE);
        TextView prompt = new TextView(context);
        prompt.setText("Enjoying the app? Rate it:");
        addView(prompt);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                prefs.edit().putBoolean("rated", true).apply();
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName())));
                BottomSheetBehavior.from(parentView).setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        if (starts % SHOW_EVERY_STARTS == 0 && !prefs.getBoolean("rated", false))
            BottomSheetBehavior.from(parentView).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
