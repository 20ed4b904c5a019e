/*
 * Shows a fixed list of products with category, name, comma-formatted price, product code and a
 * stock-count EditText, and loads each product image through the sender's DataManager. Clicks and
 * focus changes on the EditText are forwarded to a listener together with the row position, so the
 * caller owns whatever the user types. getItemViewType returns the position itself, so each row
 * has its own view type and RecyclerView never hands one row's holder to another. getItemId also
 * returns the position.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductsMultipleSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Product> mProducts;
    private LayoutInflater mInflater;
    private FragmentBase mSender;
    private Context mContext;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Called without a null check from the EditText handlers, so it must be non-null once the user
     * can touch a row.
     */
    private ProductsMultipleSelectAdapterListener mListener;

    public interface ProductsMultipleSelectAdapterListener{
        void onEditTextClick(int position , EditText editText);
        void onEditTextFocusChange(int position,EditText editText, boolean isFocus);
    }

    /**
     * The context for inflation comes from sender.getContext(), so the fragment must be attached
     * when the adapter is built.
     */
    public <T extends FragmentBase> ProductsMultipleSelectAdapter(T sender, ArrayList<Product> products, ProductsMultipleSelectAdapterListener listener) {
        this.mSender = sender;
        this.mContext = sender.getContext();
        this.mProducts = products;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_multiple_select_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        final String productId = mProducts.get(position).getId();
        // Uses contains rather than startsWith, so the label is cleared whenever the category name
        // appears anywhere in the product name. The text is set empty rather than hiding the view.
        if (mProducts.get(position).getName().contains(mProducts.get(position).getProductCategoryName())
                || mProducts.get(position).getProductCategoryName().equals("浸透美活液")) {
            viewHolder.productCategoryNameTextView.setText("");
        } else {
            viewHolder.productCategoryNameTextView.setText(mProducts.get(position).getProductCategoryName());
        }
        viewHolder.productNameTextView.setText(mProducts.get(position).getName());
        // intValue drops any fraction before the price goes to NumberUtils.commaUnit for display.
        int price = mProducts.get(position).getPrice().intValue();
        viewHolder.productPriceTextView.setText(NumberUtils.commaUnit(Integer.valueOf(price)));
        // The code is shown after a fixed label prefix.
        viewHolder.productCodeTextView.setText("コードNo." + mProducts.get(position).getCode());
        viewHolder.productImageView.setTag(productId);

        // Listeners are replaced on every bind, and each captures the position from that bind.
        viewHolder.stockNumEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditTextClick(position,(EditText)v);
            }
        });

        // Reports both gaining and losing focus, with the flag passed through as isFocus.
        viewHolder.stockNumEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mListener.onEditTextFocusChange(position,(EditText)v, hasFocus);
            }
        });

        // The row position is used as the load id; the callback posts to the main thread and
        // checks the image view's tag before drawing.
        mSender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(mSender) {
            @Override
            public void onComplete(final Bitmap result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewHolder.productImageView.getTag() != null && viewHolder.productImageView.getTag().equals(productId)) {
                            if (result != null) {
                                viewHolder.productImageView.setImageBitmap(result);
                            } else {
                                viewHolder.productImageView.setImageResource(R.drawable.no_image);
                            }
                            viewHolder.productImageView.invalidate();
                        }
                    }
                });
            }
        }, position);
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Inner, non-static class; each instance holds a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView productImageView;
        TextView productCategoryNameTextView;
        TextView productNameTextView;
        TextView productPriceTextView;
        TextView productCodeTextView;
        EditText stockNumEditText;

        public ViewHolder(View itemView) {
            super(itemView);
            productImageView = (ImageView) itemView.findViewById(R.id.product_image_view);
            productCategoryNameTextView = (TextView) itemView.findViewById(R.id.product_category_name_text_view);
            productNameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
            productPriceTextView = (TextView) itemView.findViewById(R.id.product_price_text_view);
            productCodeTextView = (TextView) itemView.findViewById(R.id.product_code_text_view);
            stockNumEditText = (EditText) itemView.findViewById(R.id.stock_num_edit_text);
        }
    }

}
