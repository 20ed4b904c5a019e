/*
 * Binds the products of one category into a RecyclerView, one cell per product, showing its name,
 * an optional category label, an optional stock count, a new badge and an image loaded
 * asynchronously. onBindViewHolder picks the product by position from the category's product list
 * and scans the stock list for an entry with the same product id. It then hands both to the cell.
 * Each cell tags its root view with its position so that a click reports that position to the
 * listener. It also tags its image view with the product id, so a late image result is drawn only
 * if the cell still shows that product.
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

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ProductCategory mProductCategoryRealmObject;
    private ProductListAdapterListener mListener;
	private LayoutInflater mInflater;
	private FragmentBase mSender;
    private Context mContext;
    /**
     * Read on every bind, so it must not be null; the for-each in onBindViewHolder would throw on
     * a null list.
     */
    private ArrayList<CurrentStockInfo> mCurrentStockInfos;

	public ArrayList<CurrentStockInfo> getmCurrentStockInfos() {
		return mCurrentStockInfos;
	}

	/**
	 * Only swaps the reference and sends no notify call, so rows already on screen keep their old
	 * stock text until they are bound again.
	 */
	public void setmCurrentStockInfos(ArrayList<CurrentStockInfo> mCurrentStockInfos) {
		this.mCurrentStockInfos = mCurrentStockInfos;
	}

	// ProductListCell use this interface
	public interface ProductListAdapterListener {
		void onItemClick(int position);
	}

	static class ProductListCell extends RecyclerView.ViewHolder {
		public ImageView productImageView;
		public TextView categoryNameTextView;
		public TextView productNameTextView;
		public TextView currentStockTextView;
        public ImageView newIconImageView;
		private ProductListAdapterListener mListener;
        private Handler mainHandler = new Handler(Looper.getMainLooper());

		public ProductListCell(View view, ProductListAdapterListener listener) {
			super(view);
			mListener = listener;
			productImageView = (ImageView) view.findViewById(R.id.imageView_product);
			categoryNameTextView = (TextView) view.findViewById(R.id.textview_product_category_name);
			productNameTextView = (TextView) view.findViewById(R.id.textview_product_name);
			newIconImageView = (ImageView) view.findViewById(R.id.imageView_new_icon);
			currentStockTextView = (TextView) view.findViewById(R.id.current_stock_text_view);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tag is the position set in onBindViewHolder; before the first bind it is
					// null and the click is ignored.
					if (mListener != null && v.getTag() != null) {
						mListener.onItemClick((int) v.getTag());
					}
				}
			});
		}

		/**
		 * loadId is passed unchanged to fetchProductImage; the adapter supplies the row position.
		 */
		public void configurateCell(String categoryName, final Product productRealmObject, final FragmentBase sender, final int loadId, CurrentStockInfo currentStockInfo) {

			final String productId = productRealmObject.getId();
			// The tag is set before the fetch so the callback can tell whether this recycled cell
			// has since been bound to another product.
			productImageView.setTag(productId);
			categoryNameTextView.setText(categoryName);
            // Reset to visible on each bind because a recycled cell may still carry GONE from an
            // earlier product; the checks below may hide it again.
            categoryNameTextView.setVisibility(View.VISIBLE);
			productNameTextView.setText(productRealmObject.getName());
			if (currentStockInfo != null) {
				// intValue drops any fractional part of the stock value before it is shown.
				currentStockTextView.setText("" + currentStockInfo.getCurrentStock().intValue());
				currentStockTextView.setVisibility(View.VISIBLE);
			} else {
				currentStockTextView.setVisibility(View.GONE);
			}

			// Hides a label that would repeat the start of the name: for category "Lotion" and
			// product "Lotion A", only "Lotion A" is shown.
			if (productRealmObject.getName().toString().startsWith(categoryName)) {
				categoryNameTextView.setVisibility(View.GONE);
			}

			// The label for this one category name is always hidden, whatever the product name.
			if (categoryName.equals("浸透美活液")) {
				categoryNameTextView.setVisibility(View.GONE);
			}

			newIconImageView.setVisibility(productRealmObject.getIsNew() == 1 ? View.VISIBLE : View.GONE);

			sender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(sender) {
				@Override
				public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the cell was rebound to a different product id
                            // while the image was loading.
                            if (productImageView.getTag() != null && productImageView.getTag().equals(productId)) {
                                if (result != null) {
                                    productImageView.setImageBitmap(result);
                                } else {
                                    productImageView.setImageResource(R.drawable.no_image);
                                }
                                productImageView.invalidate();
                            }
                        }
                    });
				}
			}, loadId);
		}
	}

	/**
	 * The type bound requires one object that is both a FragmentBase and a listener. It serves as
	 * click target, image-loading sender and context source, so getActivity must be non-null at
	 * construction.
	 */
	public <T extends FragmentBase & ProductListAdapterListener> ProductListAdapter(T listener, ProductCategory productCategoryRealmObject, ArrayList<CurrentStockInfo> currentStockInfos) {
		mListener = listener;
		mSender = listener;
		mContext = listener.getActivity();
		mInflater = LayoutInflater.from(mContext);
		mProductCategoryRealmObject = productCategoryRealmObject;
		this.mCurrentStockInfos = currentStockInfos;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.list_item_select_product, parent, false);
		return new ProductListCell(view, mListener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ProductListCell cell = (ProductListCell) holder;
		cell.itemView.setTag(position);

        String categoryName = mProductCategoryRealmObject.getName();
        Product productObject = mProductCategoryRealmObject.getProducts().get(position);
		CurrentStockInfo currentStockInfo = null;
		// Linear scan where the first match wins; if nothing matches, currentStockInfo stays null
		// and the cell hides its stock view.
		for (CurrentStockInfo stockInfo : mCurrentStockInfos) {
			if (stockInfo.getProductId().equals(productObject.getId())) {
				currentStockInfo = stockInfo;
				break;
			}
		}
        cell.configurateCell(categoryName, productObject, mSender, position, currentStockInfo);
	}

	@Override
	public int getItemCount() {
		return mProductCategoryRealmObject.getProducts().size();
	}
}
