/*
 * Shows the products of one category as rows in a RecyclerView, each row with category label,
 * product name, price, code, stock count and an image loaded in the background. The constructor
 * takes a fragment that both supplies the data manager and receives row clicks. Each bind tags the
 * row with its position, looks up that product's stock entry by id and hands both to the row's
 * ProductListCell. Image results are posted back to the main thread and applied only if the row
 * still shows the product it was requested for.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position of a tapped row, read from the row view's tag that
     * onBindViewHolder sets.
     */
    public interface CategoryListAdapterListener {
        void onItemClick(int index);
    }

    static class ProductListCell extends RecyclerView.ViewHolder {
        private CategoryListAdapterListener mListener;
        /**
         * Bound to the main looper so image callbacks, which may arrive on another thread, only
         * touch views on the UI thread.
         */
        private Handler mainHandler;
        TextView mProductCategoryNameTextView;
        TextView mProductNameTextView;
        TextView mProductPriceTextView;
        TextView mProductCodeTextView;
        TextView mCurrentStockTextView;
        ImageView mProductImageView;

        public ProductListCell(View itemView, CategoryListAdapterListener listener) {
            super(itemView);
            mainHandler = new Handler(Looper.getMainLooper());
            mListener = listener;
            mProductCategoryNameTextView = (TextView) itemView.findViewById(R.id.product_category_name_text_view);
            mProductNameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
            mProductPriceTextView = (TextView) itemView.findViewById(R.id.product_price_text_view);
            mProductCodeTextView = (TextView) itemView.findViewById(R.id.product_code_text_view);
            mCurrentStockTextView = (TextView) itemView.findViewById(R.id.current_stock_text_view);
            mProductImageView = (ImageView) itemView.findViewById(R.id.product_image_view);
            // The tag is null until the first bind, so a click before binding is ignored rather
            // than cast.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null && view.getTag() != null) {
                        mListener.onItemClick((int)view.getTag());
                    }
                }
            });
        }

        /**
         * Fills the row from the product and its optional stock entry; loadId is the adapter
         * position, passed unchanged to fetchProductImage.
         */
        public void configurateCell(String name, final Product productRealmObject, FragmentBase sender, int loadId, CurrentStockInfo currentStockInfo) {

            final String productId = productRealmObject.getId();
            // The product id is stored on the image view before the request so the callback can
            // tell whether the row has since been rebound to another product.
            mProductImageView.setTag(productId);
            mProductCategoryNameTextView.setText(name);
            mProductCategoryNameTextView.setVisibility(View.VISIBLE);
            mProductNameTextView.setText(productRealmObject.getName());

            if (currentStockInfo != null) {
                Integer number = currentStockInfo.getProductPrice().intValue();
                // Formats with grouping separators of the default locale and a minimum width of 3,
                // so a price of 12345 becomes "12,345円" where commas group digits.
                String strNo = String.format("%1$,3d円", number);
                mProductPriceTextView.setText(strNo);
                mProductCodeTextView.setText("コードNo." + currentStockInfo.getProductCode());
            } else {
                mProductPriceTextView.setText("");
                mProductCodeTextView.setText("");
            }
            if (currentStockInfo!= null) {
                mCurrentStockTextView.setText("" + currentStockInfo.getCurrentStock().intValue());
                mCurrentStockTextView.setVisibility(View.VISIBLE);
            } else {
                mCurrentStockTextView.setText("");
                mCurrentStockTextView.setVisibility(View.GONE);
            }
            // The category label is hidden when the product name already begins with it, e.g.
            // category "Rose" and product "Rose Lotion".
            if (productRealmObject.getName().toString().startsWith(name)) {
                mProductCategoryNameTextView.setVisibility(View.GONE);
            }
            // For this one category name the label is always hidden, whatever the product name.
            if (name.equals("浸透美活液")) {
                mProductCategoryNameTextView.setVisibility(View.GONE);
            }
            // The sender fragment is passed to the listener's constructor as well as used for the
            // data manager.
            sender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(sender) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only apply the image if this cell still shows the same product
                            if (mProductImageView.getTag() != null && mProductImageView.getTag().equals(productId)) {
                                if (result != null) {
                                    mProductImageView.setImageBitmap(result);
                                }
                                else {
                                    // A null result shows the placeholder image instead of leaving
                                    // the previous product's picture.
                                    mProductImageView.setImageResource(R.drawable.no_image);
                                }

                                mProductImageView.invalidate();
                            }
                        }
                    });
                }
            }, loadId);
        }

    }

    /**
     * Supplies both the category name shown in every row and the product list that positions index
     * into.
     */
    private ProductCategory mProductCategoryRealmObject;
    private Context mContext;
    private CategoryListAdapterListener mListener;
    private FragmentBase mSender;
    /**
     * Matched against products by product id in onBindViewHolder; the getter returns this same
     * list object.
     */
    private ArrayList<CurrentStockInfo> mCurrentStockInfos;
    private LayoutInflater mInflater;

    public ArrayList<CurrentStockInfo> getmCurrentStockInfos() {
        return mCurrentStockInfos;
    }

    /**
     * Requiring T to be both FragmentBase and the listener lets one argument fill mListener and
     * mSender; the fragment must be attached, since getActivity supplies the context for the
     * inflater.
     */
    public <T extends FragmentBase & CategoryListAdapter.CategoryListAdapterListener> CategoryListAdapter(T frgBase,
                                                                                                          ProductCategory productCategoryRealmObject, ArrayList<CurrentStockInfo> currentStockInfos) {
        super();
        mListener = frgBase;
        mSender = frgBase;
        mContext = frgBase.getActivity();
        mInflater = LayoutInflater.from(mContext);
        mProductCategoryRealmObject = productCategoryRealmObject;
        mCurrentStockInfos = currentStockInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductListCell cell = new ProductListCell(mInflater.inflate(R.layout.list_item_current_stock_info, parent, false), mListener);
        return cell;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductListCell cell = (ProductListCell)holder;
        // Stored on each bind so the click handler reports the current position of a recycled row.
        cell.itemView.setTag(position);
        ProductCategory productCategory = mProductCategoryRealmObject;
        String name = productCategory.getName();
        // Positions index the category's product list directly; getItemCount returns that list's
        // size, so they stay in range.
        Product product = productCategory.getProducts().get(position);
        CurrentStockInfo currentStockInfoTemp = null;
        // The first entry whose product id matches is used; if none matches, currentStockInfoTemp
        // stays null and configurateCell clears the price, code and stock text.
        for (CurrentStockInfo currentStockInfo :mCurrentStockInfos) {
            if ((currentStockInfo.getProductId()).equals(product.getId())) {
                currentStockInfoTemp = currentStockInfo;
                break;
            }
        }
        cell.configurateCell(name, product, mSender, position, currentStockInfoTemp);
    }

    @Override
    public int getItemCount() {
        ProductCategory productCategory = mProductCategoryRealmObject;
        // Read on each call, so the count follows the current size of the category's product list.
        return productCategory.getProducts().size();
    }

}
