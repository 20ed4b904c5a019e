/*
 * Lists the products of one locally stored category and hands the user's choice back to the
 * hosting activity as an activity result. newInstance packs the category id, the pick-quantity
 * flag, the condition-dealing flag and the stock infos into the arguments. onCreate reads them
 * back before onCreateView builds the list and the optional series-set row. In condition-dealing
 * mode a row tap returns a detached copy of that product at once. Otherwise, when quantity picking
 * is on, row taps, the series-set row and the toolbar open ProductInfoInputDialogFragment, and its
 * delegate callbacks put the chosen products and quantities into the result intent and finish the
 * activity.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.ProductListAdapter;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductListViewFragment extends FragmentBase implements ProductInfoInputDialogFragment.ProductInfoInputDialogFragmentDelegate, ProductListAdapter.ProductListAdapterListener,ActivityBase.ToolBarItemClickListener {
    /**
     * Extra keys for the result intent built by onItemClick and both didButtonTouchUpInside
     * overloads.
     */
    public static final String kSelectedProductObjectKey = "SELECT_PRODUCT_OBJECT_KEY";
    public static final String kSelectedProductQuantityKey = "SELECT_PRODUCT_QUANTITY_KEY";
    public static final String kIsSetProductKey = "IS_SET_PRODUCT_KEY";
    public static final String kIsMultipleSelectProductKey = "kIsMultipleSelectProductKey";
    public static final String kSelectedProductsQuantityKey = "kSelectedProductsQuantityKey";

    public static final String ARGS_FROM_CONDITION_DEALING = "ARGS_FROM_CONDITION_DEALING";
    public static final String ARGS_CURRENT_STOCK_INFOS = "ARGS_CURRENT_STOCK_INFOS";

    /**
     * Private argument keys, written by newInstance and read only by onCreate.
     */
    private static final String kProductCategoryKey = "PRODUCT_CATEGORY_BUNDLE_KEY";
    private static final String kIsPickQuantityKey = "IS_PICK_QANTITY_KEY";
    private boolean mFromConditionDealing;

    private ArrayList<CurrentStockInfo> mCurrentStockInfos;

    private ProductCategory mProductCategoryRealmObject;
    /**
     * When false, didSelectProductAtIndexPath does nothing, so normal row taps, the series-set row
     * and the toolbar multi-select produce no result.
     */
    private boolean isPickQuantity;
    private ImageView mBannerImageView;
    /**
     * Image callbacks post their work here so the ImageViews are only touched on the main thread,
     * whichever thread delivers onComplete.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView mProductListView;
    private ProductListAdapter mProductListAdapter;
    private View mSerialSetView;

    /**
     * Everything goes into the arguments Bundle, which Android restores when it recreates the
     * fragment, so onCreate reads it from there rather than from fields.
     */
    public static ProductListViewFragment newInstance(String productCategoryId, boolean _isPickQuantity, boolean fromConditionDealing, ArrayList<CurrentStockInfo> currentStockInfos) {
        ProductListViewFragment fragment = new ProductListViewFragment();
        Bundle args = new Bundle();
        args.putString(kProductCategoryKey, productCategoryId);
        args.putBoolean(kIsPickQuantityKey, _isPickQuantity);
        args.putBoolean(ARGS_FROM_CONDITION_DEALING, fromConditionDealing);
        args.putSerializable(ARGS_CURRENT_STOCK_INFOS, currentStockInfos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String productCategoryId = getArguments().getString(kProductCategoryKey);
        // onCreateView and every selection path dereference this object, so the id must match a
        // stored category.
        mProductCategoryRealmObject = getDataManager().getLocalDataManager().getProductCategoryWherePrimaryId(productCategoryId);

        // Unboxing the raw value throws if the key is missing, unlike the getBoolean call with a
        // default below; newInstance always sets it.
        isPickQuantity = (boolean) getArguments().get(kIsPickQuantityKey);
        mFromConditionDealing = getArguments().getBoolean(ARGS_FROM_CONDITION_DEALING, false);
        mCurrentStockInfos = (ArrayList<CurrentStockInfo>) getArguments().getSerializable(ARGS_CURRENT_STOCK_INFOS);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SubActivity) getActivity()).showToolbarRightItem(false);
        // Multi-select is offered only outside condition-dealing mode, where a single tap already
        // returns a product.
        if (!mFromConditionDealing) {
            ((SubActivity) getActivity()).showToolBarSelectMultipleProductsText(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_picker, container, false);
        mBannerImageView = rootView.findViewById(R.id.banner_image_view);

        mProductListView = rootView.findViewById(R.id.product_listview);
        mProductListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment is passed as the adapter's listener, which is how row taps reach
        // onItemClick.
        mProductListAdapter = new ProductListAdapter(this, mProductCategoryRealmObject, mCurrentStockInfos);
        mProductListView.setAdapter(mProductListAdapter);

        String productCategoryId = mProductCategoryRealmObject.getId();
        // The banner loads asynchronously; a null bitmap leaves the banner view as it was.
        getDataManager().fetchProductBannerImage(
                productCategoryId,
                new DataManager.OnCompleteListener<Bitmap>(this) {
                    @Override
                    public void onComplete(final Bitmap result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    mBannerImageView.setImageBitmap(result);
                                }
                            }
                        });
                    }
                }, -1
        );

        mSerialSetView = rootView.findViewById(R.id.product_serialset_view);
        if (!mFromConditionDealing) {
            // A getAsBundle value of 0 hides the series-set row; any other value shows it and
            // makes a tap select the whole set.
            if (mProductCategoryRealmObject.getAsBundle() == 0){
                mSerialSetView.setVisibility(View.GONE);
            }else {
                mSerialSetView.setVisibility(View.VISIBLE);
                mSerialSetView.setOnClickListener(serialsSetViewTouchUpInside);

                TextView productCategoryNameTextView = mSerialSetView.findViewById(R.id.textview_product_category_name);
                final ImageView productImageView = mSerialSetView.findViewById(R.id.imageView_product);
                TextView productNameTextView = mSerialSetView.findViewById(R.id.textview_product_name);
                productCategoryNameTextView.setText(mProductCategoryRealmObject.getName());
                productNameTextView.setText("シリーズセット");

                String categoryId = mProductCategoryRealmObject.getId();
                // The row's image is fetched with the category id, not a product id; a null result
                // falls back to the no_image drawable, and invalidate forces a redraw.
                getDataManager().fetchProductImage(
                    categoryId,
                    new DataManager.OnCompleteListener<Bitmap>(this) {
                        @Override
                        public void onComplete(final Bitmap result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null) {
                                        productImageView.setImageBitmap(result);
                                    } else {
                                        productImageView.setImageResource(R.drawable.no_image);
                                    }
                                    productImageView.invalidate();
                                }
                            });
                        }
                    }, -2
                );
            }
        } else {
            mSerialSetView.setVisibility(View.GONE);
        }

        return rootView;
    }

    // OnClickListener
    private View.OnClickListener serialsSetViewTouchUpInside = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Index -1 is never used as a list index, because isSetProduct true makes productId
            // null before any lookup.
            didSelectProductAtIndexPath(-1, true, false);
        }
    };

    // ProductListAdapterListener
    @Override
    public void onItemClick(int position) {
        if (mFromConditionDealing) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // The adapter position is used directly as an index into the category's product list.
            String productId = mProductCategoryRealmObject.getProducts().get(position).getId();
            Product productObject = getDataManager().getLocalDataManager().getProductWherePrimaryId(productId);

            // copyFromRealm makes an unmanaged copy that stays readable after the realm is closed
            // in the finally block, so it can go into the Bundle as a Serializable.
            Realm realm = getDataManager().getLocalDataManager().currentRealm();
            Product result = null;
            try {
                result = realm.copyFromRealm(productObject);
            } finally {
                realm.close();
            }

            bundle.putSerializable(kSelectedProductObjectKey, result);
            intent.putExtras(bundle);
            // All three return paths use this same result code with different extras.
            getActivity().setResult(30041, intent);
            getActivity().finish();
        } else {
            didSelectProductAtIndexPath(position, false, false);
        }
    }

    /**
     * Example: onItemClick(2) outside condition dealing gives isSetProduct false and
     * isMultipleSelect false, so the third product's id is passed with the single-item layout. The
     * toolbar's call (-1, false, true) passes a null product id with the multiple-info layout.
     */
    private void didSelectProductAtIndexPath(int position, boolean isSetProduct, boolean isMultipleSelect) {
        if (isPickQuantity) {
            int viewResourceId = 0;
            String productId = null;
            if (isSetProduct || isMultipleSelect) {
                productId = null;
            } else {
                productId = mProductCategoryRealmObject.getProducts().get(position).getId();
            }

            if (isMultipleSelect) {
                viewResourceId = R.layout.dialogfragment_product_multipleinfo_input;
            }else {
                viewResourceId = R.layout.dialogfragment_productinfo_input;
            }

            ProductInfoInputDialogFragment.newInstance(
                    this,
                    getFragmentManager(),
                    viewResourceId,
                    isSetProduct,
                    isMultipleSelect,
                    mProductCategoryRealmObject.getId(),
                    productId)
                    .showDialogView();
        }
    }

    // ProductInfoInputDialogFragmentDelegate
    @Override
    public void didButtonTouchUpInside(ArrayList<Product> selectedProducts, BigDecimal quantity, boolean isSetProduct) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(kSelectedProductObjectKey, selectedProducts);
        // The quantity must be non-null, and it is sent as its BigDecimal string form rather than
        // as a number.
        bundle.putString(kSelectedProductQuantityKey, quantity.toString());
        bundle.putBoolean(kIsSetProductKey, isSetProduct);
        intent.putExtras(bundle);
        getActivity().setResult(30041, intent);
        getActivity().finish();
    }

    @Override
    public void didButtonTouchUpInside(ArrayList<Product> selectedProducts, ArrayList<BigDecimal> productsQuantity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(kSelectedProductObjectKey, selectedProducts);
        bundle.putSerializable(kSelectedProductsQuantityKey, productsQuantity);
        // A multi-select result is marked by kIsMultipleSelectProductKey instead of
        // kIsSetProductKey, and it carries parallel lists of products and quantities.
        bundle.putBoolean(kIsMultipleSelectProductKey, true);
        intent.putExtras(bundle);
        getActivity().setResult(30041, intent);
        getActivity().finish();
    }

    @Override
    public void onToolBarLeftItemClick() {
        // The left toolbar item leaves this screen by popping the fragment without setting a
        // result.
        popFragment();
    }

    @Override
    public void onToolBarRightItemClick() {
        didSelectProductAtIndexPath(-1, false, true);
    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "商品選択";
    }

    @Override
    public void onToolBarTitleViewClick() {

    }
}
