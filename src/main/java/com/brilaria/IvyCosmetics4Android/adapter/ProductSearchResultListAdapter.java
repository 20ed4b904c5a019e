/*
 * Renders a Realm collection of products through a ListView-style adapter, reusing inflated rows
 * through a ViewHolder stored as the row view's tag. For each position it fills the name, category
 * label, new badge and stock count, with the stock count taken from the first matching entry in
 * the stock list. It then asks the sender's DataManager for the product image and posts the result
 * to the main thread. The image is applied only if the row's image view still carries the same
 * product id.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.util.ArrayList;

public class ProductSearchResultListAdapter extends RealmBaseAdapter<Product> implements ListAdapter {

	private FragmentBase mSender;
	private ArrayList<CurrentStockInfo> mCurrentStockInfos;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Caches the child view lookups so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView productNameTextView;
		TextView productCategoryTextView;
		ImageView productImageView;
		TextView currentStockTextView;
		ImageView newIconImageView;
	}

	public ProductSearchResultListAdapter(FragmentBase sender, OrderedRealmCollection<Product> realmResults, ArrayList<CurrentStockInfo> currentStockInfos) {
		super(sender.getContext(), realmResults);
		this.mCurrentStockInfos = currentStockInfos;
		this.mSender = sender;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// adapterData is the Realm collection held by RealmBaseAdapter; position indexes it
		// directly.
		final Product productRealmObject = adapterData.get(position);
		final String productId = productRealmObject.getId();

		final ViewHolder viewHolder;
		// A null convertView means no row is available to recycle, so one is inflated and its
		// holder attached; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_product, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.productNameTextView = (TextView) convertView.findViewById(R.id.textview_product_name);
			viewHolder.productCategoryTextView = (TextView) convertView.findViewById(R.id.textview_product_category_name);
			viewHolder.productImageView = (ImageView) convertView.findViewById(R.id.imageView_product);
			viewHolder.currentStockTextView = (TextView) convertView.findViewById(R.id.current_stock_text_view);
			viewHolder.newIconImageView = (ImageView) convertView.findViewById(R.id.imageView_new_icon);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Retagged on every bind so an image callback from the row's previous product fails the id
		// check below.
		viewHolder.productImageView.setTag(productId);

		viewHolder.productNameTextView.setText(productRealmObject.getName());
		// Reset to visible because a recycled row may have hidden the label for its previous
		// product.
		viewHolder.productCategoryTextView.setVisibility(View.VISIBLE);
		viewHolder.productCategoryTextView.setText(productRealmObject.getProductCategoryName());

		// Same rule as the category list: a name that already starts with its category name shows
		// no separate label.
		if (productRealmObject.getName().startsWith(productRealmObject.getProductCategoryName())) {
			viewHolder.productCategoryTextView.setVisibility(View.GONE);
		}

		if (productRealmObject.getProductCategoryName().equals("浸透美活液")) {
			viewHolder.productCategoryTextView.setVisibility(View.GONE);
		}
		
		viewHolder.newIconImageView.setVisibility(productRealmObject.getIsNew() == 1 ? View.VISIBLE : View.GONE);

		viewHolder.currentStockTextView.setVisibility(View.GONE); // hidden by default
		// The first stock entry with a matching product id shows its whole-number stock; with no
		// match the view stays hidden.
		for (CurrentStockInfo stockInfo : mCurrentStockInfos) {
			if (stockInfo.getProductId().equals(productRealmObject.getId())) {
				viewHolder.currentStockTextView.setText(String.valueOf(stockInfo.getCurrentStock().intValue()));
				viewHolder.currentStockTextView.setVisibility(View.VISIBLE);
				break;
			}
		}

		// The load id passed to fetchProductImage is the position plus 500, so row 3 sends 503.
		mSender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(mSender) {
			@Override
			public void onComplete(final Bitmap result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores the bitmap if this row has been reused for another product while
                        // loading; a null result shows the placeholder drawable.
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
		}, position + 500);

		return convertView;
	}
}
