/*
 * Base for person-edit rows. Subclasses assign titleTextView and take values through
 * setInputValue. mEditItemViewType, assigned from outside, is the object their edits are written
 * into. setTitle works only once a subclass has assigned titleTextView.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.fragment.PersonInfoEditFragment;

public abstract class PersonEditBaseListItem extends RecyclerView.ViewHolder {

    public PersonInfoEditFragment.EditItemViewType mEditItemViewType;
    public TextView titleTextView;

    public PersonEditBaseListItem(View itemView) {
        super(itemView);
    }

    abstract public <T> void setInputValue(T val);

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

}
