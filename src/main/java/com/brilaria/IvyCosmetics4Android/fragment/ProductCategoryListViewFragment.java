/*
 * Lets the user pick a product, either by browsing product kinds and their categories in an
 * expandable list or by typing a keyword that switches to a stock search result list. On its first
 * view creation it fetches product master data and then, on the main thread, all current stock
 * infos, which are handed on to the product list screens. Typing runs a local Realm query and a
 * remote stock search; results are applied on the main thread only if the keyword still matches
 * the text box. Every selection path ends by setting result code PRODUCT_LIST_VIEW_RESULT_CODE
 * with the chosen product in the intent and finishing the host activity, or by pushing a further
 * fragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.ProductExpandableListAdapter;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;
import com.brilaria.IvyCosmetics4Android.model.ProductKind;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the delegate of the quantity input dialog, the toolbar item listener of the host
 * activity and the click listener of the image refresh confirmation popup.
 */
public class ProductCategoryListViewFragment extends SubRootFragment
        implements
        ProductInfoInputDialogFragment.ProductInfoInputDialogFragmentDelegate,
        ActivityBase.ToolBarItemClickListener,
        PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    /**
     * Used to move network and Realm callback results back onto the UI thread before views or
     * adapters are touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExpandableListView mProductCategoryExpandableListView;
    private RecyclerView mProductSearchResultRecyclerView;
    private EditText mSearchEditText;

    /**
     * Argument key whose boolean switches between condition dealing mode (return the product
     * directly) and normal mode (ask for quantity first).
     */
    public static final String ARGS_FROM_CONDITION_DEALING = "ARGS_FROM_CONDITION_DEALING";
    private RealmResults<Product> allProductRealmResults;
    private RealmResults<Product> productFetchResults;
    private RealmResults<ProductKind> productKindRealmResults;
    /**
     * Read once in onCreate; it is auto-unboxed wherever it is tested, so it must be set before
     * any view or listener runs.
     */
    private Boolean mFromConditionDealingFlag;
    private OtherProductEditFragment mOtherProductEditFragment;
    private ProductExpandableListAdapter mProductExpandableListAdapter;
    /**
     * Passed to the adapter: EXTRA_GROUP_NORMAL in normal mode, EXTRA_GROUP_SEARCH when opened
     * from condition dealing.
     */
    private int extraGroup;
    private final static int EXTRA_GROUP_SEARCH = 1;
    private final static int EXTRA_GROUP_NORMAL = 3;
    /**
     * Result code set on the host activity by every path that returns a selected product.
     */
    public static final int PRODUCT_LIST_VIEW_RESULT_CODE = 30041;
    /**
     * Keeps the master data fetch to the first onCreateView of this instance, since the view is
     * rebuilt when the user navigates back from a pushed fragment.
     */
    private boolean showing;
    private CurrentStockListAdapter mAdapter;
    private boolean mLoad = false;
    /**
     * Null until the full stock fetch succeeds; it is passed as is to ProductListViewFragment on
     * group or child clicks.
     */
    private List<CurrentStockInfo> mCurrentStockInfos;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    private Handler searchHandler = new Handler();
    /**
     * Created lazily on the first search and reused for every later one; it reads mKeyword when it
     * runs rather than capturing a keyword.
     */
    private Runnable searchRunnable;
    private Runnable mRunnable;
    /**
     * Latest keyword handed to SearchProduct, read by searchRunnable at run time.
     */
    private String mKeyword;

    @Override
    public void onResume() {
        super.onResume();
        ((SubActivity) getActivity()).showToolbarRightItem(true);
        ((SubActivity) getActivity()).setToolBarRightItem(ResourcesCompat.getDrawable(getResources(), R.drawable.update_button,null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allProductRealmResults = getDataManager().getLocalDataManager().getProductsAll();
        productKindRealmResults = getDataManager().getLocalDataManager().getProductKindsAll();
        // getArguments must be non-null; a missing key yields false, i.e. normal mode.
        mFromConditionDealingFlag = getArguments().getBoolean(ARGS_FROM_CONDITION_DEALING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_category_list_view, container, false);

        mProductCategoryExpandableListView = view.findViewById(R.id.product_category_selecting_expandable_listview);
        mProductSearchResultRecyclerView = view.findViewById(R.id.search_product_result_recycler_view);
        mProductSearchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSearchEditText = view.findViewById(R.id.search_product_editText);
        mSearchEditText.setHint(getString(R.string.product_search_text_hint));
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty keyword restores the category list; any other text queries Realm and
                // starts the remote stock search on every edit.
                String keyword = editable.toString();
                if (!StringUtils.isEmpty(keyword)) {
                    productFetchResults = SearchProduct(keyword, true);
                    // The remote callback may later make the category list visible again when the
                    // search finds nothing.
                    mProductCategoryExpandableListView.setVisibility(View.GONE);
                    mProductSearchResultRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mProductCategoryExpandableListView.setVisibility(View.VISIBLE);
                    mProductSearchResultRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        extraGroup = EXTRA_GROUP_NORMAL;
        // Condition dealing mode uses 1 instead of 3 extra groups.
        if (mFromConditionDealingFlag) {
            extraGroup = EXTRA_GROUP_SEARCH;
        }
        mProductExpandableListAdapter = new ProductExpandableListAdapter(this, productKindRealmResults, extraGroup);
        mProductCategoryExpandableListView.setAdapter(mProductExpandableListAdapter);
        mProductCategoryExpandableListView.setOnGroupClickListener(expandableGroupClickListener);
        mProductCategoryExpandableListView.setOnChildClickListener(expandableChildClickListener);
        // Loading happens only here, so the stock list is fetched after the master data call
        // finishes, success or failure.
        if (!showing) {
            showing = true;
            fetchAllProductMasterData();
        }
        return view;
    }

    private void fetchAllProductMasterData() {
        // The dialog shown here stays up until fetchAllCurentStockInfos hides it in its own
        // callback.
        showLoadingDialog();

        getDataManager().fetchAllProductMasterData(new DataManager.OnCompleteListener<Object>(this) {
            @Override
            public void onComplete(final boolean success, Object result, final Throwable e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh is needed only on success, so the adapter redraws with the
                        // updated product image information; the stock fetch follows either way.
                        if (success) {
                            // 商品画像情報を更新
                            mProductExpandableListAdapter.notifyDataSetChanged();
                        }
                        fetchAllCurentStockInfos();
                    }
                });
            }
        });
    }

    private void fetchAllCurentStockInfos() {
        // The stock request is issued from a worker thread; the dialog show and the result both go
        // through mainHandler so UI calls stay on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                    }
                });
                getDataManager().fetchAllCurentStockInfos(new DataManager.OnCompleteListener<List<CurrentStockInfo>>(ProductCategoryListViewFragment.this) {
                    @Override
                    public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden whether or not the fetch succeeded; on failure
                                // mCurrentStockInfos keeps its previous value, null on first load.
                                hideLoadingDialog();
                                if (success) {
                                    mCurrentStockInfos = currentStockInfos;
                                }
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns the local Realm matches synchronously and separately posts the remote stock search
     * whose results fill the recycler view. The load flag is stored in mLoad.
     */
    private RealmResults<Product> SearchProduct(final String keyword, Boolean load) {
        mLoad = load;
        mKeyword = keyword;
        // Matches an optional leading minus followed by digits only: "123" and "-5" match, "12a"
        // and "12 3" do not, so only pure numbers are treated as product codes.
        final Matcher matcher = Pattern.compile("\\A[-]?[0-9]+\\z").matcher(keyword);
        RealmResults<Product> results;
        if (matcher.find()) {
            // Numeric keywords match products whose code starts with the keyword, e.g. "12" finds
            // codes "120" and "1299", sorted by sortingCode.
            results = allProductRealmResults.where().beginsWith("code", keyword, Case.INSENSITIVE).findAllSorted("sortingCode", Sort.ASCENDING);
        } else {
            // Other keywords match anywhere in the category name or the product name, ignoring
            // case.
            results = allProductRealmResults.where().contains("productCategoryName", keyword, Case.INSENSITIVE).or().contains("name", keyword, Case.INSENSITIVE).findAllSorted("sortingCode", Sort.ASCENDING);
        }
        if (searchRunnable == null) {
            // Posting this Thread object through searchHandler calls its run method on the
            // handler's looper thread; no separate thread is started by the post.
            searchRunnable = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Captured so the callback can compare the keyword it searched for against the
                    // text box when the result arrives.
                    final String requestKeyword = mKeyword;
                    // The runnable is reused across searches, so test the current keyword
                    if (Pattern.compile("\\A[-]?[0-9]+\\z").matcher(requestKeyword).find()) {
                        // Same numeric test as above: pure numbers ask the server for a forward
                        // match on product number, anything else for a name match.
                        getDataManager().fetchCurentStockInfosByNumberForwardMatch(requestKeyword, new DataManager.OnCompleteListener<List<CurrentStockInfo>>(ProductCategoryListViewFragment.this) {
                            @Override
                            public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops results from an outdated keyword; e.g. typing "12"
                                        // then "123" discards the "12" response if it arrives
                                        // after the text changed.
                                        if (!requestKeyword.equals(mSearchEditText.getText().toString())) {
                                            return;
                                        }
                                        if (success) {
                                            // The adapter is built on the first successful result
                                            // and reused afterwards, with the new list swapped in.
                                            if (mProductSearchResultRecyclerView.getAdapter() == null) {
                                                mAdapter = new CurrentStockListAdapter(getContext(), currentStockInfos);
                                                mProductSearchResultRecyclerView.setAdapter(mAdapter);

                                            } else {
                                                ((CurrentStockListAdapter)mProductSearchResultRecyclerView.getAdapter()).setCurrentStockInfos(currentStockInfos);
                                            }
                                            int visibleValue = View.VISIBLE;
                                            // The category list stays visible only when the search
                                            // found nothing, e.g. zero results leaves both lists
                                            // on screen.
                                            if (currentStockInfos.size() > 0) {
                                                visibleValue = View.GONE;
                                            }
                                            mProductCategoryExpandableListView.setVisibility(visibleValue);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // On failure e is expected to be non-null so its
                                            // message can be shown.
                                            showAlert(e.getMessage());
                                        }
                                    }
                                };
                                // mRunnable is overwritten by each response; only the keyword
                                // check decides whether a posted result is applied.
                                mainHandler.post(mRunnable);
                            }
                        });
                    } else {
                        getDataManager().fetchCurentStockInfosByNameMatch(requestKeyword, new DataManager.OnCompleteListener<List<CurrentStockInfo>>(ProductCategoryListViewFragment.this) {
                            @Override
                            public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!requestKeyword.equals(mSearchEditText.getText().toString())) {
                                            return;
                                        }
                                        if (success) {
                                            if (mProductSearchResultRecyclerView.getAdapter() == null) {
                                                mAdapter = new CurrentStockListAdapter(getContext(), currentStockInfos);
                                                mProductSearchResultRecyclerView.setAdapter(mAdapter);

                                            } else {
                                                ((CurrentStockListAdapter)mProductSearchResultRecyclerView.getAdapter()).setCurrentStockInfos(currentStockInfos);
                                            }
                                            int visibleValue = View.VISIBLE;
                                            if (currentStockInfos.size() > 0) {
                                                visibleValue = View.GONE;
                                            }
                                            mProductCategoryExpandableListView.setVisibility(visibleValue);
                                        } else {
                                            showAlert(e.getMessage());
                                        }
                                    }
                                };
                                mainHandler.post(mRunnable);
                            }
                        });
                    }
                }
            });
        }
        // Posted on every text change, so each edit issues a new remote request; only the one
        // matching the current text updates the UI.
        searchHandler.post(searchRunnable);

        return results;
    }

    /**
     * Holds the stock search results and handles a row tap by returning or asking for the product,
     * depending on condition dealing mode.
     */
    class CurrentStockListAdapter extends RecyclerView.Adapter<CurrentStockListAdapter.ViewHolder> implements View.OnClickListener  {
        private LayoutInflater mInflater;

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView mProductCategoryNameTextView;
            TextView mProductNameTextView;
            TextView mProductPriceTextView;
            TextView mProductCodeTextView;
            TextView mCurrentStockTextView;
            ImageView mProductImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mProductCategoryNameTextView = itemView.findViewById(R.id.product_category_name_text_view);
                mProductNameTextView = itemView.findViewById(R.id.product_name_text_view);
                mProductPriceTextView = itemView.findViewById(R.id.product_price_text_view);
                mProductCodeTextView = itemView.findViewById(R.id.product_code_text_view);
                mCurrentStockTextView = itemView.findViewById(R.id.current_stock_text_view);
                mProductImageView = itemView.findViewById(R.id.product_image_view);
            }
        }

        /**
         * Holds the list reference it is given, not a copy; clear() empties that same list object.
         */
        List<CurrentStockInfo> mCurrentStockInfos;

        CurrentStockListAdapter(Context context, List<CurrentStockInfo> currentStockInfos) {
            mInflater = LayoutInflater.from(context);
            this.mCurrentStockInfos = currentStockInfos;
        }

        /**
         * Replaces the list reference and redraws all rows.
         */
        public void setCurrentStockInfos(List<CurrentStockInfo> currentStockInfos) {
            this.mCurrentStockInfos = currentStockInfos;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_current_stock_info, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            // One shared click listener; onClick finds the row from the clicked view's adapter
            // position.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CurrentStockInfo info = mCurrentStockInfos.get(position);
            // The category label is left blank when it equals the product name or is the one fixed
            // category name, so the name is not shown twice.
            if (info.getProductCategoryName().equals(info.getProductName()) || info.getProductCategoryName().equals("浸透美活液")) {
                holder.mProductCategoryNameTextView.setText("");
                holder.mProductNameTextView.setText(info.getProductName());
            } else {
                holder.mProductCategoryNameTextView.setText(info.getProductCategoryName());
                holder.mProductNameTextView.setText(info.getProductName());
            }
            // Groups thousands and pads to at least three characters before the yen sign, e.g.
            // 12345 gives "12,345円" and 5 gives "  5円".
            holder.mProductPriceTextView.setText(String.format("%1$,3d円", info.getProductPrice().intValue()));
            holder.mProductCodeTextView.setText("コードNo." + info.getProductCode());
            holder.mCurrentStockTextView.setText(String.valueOf(info.getCurrentStock().intValue()));

            // 商品画像を設定
            holder.mProductImageView.setTag(info.getProductId());
            // Image loading is asynchronous, so the product id tag set just above lets the
            // callback detect that this recycled holder was rebound to another product before
            // writing the bitmap.
            getDataManager().fetchProductImage(info.getProductId(), new DataManager.OnCompleteListener<Bitmap>(ProductCategoryListViewFragment.this) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.mProductImageView.getTag() != null &&
                                    holder.mProductImageView.getTag().equals(info.getProductId())) {
                                // A null bitmap means no image was obtained, so the placeholder
                                // drawable is shown instead.
                                if (result != null) {
                                    holder.mProductImageView.setImageBitmap(result);
                                } else {
                                    holder.mProductImageView.setImageResource(R.drawable.no_image);
                                }
                                holder.mProductImageView.invalidate();
                            }
                        }
                    });
                }
            }, position);
        }

        @Override
        public int getItemCount() {
            return mCurrentStockInfos.size();
        }

        @Override
        public void onClick(View view) {
            // Normal mode opens the quantity input dialog, whose result returns through
            // didButtonTouchUpInside; condition dealing mode returns the product at once.
            if (!mFromConditionDealingFlag) {
                Product selectedProduct = mCurrentStockInfos.get(mProductSearchResultRecyclerView.getChildAdapterPosition(view)).getProduct();
                CurrentStockInfo currentStockInfo = mCurrentStockInfos.get(mProductSearchResultRecyclerView.getChildAdapterPosition(view));
                ProductInfoInputDialogFragment productInfoInputDialogFragment = ProductInfoInputDialogFragment.newInstance(ProductCategoryListViewFragment.this, getFragmentManager(), R.layout.dialogfragment_productinfo_input, false, false, null, selectedProduct.getId());
                productInfoInputDialogFragment.showDialogView();
            } else {
                Intent aIntent = new Intent();
                Bundle aBundle = new Bundle();
                // The product is detached from Realm with copyFromRealm so it can be serialized
                // into the intent; the Realm is closed in finally whether or not the copy
                // succeeds.
                Product copiedProduct = mCurrentStockInfos.get(mProductSearchResultRecyclerView.getChildAdapterPosition(view)).getProduct();
                Realm realm = getDataManager().getLocalDataManager().currentRealm();
                try {
                    copiedProduct = realm.copyFromRealm(copiedProduct);
                } catch (Exception e) {
                    // If the copy throws, the message is logged and the object taken from the list
                    // is put in the bundle as is.
                    Log.d("realm copy", e.getMessage());
                } finally {
                    realm.close();
                }
                aBundle.putSerializable("SELECT_PRODUCT_OBJECT_KEY", copiedProduct);
                aIntent.putExtras(aBundle);
                getActivity().setResult(PRODUCT_LIST_VIEW_RESULT_CODE, aIntent);
                getActivity().finish();
            }
        }

        /**
         * Empties the list in place, which also affects any other holder of the same list
         * reference.
         */
        public void clear() {
            mCurrentStockInfos.clear();
        }
    }

    @Override
    public void didButtonTouchUpInside(ArrayList<Product> selectProductId, BigDecimal productQuantity, boolean isSetProduct) {
        Intent aIntent = new Intent();
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("SELECT_PRODUCT_OBJECT_KEY",selectProductId);
        aBundle.putString("SELECT_PRODUCT_QUANTITY_KEY", productQuantity.toString());
        aBundle.putBoolean("IS_SET_PRODUCT_KEY",isSetProduct);
        aIntent.putExtras(aBundle);
        getActivity().setResult(PRODUCT_LIST_VIEW_RESULT_CODE,aIntent);
        getActivity().finish();
    }

    @Override
    public void didButtonTouchUpInside(ArrayList<Product> selectedProduct, ArrayList<BigDecimal> quantities) {
        Intent aIntent = new Intent();
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("SELECT_PRODUCT_OBJECT_KEY",selectedProduct);
        aBundle.putSerializable("kSelectedProductsQuantityKey", quantities);
        aBundle.putBoolean("kIsMultipleSelectProductKey",true);
        aIntent.putExtras(aBundle);
        getActivity().setResult(PRODUCT_LIST_VIEW_RESULT_CODE, aIntent);
        getActivity().finish();
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "商品選択";
    }

    @Override
    public void onToolBarTitleViewClick() {
    }

    @Override
    public void onToolBarLeftItemClick() {
        getActivity().finish();
    }

    @Override
    public void onToolBarRightItemClick() {
        // Asks for confirmation before the full image refresh, since it deletes every cached
        // product image.
        PopupAlertDialogFragment popupAlertDialogFragment = PopupAlertDialogFragment.newInstance("全商品画像更新確認", "全ての商品画像を更新します。\n必ずネット環境の\n良い場所で行って下さい。\nまた、時間を要する場合があるため、ご了承頂けましたら、\nOKをタップして下さい。",this);
        popupAlertDialogFragment.show(getFragmentManager());
    }

    @Override
    public void onAlertButtonClick(int button, int tag) {
        // Only the positive button acts; the tag is not checked. Deleting the image files and
        // redrawing makes the adapter load images again.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            getDataManager().deleteAllProductImageFiles();
            mProductExpandableListAdapter.notifyDataSetChanged();
        }
    }

    private ExpandableListView.OnChildClickListener expandableChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            // Child rows are the categories of the kind at groupPosition, indexed by
            // childPosition.
            ProductCategory productCategory = productKindRealmResults.get(groupPosition).getCategories().get(childPosition);
            ProductListViewFragment productListViewFragment = ProductListViewFragment.newInstance(productCategory.getId(), true, mFromConditionDealingFlag, (ArrayList<CurrentStockInfo>) mCurrentStockInfos);
            pushFragment(productListViewFragment);
            return true;
        }
    };

    private ExpandableListView.OnGroupClickListener expandableGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
            // Groups below the product kind count are real kinds; returning false lets the list
            // expand or collapse them normally.
            if (groupPosition < productKindRealmResults.size()) {
                return false;
            }
            // Extra groups are counted from the end of the kinds, e.g. with 5 kinds groupPosition
            // 6 becomes 1, the other product editor.
            groupPosition -= productKindRealmResults.size();
            switch (groupPosition) {
                case 0:
                    // Index 0 opens the product list of the extra product category from local
                    // data, with the same mode flag and stock infos as category rows.
                    ProductListViewFragment productListViewFragment = ProductListViewFragment.newInstance(getDataManager().getLocalDataManager().getExtraProductCategory().getId(), true, mFromConditionDealingFlag, (ArrayList<CurrentStockInfo>) mCurrentStockInfos);
                    pushFragment(productListViewFragment);
                    break;
                case 1:
                    mOtherProductEditFragment = OtherProductEditFragment.newInstance(OtherProductEditFragment.ViewType.OtherProduct);
                    pushFragment(mOtherProductEditFragment);
                    break;
                case 2:
                    mOtherProductEditFragment = OtherProductEditFragment.newInstance(OtherProductEditFragment.ViewType.PostageCost);
                    pushFragment(mOtherProductEditFragment);
                    break;
            }
            // Returning true consumes the click so extra groups never try to expand.
            return true;
        }
    };

}
