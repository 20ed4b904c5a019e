/*
 * Shows one row per sale detail line in a RecyclerView, filling each row with category, name, unit
 * price, quantity, line total and product code. Each field is read from the same SaleDetail at the
 * bound position, and some rows hide the category, name and price views depending on the product
 * code, product id and category. ViewHolder looks the row's views up once, so binding only sets
 * text and visibility.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.util.ArrayList;

public class SaleProductSummaryRecyclerViewAdapter extends RecyclerView.Adapter<SaleProductSummaryRecyclerViewAdapter.ViewHolder> {

    /**
     * Created once from the constructor's context and used for every row inflation.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The list is kept by reference, and a null list is handled as empty by both binding and the
     * item count.
     */
    private ArrayList<SaleDetail> mSaleDetail;

    public SaleProductSummaryRecyclerViewAdapter(Context context, ArrayList<SaleDetail> data) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mSaleDetail = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_product_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // A missing list, an out-of-range position or a null entry leaves the row as it was, so a
        // recycled row keeps its old content.
        if (mSaleDetail != null && mSaleDetail.size() > position && mSaleDetail.get(position) != null) {
            viewHolder.productCategoryName.setText(mSaleDetail.get(position).getProductCategoryName());

            String name = mSaleDetail.get(position).getProductName();
            // Names up to 20 characters are shown as is; a 25-character name is split after its
            // 18th character into 18 + newline + 7.
            String cutName = name;
            if (name.length() > 20)
                cutName = name.substring(0, 18) + "\n" + name.substring(18);
            viewHolder.productName.setText(cutName);
            // The format groups thousands with commas and pads to a minimum width of 3, so 12500
            // becomes "12,500" before the unit suffix is added.
            viewHolder.salesTotalAmount.setText(String.format("%1$,3d", mSaleDetail.get(position).getAmount().intValue()) + " 円");
            viewHolder.productPrice.setText(String.format("%1$,3d", mSaleDetail.get(position).getProductPrice().intValue()) + " 円");
            viewHolder.productQuantity.setText(String.valueOf(mSaleDetail.get(position).getQuantity().intValue()));
            viewHolder.productCode.setText("コードNo." + mSaleDetail.get(position).getProductCode());

            // The category label is dropped when the product name already starts with it, or for
            // one fixed category name, so the label never repeats the start of the name.
            if (mSaleDetail.get(position).getProductName().startsWith(mSaleDetail.get(position).getProductCategoryName())
                    || mSaleDetail.get(position).getProductCategoryName().equals("浸透美活液")) {
                viewHolder.productCategoryName.setVisibility(View.GONE);
            } else {
                viewHolder.productCategoryName.setVisibility(View.VISIBLE);
            }

            // Both branches set visibility explicitly because rows are recycled; a row hidden for
            // code "0000" must be made visible again when reused for another product.
            if (mSaleDetail.get(position).getProductCode().equals("0000")) {
                viewHolder.productName.setVisibility(View.GONE);
                viewHolder.productPrice.setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.text_multiplication).setVisibility(View.GONE);
            } else {
                viewHolder.productName.setVisibility(View.VISIBLE);
                viewHolder.productPrice.setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.text_multiplication).setVisibility(View.VISIBLE);
            }

            // This check runs after the "0000" block, so a recycled row has already been made
            // visible and is only hidden here again for this one product id.
            if (mSaleDetail.get(position).getProductId().toString().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                viewHolder.productName.setVisibility(View.GONE);
                viewHolder.productPrice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int result = 0;

        // Returning 0 for a null list keeps RecyclerView from asking for any rows.
        if (null != mSaleDetail) {
            result = mSaleDetail.size();
        }

        return result;
    }

    /**
     * Holds the looked-up TextViews so onBindViewHolder does not search the row on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView productCategoryName;
        TextView productName;
        TextView salesTotalAmount;
        TextView productPrice;
        TextView productQuantity;
        TextView productCode;

        public ViewHolder(View itemView) {
            super(itemView);
            productCategoryName = itemView.findViewById(R.id.textview_product_category_name);
            productName = itemView.findViewById(R.id.textview_product_name);
            salesTotalAmount = itemView.findViewById(R.id.textview_sales_total_amount);
            productPrice = itemView.findViewById(R.id.textView_product_price);
            productQuantity = itemView.findViewById(R.id.textview_product_quantity);
            productCode = itemView.findViewById(R.id.textview_product_code);
        }
    }
}
