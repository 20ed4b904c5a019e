/*
 * View holder for a display row that shows a title, a value, optional required markers and an
 * arrow, and reports taps by position. The click handler reads the position from the item view's
 * tag and passes it to the listener. configurateCell only sets texts and visibilities.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;

public class PersonInfoListItem extends RecyclerView.ViewHolder {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView requiredTextView;
    private TextView requiredMarkTextView;
    private ImageView cellArrowImageView;
    private RecyclerViewItemClickListener mListener;

    public PersonInfoListItem(final View itemView, RecyclerViewItemClickListener listener) {
        super(itemView);
        mListener = listener;

        titleTextView = itemView.findViewById(R.id.customerRegisterCellTitleTextView);
        descriptionTextView = itemView.findViewById(R.id.customerRegisterCellCommonTextView);
        requiredMarkTextView = itemView.findViewById(R.id.requiredRedTextView);
        requiredTextView = itemView.findViewById(R.id.requiredTextView);
        cellArrowImageView = itemView.findViewById(R.id.arrowImageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Falls back to position 0 when the tag is missing or is not an Integer, so
                    // such a tap is reported as the first row.
                    int itemPosition = 0;
                    if (itemView.getTag() != null) {

                        try {
                            itemPosition = (int) itemView.getTag();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    mListener.onItemClick(itemPosition);
                }
            }
        });
    }

    /**
     * Short form that always shows the arrow.
     */
    public void configurateCell(String title, String value, boolean requited) {
        this.configurateCell(title, value, requited, true);
    }

    /**
     * hidden set to true shows the arrow, and false makes it INVISIBLE, which keeps its space so
     * the row does not shift; requited false hides both required markers with GONE, which frees
     * their space.
     */
    public void configurateCell(String title, String value, boolean requited, boolean hidden) {
        requiredMarkTextView.setVisibility(requited ? View.VISIBLE : View.GONE);
        requiredTextView.setVisibility(requited ? View.VISIBLE : View.GONE);
        cellArrowImageView.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
        titleTextView.setText(title);
        descriptionTextView.setText(value);
        descriptionTextView.setVisibility(View.VISIBLE);
    }
}
