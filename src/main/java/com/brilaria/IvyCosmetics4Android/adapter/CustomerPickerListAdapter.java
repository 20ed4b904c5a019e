/*
 * Feeds a sectioned customer picker list from a CustomerRealmFetchResultContainer. The section
 * count, the row count per section, the header keys and the customer at each section and row all
 * come from that container. Each section can have a header row that shows its key, and headers are
 * hidden while the sort mode is Birthday. When a customer row is bound, the colours and status
 * badge are set from deletion state and status, and then the cell is configured with the current
 * list and sort modes.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.container.CustomerRealmFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.fragment.CustomerListViewFragment;
import com.brilaria.IvyCosmetics4Android.listitem.CustomerListItem;
import com.brilaria.IvyCosmetics4Android.model.Customer;

public class CustomerPickerListAdapter extends RecyclerViewMultipleSectionAdapter {
    /**
     * View type ids handed to the base adapter. Headers use 0 and customer rows use 1, so
     * RecyclerView never reuses one kind of holder for the other.
     */
    enum ItemViewHolderType {
        CustomerInfo(1),
            ;
        int viewTypeIdentifier;
        ItemViewHolderType(int id) { this.viewTypeIdentifier = id; }
    }
    enum HeaderViewHolderType {
        IntialKanaCharator(0),
            ;
        int viewTypeIdentifier;
        HeaderViewHolderType(int id) { this.viewTypeIdentifier = id; }
    }
    private CustomerListViewFragment.SortMode mSortMode;
    private CustomerListViewFragment.ListMode mListMode;
    /**
     * Source of the sections and customers; every count and bind reads from it.
     */
    private CustomerRealmFetchResultContainer customerRealmFetchResultContainer;
    // セクションヘッダの高さ・文字色の設定
    private int HeaderViewHeight;
    private int blackColorCode;
    private int grayColorCode;
    private int accentColorCode;
    private int seaBlueColorCode;
    /**
     * Resolves the header height and the four colours once here, so binding does no resource
     * lookups. The float from getDimension is truncated to whole pixels.
     */
    public CustomerPickerListAdapter(Context context, CustomerRealmFetchResultContainer _customerRealmFetchResultContainer, CustomerListViewFragment.ListMode listMode, CustomerListViewFragment.SortMode sortMode) {
        super(context);
        customerRealmFetchResultContainer = _customerRealmFetchResultContainer;
        mListMode = listMode;
        mSortMode = sortMode;
        // Config
        HeaderViewHeight = (int) context.getResources().getDimension(R.dimen.customer_picker_list_header_height);
        blackColorCode = ContextCompat.getColor(context, R.color.black);
        grayColorCode = ContextCompat.getColor(context, R.color.heavy_gray);
        accentColorCode = ContextCompat.getColor(context, R.color.colorAccent);
        seaBlueColorCode = ContextCompat.getColor(context, R.color.common_sea_blue);
    }
    /**
     * Only stores the mode. Rows already bound keep their look until they are bound again, and
     * showHeaderInSection reads the new value on its next call.
     */
    public void setSortMode(CustomerListViewFragment.SortMode sortMode) {
        mSortMode = sortMode;
    }
    public void setListMode(CustomerListViewFragment.ListMode listMode) {
        mListMode = listMode;
    }

    @Override
    protected boolean  showHeaderInSection(int section) {
        // 並び順を誕生日順に設定した場合、セクションヘッダは表示しない
        return mSortMode != CustomerListViewFragment.SortMode.Birthday;
    }
    @Override
    protected int  heightOfHeaderInSection(int section) {
        return HeaderViewHeight;
    }
    @Override
    protected int getSectionCount() {
        return customerRealmFetchResultContainer.numberOfSections();
    }

    @Override
    protected int getItemCountInSection(int section) {
        return customerRealmFetchResultContainer.numberOfObjectsInSection(section);
    }

    /**
     * Every section uses this one header view type, and every row the single item type below.
     */
    @Override
    protected int getHeaderViewHolderType(int section) {
        return HeaderViewHolderType.IntialKanaCharator.viewTypeIdentifier;
    }

    @Override
    protected int getItemViewHolderType(int section, int row) {
        return ItemViewHolderType.CustomerInfo.viewTypeIdentifier;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int section) {
        return new CustomerListHeader(mInflater.inflate(R.layout.list_item_customer_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int section, int row) {
        return new CustomerListItem(mInflater.inflate(R.layout.list_item_customer_list, parent, false), mContext);
    }
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        // The header text is the container's key for this section.
        String sectionName = customerRealmFetchResultContainer.keyInSection(section);
        CustomerListHeader header = (CustomerListHeader) holder;
        header.configurateCell(sectionName);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
        // The container's list for the section is indexed by row, and the element is cast to
        // Customer.
        Customer customer = (Customer) customerRealmFetchResultContainer.objectsInSection(section).get(row);
        CustomerListItem customerListItem = (CustomerListItem) holder;
        // Deletion, soft or in the IM app, takes precedence over status: name and position turn
        // gray and the badge is hidden.
        if(customer.getSoftDeletedAt() != null || customer.getImAppDeletedAt() != null) {
            customerListItem.customerNameTextView.setTextColor(grayColorCode);
            customerListItem.customerPositionTextView.setTextColor(grayColorCode);
            customerListItem.imStatusTextView.setVisibility(View.INVISIBLE);
        } else {
            // Statuses 1–2 and 10–22 show a badge. The text is reset to black first; only the
            // default branch hides the badge.
            customerListItem.customerNameTextView.setTextColor(blackColorCode);
            customerListItem.customerPositionTextView.setTextColor(blackColorCode);
            switch (customer.getStatus()) {
                case 1:
                case 2: // 未承認
                    customerListItem.imStatusTextView.setText("未承認");
                    customerListItem.imStatusTextView.setBackgroundResource(R.drawable.background_orange);
                    customerListItem.imStatusTextView.setVisibility(View.VISIBLE);
                    break;

                case 10:
                case 11:
                case 12: // IMWeb購入前
                    // IMWeb会員
                case 20:
                case 21:
                case 22: // IMWeb有効
                    customerListItem.imStatusTextView.setText("WEB");
                    customerListItem.imStatusTextView.setBackgroundResource(R.drawable.background_sky_blue);
                    customerListItem.imStatusTextView.setVisibility(View.VISIBLE);
                    break;

                default:
                    customerListItem.customerNameTextView.setTextColor(blackColorCode);
                    customerListItem.customerPositionTextView.setTextColor(blackColorCode);
                    customerListItem.imStatusTextView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // The cell is configured last, after the colours and badge are set, and receives the
        // current list and sort modes.
        customerListItem.configurateCell(customer, mListMode, mSortMode);
    }
    /**
     * Header holder: it keeps the textView_sort view and sets it to the section key.
     */
    static class CustomerListHeader extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public CustomerListHeader(View Itemview) {
            super(Itemview);
            titleTextView = (TextView) Itemview.findViewById(R.id.textView_sort);
        }
        public void configurateCell(String title) {
            titleTextView.setText(title);
        }
    }
}
