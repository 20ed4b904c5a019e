/*
 * Builds a fixed-form edit list for one SaleDetail in one of two layouts chosen by
 * OtherProductEditFragment.ViewType. The OtherProduct form has seven rows and the PostageCost form
 * has two. A row's position, its view type and its enum ordinal are the same number.
 * onCreateViewHolder therefore turns the view type back into a constant to choose the list-item
 * class, and onBindViewHolder turns the position into that constant's title. The sender fragment
 * is handed to the created items as their listener, and each item implementing
 * ListItemUpdatingListener is filled from the shared SaleDetail together with its row title.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.OtherProductEditFragment;
import com.brilaria.IvyCosmetics4Android.listitem.DecideButtonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductDropDownListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductEditTextListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductNumberPadListItem;
import com.brilaria.IvyCosmetics4Android.listitem.OtherProductQuantityListItem;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

public class OtherProductRecyclerViewAdapter extends RecyclerView.Adapter {


    /**
     * Rows of the OtherProduct form in display order. Each title is passed unchanged to its list
     * item as the row label, including the spacing inside the strings.
     */
    public enum OtherProductItemViewType {
        商品名("商品名　"),
        数量("数　量　"),
        単価("単　価　"),
        税区分("税区分　"),
        税率("税　率　"),
        掛率適用("掛率適用"),
        追加("追加"),
        ;
        String title;
        OtherProductItemViewType(String _title){
            title = _title;
        }

        /**
         * Converts a row index to a constant by ordinal; an index outside 0 to 6 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static OtherProductItemViewType findRaw(int row) {
            return OtherProductItemViewType.values()[row];
        }
    }
    /**
     * Rows of the PostageCost form. Its 追加 constant has ordinal 1, not 6 as in
     * OtherProductItemViewType, so one adapter must decode positions with only the enum that
     * matches mViewType.
     */
    public enum PostageCostItemViewType {
        送料("送　料"),
        追加("追加"),
        ;
        String title;
        PostageCostItemViewType(String _title){
            title = _title;
        }

        public static PostageCostItemViewType findRaw(int row) {
            return PostageCostItemViewType.values()[row];
        }
    }


    /**
     * The sender must implement each listener interface the created items are cast to:
     * OtherProductQuantityListItemListener, OtherProductNumberPadClickListener and
     * DecideButtonOnClickListener. Otherwise creating that row throws ClassCastException.
     */
    private FragmentBase mSender;
    private LayoutInflater mInflater;
    private OtherProductEditFragment.ViewType mViewType;
    private SaleDetail mSaleDetail;


    public <T extends FragmentBase> OtherProductRecyclerViewAdapter(T sender, SaleDetail saleDetail, OtherProductEditFragment.ViewType viewType) {
        mSender = sender;
        mInflater = LayoutInflater.from(sender.getContext());
        mViewType = viewType;
        mSaleDetail = saleDetail;
    }

    /**
     * The view type is decoded with the enum that matches mViewType. For example, in the
     * OtherProduct form type 3 gives 税区分 and a drop-down with CellType.TaxationType, while in the
     * PostageCost form type 1 gives the decide button.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (mViewType) {
            case OtherProduct:
                switch (OtherProductItemViewType.findRaw(viewType)) {
                    case 商品名:
                        viewHolder = new OtherProductEditTextListItem(mInflater.inflate(R.layout.list_item_other_product_edit_text, parent, false));
                        break;
                    case 数量:
                        viewHolder = new OtherProductQuantityListItem(mInflater.inflate(R.layout.list_item_other_product_quantity, parent, false), (OtherProductQuantityListItem.OtherProductQuantityListItemListener) mSender);
                        break;
                    case 単価:
                        viewHolder = new OtherProductNumberPadListItem(mInflater.inflate(R.layout.list_item_other_product_number_pad, parent, false), (OtherProductNumberPadListItem.OtherProductNumberPadClickListener) mSender);
                        break;
                    // The three drop-down rows share one layout and one item class and differ only
                    // in the CellType they pass.
                    case 税区分:
                        viewHolder = new OtherProductDropDownListItem(mInflater.inflate(R.layout.list_item_other_product_drop_down, parent, false), OtherProductDropDownListItem.CellType.TaxationType, mSender);
                        break;
                    case 税率:
                        viewHolder = new OtherProductDropDownListItem(mInflater.inflate(R.layout.list_item_other_product_drop_down, parent, false), OtherProductDropDownListItem.CellType.TaxRateType, mSender);
                        break;
                    case 掛率適用:
                        viewHolder = new OtherProductDropDownListItem(mInflater.inflate(R.layout.list_item_other_product_drop_down, parent, false), OtherProductDropDownListItem.CellType.IsUsingSaleRate, mSender);
                        break;
                    case 追加:
                        viewHolder = new DecideButtonListItem(mInflater.inflate(R.layout.list_item_decide_button, parent, false), (DecideButtonListItem.DecideButtonOnClickListener) mSender);
                        break;
                    default:
                        break;
                }

                break;
            case PostageCost:
                switch (PostageCostItemViewType.findRaw(viewType)) {
                    case 送料:
                        viewHolder = new OtherProductNumberPadListItem(mInflater.inflate(R.layout.list_item_other_product_number_pad, parent, false), (OtherProductNumberPadListItem.OtherProductNumberPadClickListener) mSender);
                        break;
                    case 追加:
                        viewHolder = new DecideButtonListItem(mInflater.inflate(R.layout.list_item_decide_button, parent, false), (DecideButtonListItem.DecideButtonOnClickListener) mSender);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return viewHolder;

    }

    /**
     * Holders that don't implement ListItemUpdatingListener are left unbound. All other rows
     * receive their title and the same SaleDetail instance.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String title = "";
        switch (mViewType) {
            case OtherProduct:
                title = OtherProductItemViewType.findRaw(position).title;
                break;
            case PostageCost:
                title = PostageCostItemViewType.findRaw(position).title;
                break;
            default:
                break;
        }
        ListItemUpdatingListener listener = null;
        if (holder instanceof ListItemUpdatingListener) {
            listener = (ListItemUpdatingListener)holder;
            listener.configurateItem(title, mSaleDetail);
        }
    }

    /**
     * values()[position].ordinal() equals position, so every row gets its own view type and
     * RecyclerView never reuses a holder built for one row in another row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (mViewType) {
            case OtherProduct:
                type = OtherProductItemViewType.values()[position].ordinal();
                break;
            case PostageCost:
                type = PostageCostItemViewType.values()[position].ordinal();
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * The row count is the size of the chosen enum, 7 for OtherProduct and 2 for PostageCost, and
     * does not depend on the SaleDetail.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        switch (mViewType) {
            case OtherProduct:
                count = OtherProductItemViewType.values().length;
                break;
            case PostageCost:
                count = PostageCostItemViewType.values().length;
                break;
            default:
                break;
        }
        return count;
    }
}
