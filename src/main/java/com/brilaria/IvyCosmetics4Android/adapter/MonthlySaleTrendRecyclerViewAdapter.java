/*
 * Shows monthly sale-trend results as a sectioned list. Each entry of the result container becomes
 * one section, with a header carrying the section key and three fixed rows for the higher, lower
 * and profit totals. Section counts, header height, view-type ids and view holders reach the
 * RecyclerViewMultipleSectionAdapter base through its overridden hooks, and binding reads the
 * section's SaleTrend from the container. The row index inside a section doubles as the index into
 * SaleTrendInfoType, which fixes both the row count and the order of the three totals. The
 * container can be replaced later through updateResultContainer.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.container.SaleTrendMonthlyFetchResultContainer;

import java.util.ArrayList;
import java.util.List;

public class MonthlySaleTrendRecyclerViewAdapter extends RecyclerViewMultipleSectionAdapter {

    /**
     * Holds the section header's title view, looked up once at creation so binding only has to set
     * text.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.header_title_view);
        }

        public void configurateCell(String title) {
            titleTextView.setText(title);
        }
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View markParentView;
        public TextView markTextView;
        public TextView totalAmountTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            markParentView = itemView.findViewById(R.id.sale_trend_mark_parent_view);
            markTextView = itemView.findViewById(R.id.sale_trend_mark_title_view);
            totalAmountTextView = (TextView) itemView.findViewById(R.id.total_amount_text_view);
        }

        /**
         * Row 0 maps to Higher, 1 to Lower and 2 to Profit through SaleTrendInfoType.values(). A
         * row of 3 or more would throw ArrayIndexOutOfBoundsException, which getItemCountInSection
         * prevents by returning exactly the enum's length.
         */
        public void configurateCell(SaleTrendMonthlyFetchResultContainer.SaleTrend saleTrend, int row) {
            ItemViewHolderType.SaleTrendInfoType saleTrendInfoType = ItemViewHolderType.SaleTrendInfoType.values()[row];

            // The mark's background and label come from the same enum constant that selects the
            // amount below, so a row's colour, title and figure always belong together.
            Drawable backgroundDrawable = ResourcesCompat.getDrawable(
                    itemView.getContext().getResources(),
                    saleTrendInfoType.backgroundDrawerId,
                    null);
            markParentView.setBackground(backgroundDrawable);
            markTextView.setText(saleTrendInfoType.title);

            // Each total is formatted with NumberUtils.commaNonUnit before display. The switch
            // covers all three constants, so every row sets its amount.
            switch (saleTrendInfoType) {
                case Higher:
                    totalAmountTextView.setText(NumberUtils.commaNonUnit(saleTrend.higherSalesTotalAmount));
                    break;
                case Lower:
                    totalAmountTextView.setText(NumberUtils.commaNonUnit(saleTrend.lowerSalesTotalAmount));
                    break;
                case Profit:
                    totalAmountTextView.setText(NumberUtils.commaNonUnit(saleTrend.profitTotalAmount));
                    break;
            }
        }
    }
    /**
     * Header部のViewType
     */
    enum HeaderViewHolderType {
        /**
         * Header view-type id 0, kept distinct from the item view-type id 1.
         */
        Month(0),
        ;

        int viewTypeIdentifier;

        HeaderViewHolderType(int viewTypeId) {
            viewTypeIdentifier = viewTypeId;
        }
    }

    /**
     * Item部のViewType
     */
    public static enum ItemViewHolderType {
        SaleTrendInfo(1),
        ;

        int viewTypeIdentifier;

        ItemViewHolderType(int viewTypeId) {
            viewTypeIdentifier = viewTypeId;
        }

        /**
         * Declaration order sets the row order within each section, the order of titles() and the
         * values() indexing used by ItemViewHolder, so reordering constants moves rows, labels and
         * colours together.
         */
        public static enum SaleTrendInfoType {
            Higher("売上(上代)", R.drawable.common_shaped_background_purple),
            Lower("売上(下代)", R.drawable.background_sky_blue),
            Profit("粗利", R.drawable.background_orange),
            ;
            String title;
            int backgroundDrawerId;

            SaleTrendInfoType(String _title, int _backgroundDrawerId){
                title = _title;
                backgroundDrawerId = _backgroundDrawerId;
            }

            public static List<String> titles() {
                List<String> strings = new ArrayList<>();
                for (SaleTrendInfoType type : SaleTrendInfoType.values()) {
                    strings.add(type.title);
                }
                return strings;
            }

            /**
             * Resolves this constant's colour resource. With a null context it logs and returns 0
             * instead of throwing.
             */
            public int color(Context context) {
                int color = 0;
              if (context != null) {
                  switch (this) {
                      case Higher:
                          color = ResourcesCompat.getColor(context.getResources(), R.color.purple, null);
                          break;
                      case Lower:
                          color = ResourcesCompat.getColor(context.getResources(), R.color.dealing_sky_blue, null);
                          break;
                      case Profit:
                          color = ResourcesCompat.getColor(context.getResources(), R.color.orange, null);
                          break;
                  }
              } else {
                  Log.d("context", "null");
              }


                return color;
            }
        }
    }

    private SaleTrendMonthlyFetchResultContainer saleTrendMonthlyFetchResultContainer;
    /**
     * Header height in pixels, read once from a dimension resource. The int cast drops the
     * fraction, so for example 44.75 px becomes 44.
     */
    private int HeaderViewHeight;

    public MonthlySaleTrendRecyclerViewAdapter(Context context, SaleTrendMonthlyFetchResultContainer _saleTrendMonthlyFetchResultContainer) {
        super(context);
        saleTrendMonthlyFetchResultContainer = _saleTrendMonthlyFetchResultContainer;
        HeaderViewHeight = (int)context.getResources().getDimension(R.dimen.monthly_sale_trend_header_height);
    }

    /**
     * Replacing the container through this method rather than through the field is what triggers
     * reloadData() afterwards.
     */
    public void updateResultContainer(SaleTrendMonthlyFetchResultContainer resultContainer) {
        saleTrendMonthlyFetchResultContainer = resultContainer;
        reloadData();
    }

    @Override
    protected int heightOfHeaderInSection(int section) {
        return HeaderViewHeight;
    }

    @Override
    protected int getSectionCount() {
        return saleTrendMonthlyFetchResultContainer.numberOfSections();
    }

    /**
     * Every section has the same three rows regardless of the data, one per SaleTrendInfoType.
     */
    @Override
    protected int getItemCountInSection(int section) {
        return ItemViewHolderType.SaleTrendInfoType.values().length;
    }

    @Override
    protected int getHeaderViewHolderType(int section) {
        return MonthlySaleTrendRecyclerViewAdapter.HeaderViewHolderType.Month.viewTypeIdentifier;
    }

    @Override
    protected int getItemViewHolderType(int section, int row) {
        return MonthlySaleTrendRecyclerViewAdapter.ItemViewHolderType.SaleTrendInfo.viewTypeIdentifier;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int section) {
        return new MonthlySaleTrendRecyclerViewAdapter.HeaderViewHolder(mInflater.inflate(R.layout.list_item_sale_trend_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int section, int row) {
        return new MonthlySaleTrendRecyclerViewAdapter.ItemViewHolder(mInflater.inflate(R.layout.list_item_sale_trend_item, parent, false));
    }

    /**
     * The header text is the container's key for the section, shown unchanged.
     */
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        String title = saleTrendMonthlyFetchResultContainer.keyInSection(section);
        ((HeaderViewHolder)holder).configurateCell(title);
    }

    /**
     * All three rows of a section bind the same SaleTrend; the row number alone selects which
     * total ItemViewHolder shows.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
        SaleTrendMonthlyFetchResultContainer.SaleTrend saleTrend = saleTrendMonthlyFetchResultContainer.saleTrendInSection(section);
        ((MonthlySaleTrendRecyclerViewAdapter.ItemViewHolder)holder).configurateCell(saleTrend, row);
    }

    /**
     * Every section shows its header.
     */
    @Override
    protected boolean showHeaderInSection(int section) {
        return true;
    }
}
