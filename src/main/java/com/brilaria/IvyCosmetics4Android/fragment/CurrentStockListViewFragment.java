/*
 * Shows the current stock of every product in a RecyclerView, narrowed by a search box and ordered
 * by one of four sort modes, while a fifth mode swaps the list for an expandable product-category
 * list. Each text change is queued in mSearchKeywordList, and SearchProduct posts one reusable
 * runnable that handles the queue head: empty text fetches everything, a signed integer uses a
 * code forward match, anything else uses a name match. After each result is shown, nextThread
 * drops handled and stale keywords so only the newest pending one runs next. Every result replaces
 * mCurrentStockInfos and the adapter list, then sortItems reapplies mSortState. Tapping a row
 * stores it in info and opens the stock management menu, whose choices lead through registerDialog
 * to StockEditFragment; a completed registration reloads or re-runs the search.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.adapter.ProductExpandableListAdapter;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;
import com.brilaria.IvyCosmetics4Android.model.ProductKind;
import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class CurrentStockListViewFragment extends FragmentBase implements StockManagementMenuFragment.StockManagementMenuFragmentListener, StockEditFragment.StockEditFragmentListener, ActivityBase.OnTabChangedListener, CurrentStockSortSettingDialogFragment.SortSettingDialogClickListener {
    /**
     * Holds the stock rows; it is visible whenever mViewMode is true or a search word is present.
     */
    private RecyclerView mCurrentStockRecyclerView;

    private EditText mSearchEditText;
    /**
     * Callbacks from DataManager and the background reload thread post through this handler, so
     * every view update runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CurrentStockListAdapter mAdapter;

    /**
     * The list currently shown. The adapter is given this same list object, so sorting or clearing
     * it in place changes what the adapter shows.
     */
    private List<CurrentStockInfo> mCurrentStockInfos;
    private ExpandableListView mProductCategoryExpandableListView;
    private ProductExpandableListAdapter mProductExpandableListAdapter;
    private RealmResults<ProductKind> productKindRealmResults;

    private CurrentStockInfo info;

    /**
     * Active sort mode: 0 stock value descending, 1 stock value ascending, 2 product code
     * ascending, 3 product code descending, 4 category list view.
     */
    private int mSortState;
    /**
     * True shows the stock RecyclerView and false shows the category list; only
     * currentStockListView sets it to false.
     */
    private boolean mViewMode = true;
    /**
     * Last text typed in the search box; a non-empty value keeps the stock list visible even in
     * mode 4.
     */
    private String word = "";
    /**
     * FIFO queue of search texts, and the head is the one being searched. It can grow while a
     * search is running, and nextThread shrinks it.
     */
    private ArrayList<String> mSearchKeywordList;

    private static final int EXTRA_GROUP_SEARCH = 1;
    /**
     * Built once on the first search and posted again for each queued keyword; it reads the queue
     * head when it runs, not when it is built.
     */
    private Runnable searchRunnable;
    /**
     * Most recent UI-update runnable for a search result, overwritten by each search.
     */
    private Runnable mRunnable;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructed
     * this fragment.
     */
    private Handler searchHandler = new Handler();
    /**
     * True while a search chain is in progress, so a new keyword is only enqueued and does not
     * post searchRunnable a second time.
     */
    private boolean isThreadStart = false;
    /**
     * Whether the latest SearchProduct call showed a loading dialog; a later call overwrites it
     * before an earlier result arrives.
     */
    private boolean mLoad = false;
    /**
     * True after a CategorySortListFragment has been pushed from the category list, so a sort
     * change first pops it off the back stack.
     */
    private boolean categoryListView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Product kinds from the local store; they are read again before the category adapter is
        // built.
        productKindRealmResults = getDataManager().getLocalDataManager().getProductKindsAll();
        mSortState = 0;
        mSearchKeywordList = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_stock_list_view, container, false);

        mCurrentStockRecyclerView = (RecyclerView) view.findViewById(R.id.current_stock_recycler_view);
        mCurrentStockRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        word = "";
        mProductCategoryExpandableListView = (ExpandableListView) view.findViewById(R.id.product_category_selecting_expandable_listview);
        // The category list starts hidden and is only shown through stockViewVisibility(false) in
        // sort mode 4.
        mProductCategoryExpandableListView.setVisibility(View.GONE);

        mSearchEditText = (EditText) view.findViewById(R.id.search_product_edit_text);
        mSearchEditText.setHint(getString(R.string.product_search_text_hint));
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches only while the host MainActivity is on page 1. The cast means this
                // fragment must be hosted by MainActivity.
                if (((MainActivity) getActivity()).getCurPage() != 1) {
                    return;
                }
                String str = s.toString();
                word = str;
                // Every keystroke is enqueued. While a search is in flight, the extra entries wait
                // and are collapsed by nextThread.
                mSearchKeywordList.add(str);
                // false means no loading dialog for typing, so the box stays responsive.
                SearchProduct(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChanged(int currentTab) {
        // The view has not been created yet, so there is nothing to refresh.
        if (mSearchEditText == null) return;
        // With empty search text the full list is reloaded; otherwise the current text is searched
        // again with a loading dialog.
        if (mSearchEditText.getText().toString().equals("")) {
            reloadStockRecyclerView();
        } else {
            mSearchKeywordList.add(mSearchEditText.getText().toString());
            SearchProduct(true);
        }
    }

    @Override
    public void initializeMainView(ActivityBase activity) {
        if (mSearchEditText != null) {
            // setText fires the TextWatcher, so while page 1 is current this also enqueues an
            // empty keyword.
            mSearchEditText.setText("");
        }
        if (mAdapter != null) {
            // clear empties the adapter's list, which is the same object as mCurrentStockInfos, so
            // the fragment's copy is emptied too.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStockManagedButtonClick(final CurrentStockInfo currentStockInfo, final StockManagementMenuFragment.StockManageMenuKind stockManageMenuKind) {
        // Stocktaking with no purchase details for the product first asks for confirmation; other
        // menu kinds and products that have purchases go straight to the edit dialog.
        if (stockManageMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
            List<PurchaseDetail> purchaseDetail = getDataManager().getLocalDataManager().getPurchaseDetail(currentStockInfo.getProductId());
            if (purchaseDetail == null || purchaseDetail.size() == 0) {
                PopupAlertDialogFragment.newInstance("警告", "まずは「仕入」を入力してください。仕入登録後、在庫数が合わない時のみ「棚卸」をご利用ください", "棚卸続行", "キャンセル", new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                    @Override
                    public void onAlertButtonClick(int alertButton, int tag) {
                        // A positive answer continues to the edit dialog. Any other button reopens
                        // the stock management menu for the last tapped row held in info.
                        if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                            registerDialog(currentStockInfo, stockManageMenuKind);
                        } else {
                            productDetailDialog();
                        }
                    }
                }).show(getFragmentManager());
                return;
            }
            registerDialog(currentStockInfo, stockManageMenuKind);
        } else {
            registerDialog(currentStockInfo, stockManageMenuKind);
        }
    }

    /**
     * Opens StockEditFragment for one product in new-entry mode (edit false), with this fragment,
     * which implements StockEditFragmentListener, set as its target.
     */
    public void registerDialog(CurrentStockInfo currentStockInfo, StockManagementMenuFragment.StockManageMenuKind stockManageMenuKind) {
        StockEditFragment fragment = new StockEditFragment();
        Bundle args;
        args = new Bundle();
        args.putString("product_id", currentStockInfo.getProductId());
        args.putSerializable("stock_menu_kind", stockManageMenuKind);
        args.putBoolean("edit", false);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onEditingStockRegistered() {
        // Refreshes the same way as a tab change, so the shown rows reflect the registered change
        // with the current filter kept.
        if (mSearchEditText.getText().toString().equals("")) {
            reloadStockRecyclerView();
        } else {
            mSearchKeywordList.add(mSearchEditText.getText().toString());
            SearchProduct(true);
        }
    }

    /**
     * Shows the loading dialog, fetches every stock row, then on the UI thread hides the dialog
     * and installs the rows sorted by mSortState. On failure it shows the error message instead.
     */
    private void reloadStockRecyclerView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // UIスレッドで実行する。
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                    }
                });

                getDataManager().fetchAllCurentStockInfos(new DataManager.OnCompleteListener<List<CurrentStockInfo>>(CurrentStockListViewFragment.this) {
                    @Override
                    public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                        // UIスレッドで実行する。
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (success) {
                                    mCurrentStockInfos = currentStockInfos;
                                    // The adapter is created only once. Later loads swap its list
                                    // with setCurrentStockInfos, which also notifies the view.
                                    if (mCurrentStockRecyclerView.getAdapter() == null) {
                                        mAdapter = new CurrentStockListAdapter(getContext(), mCurrentStockInfos);
                                        mCurrentStockRecyclerView.setAdapter(mAdapter);
                                    } else {
                                        ((CurrentStockListAdapter) mCurrentStockRecyclerView.getAdapter()).setCurrentStockInfos(mCurrentStockInfos);
                                    }
                                    sortItems(mSortState);
                                } else {
                                    showAlert(e.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Starts processing the keyword queue unless processing is already under way; load decides
     * whether a loading dialog is shown and later hidden.
     */
    private void SearchProduct(final boolean load) {

        mLoad = load;
        if (load)
            showLoadingDialog();

        // searchRunnable is a Thread object but is never started. Posting it makes the handler
        // call Thread.run, which runs the wrapped Runnable on the handler's thread.
        if (searchRunnable == null) {
            // Runnableを生成
            searchRunnable = new Thread(new Runnable() {
                // 実行するメソッド
                public void run() {
                    // キューが空の場合
                    if (mSearchKeywordList.size() == 0)
                        return;
                    // 空白の場合
                    if (mSearchKeywordList.get(0).equals("")) {
                        // 次がある場合
                        if (mSearchKeywordList.size() > 1) {
                            // A blank head with newer entries behind it is skipped without
                            // fetching; nextThread removes it and keeps only the newest keyword.
                            nextThread();
                            return;
                        }
                        // 全表示
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Empty search text means the full list is fetched, as in
                                // reloadStockRecyclerView but chained through nextThread.
                                getDataManager().fetchAllCurentStockInfos(new DataManager.OnCompleteListener<List<CurrentStockInfo>>(CurrentStockListViewFragment.this) {
                                    @Override
                                    public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                                        // UIスレッドで実行する。
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoad)
                                                    hideLoadingDialog();
                                                if (success) {
                                                    mCurrentStockInfos = currentStockInfos;
                                                    // The full list is first put into stock-value
                                                    // descending order; sortItems then reorders it by
                                                    // the active mode.
                                                    Collections.sort(mCurrentStockInfos, new StockCountAndAmountDescComparator());
                                                    if (mCurrentStockRecyclerView.getAdapter() == null) {
                                                        mAdapter = new CurrentStockListAdapter(getContext(), mCurrentStockInfos);
                                                        mCurrentStockRecyclerView.setAdapter(mAdapter);
                                                    } else {
                                                        ((CurrentStockListAdapter) mCurrentStockRecyclerView.getAdapter()).setCurrentStockInfos(mCurrentStockInfos);
                                                    }
                                                    sortItems(mSortState);
                                                } else {
                                                    showAlert(e.getMessage());
                                                }
                                                // The next keyword starts only after this result is
                                                // on screen, so at most one search is in flight at
                                                // any time.
                                                nextThread();
                                            }
                                        });
                                    }
                                });
                            }
                        };
                        mainHandler.post(mRunnable);
                    } else if (Pattern.compile("\\A[-]?[0-9]+\\z").matcher(mSearchKeywordList.get(0)).find()) {
                        // Reached when the whole head matches an optional minus and digits only,
                        // e.g. "123" or "-5", so the text is searched as a product code prefix.
                        // "12a" or " 12" would fall through to the name match.
                        getDataManager().fetchCurentStockInfosByNumberForwardMatch(mSearchKeywordList.get(0), new DataManager.OnCompleteListener<List<CurrentStockInfo>>(CurrentStockListViewFragment.this) {
                            @Override
                            public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                                // UIスレッドで実行する。
                                mRunnable = new Runnable() {
                                    // Built on the callback's thread and then posted, so the views
                                    // are only touched on the UI thread.
                                    @Override
                                    public void run() {
                                        if (mLoad)
                                            hideLoadingDialog();
                                        if (success) {
                                            mCurrentStockInfos = currentStockInfos;
                                            if (mCurrentStockRecyclerView.getAdapter() == null) {
                                                mAdapter = new CurrentStockListAdapter(getContext(), mCurrentStockInfos);
                                                mCurrentStockRecyclerView.setAdapter(mAdapter);
                                            } else {
                                                ((CurrentStockListAdapter) mCurrentStockRecyclerView.getAdapter()).setCurrentStockInfos(mCurrentStockInfos);
                                            }
                                            sortItems(mSortState);
                                        } else {
                                            showAlert(e.getMessage());
                                        }
                                        nextThread();
                                    }
                                };
                                // Posting rather than running directly keeps the adapter and
                                // dialog work on the main looper.
                                mainHandler.post(mRunnable);
                            }
                        });
                    } else {
                        // Any other non-empty text, e.g. "ab1", is matched against product names.
                        getDataManager().fetchCurentStockInfosByNameMatch(mSearchKeywordList.get(0), new DataManager.OnCompleteListener<List<CurrentStockInfo>>(CurrentStockListViewFragment.this) {
                            @Override
                            public void onComplete(final boolean success, final List<CurrentStockInfo> currentStockInfos, final Throwable e) {
                                // UIスレッドで実行する。
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoad)
                                            hideLoadingDialog();
                                        if (success) {
                                            mCurrentStockInfos = currentStockInfos;
                                            if (mCurrentStockRecyclerView.getAdapter() == null) {
                                                mAdapter = new CurrentStockListAdapter(getContext(), mCurrentStockInfos);
                                                mCurrentStockRecyclerView.setAdapter(mAdapter);
                                            } else {
                                                ((CurrentStockListAdapter) mCurrentStockRecyclerView.getAdapter()).setCurrentStockInfos(mCurrentStockInfos);
                                            }
                                            sortItems(mSortState);
                                        } else {
                                            showAlert(e.getMessage());
                                        }
                                        // Same chaining as the other branches: the queue advances
                                        // only after this result has been applied.
                                        nextThread();
                                    }
                                };
                                mainHandler.post(mRunnable);
                            }
                        });
                    }
                }
            });
        }
        // When a chain is already running, the keyword just enqueued is picked up later by
        // nextThread, so this only starts an idle chain.
        if (false == isThreadStart) {
            // メインスレッドのメッセージキューにRunnable.を追加する。
            searchHandler.post(searchRunnable);
            isThreadStart = true;
        }
    }

    // １文字検索の待機キューを取り出す。また、前回の検索が終わってない時は、2つ目の検索を削除する。
    private void nextThread() {
        // Drops the keyword just handled. Example: queue ["a","ab","abc"] after "a" finishes
        // becomes ["ab","abc"], the loop drops "ab", and "abc" is searched next.
        mSearchKeywordList.remove(0);
        if (mSearchKeywordList.size() > 0) {
            while (mSearchKeywordList.size() > 1) {
                mSearchKeywordList.remove(0);
            }
            // Reposts the same runnable, which reads the new head when it runs.
            searchHandler.post(searchRunnable);
        } else {
            // Nothing is pending, so the next SearchProduct call may post the runnable again.
            isThreadStart = false;
        }
    }

    /**
     * Opens the stock management menu for the row in info, which is set by a row tap. It passes
     * the product id and the current stock as a string.
     */
    public void productDetailDialog() {
        StockManagementMenuFragment fragment = new StockManagementMenuFragment();
        Bundle args = new Bundle();
        args.putString("product_id", info.getProductId());
        args.putString("current_stock", info.getCurrentStock().toString());
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "StockManagementMenuFragment");
    }

    /**
     * States 0–3 sort the shared list in place; state 4 loads the category list and hides the
     * stock rows. Any other value returns before touching visibility or the adapter, but
     * mSortState and mViewMode have already been updated.
     */
    private void sortItems(int state) {
        mSortState = state;
        mViewMode = true;
        if (state == 0) Collections.sort(mCurrentStockInfos, new StockCountAndAmountDescComparator());
        else if (state == 1) Collections.sort(mCurrentStockInfos, new StockCountAndAmountAscComparator());
        else if (state == 2) Collections.sort(mCurrentStockInfos, new ProductsCodeAscComparator());
        else if (state == 3) Collections.sort(mCurrentStockInfos, new ProductsCodeDescComparator());
        else if (state == 4) {
            // currentStockListView sets mViewMode to false before the visibility check below reads
            // it, so the category list is shown.
            currentStockListView();
        } else return;
        // A non-empty search word keeps the stock rows visible even in mode 4, so search results
        // are not hidden behind the category list.
        if (!word.equals("") && word != null) stockViewVisibility(true);
        else stockViewVisibility(mViewMode);
        // The adapter holds the same list object, so a change notification is enough for the
        // sorted order to show.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Shows exactly one of the two lists: true gives the stock rows and false gives the category
     * list.
     */
    public void stockViewVisibility(boolean viewMode) {                                            //メイン裏画面の表示処理
        mCurrentStockRecyclerView.setVisibility(viewMode ? View.VISIBLE : View.GONE);
        mProductCategoryExpandableListView.setVisibility(viewMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClickButton(int tag) {
        // Callback from the sort setting dialog; the tag is used directly as the sort state.
        sortItems(tag);
    }

    public void onClickSortButton(int tag) {
        // Tag 5 and the mode already active are ignored. Any pushed category fragment is popped
        // first so the re-sorted list is not covered.
        if (tag != 5 && tag != mSortState) {
            if (categoryListView) {
                categoryListView = false;
                getFragmentManager().popBackStack();
            }
            sortItems(tag);
        }
    }

    /**
     * Switches to category mode by refreshing product master data, then rebuilds the category
     * adapter on the UI thread from freshly read product kinds.
     */
    public void currentStockListView() {
        mViewMode = false;
        getDataManager().fetchAllProductMasterData(new DataManager.OnCompleteListener(this) {
            @Override
            public void onComplete(final boolean success, Object result, final Throwable e) {
                // UIスレッドで実行する。
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read again after the fetch so that the group and child indexes used by
                        // the click listeners match the rows the adapter shows.
                        productKindRealmResults = getDataManager().getLocalDataManager().getProductKindsAll();
                        mProductExpandableListAdapter = new ProductExpandableListAdapter(CurrentStockListViewFragment.this, productKindRealmResults, 1);
                        mProductCategoryExpandableListView.setAdapter(mProductExpandableListAdapter);
                        mProductCategoryExpandableListView.setOnGroupClickListener(expandableGroupClickListener);
                        mProductCategoryExpandableListView.setOnChildClickListener(expandableChildClickListener);
                        mProductExpandableListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Opens the category-filtered stock list for the tapped child. The cast requires
     * mCurrentStockInfos to be an ArrayList at runtime.
     */
    private ExpandableListView.OnChildClickListener expandableChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            categoryListView = true;
            String productCategoryId = productKindRealmResults.get(groupPosition).getCategories().get(childPosition).getId();
            CategorySortListFragment fragment = CategorySortListFragment.newInstance(productCategoryId, true, false, (ArrayList<CurrentStockInfo>) mCurrentStockInfos);
            pushFragment(fragment);
            return true;
        }
    };
    private ExpandableListView.OnGroupClickListener expandableGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Positions inside the product kinds return false, so the list keeps its normal expand
            // and collapse behaviour.
            if (groupPosition < productKindRealmResults.size()) return false;
            //ExpandableListViewのグループ位置を切り離す
            switch (groupPosition - productKindRealmResults.size()) {
                // The first group after the kinds, e.g. position 3 when there are 3 kinds, opens
                // the extra product category. Later positions are consumed and do nothing.
                case 0:
                    categoryListView = true;
                    ProductCategory productCategory = getDataManager().getLocalDataManager().getExtraProductCategory();
                    CategorySortListFragment fragment = CategorySortListFragment.newInstance(productCategory.getId(), true, false, (ArrayList<CurrentStockInfo>) mCurrentStockInfos);
                    pushFragment(fragment);
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "在庫";
    }

    /**
     * Binds CurrentStockInfo rows to list items. The adapter itself is the click listener for
     * every item view.
     */
    class CurrentStockListAdapter extends RecyclerView.Adapter<CurrentStockListAdapter.ViewHolder> implements View.OnClickListener {

        private LayoutInflater mInflater;
        List<CurrentStockInfo> mCurrentStockInfos;

        CurrentStockListAdapter(Context context, List<CurrentStockInfo> currentStockInfos) {
            mInflater = LayoutInflater.from(context);
            mCurrentStockInfos = currentStockInfos;
        }

        /**
         * Replaces the list reference and redraws all rows. The fragment passes its own
         * mCurrentStockInfos, so the two stay the same object.
         */
        public void setCurrentStockInfos(List<CurrentStockInfo> currentStockInfos) {
            mCurrentStockInfos = currentStockInfos;
            notifyDataSetChanged();
        }

        @Override
        public CurrentStockListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_current_stock_info, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.itemView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final CurrentStockInfo info = mCurrentStockInfos.get(position);
            // The category label is left blank when it repeats the product name or is one fixed
            // category name.
            if (info.getProductCategoryName().equals(info.getProductName()) || info.getProductCategoryName().equals("浸透美活液")) {
                holder.mProductCategoryNameTextView.setText("");
            } else {
                holder.mProductCategoryNameTextView.setText(info.getProductCategoryName());
            }
            holder.mProductNameTextView.setText(info.getProductName());

            // Formats the price as an integer with grouping separators and a minimum width of 3,
            // e.g. 1500 gives "1,500円" and 5 gives "  5円".
            holder.mProductPriceTextView.setText(String.format("%1$,3d円", info.getProductPrice().intValue()));
            holder.mProductCodeTextView.setText("コードNo." + info.getProductCode());
            holder.mCurrentStockTextView.setText(String.valueOf(info.getCurrentStock().intValue()));
            // The tag records which product this holder is showing, so that a late image callback
            // can detect the holder was recycled for another row.
            holder.mProductImageView.setTag(info.getProductId());
            getDataManager().fetchProductImage(info.getProductId(), new DataManager.OnCompleteListener<Bitmap>(CurrentStockListViewFragment.this) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The image is applied only if the tag still equals this product's id;
                            // a null bitmap falls back to the no_image drawable.
                            if (holder.mProductImageView.getTag() != null && holder.mProductImageView.getTag().equals(info.getProductId())) {
                                if (null != result) {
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
            // Maps the tapped item view back to its list index and stores that row in the
            // fragment's info, which productDetailDialog reads.
            info = mCurrentStockInfos.get(mCurrentStockRecyclerView.getChildAdapterPosition(view));
            productDetailDialog();
        }

        public void clear() {
            // Empties the list in place; the fragment's mCurrentStockInfos is the same object, so
            // it becomes empty too.
            this.mCurrentStockInfos.clear();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView mProductCategoryNameTextView;
            TextView mProductNameTextView;
            TextView mProductPriceTextView;
            TextView mProductCodeTextView;
            TextView mCurrentStockTextView;
            ImageView mProductImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mProductCategoryNameTextView = (TextView) itemView.findViewById(R.id.product_category_name_text_view);
                mProductNameTextView = (TextView) itemView.findViewById(R.id.product_name_text_view);
                mProductPriceTextView = (TextView) itemView.findViewById(R.id.product_price_text_view);
                mProductCodeTextView = (TextView) itemView.findViewById(R.id.product_code_text_view);
                mCurrentStockTextView = (TextView) itemView.findViewById(R.id.current_stock_text_view);
                mProductImageView = (ImageView) itemView.findViewById(R.id.product_image_view);
            }
        }
    }

    /**
     * Orders by stock value, current stock times price, ascending; equal values fall back to
     * sortingCode. Example: 2×1000=2000 and 5×300=1500 put the 1500 row first.
     */
    class StockCountAndAmountAscComparator implements Comparator<CurrentStockInfo> {
        @Override
        public int compare(CurrentStockInfo c1, CurrentStockInfo c2) {
            if (!c1.getCurrentStock().multiply(c1.getProductPrice()).equals(c2.getCurrentStock().multiply(c2.getProductPrice()))) {
                return c1.getCurrentStock().multiply(c1.getProductPrice()).compareTo(c2.getCurrentStock().multiply(c2.getProductPrice())) > 0 ? 1 : -1;
            } else {
                return c1.getSortingCode().compareTo(c2.getSortingCode());
            }
        }
    }

    /**
     * Same stock-value key as the ascending comparator, reversed: 2000 comes before 1500, and
     * equal values still use ascending sortingCode.
     */
    class StockCountAndAmountDescComparator implements Comparator<CurrentStockInfo> {
        @Override
        public int compare(CurrentStockInfo c1, CurrentStockInfo c2) {
            if (!c1.getCurrentStock().multiply(c1.getProductPrice()).equals(c2.getCurrentStock().multiply(c2.getProductPrice()))) {
                return c1.getCurrentStock().multiply(c1.getProductPrice()).compareTo(c2.getCurrentStock().multiply(c2.getProductPrice())) > 0 ? -1 : 1;
            } else {
                return c1.getSortingCode().compareTo(c2.getSortingCode());
            }
        }
    }

    /**
     * Compares product codes as integers, so "9" sorts before "10". A code that is not an integer
     * throws NumberFormatException during the sort.
     */
    class ProductsCodeAscComparator implements Comparator<CurrentStockInfo> {
        @Override
        public int compare(CurrentStockInfo c1, CurrentStockInfo c2) {
            return Integer.compare(Integer.parseInt(c1.getProductCode()), Integer.parseInt(c2.getProductCode()));
        }
    }

    /**
     * Mirror of the ascending code order, made by swapping the operands; the same integer-parse
     * rule applies.
     */
    class ProductsCodeDescComparator implements Comparator<CurrentStockInfo> {
        @Override
        public int compare(CurrentStockInfo c1, CurrentStockInfo c2) {
            return Integer.compare(Integer.parseInt(c2.getProductCode()), Integer.parseInt(c1.getProductCode()));
        }
    }
}
