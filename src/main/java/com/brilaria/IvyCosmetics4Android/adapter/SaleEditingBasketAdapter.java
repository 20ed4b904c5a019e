/*
 * Backs a RecyclerView in a dialog fragment with the same row layout as the other basket adapter:
 * position 0 is a balance row, always bound at height 0, and each later position shows the
 * SaleDetail at position - 1. Product rows show the name, a price chosen from the taxation type
 * and product id, and the quantity. For the all-F product id, apart from a row with the name "送料",
 * they also show a switch whose state comes from comparing price with unit cost. Quantity taps
 * report the list index through onSelectRow, and switch changes report the detail id through
 * otherRateSet. Images come from the DataManager given to the constructor and are applied on the
 * main thread only if the view still shows the same product.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.fragment.BaseDialogFragment;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.SaleEditingDialogFragment;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.math.BigDecimal;
import java.util.List;

public class SaleEditingBasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter 用のCallback Interface
     */
    public interface SaleEditingBasketAdapterListener{
        /**
         * index is the list index read from the row's item-view tag.
         */
        void onSelectRow(int index, EditText quantityEditText);
        /**
         * id is the SaleDetail id stored in the switch tag, and value is the new checked state.
         */
        void otherRateSet(String id, boolean value);
    }
    private BaseDialogFragment mSender;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<SaleDetail> mSaleDetailsList;
    private SaleEditingBasketAdapterListener mListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Image fetches use this instance rather than one obtained from the sender.
     */
    private DataManager mDataManager;
    /**
     * BasketAdapter用のコンストラクタ
     *
     */
    public <T extends FragmentBase & SaleEditingBasketAdapterListener> SaleEditingBasketAdapter(SaleEditingDialogFragment sender, Sale saleUnManagedObject, List<SaleDetail> tempSaleDetailsList, DataManager dataManager) {
        super();
        mListener = sender;
        mSender = sender;
        // The context comes from getActivity, so the dialog fragment must be attached when the
        // adapter is built.
        mContext = mSender.getActivity();
        mInflater = LayoutInflater.from(mContext);
        mSaleDetailsList = tempSaleDetailsList;
        mDataManager = dataManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        CellItemType cellItemType = CellItemType.findRaw(i);
        switch (cellItemType){
            case OutStanding:
                holder = new SaleEditingBasketAdapter.SaleOutstandingCell(mInflater.inflate(R.layout.list_item_sale_outstanding, viewGroup, false), mListener);
                break;
            case Product:
                // Product rows use a layout of their own that adds the rate area and switch.
                holder = new SaleEditingBasketAdapter.ProductBasketListCell(mInflater.inflate(R.layout.list_item_sale_editing_basket, viewGroup, false), mListener);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SaleEditingBasketAdapter.ProductBasketListCell){
            SaleEditingBasketAdapter.ProductBasketListCell cell = (SaleEditingBasketAdapter.ProductBasketListCell)viewHolder;
            // Position 0 is reserved, so position 1 binds the detail at index 0.
            SaleDetail detail = mSaleDetailsList.get(position - 1);
            cell.itemView.setTag(position - 1);
            cell.configurateCell(detail, mSender, position);
            cell.quantityEditText.setTag(position);
            // The switch tag carries the detail id that the checked listener sends to
            // otherRateSet.
            cell.rateSwitch.setTag(detail.getId());
        }else if (viewHolder instanceof SaleEditingBasketAdapter.SaleOutstandingCell){
            SaleEditingBasketAdapter.SaleOutstandingCell cell = (SaleEditingBasketAdapter.SaleOutstandingCell)viewHolder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)cell.itemView.getLayoutParams();
            // The balance row is always collapsed here; it is still counted so every detail sits
            // at index + 1.
            layoutParams.height = 0;
            cell.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CellItemType itemType = position == 0? CellItemType.OutStanding: CellItemType.Product;
        return itemType.ordinal();
    }

    @Override
    public int getItemCount() {
        // One extra item for the collapsed balance row, giving 1 for an empty list.
        return mSaleDetailsList.size() + 1;
    }

    private enum CellItemType{
        // 売上時の未入金金額を示すセル
        OutStanding,
        // 買い物かごの機能を持つセル
        Product;

        static SaleEditingBasketAdapter.CellItemType findRaw(int raw){
            // raw must be 0 or 1, matching the ordinals from getItemViewType; anything else
            // throws.
            return values()[raw];
        }
    }
    /**
     * The listener argument is not stored, and no click handler is attached to this row.
     */
    class SaleOutstandingCell extends RecyclerView.ViewHolder{
        public View deleteButton;
        public TextView productNameTextView;
        public TextView productPriceTextView;

        public SaleOutstandingCell(@NonNull View itemView, SaleEditingBasketAdapter.SaleEditingBasketAdapterListener listener) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.view_delete_product);
            productNameTextView = itemView.findViewById(R.id.textview_product_name);
            productPriceTextView = itemView.findViewById(R.id.textView_product_price);
        }
    }
    class ProductBasketListCell extends RecyclerView.ViewHolder{
        public ImageView productImageView;
        public TextView categoryNameTextView, productNameTextView, productPriceTextView, rateText;
        public View deleteButton;
        public EditText quantityEditText;
        public RelativeLayout otherLayout;
        public Switch rateSwitch;
        private SaleEditingBasketAdapter.SaleEditingBasketAdapterListener mListener;
        public ProductBasketListCell(final @NonNull View itemView, SaleEditingBasketAdapter.SaleEditingBasketAdapterListener listener) {
            super(itemView);
            mListener = listener;
            productImageView = itemView.findViewById(R.id.imageView_product);
            categoryNameTextView = itemView.findViewById(R.id.textview_product_category_name);
            productNameTextView = itemView.findViewById(R.id.textview_product_name);
            productPriceTextView = itemView.findViewById(R.id.textView_product_price);
            deleteButton = itemView.findViewById(R.id.view_delete_product);
            quantityEditText = itemView.findViewById(R.id.quantity_edit_text);
            otherLayout = itemView.findViewById(R.id.other_layout);
            rateText = itemView.findViewById(R.id.rate_text);
            rateSwitch = itemView.findViewById(R.id.rate_button);
            // A tap hides the keyboard, moves focus to the row and reports the row's list index
            // with the field.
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
            // Also fires when focus is lost; the keyboard is hidden either way, but onSelectRow is
            // called only when focus arrives.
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
        }
        /**
         * 特定のViewにフォーカスを当てます。
         * @param view フォーカスを当てるView
         */
        private void changeFocusToView(View view){
            // Focusable in touch mode is set first so that requestFocus can pull focus off the
            // EditText.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }

        private void configurateCell(SaleDetail saleDetailUnManagedObject, BaseDialogFragment sender, int loaderId){
            // Resetting focus on bind keeps a recycled row's quantity field from holding focus.
            this.changeFocusToView(itemView);
            productImageView.setTag(saleDetailUnManagedObject.getProductId());
            this.refreshProductImageView(saleDetailUnManagedObject.getProductId(), sender, loaderId);
            String categoryName = saleDetailUnManagedObject.getProductCategoryName();
            String productName = saleDetailUnManagedObject.getProductName();
            // Unlike the other basket adapter, there is no fixed category exclusion: the label is
            // blanked only when the product name contains it.
            if (productName.contains(categoryName)){
                categoryName = "";
            }
            categoryNameTextView.setText(categoryName);
            productNameTextView.setText(productName);
            // For the 税込 taxation type the stored amount excluding tax is shown. Other products
            // show price times quantity (1000 x 3 gives 3000), and the all-F id shows unit cost
            // times quantity.
            if(saleDetailUnManagedObject.getProductTaxationType() == Product.TaxationType.税込.getRawValue())
                productPriceTextView.setText(NumberUtils.commaUnit(saleDetailUnManagedObject.getAmountExcludingTax()));
            else if(!saleDetailUnManagedObject.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")){
                productPriceTextView.setText(NumberUtils.commaUnit(saleDetailUnManagedObject.getProductPrice().multiply(saleDetailUnManagedObject.getQuantity())));
            }else{
                BigDecimal price = saleDetailUnManagedObject.getUnitCost().multiply(saleDetailUnManagedObject.getQuantity());
                productPriceTextView.setText(NumberUtils.commaUnit(price));
            }
            // Only the integer part of the quantity is shown.
            quantityEditText.setText(String.valueOf(saleDetailUnManagedObject.getQuantity().intValue()));
            // The rate area is shown only for the all-F product id, and even then not for the row
            // named "送料".
            if(!(saleDetailUnManagedObject.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) || saleDetailUnManagedObject.getProductName().equals("送料")){
                otherLayout.setVisibility(View.GONE);
            }else{
                otherLayout.setVisibility(View.VISIBLE);
                // The old listener is cleared before setChecked, so setting the state from data
                // neither fires otherRateSet nor runs a listener left from an earlier binding of
                // this recycled row.
                rateSwitch.setOnCheckedChangeListener(null);
                if(saleDetailUnManagedObject.getProductTaxationType() == Product.TaxationType.税込.getRawValue()){
                    // Unit cost times one plus the tax rate, passed through roundFloor: a unit
                    // cost of 1000 at rate 0.1 gives 1100, so a price of 1100 leaves the switch
                    // off and any other integer price turns it on.
                    BigDecimal tax = NumberUtils.roundFloor(saleDetailUnManagedObject.getUnitCost().multiply(saleDetailUnManagedObject.getProductTaxRate().add(BigDecimal.ONE)));
                    rateSwitch.setChecked(saleDetailUnManagedObject.getProductPrice().intValue() != tax.intValue());
                    if(saleDetailUnManagedObject.getProductPrice().intValue() != tax.intValue())
                        rateSwitch.setText("する");
                    else
                        rateSwitch.setText("しない");

                }else{
                    // Without the 税込 type, the switch is on only when the integer parts of price
                    // and unit cost differ: 500 against 500 leaves it off.
                    rateSwitch.setChecked(saleDetailUnManagedObject.getProductPrice().intValue() != saleDetailUnManagedObject.getUnitCost().intValue());
                    if(saleDetailUnManagedObject.getProductPrice().intValue() != saleDetailUnManagedObject.getUnitCost().intValue())
                        rateSwitch.setText("する");
                    else
                        rateSwitch.setText("しない");
                }

                // The listener is attached only after the bound state is set, so only user changes
                // update the label and report to the listener.
                rateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            rateSwitch.setText("する");
                        }else
                            rateSwitch.setText("しない");

                        // The detail id is read from the tag when the switch changes, so it names
                        // the detail this row was last bound to.
                        if(mListener != null)
                            mListener.otherRateSet(rateSwitch.getTag().toString(), isChecked);
                    }
                });
            }
        }
        /**
         * プロダクト画像のImageViewを更新します。(フェッチは非同期で行われます。)
         * @param productId カートに追加されている商品のID
         */
        private void refreshProductImageView(final String productId, BaseDialogFragment sender, int loaderId){
            // sender is only passed to the completion listener; the fetch itself goes through the
            // adapter's DataManager, with the adapter position as loader id.
            mDataManager.fetchProductImage(productId, new DataManager.OnCompleteListener<Bitmap>(sender) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled view whose tag now holds another product id ignores the
                            // late result, so it never shows the wrong image.
                            if (productImageView.getTag() != null && productImageView.getTag().equals(productId)){
                                if (result != null){
                                    productImageView.setImageBitmap(result);
                                }else{
                                    productImageView.setImageResource(R.drawable.no_image);
                                }
                                productImageView.invalidate();
                            }
                        }
                    });
                }
            }, loaderId);
        }
    }
}
