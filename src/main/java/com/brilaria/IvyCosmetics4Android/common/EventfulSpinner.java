/*
 * Spinner that also calls its item-selected listener when setSelection picks the position that is
 * already selected. Each override records whether the position matches before delegating to the
 * base Spinner, then notifies the listener only in that case.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * 選択中の項目をもう一度選んだときも OnItemSelectedListener に通知するSpinnerです
 */
public class EventfulSpinner extends AppCompatSpinner {

    public EventfulSpinner(Context context) {
        super(context);
    }

    public EventfulSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Compared before super changes the selection, because afterwards the positions would
        // always match.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        notifySameSelected(sameSelected, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifySameSelected(sameSelected, position);
    }

    private void notifySameSelected(boolean sameSelected, int position) {
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Passes the current selected view and item id, the same arguments a normal selection
            // callback receives.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
