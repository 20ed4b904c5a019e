/*
 * Shows per-product sales totals for the current filter (a date range, a product, both or neither)
 * and lets the user change or remove that filter. Filters are restored from SharedPreferences in
 * onCreateView, changed through SubActivity in onActivityResult or through the delete listener,
 * saved back as JSON, and each change calls initData. initData collects distinct product IDs on a
 * worker thread, getSaleDetails picks one of four queries by which filters are set and also fills
 * mResultContainer, and saleDetailAreSummarized merges the details into one row per product. The
 * main thread then shows the three yearly totals and the rows. onCreateView must run before
 * onPause and initData, since they use sharedPreferences and the views it sets.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.DealingConditionListAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.SaleProductSummaryRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.DarkenImageButton;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.LightenButton;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.container.SaleTrendMonthlyFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.google.gson.Gson;

import io.realm.Realm;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 販売商品別集計Fragment
 */

public class SaleProductSummaryViewFragment extends FragmentBase {

    /**
     * Preference keys in the "pref" file; the dates and the product are stored as Gson JSON
     * strings and PREF_PULL_DOWN as a boolean.
     */
    public static final String PREF_FROM_DATE = "PREF_FROM_DATE";
    public static final String PREF_TO_DATE = "PREF_TO_DATE";
    public static final String PREF_PRODUCT = "PREF_PRODUCT";
    public static final String PREF_PULL_DOWN = "PREF_PULL_DOWN";

    private RecyclerView recyclerView;
    private LightenButton refineSearchButton;
    private DarkenImageButton pullDownButton;
    private TextView mTextViewTotalAncientTimesValue;
    private TextView mTextViewTotalWholesalePriceValue;
    private TextView mTextViewTotalGrossProfitValue;
    private SaleProductSummaryRecyclerViewAdapter mAdapter;

    private Product mProduct;
    private Date mFromDate;
    private Date mToDate;
    /**
     * Only set when mFromDate is non-null; getSaleDetails reads them only in its date branches, so
     * stale values are ignored once the date filter is cleared.
     */
    private Date mGmtFromDate;	// GMT日付
    private Date mGmtToDate;	// GMT日付

    private Customer mCustomer;
    /**
     * True while the condition list is shown; flipped by hidePullDown and saved in onPause.
     */
    private Boolean mPullDown = false;

    // 絞り込み条件リスト
    private ArrayList<String> mConditionLists;
    // 絞り込み条件リスト表示アダプター
    private DealingConditionListAdapter mDealingConditionAdapter;
    // 絞り込み条件一覧リスト
    private ListView conditionsListView;
    // 絞り込み条件の日付
    private String mConditionDate;
    // 絞り込み条件の商品
    private String mConditionProduct;

    /**
     * Every sale detail from the local store, written on the worker thread in initData and used
     * there only to collect product IDs.
     */
    private List<SaleDetail> mSaleDetail;
    /**
     * Assigned by getSaleDetails on the worker thread before the post in initData, so the
     * main-thread code that reads its yearly totals sees the value for the current filter.
     */
    private SaleTrendMonthlyFetchResultContainer mResultContainer;

    private SharedPreferences sharedPreferences;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_product_summary_view, container, false);

        // レンダリング設定
        this.recyclerView = view.findViewById(R.id.product_summary_recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 絞り込みボタン
        this.refineSearchButton = view.findViewById(R.id.refine_search_button);
        this.refineSearchButton.setOnClickListener(this.onClickListener);

        // 下矢印
        this.pullDownButton = view.findViewById(R.id.pull_down_button);
        this.pullDownButton.setOnClickListener(this.onClickListener);

        this.mTextViewTotalAncientTimesValue = view.findViewById(R.id.textView_total_ancient_times_value);
        this.mTextViewTotalWholesalePriceValue = view.findViewById(R.id.textView_total_wholesale_price_value);
        this.mTextViewTotalGrossProfitValue = view.findViewById(R.id.textView_total_gross_profit_value);

        // The fragment's fields outlive its view, so on a later onCreateView the list already
        // exists and the adapter is emptied first; otherwise the conditions read below would be
        // listed twice.
        if (mConditionLists == null) {
            // リスト追加
            this.mConditionLists  = new ArrayList<>();
        } else {
            this.mDealingConditionAdapter.clear();
            this.mDealingConditionAdapter.notifyDataSetChanged();
        }

        // 保存済みの絞り込み条件を読み込む
        sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Gson g = new Gson();
        // When nothing was saved the default is an empty string; the null checks below decide
        // whether each filter applies.
        mFromDate = g.fromJson(sharedPreferences.getString(PREF_FROM_DATE, ""), Date.class);
        mToDate = g.fromJson(sharedPreferences.getString(PREF_TO_DATE, ""), Date.class);
        mProduct = g.fromJson(sharedPreferences.getString(PREF_PRODUCT, ""), Product.class);

        mPullDown = sharedPreferences.getBoolean(PREF_PULL_DOWN, false);

        if (mFromDate != null) {
            // 絞り込み条件
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy年MM月dd日");
            // Assumes mToDate is set whenever mFromDate is; onActivityResult and the delete
            // listener always write or clear both keys together.
            mConditionDate = date_format.format(mFromDate) + "〜" + date_format.format(mToDate);
            mConditionLists.add(mConditionDate);

            // GMT変換
            mGmtFromDate = DateUtils.gmtDate(mFromDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(mToDate);
            // 終了日の23:59:59まで含める
            cal1.add(Calendar.DATE, 1);
            cal1.add(Calendar.SECOND, -1);
            mGmtToDate = DateUtils.gmtDate(cal1.getTime());
        }

        if (mProduct != null) {
            // 絞り込み条件
            mConditionProduct = mProduct.getName();
            mConditionLists.add(mConditionProduct);
        }

        // 絞り込み条件を表示・非表示するリストビュー
        this.conditionsListView = view.findViewById(R.id.conditions_list_view);

        // アダプタを設定
        if (this.mDealingConditionAdapter == null) {
            // The adapter is created once and reused across recreated views, so the delete
            // listener is attached only once.
            this.mDealingConditionAdapter = new DealingConditionListAdapter(getActivity(), R.layout.list_item_condition, this.mConditionLists);
            mDealingConditionAdapter.setListener(this.deleteButtonListener); // リスナーセット
        }
        this.mDealingConditionAdapter.notifyDataSetChanged();
        conditionsListView.setAdapter(this.mDealingConditionAdapter);

        // プルダウンの開閉状態
        if (this.mPullDown) {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pull_down_button_open, null));

            conditionsListView.setVisibility(View.VISIBLE);
        } else {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pull_down_button, null));

            conditionsListView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // プルダウンの開閉状態を保存する
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_PULL_DOWN, mPullDown);
        editor.apply();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the worker's main-thread post can write to the total text
        // views and recyclerView.
        initData();
    }

    /**
     * データを初期化.
     */
    public void initData()
    {
        // ダイアログ表示
        showLoadingDialog();
        // 別タスクとして実行(UIスレッドをブロックさせない)
        new Thread(new Runnable() {
            // Runs off the UI thread because all sales are read and summarized here; the loading
            // dialog stays up until the posted runnable hides it.
            @Override
            public void run() {
                // 販売明細を取得
                mSaleDetail = getDataManager().getLocalDataManager().fetchSaleDetail();
                List<String> excludeProductList = new ArrayList<>();
                // 重複しないproductIdをリストに格納
                if (!mSaleDetail.isEmpty()) {
                    for (SaleDetail s: mSaleDetail)
                    {
                        boolean flag = false;
                        for (String id: excludeProductList)
                        {
                            if (s.getProductId().equals(id))
                            {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag)
                        {
                            excludeProductList.add(s.getProductId());
                        }
                    }
                }

                // productIdで検索
                final ArrayList<SaleDetail> sd = getSaleDetails(new ArrayList<>(excludeProductList));
                // Mainスレッドで実行
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();

                        // "%1$,3d" groups thousands with commas, so 1234567 shows as "1,234,567";
                        // intValue drops any fraction.
                        mTextViewTotalAncientTimesValue.setText(String.format("%1$,3d", mResultContainer.getYearlySaleTrend().higherSalesTotalAmount.intValue()));
                        mTextViewTotalWholesalePriceValue.setText(String.format("%1$,3d", mResultContainer.getYearlySaleTrend().lowerSalesTotalAmount.intValue()));
                        mTextViewTotalGrossProfitValue.setText(String.format("%1$,3d", mResultContainer.getYearlySaleTrend().profitTotalAmount.intValue()));

                        // A new adapter each run, so a changed filter replaces the old rows
                        // entirely.
                        mAdapter = new SaleProductSummaryRecyclerViewAdapter(getActivity(), sd);
                        recyclerView.setAdapter(mAdapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Merges all details of one product into a single row; list must be non-empty, as index 0
     * supplies the name, code, category and price. If the product is no longer in the local store,
     * the row is built by otherSaleDetail instead.
     */
    public SaleDetail putTogetherProduct(ArrayList<SaleDetail> list)
    {
        SaleDetail s;
        Product product = getDataManager().getLocalDataManager().fetchProductById(list.get(0).getProductId());
        if (product != null)
        {
            s = SaleDetail.newSaleDetailsWithProduct(product);

            s.setProductCategoryName(list.get(0).getProductCategoryName());
            s.setProductName(list.get(0).getProductName());
            s.setProductId(list.get(0).getProductId());
            // The first detail's price is copied only when positive; otherwise the price set by
            // newSaleDetailsWithProduct stays.
            if (list.get(0).getProductPrice().intValue() > 0)
            {
                s.setProductPrice(list.get(0).getProductPrice());
            }
            s.setProductCode(list.get(0).getProductCode());
            for (SaleDetail e:list)
            {
                // Quantities are summed as ints, so fractional parts are lost; a null starting
                // quantity counts as zero.
                s.setQuantity(BigDecimal.valueOf(e.getQuantity().intValue() + (s.getQuantity() != null ? s.getQuantity().intValue() : 0)));
                // Each detail adds unit cost times quantity plus its tax to the running amount
                // before rounding: unit cost 1000, quantity 2 and tax 200 on a running 0 give
                // 2200.
                s.setAmount(NumberUtils.negativeRoundFloor(e.getUnitCost().multiply(e.getQuantity()).add(e.getTax()).add(s.getAmount())));
            }
        }
        else
        {
            s = otherSaleDetail(list);
        }

        return s;
    }

    /**
     * Builds a row from the details alone for a product missing from the product store: the name
     * is the last detail's, the cost is the last positive unit cost, and quantity and amount are
     * sums.
     */
    public SaleDetail otherSaleDetail(ArrayList<SaleDetail> list)
    {
        String name = null;
        BigDecimal cost = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal quantity = BigDecimal.ZERO;

        for (SaleDetail e:list)
        {
            name = e.getProductName();
            quantity = quantity.add(e.getQuantity());

            // Only positive unit costs replace the kept one, so a later zero cost does not
            // overwrite an earlier real one.
            if (e.getUnitCost().intValue() > 0)
            {
                cost = e.getUnitCost();
            }

            // Tax is added only for taxation type 1; other types add just the amount. Example:
            // amount 500 with tax 50 of type 1, then amount 300 of another type, gives 850.
            if (e.getProductTaxationType() == 1)
            {
                amount = e.getAmount().add(e.getTax()).add(amount);
            }
            else
            {
                amount = amount.add(e.getAmount());
            }
        }

        // Values are passed as strings, with the amount rounded by roundFloor first.
        return SaleDetail.otherSaleDetail(cost.toString(), NumberUtils.roundFloor(amount).toString(), quantity.toString(), name);
    }

    /**
     * クリックリスナー.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == refineSearchButton) {
                // サブアクティビティ起動

                Intent intent = new Intent(getContext(), SubActivity.class);
                // Passes the current filters so the condition screen opens with them; its reply
                // comes back to onActivityResult under SUB_MAIN_REQUEST_CODE.
                intent.putExtra("fragment", "SALE_SUMMARY");
                intent.putExtra("type", R.layout.fragment_dealing_condition_menu);
                intent.putExtra("FROM_DATE", mFromDate);
                intent.putExtra("TO_DATE", mToDate);
                intent.putExtra("CUSTOMER_OBJECT", mCustomer);
                intent.putExtra("PRODUCT_OBJECT", mProduct);
                startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
            } else if (v == pullDownButton) {
                // Passing the current state makes the button a toggle.
                hidePullDown(mPullDown);
            }
        }
    };

    /**
     * 絞り込み条件削除クリックリスナー
     */
    private DealingConditionListAdapter.DealingConditionDeleteButtonListener deleteButtonListener = new DealingConditionListAdapter.DealingConditionDeleteButtonListener() {
        @Override
        public void onButtonClick(String condition) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The removed text is matched against the stored date and product strings to tell
            // which filter to clear; its key is overwritten with an empty string, the same as the
            // default when nothing is saved.
            if (condition.equals(mConditionDate)) {
                mFromDate = null;
                mToDate = null;
                editor.putString(PREF_FROM_DATE, "");
                editor.putString(PREF_TO_DATE, "");
            } else if (condition.equals(mConditionProduct)) {
                mProduct = null;
                editor.putString(PREF_PRODUCT, "");
            }
            mDealingConditionAdapter.remove(condition);
            mDealingConditionAdapter.notifyDataSetChanged();
            editor.apply();

            // Reloads with the narrowed filter; the GMT dates may keep old values but go unread
            // once mFromDate is null.
            initData();
        }
    };

    /**
     * The argument is the current state: true closes the list and clears mPullDown, false opens it
     * and sets mPullDown.
     */
    private void hidePullDown(Boolean pullDown) {
        if (pullDown) {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pull_down_button, null));

            conditionsListView.setVisibility(View.GONE);

            mPullDown = false;
        } else {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pull_down_button_open, null));

            conditionsListView.setVisibility(View.VISIBLE);

            mPullDown = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE) {
            // Only result code 3001 is handled, and data is then assumed non-null.
            if (resultCode == 3001) {
                // 絞り込み条件画面から戻った
                mFromDate = (Date) data.getSerializableExtra("ARGS_FROM_DATE");
                mToDate = (Date) data.getSerializableExtra("ARGS_TO_DATE");
                mProduct = (Product) data.getSerializableExtra("ARGS_PRODUCT_OBJECT");

                // The condition list is rebuilt from scratch from the returned filters, the same
                // way onCreateView builds it from preferences.
                mConditionLists.clear();

                if (mFromDate != null) {
                    // 絞り込み条件
                    SimpleDateFormat date_format = new SimpleDateFormat("yyyy年MM月dd日");
                    mConditionDate = date_format.format(mFromDate) + "〜" + date_format.format(mToDate);
                    mConditionLists.add(mConditionDate);

                    // GMT変換
                    mGmtFromDate = DateUtils.gmtDate(mFromDate);
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(mToDate);
                    // 終了日の23:59:59まで含める
                    cal1.add(Calendar.DATE, 1);
                    cal1.add(Calendar.SECOND, -1);
                    mGmtToDate = DateUtils.gmtDate(cal1.getTime());
                }

                if (mProduct != null) {
                    // 絞り込み条件
                    mConditionProduct = mProduct.getName();
                    mConditionLists.add(mConditionProduct);
                }

                // Saved as JSON so the next onCreateView restores this filter; a cleared filter is
                // written as Gson's JSON for null.
                Gson g = new Gson();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREF_FROM_DATE, g.toJson(mFromDate));
                editor.putString(PREF_TO_DATE, g.toJson(mToDate));
                editor.putString(PREF_PRODUCT, g.toJson(mProduct));
                editor.apply();

                // Opens the list whenever there is at least one condition, even if the user had
                // closed it.
                if (mDealingConditionAdapter.getCount() > 0) {
                    // プルダウンを開く
                    hidePullDown(false);
                }
                
				mDealingConditionAdapter.notifyDataSetChanged();

                initData();
            }
        }
    }

    /**
     * Runs on the worker thread. The four branches cover every combination of date and product
     * filters, so one of them always assigns mResultContainer; copyFromRealm makes detached
     * copies, so the sales stay usable after the Realm is closed in finally.
     */
    private ArrayList<SaleDetail> getSaleDetails(ArrayList<String> productIds)
    {
        List<Sale> sale = new ArrayList<>();
        Realm db = getDataManager().getLocalDataManager().currentRealm();
        try
        {

            // 全体
            if (this.mFromDate == null && this.mProduct == null) {
                sale = db.copyFromRealm(getDataManager().getLocalDataManager().fetchAllSales());
                mResultContainer = getDataManager().getLocalDataManager().fetchSaleTrendList();
            }
            // 期間が選択された
            else if (this.mFromDate != null && this.mProduct == null) {
                sale = db.copyFromRealm(getDataManager().getLocalDataManager().getSalesByDate(mGmtFromDate,
                        mGmtToDate));
                mResultContainer = getDataManager().getLocalDataManager().fetchSaleTrendListDataBetween(mGmtFromDate, mGmtToDate);
            }
            // 商品が選択された
            else if (this.mFromDate == null && this.mProduct != null) {
                sale = db.copyFromRealm(getDataManager().getLocalDataManager().getSalesByProductId(mProduct.getId()));
                mResultContainer = getDataManager().getLocalDataManager().fetchSaleTrendListProduct(mProduct.getId());
            }
            // 期間と商品が選択された
            else if (this.mFromDate != null && this.mProduct != null) {
                sale = db.copyFromRealm(getDataManager().getLocalDataManager().getSalesByDate_ProductId(mGmtFromDate,
                        mGmtToDate, mProduct.getId()));
                mResultContainer = getDataManager().getLocalDataManager().fetchSaleTrendListDataBetween_ProductId(mGmtFromDate, mGmtToDate, mProduct.getId());
            }
        }
            finally {
                db.close();
            }

        return saleDetailAreSummarized(sale, productIds);
    }

    /**
     * With no product filter, builds one row per ID in productIds; with a product filter, ignores
     * productIds and builds at most one row for that product. Rows are sorted by product code,
     * which must parse as an integer.
     */
    public ArrayList<SaleDetail> saleDetailAreSummarized(List<Sale> sale, ArrayList<String> productIds)
    {
        ArrayList<SaleDetail> allSaleDetail = new ArrayList<>();
        ArrayList<SaleDetail> list = new ArrayList<>();
        int num;

        if (mProduct == null) {

            for (String productId : productIds) {
                list.clear();
                num = 0;
                for (Sale e : sale) {
                    for (SaleDetail f : e.getSaleDetails()) {
                        // Details whose product name is "送料" are left out, in this branch only.
                        if (f.getProductId().equals(productId) && !f.getProductName().equals("送料")) {
                            num = num + f.getQuantity().intValue();
                            list.add(f);
                        }
                    }
                }

                // num is the net quantity, so a product whose quantities cancel out, such as 3 and
                // -3, gets no row.
                if (num != 0) {
                    if (list.size() == 0)
                        continue;
                    allSaleDetail.add(putTogetherProduct(list));
                }
            }
        }
        else
        {
            list.clear();
            num = 0;
            for (Sale s : sale) {
                for (SaleDetail sd : s.getSaleDetails()) {
                    if (sd.getProductId().equals(mProduct.getId())) {
                        num = num + sd.getQuantity().intValue();
                        list.add(sd);
                    }
                }
            }

            // A zero net quantity for the filtered product yields an empty list.
            if (num == 0)
            {
                Collections.sort(allSaleDetail, new Comparator<SaleDetail>() {
                    @Override
                    public int compare(SaleDetail lhs, SaleDetail rhs) {

                        int i = Integer.parseInt(lhs.getProductCode());
                        int j = Integer.parseInt(rhs.getProductCode());
                        return i - j;
                    }
                });

                return allSaleDetail;
            }

            if (list.size() == 0)
                return allSaleDetail;
            allSaleDetail.add(putTogetherProduct(list));
        }

        // Ascending by numeric code, so "10" follows "9", unlike a string sort.
        Collections.sort(allSaleDetail, new Comparator<SaleDetail>() {
            @Override
            public int compare(SaleDetail lhs, SaleDetail rhs) {
                int i = Integer.parseInt(lhs.getProductCode());
                int j = Integer.parseInt(rhs.getProductCode());
                return i - j;
            }
        });

        return allSaleDetail;
    }
}
