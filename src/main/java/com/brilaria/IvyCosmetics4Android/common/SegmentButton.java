/*
 * Horizontal radio group that restyles each RadioButton as it is added. The button loses its radio
 * circle and gets a segment background, state-based text color and centered text. Buttons with
 * weight 0 are given width 0 and weight 1, so they share the row equally.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.brilaria.IvyCosmetics4Android.R;

/**
 * 横並びのセグメントボタンです。子のRadioButtonは丸印を消して等幅に並べ、選択中のものを色で示します
 */
public class SegmentButton extends RadioGroup {

    public SegmentButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) child;
            // Passing null removes the circle drawable, so only the background and text show.
            radioButton.setButtonDrawable(null);
            radioButton.setBackgroundResource(R.drawable.segment_button_background);
            radioButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.segment_button_text));
            radioButton.setGravity(Gravity.CENTER);
            // A child that already has a nonzero weight keeps it, and non-LinearLayout params are
            // left as given.
            if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight == 0) {
                // Width 0 with weight 1 lets the group divide the row; three such buttons each get
                // a third.
                params.width = 0;
                ((LinearLayout.LayoutParams) params).weight = 1;
            }
        }
        // Children that are not RadioButtons are added unchanged.
        super.addView(child, index, params);
    }
}
