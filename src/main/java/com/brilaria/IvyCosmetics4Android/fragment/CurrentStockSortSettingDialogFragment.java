/*
 * Shows a list dialog of sort orders and hands the tapped index to the fragment that opened it,
 * then closes itself. The listener is taken from the target fragment set in newInstance rather
 * than stored directly, so it can be found again after the dialog is recreated.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class CurrentStockSortSettingDialogFragment extends DialogFragment {

    public interface SortSettingDialogClickListener {
        void onClickButton(int which);
    }

    // ボタンのタグ定義
    public static final int STOCK_AMOUNT_DESC = 0;
    public static final int STOCK_AMOUNT_ASC = 1;
    public static final int PRODUCT_CODE_ASC = 2;
    public static final int PRODUCT_CODE_DESC = 3;
    public static final int CATEGORY_SORT_ASC = 4;

    /**
     * Cancel is an ordinary list item, so index 5 is also sent to the listener.
     */
    public static final int CANCEL = 5;


    /**
     * Order must match the constants above; reordering labels changes which sort each index means.
     */
    private static final CharSequence[] ButtonItems = {"在庫金額降順", "在庫金額昇順", "商品番号昇順", "商品番号降順", "カテゴリー順", "キャンセル"};

    private SortSettingDialogClickListener mClickListener;

    /**
     * The bound makes sure the target is a FragmentBase that also implements the listener, so the
     * cast in onCreate holds.
     */
    public static<T extends FragmentBase & SortSettingDialogClickListener> CurrentStockSortSettingDialogFragment newInstance(T t) {
        final CurrentStockSortSettingDialogFragment dialogFragment = new CurrentStockSortSettingDialogFragment();

        dialogFragment.setTargetFragment(t, 0);
        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no target was set, this is null and a tap only dismisses.
        mClickListener = (SortSettingDialogClickListener)getTargetFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // AlertDialogを生成
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder
                .setItems(ButtonItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (null != mClickListener) {
                            mClickListener.onClickButton(which);
                        }

                        CurrentStockSortSettingDialogFragment.this.dismiss();
                    }
                });

        return dialogBuilder.create();
    }

    public void show(FragmentManager manager)
    {
        super.show(manager, getClass().getName());
    }
}
