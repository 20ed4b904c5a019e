/*
 * Fills one row of a sales target list from a SalesTarget, an optional Product and an optional
 * list of Sales. configurateCell shows the date range and greys the row out when the period
 * excludes today and there are no sales. It shows product details, or hides them when there is no
 * product, and for fragment type 0 it totals matching sale details into progress, balance and an
 * achieved or not-achieved label. Colors captured at construction let a recycled row recover from
 * greying, and clicks are ignored for 500 ms after the first bind.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SalesTargetListItem extends RecyclerView.ViewHolder {

    private RecyclerViewItemClickListener mListener;
    private int mFragmentType;
    private Context context;

    public RelativeLayout salesTargetTotalAmountLayout;
    public TextView salesTargetTotalTitle;
    public TextView salesTargetTotalAmountUnitTextView;
    public TextView dateRangeTextView;
    public TextView productCategoryNameTextView;
    public TextView productNameTextView;
    public TextView salesTargetQuantityTextView;
    public TextView salesTargetProductIdTextView;
    public TextView salesTargetAmountTextView;
    public TextView salesTargetTotalAmountTextView;
    public TextView currentStatusNumTextView;
    public TextView currentStatusTotalAmountTextView;
    public TextView salesTargetNumTextView;
    public TextView balanceNumTextView;
    public TextView achievementTextView;
    public ImageView arrowImageView;

    /**
     * grayTargetViews and defaultTextColors are index-aligned: defaultTextColors[i] holds the
     * original colors of grayTargetViews[i], read once in the constructor, so a row greyed out on
     * an earlier bind can get its colors back.
     */
    private TextView[] grayTargetViews;
    private ColorStateList[] defaultTextColors;
    private Drawable defaultTotalAmountBackground;

    /**
     * clickWait is true while clicks are ignored. clickWaitFinish records that the one-time 500 ms
     * wait has already been started for this holder.
     */
    private Boolean clickWait;
    private Boolean clickWaitFinish;

    public SalesTargetListItem(Context context, View itemView, RecyclerViewItemClickListener listener, int fragmentType) {
        super(itemView);

        this.context = context;
        mListener = listener;
        mFragmentType = fragmentType;
        clickWaitFinish = false;

        salesTargetTotalAmountLayout = itemView.findViewById(R.id.sales_target_relative_layout_2);
        salesTargetTotalTitle = itemView.findViewById(R.id.textview_sales_target_total_title);
        salesTargetTotalAmountUnitTextView = itemView.findViewById(R.id.sales_target_total_amount_unit_text_view);
        dateRangeTextView = itemView.findViewById(R.id.date_range_text_view);
        productCategoryNameTextView = itemView.findViewById(R.id.product_category_name_text_view);
        productNameTextView = itemView.findViewById(R.id.product_name_text_view);
        salesTargetQuantityTextView = itemView.findViewById(R.id.sales_target_quantity_text_view);
        salesTargetProductIdTextView = itemView.findViewById(R.id.sales_target_product_id_text_view);
        salesTargetAmountTextView = itemView.findViewById(R.id.sales_target_amount_text_view);
        salesTargetTotalAmountTextView = itemView.findViewById(R.id.sales_target_total_amount_text_view);
        // These are the same eight views that the grey-out branch of configurateCell recolors, so
        // the restore loop undoes exactly what greying changes.
        grayTargetViews = new TextView[] {productCategoryNameTextView, productNameTextView, salesTargetQuantityTextView,
                salesTargetProductIdTextView, salesTargetAmountTextView, salesTargetTotalAmountTextView,
                salesTargetTotalTitle, salesTargetTotalAmountUnitTextView};
        defaultTextColors = new ColorStateList[grayTargetViews.length];
        for (int i = 0; i < grayTargetViews.length; i++) {
            defaultTextColors[i] = grayTargetViews[i].getTextColors();
        }
        defaultTotalAmountBackground = salesTargetTotalAmountLayout.getBackground();
        // The progress views are looked up only for fragment type 0. For other types these fields
        // stay null, which is why every use of them in configurateCell sits behind a mFragmentType
        // == 0 check.
        if (mFragmentType == 0) {
            currentStatusNumTextView = itemView.findViewById(R.id.current_satus_num_text_view);
            currentStatusTotalAmountTextView = itemView.findViewById(R.id.current_status_total_amount_text_view);
            salesTargetNumTextView = itemView.findViewById(R.id.sales_target_num_text_view);
            balanceNumTextView = itemView.findViewById(R.id.balance_num_text_view);
            achievementTextView = itemView.findViewById(R.id.achievement_text_view);
            arrowImageView = itemView.findViewById(R.id.arrow_image_view);
        }
    }

    /**
     * Sets visibility and colors of the shared views on every call so a recycled holder does not
     * keep a previous row's look. A null salesTargetProduct means the target is judged by amount
     * alone, and progress texts are rewritten only when salesTargetSales is non-null.
     */
    public void configurateCell(final SalesTarget salesTargetObject, Product salesTargetProduct, List<Sale> salesTargetSales) {

        Date targetStartDate = DateUtils.jstTimeDate(salesTargetObject.getStartDate());
        String targetStartDateString = DateUtils.stringYMDFormat(targetStartDate);
        Date targetEndDate = DateUtils.jstTimeDate(salesTargetObject.getEndDate());
        String targetEndDateString = DateUtils.stringYMDFormat(targetEndDate);

        String dateRangeData = targetStartDateString + "~" + targetEndDateString;

        boolean targetStartDateIsBlank = StringUtils.isEmpty(targetStartDateString);
        boolean targetEndDateIsBlank = StringUtils.isEmpty(targetEndDateString);
        dateRangeTextView.setText(dateRangeData);
        // The range is hidden only when both formatted dates are empty. With one empty side it
        // still shows, with "~" next to the other date.
        dateRangeTextView.setVisibility((targetStartDateIsBlank && targetEndDateIsBlank)? View.GONE : View.VISIBLE);
        Calendar now = Calendar.getInstance();
        Date todayGmtStartDate = DateUtils.startOfDay(now.getTime()); //今日の開始時刻
        Date today = DateUtils.gmtDate(todayGmtStartDate);
        // today is the start of the current local day passed through DateUtils.gmtDate, and it is
        // compared with the target's unconverted start and end dates. Greying needs the period to
        // start after today or end before it and salesTargetSales to be null, so an empty but
        // non-null list keeps normal colors.
        if ((salesTargetObject.getStartDate().compareTo(today) > 0 || salesTargetObject.getEndDate().compareTo(today) < 0) && salesTargetSales == null) { // 期間外かつ売上データなしの場合はグレーアウト
            int color = ContextCompat.getColor(context, R.color.heavy_gray);
            productCategoryNameTextView.setTextColor(color);
            productNameTextView.setTextColor(color);
            salesTargetQuantityTextView.setTextColor(color);
            salesTargetProductIdTextView.setTextColor(color);
            salesTargetAmountTextView.setTextColor(color);
            salesTargetTotalAmountTextView.setTextColor(color);
            salesTargetTotalTitle.setTextColor(color);
            salesTargetTotalAmountUnitTextView.setTextColor(color);
            salesTargetTotalAmountLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
        } else {
            // Restores the captured colors and background, undoing a grey-out left by an earlier
            // bind of this holder.
            for (int i = 0; i < grayTargetViews.length; i++) {
                grayTargetViews[i].setTextColor(defaultTextColors[i]);
            }
            salesTargetTotalAmountLayout.setBackground(defaultTotalAmountBackground);
        }

        String productCategoryName = "";
        boolean productCategoryNameIsBlank = true;
        if (salesTargetProduct != null) {
            // productCategoryNameIsBlank stays true unless the category name is non-empty, so an
            // empty category keeps the view hidden below.
            if (!salesTargetProduct.getProductCategoryName().isEmpty()) {
                productCategoryNameIsBlank = StringUtils.isEmpty(salesTargetProduct.getProductCategoryName());
                productCategoryName = salesTargetProduct.getProductCategoryName();
            }
            // The category line is hidden when it would repeat the product name or equals one
            // fixed category name. An empty category with an empty product name also matches here.
            if (productCategoryName.equals(salesTargetProduct.getName()) || productCategoryName.equals("浸透美活液")) {
                productCategoryNameTextView.setVisibility(View.GONE);
            } else {
                productCategoryNameTextView.setText(productCategoryName);
                productCategoryNameTextView.setVisibility(productCategoryNameIsBlank? View.GONE : View.VISIBLE);
            }

            boolean productNameTextIsBlank = StringUtils.isEmpty(salesTargetProduct.getName());
            productNameTextView.setText(salesTargetProduct.getName());
            productNameTextView.setVisibility(productNameTextIsBlank? View.GONE : View.VISIBLE);

            // These views are made visible again because the no-product branch below may have
            // hidden them on an earlier bind.
            salesTargetQuantityTextView.setText(String.valueOf(salesTargetObject.getQuantity()));
            salesTargetQuantityTextView.setVisibility(View.VISIBLE);
            salesTargetProductIdTextView.setVisibility(View.VISIBLE);
            salesTargetAmountTextView.setVisibility(View.VISIBLE);
            if (mFragmentType == 0) {
                currentStatusNumTextView.setVisibility(View.VISIBLE);
                salesTargetNumTextView.setVisibility(View.VISIBLE);
            }

            salesTargetProductIdTextView.setText("コードNo." + salesTargetProduct.getCode());
            salesTargetAmountTextView.setText(String.valueOf(NumberUtils.commaUnit(salesTargetProduct.getPrice())));
            salesTargetTotalAmountTextView.setText(String.valueOf(NumberUtils.commaNonUnit(salesTargetObject.getAmount())));
        } else {
            productCategoryNameTextView.setText("");
            productCategoryNameTextView.setVisibility(View.GONE);
            productNameTextView.setVisibility(View.GONE);
            salesTargetQuantityTextView.setVisibility(View.GONE);
            salesTargetTotalAmountTextView.setText(String.valueOf(NumberUtils.commaNonUnit(salesTargetObject.getAmount())));
            if (mFragmentType == 0) {
                salesTargetProductIdTextView.setVisibility(View.GONE);
                salesTargetAmountTextView.setVisibility(View.GONE);
                currentStatusNumTextView.setVisibility(View.INVISIBLE);
                salesTargetNumTextView.setVisibility(View.INVISIBLE);
            }
        }

        // Progress is computed only for fragment type 0 and only when sales data is present.
        // Otherwise the progress views keep whatever they showed before.
        if (mFragmentType == 0) {
            if (salesTargetSales != null) {
                salesTargetNumTextView.setText("x" + salesTargetObject.getQuantity());
                int statusNum = 0;
                int statusAmount = 0;
                // Sums quantity and amount of sale details across all sales. With a product, only
                // details whose product id equals the product's id count; without one, every
                // detail counts. Details of 2 units for 1000 and 3 units for 1500 give statusNum 5
                // and statusAmount 2500.
                for (Sale sale : salesTargetSales) {
                    for (SaleDetail saleDetail : sale.getSaleDetails()) {
                        if (salesTargetProduct != null) {
                            if (saleDetail.getProductId().equals(salesTargetProduct.getId())) {
                                statusNum = statusNum + saleDetail.getQuantity().intValue();
                                statusAmount = statusAmount + saleDetail.getAmount().intValue();
                            }
                        } else {
                            statusNum = statusNum + saleDetail.getQuantity().intValue();
                            statusAmount = statusAmount + saleDetail.getAmount().intValue();
                        }
                    }
                }
                currentStatusNumTextView.setText("x" + String.valueOf(statusNum));
                currentStatusTotalAmountTextView.setText(String.valueOf(NumberUtils.commaNonUnit(statusAmount)));

                // 個数と売上金額達成判定
                if (salesTargetProduct != null) {
                    // The balance is sales minus the target quantity. 3 sold against a target of 5
                    // gives -2 in red, 7 sold gives +2 in the primary color, and exactly 5 gives
                    // +0.
                    int balancePiece = statusNum - salesTargetObject.getQuantity().intValue();
                    String balancePieceText;
                    if (balancePiece < 0) {
                        balancePieceText = String.valueOf(balancePiece) + "個";
                        balanceNumTextView.setTextColor(ContextCompat.getColor(context, R.color.light_red_color));
                    } else {
                        balancePieceText = "+" + String.valueOf(balancePiece) + "個";
                        balanceNumTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    }
                    balanceNumTextView.setText(balancePieceText);

                    // With a product, the achieved label needs both a quantity balance of zero or
                    // more and a summed amount that reaches the target amount. Falling short on
                    // either shows the not-achieved label in red.
                    if (balancePiece >= 0 && statusAmount >= salesTargetObject.getAmount().intValue()) {
                        achievementTextView.setText("達成");
                        achievementTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else {
                        achievementTextView.setText("未達成");
                        achievementTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_red_color));
                    }
                } else {
                    // Without a product the balance is by amount. 8000 summed against a target of
                    // 10000 gives -2000, formatted by commaNonUnit with the yen suffix and colored
                    // red.
                    int balancePrice = statusAmount - salesTargetObject.getAmount().intValue();
                    String balancePriceText;
                    if (balancePrice < 0) {
                        balancePriceText = NumberUtils.commaNonUnit(balancePrice) + "円";
                        balanceNumTextView.setTextColor(ContextCompat.getColor(context, R.color.light_red_color));
                    } else {
                        balancePriceText = "+" + NumberUtils.commaNonUnit(balancePrice) + "円";
                        balanceNumTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    }
                    balanceNumTextView.setText(balancePriceText);

                    // Here achievement depends on the amount alone.
                    if (statusAmount >= salesTargetObject.getAmount().intValue()) {
                        achievementTextView.setText("達成");
                        achievementTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else {
                        achievementTextView.setText("未達成");
                        achievementTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_red_color));
                    }
                }
            }
        }

        // The wait starts only on the first bind of this holder, and clicks in the next 500 ms are
        // ignored. Later binds never re-arm it because clickWaitFinish stays true.
        if (!clickWaitFinish) {
            clickWait = true;
            clickWaitFinish = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickWait = false;
                }
            }, 500);
        }

        // Each bind replaces the previous click listener. The position is read from the item
        // view's tag at click time, not at bind time.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onClick(View v) {
                if (clickWait) {
                    return;
                }

                if (mListener != null) {
                    // Position falls back to 0 when the tag is null or not an Integer, so the
                    // listener still receives a call in those cases.
                    int position = 0;
                    if (itemView.getTag() != null) {
                        try {
                            position = (int) itemView.getTag();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    mListener.onItemClick(position);
                }
            }
        });
    }
}
