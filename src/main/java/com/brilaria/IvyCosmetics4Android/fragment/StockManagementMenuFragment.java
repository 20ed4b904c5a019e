/*
 * Shows a product's details and current stock in a dialog and lets the user pick one of four stock
 * entry kinds, which it passes with the loaded product to the target fragment. onCreate takes the
 * DataManager from the Application and the listener from the target fragment. onCreateDialog reads
 * "product_id" and "current_stock" from the arguments and starts two fetches: one builds
 * mCurrentStockInfo and fills the text views, the other fills the image. buttonClickListener maps
 * a tagged button to a StockManageMenuKind, whose methods supply the quantity and rate choices for
 * that kind.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StockManagementMenuFragment extends DialogFragment {

    /**
     * Bound to the main looper and used to apply the fetched image on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until fetchProduct succeeds; clicks on tagged buttons are ignored while it is null.
     */
    CurrentStockInfo mCurrentStockInfo;
    DataManager dataManager;
    private static final int StocktakingMaximumNumber = 999;

    StockManagementMenuFragmentListener mListener;

    TextView mProductCategoryNameTextView;
    TextView mProductNameTextView;
    TextView mProductPriceTextView;
    TextView mProductCodeTextView;
    TextView mCurrentStockTextView;
    ImageView mProductImageView;
    Button mPurchaseButton;
    Button mSampleButton;
    Button mSelfUseButton;
    Button mStockTakingButton;
    Button mCancleButton;

    public interface StockManagementMenuFragmentListener {
        void onStockManagedButtonClick(CurrentStockInfo currentStockInfo, StockManageMenuKind selecedKind);
    }

    /**
     * Declaration order matters, because a button tag is used as an index into values(): "0" is
     * Purchase and "3" is Stocktaking.
     */
    public enum StockManageMenuKind {
        Purchase("仕入入力") ,
        Sample("サンプル提供入力"),
        SelfUse("自己使用分入力"),
        Stocktaking ("棚卸入力");

        String title;
        StockManageMenuKind(String title) { this.title = title; }
        /**
         * Builds one string for each integer from minStock to maxStock inclusive. For the other
         * kinds the list starts at currentStock and ends at 100, so a currentStock of 3 gives "3"
         * to "100", which is 98 entries, and a stock above 100 gives an empty list. Stocktaking
         * ignores currentStock and gives "0" to "999", which is 1000 entries.
         */
        public List<String> getQuantityRange(int currentStock) {
            int minStock = currentStock;
            int maxStock = 100;
            if (this == StockManageMenuKind.Stocktaking) {
                minStock = 0; maxStock = StocktakingMaximumNumber;
            }
            List<String> quantityRange = new ArrayList<String>();
            for (int index=minStock; index <= maxStock; index++) {
                quantityRange.add(String.valueOf(index));
            }
            return quantityRange;
        }

        /**
         * Returns the fixed rates in ascending order for Purchase, SelfUse and Sample; Stocktaking
         * gets an empty list.
         */
        public List<Double> getPurchaseRateRange() {
            List<Double> purchaseRateRange = new ArrayList<Double>();
            if (this == StockManageMenuKind.Purchase || this == StockManageMenuKind.SelfUse || this == Sample) {
                purchaseRateRange.addAll(Arrays.asList(
                        36.0, 36.5, 37.0, 37.5, 38.0,
                        40.0, 42.0, 46.5, 47.0, 47.5,
                        48.0, 48.5, 49.0, 50.0, 55.0,
                        60.0, 70.0, 75.0, 80.0));
                Collections.sort(purchaseRateRange);
            }
            return purchaseRateRange;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataManager = ((Application) getActivity().getApplication()).getDataManager();

        Fragment fragment = getTargetFragment();
        // If the target is missing or does not implement the listener, mListener stays null and
        // choices close the dialog without being reported.
        if (fragment instanceof StockManagementMenuFragmentListener) {
            mListener = (StockManagementMenuFragmentListener) fragment;
        }
    }

    /**
     * A private helper, not the lifecycle callback, that caches the view references and wires all
     * five buttons to one shared listener, which tells them apart by tag.
     */
    private void onCreateView(View view) {
        mProductImageView = view.findViewById(R.id.product_image_view);
        mProductCategoryNameTextView = view.findViewById(R.id.product_category_name_text_view);
        mProductNameTextView = view.findViewById(R.id.product_name_text_view);
        mProductPriceTextView = view.findViewById(R.id.product_price_text_view);
        mProductCodeTextView = view.findViewById(R.id.product_code_text_view);
        mCurrentStockTextView = view.findViewById(R.id.current_stock_num_text_view);
        mPurchaseButton = view.findViewById(R.id.purchase_button);
        mSampleButton = view.findViewById(R.id.sample_button);
        mSelfUseButton = view.findViewById(R.id.for_ones_own_use_button);
        mStockTakingButton = view.findViewById(R.id.stocktaking_button);
        mCancleButton = view.findViewById(R.id.cancel_button);

        mPurchaseButton.setOnClickListener(buttonClickListener);
        mSampleButton.setOnClickListener(buttonClickListener);
        mSelfUseButton.setOnClickListener(buttonClickListener);
        mStockTakingButton.setOnClickListener(buttonClickListener);
        mCancleButton.setOnClickListener(buttonClickListener);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stock_management_menu, null);

        onCreateView(view);

        Bundle bundle = getArguments();
        // The arguments must hold both keys, and current_stock must be a decimal string; a null
        // Bundle, a missing value or non-numeric text throws here.
        final BigDecimal currentStock = new BigDecimal(bundle.getString("current_stock"));
        String productId = bundle.getString("product_id");

        dataManager.fetchProduct(productId, new DataManager.OnCompleteListener<Product>(this) {
            @Override
            public void onComplete(boolean success, Product product, Throwable t) {
                // On failure nothing is filled in and mCurrentStockInfo stays null, so the tagged
                // buttons stay inert.
                if (success) {
                    mCurrentStockInfo = new CurrentStockInfo(product,currentStock);
                    // The category label is blanked when the product name already begins with the
                    // category name, or when the category equals the literal compared here.
                    if (mCurrentStockInfo.getProductName().startsWith(mCurrentStockInfo.getProductCategoryName()) || mCurrentStockInfo.getProductCategoryName().equals("浸透美活液")) {
                        mProductCategoryNameTextView.setText("");
                    } else {
                        mProductCategoryNameTextView.setText(mCurrentStockInfo.getProductCategoryName());
                    }
                    mProductNameTextView.setText(mCurrentStockInfo.getProductName());
                    // Truncates the price to an int and formats it with grouping separators, a
                    // minimum width of 3 and a yen suffix; for example, 12000 becomes "12,000円" in
                    // a locale that groups with commas.
                    mProductPriceTextView.setText(String.format("%1$,3d円", mCurrentStockInfo.getProductPrice().intValue()));
                    mProductCodeTextView.setText("コードNo." + mCurrentStockInfo.getProductCode());
                    mCurrentStockTextView.setText(String.valueOf(mCurrentStockInfo.getCurrentStock()));
                    mPurchaseButton.setOnClickListener(buttonClickListener);
                    mSampleButton.setOnClickListener(buttonClickListener);
                    mSelfUseButton.setOnClickListener(buttonClickListener);
                    mStockTakingButton.setOnClickListener(buttonClickListener);
                }
            }
        });

        dataManager.fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(this) {
            @Override
            public void onComplete(final Bitmap result) {
                // Posts to the main looper so the ImageView is updated on the UI thread, whichever
                // thread delivers the result.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (result != null) {
                            mProductImageView.setImageBitmap(result);
                        } else {
                            // A null bitmap falls back to the bundled placeholder image.
                            mProductImageView.setImageResource(R.drawable.no_image);
                        }
                        mProductImageView.invalidate();
                    }
                });
            }
        }, 0);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Fully transparent, so only the inflated layout's own drawing shows around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Back presses and outside taps cannot dismiss this dialog; closing goes through the
        // buttons' click handler.
        setCancelable(false);

        return dialog;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tagged buttons do nothing until the product has loaded. Otherwise dismisses first,
            // so every button closes the dialog, including untagged ones. A tag
            // must be a String holding "0" to "3"; anything else throws.
            if (v.getTag() != null && mCurrentStockInfo == null) {
                return;
            }
            dismiss();
            if (v.getTag() != null) {
                int kind = Integer.valueOf((String)v.getTag()); // 0: 仕入入力, 1:サンプル提供入力, 2:自己使用分入力, 3:棚卸入力
                if (mListener != null) {
                    // mCurrentStockInfo is non-null here, because the earlier guard returns on
                    // tagged clicks until the product has loaded.
                    mListener.onStockManagedButtonClick(mCurrentStockInfo,StockManageMenuKind.values() [kind]);
                }
            }
        }
    };
}
