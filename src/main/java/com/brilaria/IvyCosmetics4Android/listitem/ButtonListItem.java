/*
 * Holds a single button row in the customer register list. A tap is forwarded to the shared
 * item-click listener, together with the row position read from the item view's tag. The button
 * label comes either from the row's view-holder type or from a title passed in directly.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.model.Customer;

public class ButtonListItem extends RecyclerView.ViewHolder implements
        CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener {

    private Button decideButton;
    private RecyclerViewItemClickListener mListener;

    public ButtonListItem(final View itemView, RecyclerViewItemClickListener listener) {
        super(itemView);

        mListener = listener;

        decideButton = (Button) itemView.findViewById(R.id.register_decide_button);
        decideButton.setFocusable(false);
        decideButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener != null) {
                    // The position defaults to 0 when the tag is missing or is not an Integer. For
                    // example, a tag of Integer 3 reports 3, while a String tag throws
                    // ClassCastException, which is printed, and 0 is reported.
                    int position = 0;
                    if (itemView.getTag() != null) {
                        try {
                            position = (int) itemView.getTag();

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public void configurateItem(Customer sourceObject, CustomerRegisterRecyclerViewAdapter.ItemViewHolderType viewHolderType) {
        // The label is taken from the row type's title; the customer is not used.
        decideButton.setText(viewHolderType.title());
    }

    /**
     * Overload for callers that already have the label text.
     */
    public void configurateItem(String title) {
        decideButton.setText(title);
    }
}
