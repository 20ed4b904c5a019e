/*
 * Shows a list dialog of sort choices and passes the tapped index to a listener fragment.
 * newInstance only accepts a fragment that is both a FragmentBase and a
 * SortSettingDialogClickListener and registers it with setTargetFragment. onCreate reads it back
 * from getTargetFragment, so the listener is found through the fragment manager rather than a
 * constructor argument.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class CustomerSortSettingDialogFragment extends DialogFragment {

    public interface SortSettingDialogClickListener {
        void onClickButton(int buttonTag);
    }

    private SortSettingDialogClickListener mClickListener;
    /**
     * Item order fixes the indexes 0, 1 and 2 passed to onClickButton; CustomerListViewFragment
     * treats 0 and 1 as SortMode ordinals.
     */
    private static final CharSequence ButtonItems[] = {"五十音順", "誕生日順", "キャンセル"};

    public static <T extends FragmentBase & SortSettingDialogClickListener> CustomerSortSettingDialogFragment newInstance(T clickListener) {
        CustomerSortSettingDialogFragment fragment = new CustomerSortSettingDialogFragment();
        fragment.setTargetFragment(clickListener, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no target fragment is set this is null, and taps only dismiss the dialog.
        mClickListener = (SortSettingDialogClickListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(ButtonItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mClickListener != null) {
                    mClickListener.onClickButton(which);
                }
                // Every tap dismisses, including the third entry.
                dismiss();
            }
        });

        return builder.create();
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the class name as the fragment tag.
        show(fragmentManager, this.getClass().getName());
    }
}
