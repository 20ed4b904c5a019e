/*
 * Binds one sale-detail row to a spinner and writes the chosen option back into the bound
 * SaleDetail. The row's CellType decides which choices the spinner offers. The constructor builds
 * the adapter from CellType.spinnerAdapterSource and installs the selection and touch listeners.
 * It also greys out and disables the spinner on TaxRateType rows. configurateItem must run before
 * any selection reaches the listener, because the listener writes into mSaleDetailObject, which is
 * null until then. Touching the spinner removes the leading blank choice once and reports the
 * row's CellType to the fragment passed in as sender.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherProductDropDownListItem extends RecyclerView.ViewHolder implements ListItemUpdatingListener<SaleDetail> {
    public enum CellType {
        TaxationType,
        TaxRateType,
        IsUsingSaleRate;

        /**
         * Every call builds a new ArrayList. The TaxationType and TaxRateType lists have three
         * entries, starting with an empty string. The IsUsingSaleRate list has two entries and no
         * blank. Wrapping the values in an ArrayList makes the list resizable, which the adapter's
         * remove call in the touch handler relies on; a fixed-size Arrays.asList list would throw
         * UnsupportedOperationException there.
         */
        public List<String> spinnerAdapterSource() {
            ArrayList<String> source = null;
            switch (this) {
                case TaxationType:{
                    source = new ArrayList<>(Arrays.asList("", Product.TaxationType.税抜.toString(), Product.TaxationType.税込.toString()));
                    break;
                }
                case TaxRateType:{
                    String tax_pre_rate = Product.TaxRate.TenPercent.getTaxRateString();
                    String tax_light_rate = Product.TaxRate.EightPercent.getTaxRateString();
                    source = new ArrayList<>(Arrays.asList("", tax_light_rate, tax_pre_rate));
                    break;
                }
                case IsUsingSaleRate:{
                    String use_preferential_rate = "する";
                    String do_not_use_preferential_rate = "しない";
                    source = new ArrayList<>(Arrays.asList(use_preferential_rate, do_not_use_preferential_rate));
                    break;
                }
            }

            return source;
        }
    }

    /**
     * Implemented by the fragment passed to the constructor as sender; the cast there throws
     * ClassCastException if the fragment does not implement it.
     */
    public interface DropDownListItemListener {
        /** その他商品項目がタップされた。 */
        void onItemSelected(CellType type);
    }



    private Context mContext;
    private CellType mCellType;
    private DropDownListItemListener mListener = null;

    private TextView mTitleTextView;
    public Spinner spinner;

    private SaleDetail mSaleDetailObject;

    /**
     * Maps the selected position to a field of mSaleDetailObject, depending on mCellType.
     * Positions other than 0 and 1 leave the SaleDetail unchanged. For example, index 2, which
     * exists only while a three-entry list still holds its blank, writes nothing.
     */
    AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            OtherProductDropDownListItem.this.spinner.setSelection(position);
            String selectedItem = (String) mCellType.spinnerAdapterSource().get(position);

            switch (mCellType) {
                case TaxationType:{
                    // Once the blank has been removed, the TaxationType list reads 税抜, 税込, so
                    // index 0 stores 税抜 and index 1 stores 税込.
                    if (position == 0) {
                        mSaleDetailObject.setProductTaxationType(Product.TaxationType.税抜.getRawValue());
                    } else if (position == 1) {
                        mSaleDetailObject.setProductTaxationType(Product.TaxationType.税込.getRawValue());
                    }
                    break;
                }
                case TaxRateType:{
                    // ("", 8%, 10%) becomes (8%, 10%) once the blank is removed, so position 0
                    // stores EightPercent and position 1 stores TenPercent.
                    if (position == 0) {
                        mSaleDetailObject.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                    } else if (position == 1) {
                        mSaleDetailObject.setProductTaxRate(Product.TaxRate.TenPercent.getTaxRate());
                    }
                    break;
                }
                case IsUsingSaleRate:{
                    // This list has no blank, so position 0 ("する") stores true and position 1
                    // ("しない") stores false.
                    if (position == 0) {
                        mSaleDetailObject.setUsingSaleRate(true);
                    } else if (position == 1) {
                        mSaleDetailObject.setUsingSaleRate(false);
                    }
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public OtherProductDropDownListItem(final View itemView,
                                        final CellType cellType,
                                        final FragmentBase sender) {
        super(itemView);

        mCellType = cellType;
        // The fragment must implement DropDownListItemListener. mContext comes from the fragment
        // and is used below to load the grey background.
        mListener = (DropDownListItemListener)sender;
        mContext = sender.getContext();

        mTitleTextView = itemView.findViewById(R.id.cell_title_text_view);
        spinner = itemView.findViewById(R.id.spinner_other_product_cell);
        ArrayAdapter quantityadapter = new ArrayAdapter<>(itemView.getContext(),
                R.layout.spinner_other_product,
                cellType.spinnerAdapterSource());
        quantityadapter.setDropDownViewResource(R.layout.spinner_common);
        spinner.setAdapter(quantityadapter);
        spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(quantityadapter == null) {
                    return false;
                }

                // A count of 3 means a TaxationType or TaxRateType list that still holds its
                // blank. After the first touch the count is 2, so the blank is removed only once.
                // IsUsingSaleRate lists always have 2 entries and are never changed here.
                if (quantityadapter.getCount() == 3) {
                    quantityadapter.remove("");
                    quantityadapter.notifyDataSetChanged();
                }

                mListener.onItemSelected(mCellType);
                // Returning false leaves the event unconsumed, so the spinner still handles the
                // touch and opens its drop-down.
                return false;
            }
        });

        // The spinner is disabled here, and a disabled view does not dispatch touches to its
        // OnTouchListener. As a result, TaxRateType rows never drop their blank entry and never
        // notify mListener.
        if (mCellType == CellType.TaxRateType) {
            spinner.setBackground(ContextCompat.getDrawable(mContext, R.drawable.common_edit_text_background_light_gray_view));
            spinner.setEnabled(false);
        }
    }

    /**
     * Only stores the object and sets the title. The spinner's selection is not set from
     * sourceObject.
     */
    @Override
    public void configurateItem(String title,
                                SaleDetail sourceObject) {
        mSaleDetailObject = sourceObject;
        mTitleTextView.setText(title);
    }
}
