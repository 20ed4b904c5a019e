/*
 * Collects one extra sale line into an unmanaged SaleDetail and hands it back to the calling
 * activity; the ViewType argument picks either a free other-product line or a postage charge. The
 * list adapter draws the fields and calls back into this fragment: a focus change sets up the
 * shared number keyboard, doneNumberKeybaordEditing writes the price or quantity, onItemSelected
 * records a taxation choice, and onDecideButtonClick checks everything and finishes with
 * RESULT_CODE. These callbacks share the SaleDetail, the two completeness flags and the sign of
 * the last confirmed quantity.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.OtherProductRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.listitem.DecideButtonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductDropDownListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductNumberPadListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductQuantityListItem;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.math.BigDecimal;
import java.math.BigInteger;

public class OtherProductEditFragment extends FragmentBase
        implements DecideButtonListItem.DecideButtonOnClickListener,
        OtherProductNumberPadListItem.OtherProductNumberPadClickListener,
        OtherProductQuantityListItem.OtherProductQuantityListItemListener,
        NumberKeyboardFragment.NumberKeyboardListener,
        OtherProductDropDownListItem.DropDownListItemListener {


    /**
     * Bundle key under which the finished SaleDetail is serialized into the result intent.
     */
    public static final String kOtherProductObjectKey = "kOtherProductObjectKey";
    public static final int RESULT_CODE = 1042;

    private static final String ARG_VIEW_TYPE = "ARG_VIEW_TYPE";

    private ViewType mViewType;

    private SaleDetail mSaleDetailUnManagedObject;

    private RecyclerView mListView;

    private NumberKeyboardFragment mNumberKeyboardFragment;
    private OtherProductRecyclerViewAdapter mRecyclerViewApdater;
    /**
     * Becomes true once the price field has been finished with text that is neither empty nor a
     * lone "-"; onDecideButtonClick refuses to confirm until it is.
     */
    private boolean hasDoneNumberEditing;

    /**
     * Sign of the last non-zero quantity confirmed with the done key, used to turn a confirmed
     * zero into 1 or -1.
     */
    private boolean mIsPreviousMinus;
    /**
     * Starts false; PostageCost sets it at creation, and OtherProduct only sets it when
     * onItemSelected reports a TaxationType choice.
     */
    private Boolean mSetTaxationType = false;

    /**
     * The view type travels as a serializable argument so onCreate can read it back when the
     * fragment is recreated.
     */
    public static OtherProductEditFragment newInstance(ViewType viewType) {
        OtherProductEditFragment fragment = new OtherProductEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIEW_TYPE, viewType);
        fragment.setArguments(args);

        return fragment;
    }

    public OtherProductEditFragment() {
        // Required empty public constructor
    }


    @Override
    public String getToolBarTitle(ActivityBase activity) {
        // mViewType stays null until onCreate has read the arguments, so the title is empty before
        // then.
        if (mViewType != null) {
            return mViewType.title;
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SubActivity) getActivity()).showToolbarRightItem(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mViewType = (ViewType) getArguments().getSerializable(ARG_VIEW_TYPE);
        }
        // A new SaleDetail is created each time the fragment is created, so earlier input is never
        // carried over.
        mSaleDetailUnManagedObject = getDataManager().createSaleDetailOtherProduct();

        // A single keyboard instance serves both the price and quantity fields;
        // onEditTextFocusChange sets its limits before each use.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(getActivity().getSupportFragmentManager(), this);

        // The fragment must come from newInstance: a switch on a null mViewType throws a
        // NullPointerException.
        switch (mViewType) {
            case PostageCost:
                mSetTaxationType = true;
                // For postage the keyboard is also asked to hide its negative/plus control.
                mNumberKeyboardFragment.hideNegativePlusView(true);
                break;
        }

        // Quantity defaults to 1, so confirming without touching the quantity field gives one
        // unit; a false mIsPreviousMinus matches this positive default.
        mSaleDetailUnManagedObject.setQuantity(new BigDecimal(BigInteger.ONE));
        mIsPreviousMinus = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other_product_edit, container, false);
        mListView = (RecyclerView) view.findViewById(R.id.add_other_prodcut_listview);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same SaleDetail instance and this fragment as the listener for
        // every item callback.
        mRecyclerViewApdater = new OtherProductRecyclerViewAdapter(this, mSaleDetailUnManagedObject, mViewType);
        mListView.setAdapter(mRecyclerViewApdater);

        return view;
    }

    @Override
    public void onEditTextFocusChange(EditText sender) {

        // Fields are told apart by their tag string, so each edit text needs a non-null tag. The
        // price field has no limits, and the quantity field is kept between -100 and 100.
        if (sender.getTag().equals("OtherProductNumberPadListItem")) {
            mNumberKeyboardFragment.setMinSetFlag(false);
            mNumberKeyboardFragment.setMaxSetFlag(false);
            mNumberKeyboardFragment.setmSelectItemNum(false);
        } else if (sender.getTag().equals("OtherProductQuantityListItem")) {
            mNumberKeyboardFragment.setMaxValue(100);
            mNumberKeyboardFragment.setMaxSetFlag(true);
            mNumberKeyboardFragment.setMinValue(-100);
            mNumberKeyboardFragment.setMinSetFlag(true);
            mNumberKeyboardFragment.setmSelectItemNum(true);

        }
        // Hands the field to the keyboard only after its limits are set.
        mNumberKeyboardFragment.requestFocusEditText(sender);

        View ll = mListView.getChildAt(3);

    }

    @Override
    public void onDecideButtonClick() {
        // The name, a finished price and a taxation type are all needed; for postage the name is
        // filled in when the price is entered.
        if (!StringUtils.isEmpty(this.mSaleDetailUnManagedObject.getProductName()) &&
                hasDoneNumberEditing &&
                mSetTaxationType) {

            //数量、単価がマイナスの場合はアラートを表示（数量と単価が両方マイナスはエラー、数量または単価だけマイナスは問題なし）

            if (mSaleDetailUnManagedObject.getQuantity().intValue() < 0) {
                // Only a negative quantity together with a negative price is refused. For example,
                // quantity -2 with price -500 is refused, while quantity -2 with price 500 is
                // accepted. Both checks use intValue, so a price of -0.5 counts as 0 and is not
                // treated as negative.
                if (mSaleDetailUnManagedObject.getProductPrice().intValue() < 0) {
                    this.showAlert("入力エラー", "入力が不正です。\n数量と単価がマイナスとなっています。");
                    return;
                }
            }

            // Every line from this screen gets the same fixed category name and the code "0000".
            mSaleDetailUnManagedObject.setProductCategoryName("その他商品");
            mSaleDetailUnManagedObject.setProductCode("0000");
            // The amount is worked out before serializing, so the receiver gets a complete line.
            mSaleDetailUnManagedObject.calculateAmount();
            Intent intent = new Intent();

            Bundle delivery = new Bundle();
            delivery.putSerializable(kOtherProductObjectKey, mSaleDetailUnManagedObject);

            intent.putExtras(delivery);
            // setResult has to come before finish for the caller to receive the intent.
            getActivity().setResult(RESULT_CODE, intent);
            getActivity().finish();

        } else {
            this.showAlert("入力エラー", "すべての項目を入力してください");
        }
    }

    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal result, boolean doneKeyPress) {
        // The raw text is read because result alone cannot tell an empty field or a lone "-" from
        // zero.
        String editTextValue = sender.getText().toString();
        if (sender.getTag().equals("OtherProductNumberPadListItem")) {
            if(editTextValue.equals("-")){
                hasDoneNumberEditing = false;
            }else {
                hasDoneNumberEditing = !StringUtils.isEmpty(editTextValue);
            }
            switch (mViewType) {
                case OtherProduct:
                    mSaleDetailUnManagedObject.setProductPrice(result);
                    break;
                case PostageCost:
                    mSaleDetailUnManagedObject.setProductPrice(result);
                    // Postage fixes the name, a tax-inclusive taxation type and the eight-percent
                    // rate, and turns off the sale rate, so only the price comes from the user.
                    mSaleDetailUnManagedObject.setProductName("送料");
                    mSaleDetailUnManagedObject.setProductTaxationType(Product.TaxationType.税込.getRawValue());
                    mSaleDetailUnManagedObject.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                    mSaleDetailUnManagedObject.setUsingSaleRate(false);
                    break;

            }
        } else if (sender.getTag().equals("OtherProductQuantityListItem")) {
            //          数量が0のまま確定した場合は直前の符号に合わせて1または-1にする
            if (doneKeyPress) {
                // Example: if the last confirmed quantity was 3 and the user confirms 0, the
                // quantity becomes 1; if it was -2, it becomes -1.
                if (result.intValue() == 0) {
                    if (!mIsPreviousMinus) {
                        result = new BigDecimal(BigInteger.ONE);
                    } else {
                        result = new BigDecimal(BigInteger.ONE).negate();
                    }
                }

                // The sign is only remembered on a done-key confirmation, after the zero case has
                // been replaced.
                if(result.intValue() > 0){
                    mIsPreviousMinus = false;
                }else if(result.intValue() < 0){
                    mIsPreviousMinus = true;
                }
            }
            // Edits that are not confirmed with the done key are still stored, but they do not
            // change mIsPreviousMinus.
            mSaleDetailUnManagedObject.setQuantity(result);
            // The field is rewritten with the integer part, so a replaced zero shows as 1 or -1.
            sender.setText(String.valueOf(result.intValue()));
        }
        if (doneKeyPress) {
            // The keyboard closes only on the done key; other edits leave it open.
            mNumberKeyboardFragment.dismiss();
        }
    }

    @Override
    public void onItemSelected(OtherProductDropDownListItem.CellType cellType) {
        switch (cellType) {
            case TaxationType:
                mSetTaxationType = true;

                // Only the fifth row's view can be updated here, and only while it is laid out.
                RecyclerView.ViewHolder holder = mListView.findViewHolderForAdapterPosition(4);
                // The holder is null while the fifth row is not laid out; the flag above stays set
                // either way.
                if (holder == null) {
                    break;
                }
                View view = holder.itemView;

                Spinner taxationSpinner = view.findViewById(R.id.spinner_other_product_cell);

                // Enables the spinner and removes its empty entry from the adapter, so a blank
                // taxation type cannot be picked again.
                taxationSpinner.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.common_edit_text_background_view));
                taxationSpinner.setEnabled(true);
                ((ArrayAdapter) taxationSpinner.getAdapter()).remove("");
                ((ArrayAdapter) taxationSpinner.getAdapter()).notifyDataSetChanged();
                break;
        }
    }

    /**
     * Each constant's title is what getToolBarTitle shows.
     */
    public enum ViewType {
        OtherProduct("その他取り扱い商品"),
        PostageCost("送料");

        String title;

        ViewType(String _title) {
            title = _title;
        }
    }
}
