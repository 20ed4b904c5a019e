/*
 * Shows a non-cancelable popup for one dealing record with receipt, sale-editing, delete and
 * cancel buttons, and reports which one was pressed. newInstance packs the record kind, IDs and
 * flags into the arguments and registers the caller as target fragment. onCreate reads them back
 * and recovers the listener from the target. onCreateDialog builds the view, titles it by kind and
 * grays buttons according to the flags. Each button dismisses the dialog, then passes its view ID,
 * the alert tag and the data ID to the listener.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.Dealing;

import java.io.Serializable;

/**
 *　取引内の各種アラートダイアログ用のフラグメント
 *
 */
public class DealingDialogFragment extends DialogFragment {

    //アラート区別用タグ
    private static final String ARGUS_ALERT_TAG = "ARGUS_ALERT_TAG";

    //表示するダイアログの種類を指定する
    private static final String ARGUS_DEALING_KIND = "ARGUS_DEALING_KIND";

    //　データのIDを保持しておく変数
    private static final String ARGUS_DATA_ID = "ARGUS_DATA_ID";

    //　元データのIDを保持しておく変数
    private static final String ARGUS_ORIGINAL_ID = "ARGUS_ORIGINAL_ID";

    //　上書きされているかどうか
    private static final String ARGUS_IS_OVER_WRITTEN = "ARGUS_IS_OVER_WRITTEN";

    //　未払いがあるかどうか
    private static final String ARGUS_HAS_NOT_PAYMENT = "ARGUS_HAS_NOT_PAYMENT";;

    //　売上編集可能かどうか
    private static final String ARGUS_SALE_EDITING = "ARGUS_SALE_EDITING";;


    /**
     * Read from the arguments with a default of 0; newInstance never writes that key, so it starts
     * at 0, and onCreateDialog sets it to 1 when sale editing is off. The listener receives it
     * with every click.
     */
    private int mAlertTag;
    private Dealing.Kind dealingKind;
    private String mDataId;
    private String mOriginalId;
    private Boolean mIsOverWritten;
    private Boolean mHasNotPayment;
    private Boolean mSaleEditing;


    private Button cancelButton;
    private Button receiptButton;
    private Button saleEditingButton;
    private Button deleteButton;
    private TextView titleTextView;

    //ボタンのクリックリスナー
    private DealingDialogButtonClickListener mClickListener;



    /**
     * ダイアログの表示条件を引数として渡してフラグメントを生成
     *
     * @param listener ボタンイベントをハンドリングするリスナー
     * @return 表示条件を引数として保持したフラグメント
     */
    public static <T extends FragmentBase & DealingDialogFragment.DealingDialogButtonClickListener>
    DealingDialogFragment newInstance(Dealing.Kind dialogKind, T listener, String dataID, String originalId, Boolean isOverWritten, boolean hasNotPayment, boolean saleEditing) {

        //ダイアログを生成
        DealingDialogFragment fragment = new DealingDialogFragment();

        //ダイアログの表示条件を渡す
        Bundle args = new Bundle();
        // The kind is stored by its enum name and restored with valueOf in onCreate, so the stored
        // string always names a constant of Dealing.Kind.
        args.putString(ARGUS_DEALING_KIND, dialogKind.name());
        args.putString(ARGUS_DATA_ID, dataID);
        args.putString(ARGUS_ORIGINAL_ID, originalId);
        // isOverWritten is a boxed Boolean unboxed here, so callers must pass a non-null value.
        args.putBoolean(ARGUS_IS_OVER_WRITTEN, isOverWritten);
        args.putBoolean(ARGUS_HAS_NOT_PAYMENT, hasNotPayment);
        args.putBoolean(ARGUS_SALE_EDITING, saleEditing);

        fragment.setArguments(args);
        // The target fragment is how the listener reaches onCreate; the generic bound makes the
        // caller both a FragmentBase and a listener, so the cast there holds.
        if (listener != null) {
            fragment.setTargetFragment(listener, 0);
        }

        return fragment;
    }

    /**
     * Dismisses before notifying; with no target fragment a click only closes the dialog.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            DealingDialogFragment.this.dismiss();
            if (mClickListener != null) {
                mClickListener.onButtonClick(v.getId(), mAlertTag, mDataId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a target the listener stays null and the click handler skips the callback.
        if (getTargetFragment() != null) {
            mClickListener = (DealingDialogButtonClickListener) getTargetFragment();
        }

        //表示するアラートの内容を判定するためのタグ
        mAlertTag = getArguments().getInt(ARGUS_ALERT_TAG, 0);
        //ダイアログの表示条件を取得
        dealingKind = Dealing.Kind.valueOf(getArguments().getString(ARGUS_DEALING_KIND));
        //表示するデータのIDを取得
        mDataId = getArguments().getString(ARGUS_DATA_ID);
        //元データのIDを取得
        mOriginalId = getArguments().getString(ARGUS_ORIGINAL_ID);
        //　上書きされているかどうか
        mIsOverWritten = getArguments().getBoolean(ARGUS_IS_OVER_WRITTEN);
        //　未払いがあるかどうか
        mHasNotPayment = getArguments().getBoolean(ARGUS_HAS_NOT_PAYMENT);
        mSaleEditing = getArguments().getBoolean(ARGUS_SALE_EDITING);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dealing_popup_alet, null);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        receiptButton = (Button) view.findViewById(R.id.receipt_button);
        saleEditingButton = (Button) view.findViewById(R.id.sale_editing_button);
        deleteButton = (Button) view.findViewById(R.id.delete_button);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);

        receiptButton.setOnClickListener(buttonClickListener);
        saleEditingButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        // One listener serves all four buttons; the receiver tells them apart by the view ID
        // passed on.
        cancelButton.setOnClickListener(buttonClickListener);

        // このフラッグメントを閉じることができないようにする
        setCancelable(false);

        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //ダイアログのタイトル
        titleTextView.setText(getDialogTitle());
        //もし、元データが存在するなら、また、上書きできないなら、削除できない
        if (!mOriginalId.equals("") || mIsOverWritten || mHasNotPayment) {
            // Any of the three conditions grays the delete button, but it is disabled only when
            // the original ID is non-empty. With only the overwritten or unpaid flag it looks gray
            // yet still responds to clicks.
            if (!mOriginalId.equals(""))
                deleteButton.setEnabled(false);
            deleteButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.common_heavy_gray_button, null));
        }

        //もし、売上確定でないなら、編集もできない
        if (!mSaleEditing) {
            // With sale editing off, clicks carry alert tag 1 instead of the default 0, and the
            // edit button is grayed but not disabled.
            mAlertTag = 1;
            saleEditingButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.common_heavy_gray_button, null));
        }

        return dialog;

    }


    /**
     * Uses the class name as the fragment tag, so every instance shown this way shares one tag.
     */
    public void show(FragmentManager fragmentManager) {
        String tagName = getClass().getName();
        show(fragmentManager, tagName);
    }

    /**
     * ダイアログのタイトルを返します。
     *
     * @return dialogTitle
     */
    private String getDialogTitle() {
        // A kind not handled in the switch keeps this empty title.
        String  dialogTitle = "";

        switch (dealingKind) {
            case SALE:
                dialogTitle = "売上編集";
                break;
            case PURCHASE:
                dialogTitle = "仕入";
                break;
            case STOCKTAKING:
                dialogTitle = "棚卸";
                break;
            case STOCK_ADJUSTMENT:
                dialogTitle = "在庫調整";
                break;
        }
        return dialogTitle;
    }

    /**
     * The button argument is the ID of the clicked view inside the dialog layout.
     */
    public interface DealingDialogButtonClickListener extends Serializable {
        void onButtonClick(int button, int alertTag, String dataId);
    }

}
