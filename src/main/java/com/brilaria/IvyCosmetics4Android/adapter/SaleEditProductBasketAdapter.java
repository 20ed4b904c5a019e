/*
 * Feeds a RecyclerView with a sale's basket. Position 0 is a balance row for the sale's customer,
 * and each later position shows the SaleDetail at index position - 1. Row taps go back to the
 * fragment through the listener interface, carrying the list index kept in the row's tag. Product
 * images load asynchronously through the fragment's DataManager and are applied on the main thread
 * only if the image view still carries the same product id. setHasOutStanding and reloadData
 * change what the next bind shows, but only reloadData requests a refresh.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.SaleEditFragment;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.math.BigDecimal;
import java.util.List;

public class SaleEditProductBasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter 用のCallback Interface
     */
    public interface SaleEditProductBasketAdapterListener{
        void onProductQuantityChange(int index, final BigDecimal quantity);
        /**
         * index is the SaleDetail list index (adapter position - 1), read from the row's item-view
         * tag.
         */
        void onProductDeleteButtonClick(int index);
        void onOutStandingDeleteButtonClick();
        /**
         * Receives the row's list index and the quantity EditText that was tapped or focused.
         */
        void onSelectRow(int index, EditText quantityEditText);
    }
    /**
     * Supplies the DataManager and listener owner for each image fetch started in
     * ProductBasketListCell.
     */
    private FragmentBase mSender;
    private Context mContext;
    private LayoutInflater mInflater;
    private Sale mSale;
    private List<SaleDetail> mSaleDetailsList;
    private SaleEditProductBasketAdapterListener mListener;
    /**
     * Image results are posted here so the ImageView is updated on the main thread, whatever
     * thread the fetch callback runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pixel height restored on the balance row when it is shown; getDimension returns a float, and
     * the cast truncates it.
     */
    private int OutStandingCellHeight = 0;
    /**
     * Defaults to false, so the balance row binds at height 0 until a caller turns it on and the
     * list is rebound.
     */
    private boolean mHasOutStanding;
    /**
     * BasketAdapter用のコンストラクタ
     *
     */
    public <T extends FragmentBase & SaleEditProductBasketAdapterListener> SaleEditProductBasketAdapter(SaleEditFragment sender, Sale saleUnManagedObject, List<SaleDetail> tempSaleDetailsList) {
        super();
        mListener = sender;
        mSender = sender;
        // The context comes from getActivity, so the fragment must already be attached when the
        // adapter is built.
        mContext = mSender.getActivity();
        mInflater = LayoutInflater.from(mContext);
        mSale = saleUnManagedObject;
        mSaleDetailsList = tempSaleDetailsList;
        // Read once here and reused on every bind of the balance row.
        OutStandingCellHeight = (int)mContext.getResources().getDimension(R.dimen.sale_out_standing_cell_height);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        // i is the ordinal returned by getItemViewType, so findRaw turns it back into the same
        // constant; both constants are handled below.
        CellItemType cellItemType = CellItemType.findRaw(i);
        switch (cellItemType){
            case OutStanding:
                holder = new SaleOutstandingCell(mInflater.inflate(R.layout.list_item_sale_outstanding, viewGroup, false), mListener);
                break;
            case Product:
                holder = new ProductBasketListCell(mInflater.inflate(R.layout.list_item_product_basket, viewGroup, false), mListener);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ProductBasketListCell){
            ProductBasketListCell cell = (ProductBasketListCell)viewHolder;
            // Position 0 is the balance row, so product rows are shifted by one: position 3 binds
            // the detail at index 2.
            SaleDetail detail = mSaleDetailsList.get(position - 1);
            // The item-view tag holds the list index, which the click, focus and delete handlers
            // report to the listener.
            cell.itemView.setTag(position - 1);
            // The adapter position doubles as the loader id for the image fetch.
            cell.configurateCell(detail, mSender, position);
            // Unlike the item-view tag, this tag holds the adapter position, so it is one larger
            // than the list index.
            cell.quantityEditText.setTag(position);
        }else if (viewHolder instanceof SaleOutstandingCell){
            SaleOutstandingCell cell = (SaleOutstandingCell)viewHolder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)cell.itemView.getLayoutParams();
            // With no flag or no customer, the row is collapsed to height 0 rather than removed,
            // so the item count and the offset of one stay fixed.
            if (mHasOutStanding && mSale.getCustomer() != null){
                cell.configurateCell(mSale.getCustomer().getPayable());
                layoutParams.height = OutStandingCellHeight;
            }else {
                layoutParams.height = 0;
            }
            cell.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position: 0 gives the balance row and every other position
        // gives a product row.
        CellItemType itemType = position == 0? CellItemType.OutStanding: CellItemType.Product;
        return itemType.ordinal();
    }

    @Override
    public int getItemCount() {
        // The extra item is the balance row, so an empty list still yields a count of 1.
        return mSaleDetailsList.size() + 1;
    }
    /**
     * No notify call is made, so the caller must refresh the list for the change to show.
     */
    public void setHasOutStanding(boolean hasOutStanding){
        mHasOutStanding = hasOutStanding;
    }

    /**
     * 売上データを置き換えてリフレッシュします。
     * @param saleDetailsList 置き換える売上のリスト
     */
    public void reloadData(List<SaleDetail> saleDetailsList){
        // The reference is stored as given, and the whole list is rebound.
        mSaleDetailsList = saleDetailsList;
        notifyDataSetChanged();
    }
    
    private enum CellItemType{
        // 売上時の未入金金額を示すセル
        OutStanding,
        // 買い物かごの機能を持つセル
        Product;

        static CellItemType findRaw(int raw){
            // raw must be a valid ordinal (0 or 1); any other value makes the array lookup throw.
            return values()[raw];
        }
    }
    /**
     * An inner class, so it reads the adapter's mContext when picking text colors.
     */
    class SaleOutstandingCell extends RecyclerView.ViewHolder{
        public View deleteButton;
        public TextView productNameTextView;
        public TextView productPriceTextView;
        private SaleEditProductBasketAdapterListener mListener;

        public SaleOutstandingCell(@NonNull View itemView, SaleEditProductBasketAdapterListener listener) {
            super(itemView);
            mListener = listener;
            deleteButton = itemView.findViewById(R.id.view_delete_product);
            productNameTextView = itemView.findViewById(R.id.textview_product_name);
            productPriceTextView = itemView.findViewById(R.id.textView_product_price);
            deleteButton.setOnClickListener(buttonClickListener);
        }

        private View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onOutStandingDeleteButtonClick();
                }
            }
        };

        public void configurateCell(BigDecimal customerPayable){
            // A negative payable picks the first label and the red color; zero or positive picks
            // the other label and blue.
            String outstandingString = customerPayable.compareTo(BigDecimal.ZERO) < 0 ? "未入金残高": "お預り金残高";
            int textColorId = customerPayable.compareTo(BigDecimal.ZERO) < 0 ? R.color.light_red_color: R.color.common_sea_blue;
            productNameTextView.setText(outstandingString);
            productPriceTextView.setTextColor(ContextCompat.getColor(mContext, textColorId));
            // The amount is shown as its magnitude, so -1200 and 1200 print the same number and
            // differ only in label and color.
            if (customerPayable.compareTo(BigDecimal.ZERO) < 0){
                productPriceTextView.setText(NumberUtils.commaUnit(customerPayable.negate()));
            }else{
                productPriceTextView.setText(NumberUtils.commaUnit(customerPayable));
            }
        }
    }
    class ProductBasketListCell extends RecyclerView.ViewHolder{
        public ImageView productImageView;
        public TextView categoryNameTextView;
        public TextView productNameTextView;
        public TextView productPriceTextView;
        public View deleteButton;
        public EditText quantityEditText;
        private SaleEditProductBasketAdapterListener mListener;
        public ProductBasketListCell(final @NonNull View itemView, SaleEditProductBasketAdapterListener listener) {
            super(itemView);
            mListener = listener;
            productImageView = itemView.findViewById(R.id.imageView_product);
            categoryNameTextView = itemView.findViewById(R.id.textview_product_category_name);
            productNameTextView = itemView.findViewById(R.id.textview_product_name);
            productPriceTextView = itemView.findViewById(R.id.textView_product_price);
            deleteButton = itemView.findViewById(R.id.view_delete_product);
            quantityEditText = itemView.findViewById(R.id.quantity_edit_text);
            // A tap hides the soft keyboard, moves focus from the field to the row, and reports
            // the row's list index together with the field.
            quantityEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm =(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    changeFocusToView(itemView);
                    if (mListener != null){
                        mListener.onSelectRow((int)itemView.getTag(), (EditText)v);
                    }
                }
            });
            // Runs both when focus arrives and when it leaves; the keyboard is hidden and focus
            // moved either way, but only gaining focus is reported.
            quantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    InputMethodManager imm =(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    changeFocusToView(itemView);
                    if (mListener != null && hasFocus){
                        mListener.onSelectRow((int)itemView.getTag(), (EditText)v);
                    }
                }
            });
            deleteButton.setOnClickListener(clickListener);
        }
        /**
         * 特定のViewにフォーカスを当てます。
         * @param view フォーカスを当てるView
         */
        private void changeFocusToView(View view){
            // The row is made focusable in touch mode first; otherwise requestFocus would not take
            // focus from the EditText in touch mode.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        
        private void configurateCell(SaleDetail saleDetailUnManagedObject, FragmentBase sender, int loaderId){
            // Focus is reset on every bind, so a recycled row does not keep focus in its quantity
            // field.
            this.changeFocusToView(itemView);
            // The tag is set before the fetch starts so that the callback can check the view still
            // belongs to this product.
            productImageView.setTag(saleDetailUnManagedObject.getProductId());
            this.refreshProductImageView(saleDetailUnManagedObject.getProductId(), sender, loaderId);
            String categoryName = saleDetailUnManagedObject.getProductCategoryName();
            String productName = saleDetailUnManagedObject.getProductName();
            // The category label is blanked when the product name already contains it or when it
            // equals one fixed category name; an empty category also matches contains.
            if (productName.contains(categoryName) || categoryName.equals("浸透美活液")){
                categoryName = "";
            }
            categoryNameTextView.setText(categoryName);
            productNameTextView.setText(productName);
            productPriceTextView.setText(NumberUtils.commaUnit(saleDetailUnManagedObject.getAmountExcludingTax()));
            // Only the integer part of the quantity is shown: 2.5 displays as 2.
            quantityEditText.setText(String.valueOf(saleDetailUnManagedObject.getQuantity().intValue()));
        }
        /**
         * プロダクト画像のImageViewを更新します。(フェッチは非同期で行われます。)
         * @param productId カートに追加されている商品のID
         */
        private void refreshProductImageView(final String productId, FragmentBase sender, int loaderId){
            sender.getDataManager().fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(sender) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the holder was rebound to another product before the fetch
                            // finished, the tag no longer matches and the result is dropped.
                            if (productImageView.getTag() != null && productImageView.getTag().equals(productId)){
                                if (result != null){
                                    productImageView.setImageBitmap(result);
                                }else{
                                    // A null result shows the placeholder image in place of a
                                    // stale picture.
                                    productImageView.setImageResource(R.drawable.no_image);
                                }
                                productImageView.invalidate();
                            }
                        }
                    });
                }
            }, loaderId);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == deleteButton){
                    // The item-view tag holds the list index set in onBindViewHolder.
                    int index = (int)itemView.getTag();
                    ProductBasketListCell.this.mListener.onProductDeleteButtonClick(index);
                }
            }
        };
    }
}
