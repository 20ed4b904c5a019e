/*
 * Feeds an ExpandableListView whose groups are the product kinds from a Realm query, followed by a
 * number of extra, childless groups with fixed labels. The children of a kind group are its
 * product categories. Group positions below productKinds.size() address kinds, and positions from
 * there on address extras by offset; the methods that treat the two ranges differently split on
 * that boundary. Each child row shows the category name and asynchronously loads the image of the
 * category's first product through the sender fragment's DataManager, then posts the result back
 * to the main thread.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;
import com.brilaria.IvyCosmetics4Android.model.ProductKind;

import io.realm.RealmList;
import io.realm.RealmResults;

public class ProductExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Handler on the main looper; image callbacks post through it before touching views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private FragmentBase mSender;
    private Context context;
    private RealmResults<ProductKind> productKinds;
    /**
     * Number of extra groups after the kinds. The default 3 is always replaced by the constructor
     * argument, and getGroup has labels only for offsets 0 to 2.
     */
    private int ExtraGroup = 3;

    public ProductExpandableListAdapter(FragmentBase sender, RealmResults<ProductKind> productKinds, int extraGroup){
        mSender = sender;
        context = sender.getContext();
        this.productKinds = productKinds;
        ExtraGroup = extraGroup;
    }

    /**
     * For example, 5 kinds with 3 extras give 8 groups, with positions 5 to 7 being the extras.
     */
    @Override
    public int getGroupCount() {
        return productKinds.size() + ExtraGroup;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < productKinds.size()) {
            return productKinds.get(groupPosition).getCategories().size();
        }
        return 0;
    }

    /**
     * Kind groups return the ProductKind itself, and extra groups return a label String by offset.
     * With 5 kinds, position 6 is offset 1 and returns the second label; offsets of 3 or more
     * return an empty string.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < productKinds.size()) {
            return productKinds.get(groupPosition);
        }
        int otherRow = groupPosition - productKinds.size();
        switch (otherRow) {
            case 0:
                return "カタログ外商品";
            case 1:
                return "その他取り扱い商品";
            case 2:
                return "送料";
            default:
                return "";
        }
    }

    /**
     * Indexes productKinds directly, so the group must be a kind group; extra groups report zero
     * children in getChildrenCount.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return productKinds.get(groupPosition).getCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A new layout is inflated on every call. Kind rows alternate heavy and light blue by even and
     * odd position and show an indicator for the expansion state. Extra rows are white, with a
     * fixed arrow and their getGroup label.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (groupPosition < productKinds.size()) {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.expandable_cell_product_kinds, null);
        } else {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.expandable_cell_product_kinds_extra, null);
        }
        TextView nameTextView = layout.findViewById(R.id.textview_product_kind_name);

        ImageView indicatorImageView = layout.findViewById(R.id.imageView_indicator);
        if (groupPosition < productKinds.size()) {
            if (groupPosition % 2 == 0) {
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.cell_product_kind_blue_color_heavy));
            }else {
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.cell_product_kind_blue_color_light));
            }
            // 商品種セル
            nameTextView.setText(productKinds.get(groupPosition).getName());
            if (isExpanded) {
                indicatorImageView.setImageResource(R.drawable.triangle_under);
            }else {
                indicatorImageView.setImageResource(R.drawable.triangle_upper);
            }
        } else {
            layout.setBackgroundColor(Color.WHITE);
            // その他セル
            nameTextView.setText((String)getGroup(groupPosition));
            indicatorImageView.setImageResource(R.drawable.cell_arrow);
        }

        return layout;
    }

    /**
     * Only kind groups produce a child view; for an extra group this returns null.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (!(groupPosition < productKinds.size())) {
            return null;
        }

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.expandable_cell_product_category, null);
        TextView nameTextView = layout.findViewById(R.id.textview_product_category_name);
        RealmList<ProductCategory> categories = productKinds.get(groupPosition).getCategories();
        nameTextView.setText(categories.get(childPosition).getName());
        ImageView productImageView = layout.findViewById(R.id.imageView_product);
        RealmList<Product> products = categories.get(childPosition).getProducts();
        // Categories without products keep the layout's default image. The fetch's last argument
        // is the position-based id groupPosition * 1000 + childPosition, so group 2, child 5 gives
        // 2005.
        if (products.size() > 0) {
            final String productId = products.first().getId();
            // The product id is stored as the view's tag so the callback can check that the view
            // still shows this product before drawing.
            productImageView.setTag(productId);
            // 先頭商品のイメージを取得する
            mSender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(mSender) {
                @Override
                public void onComplete(final Bitmap result) {

                    // Posting to the main looper keeps the view update on the UI thread, whatever
                    // thread delivers the result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((productImageView.getTag() != null) && productImageView.getTag().equals(productId)) {
                                // A null bitmap falls back to the no_image drawable.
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
                // 位置からidを振る
            }, groupPosition * 1000 + childPosition);
        }
        return (View)layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
