/*
 * Holds the decide button row for sale detail lists. A tap calls the DecideButtonOnClickListener,
 * and configurateItem sets the button label.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

public class DecideButtonListItem extends RecyclerView.ViewHolder implements ListItemUpdatingListener<SaleDetail> {

    private Button decideButton;
    private DecideButtonOnClickListener mListener;
    /**
     * The callback carries no position or data; the receiver must already know what is being
     * decided.
     */
    public interface DecideButtonOnClickListener {
        void onDecideButtonClick();
    }

    public DecideButtonListItem(View itemView, DecideButtonOnClickListener listener) {
        super(itemView);

        mListener = listener;

        decideButton = (Button) itemView.findViewById(R.id.register_decide_button);
        decideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the tap does nothing.
                if (mListener != null) {
                    mListener.onDecideButtonClick();
                }
            }
        });
    }

    @Override
    public void configurateItem(String title, SaleDetail sourceObject) {
        // The label comes from title alone; the sale detail does not affect this row.
        decideButton.setText(title);
    }
}
