/*
 * Shows a person's address in one row. The row holds a title, two postal-code parts joined by a
 * hyphen view, prefecture and first address line in one text view, and the second address line in
 * another. configurateCell fills the texts and makes each view visible. A tap anywhere on the row
 * reports the row view's Integer tag to the listener.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;

public class PersonAddressInfoListItem extends RecyclerView.ViewHolder {
    /**
     * May be null; taps are then ignored.
     */
    private RecyclerViewItemClickListener mListener = null;

    private View parentView;
    private TextView titleTextView;
    private TextView postalCode1TextView;
    private TextView postalCode2TextView;
    private TextView address1TextView;
    private TextView address2TextView;
    private TextView hyphenTextView;

    public PersonAddressInfoListItem(final View whole_view ,
                                     RecyclerViewItemClickListener listener) {
        super(whole_view);
        mListener = listener;

        parentView = whole_view.findViewById(R.id.customerRegisterCellAddressLinearLayout);
        titleTextView = whole_view.findViewById(R.id.customerRegisterCellTitleTextView);
        postalCode1TextView = whole_view.findViewById(R.id.zipCodeLeftTextView);
        postalCode2TextView = whole_view.findViewById(R.id.zipCodeRightTextView);
        address1TextView = whole_view.findViewById(R.id.prefectureTextView);
        address2TextView = whole_view.findViewById(R.id.numberTextView);
        hyphenTextView = whole_view.findViewById(R.id.hyphen);

        whole_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    // Defaults to 0. An untagged row, or a tag that is not an Integer (the
                    // ClassCastException is caught and printed), reports 0, the same value as a
                    // row tagged 0.
                    int tag = 0;
                    if (whole_view.getTag() != null) {
                        try {
                            tag = (int)whole_view.getTag();

                        } catch (ClassCastException ex) {
                            ex.printStackTrace();
                        }
                    }

                    mListener.onItemClick(tag);
                }
            }
        });
    }

    /**
     * postalCode1 and postalCode2 must not be null, because isEmpty is called on both.
     */
    public void configurateCell(String title,
                                String postalCode1,
                                String postalCode2,
                                String prefecture,
                                String address1,
                                String address2) {
        titleTextView.setText(title);
        postalCode1TextView.setText(postalCode1);
        postalCode2TextView.setText(postalCode2);
        // The hyphen is hidden only when both postal parts are empty. With one part present it
        // is shown.
        if (postalCode1.isEmpty() && postalCode2.isEmpty()) {
            // INVISIBLE keeps the hyphen's layout space while hiding it.
            hyphenTextView.setVisibility(View.INVISIBLE);
        } else {
            hyphenTextView.setVisibility(View.VISIBLE);
        }
        // Prefecture and address1 are joined with no separator. For example, "A" and "B" show as
        // "AB".
        address1TextView.setText(prefecture + address1);
        address2TextView.setText(address2);

        // Each call sets all these views and the container to VISIBLE, whatever their earlier
        // state.
        postalCode1TextView.setVisibility(View.VISIBLE);
        postalCode2TextView.setVisibility(View.VISIBLE);
        address1TextView.setVisibility(View.VISIBLE);
        address2TextView.setVisibility(View.VISIBLE);

        parentView.setVisibility(View.VISIBLE);
    }
}
