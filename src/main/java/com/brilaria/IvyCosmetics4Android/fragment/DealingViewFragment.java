/*
 * Shows a day-by-day history of sales, stocktaking details, stock adjustments and purchases read
 * from the local Realm store, narrowed by the selected segment button and by date, customer and
 * product conditions returned from SubActivity. initData gathers the records, sorts them newest
 * first and stores them in mDealings; setData then builds day, dealing and line-item TreeItem
 * nodes for TreeItemAdapter. A long press opens a dialog for that kind of record. For sales it
 * leads to receipt printing, cancellation (with a refund when the receipt holds an online payment)
 * or editing; for stock kinds it leads to StockEditFragment, followed by registering a negated
 * copy of the original. Selection fields set in onLongClick are read by the later dialog
 * callbacks, so a long press must come before those callbacks.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.DealingConditionListAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.DealingFetchResultAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.TreeItemAdapter;
import com.brilaria.IvyCosmetics4Android.common.DarkenImageButton;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.LightenButton;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.SegmentButton;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Dealing;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Purchase;
import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustment;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustmentDetail;
import com.brilaria.IvyCosmetics4Android.model.StocktakingDetail;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;
import com.brilaria.IvyCosmetics4Android.result.Result;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cattaka.android.adaptertoolbox.adapter.listener.ListenerRelay;

import static android.content.Context.MODE_PRIVATE;

/**
 * Implements the listener interfaces of every dialog it opens, so each dialog's buttons call back
 * into this fragment and share the selection fields below.
 */
public class DealingViewFragment

        extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener, DealingDialogFragment.DealingDialogButtonClickListener, ActivityBase.OnTabChangedListener, SalePaymentCompletionDialogFragment.SalePaymentCompletionDialogFragmentListener, TreeItemAdapter.TreeItemAdapterItemLongClickListener, StockEditFragment.StockEditFragmentListener, SaleDeleteConfirmDialogFragment.SaleDeleteConfirmDialogFragmentListener, ActivityBase.ToolBarItemClickListener, SaleEditingDialogFragment.SaleEditingDialogFragmentListener {

    /**
     * Merged and sorted result of the last initData call; generateItem groups it by day.
     */
    private List<Dealing.Dealings> mDealings = new ArrayList<>();
    private SegmentButton segmentButtons;
    private RecyclerView recyclerView;
    private TextView hasNoDataTextView;
    /**
     * Segment button that fetchAllDealingData checks again after a remote fetch.
     */
    private int initSegmentId = R.id.segmentAll;
    /**
     * Day of the group currently being built; generateItem sets it before calling
     * generateParentItem and generateChildItem, which copy it into every node they create.
     */
    private Date Date;
    private SalePaymentCompletionDialogFragment mSalePaymentCompletionDialogFragment;
    /**
     * Makes the cancellation callbacks show the completion dialog at most once per run of
     * onSaleDeleteConfirmButtonClick, which resets it to false.
     */
    private Boolean showCompleted = false;
    /**
     * Detached copy of the sale chosen from the dealing dialog; the printing and cancellation
     * callbacks read it later.
     */
    private Sale mSelectedSale;
    /**
     * Used to post DataManager results to the main thread so that view updates run there,
     * whichever thread the callback arrives on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TreeItemAdapter adapter;

    /**
     * When true, sale rows show prices excluding tax; refreshed from the "OtherSettingData"
     * preferences.
     */
    private Boolean mDealingSetting;
    /**
     * Same switch as mDealingSetting, applied to purchase rows.
     */
    private Boolean mDealingSettingPurchase;
    /**
     * When true, cancelled records and their cancelling entries are kept in the list instead of
     * being removed by deleteOriginalIdList.
     */
    private Boolean mCancelDataSetting;

    private PopupAlertDialogFragment mAlertDialogFragment;

    /**
     * Whether the condition list is expanded; onCreateView uses it to restore the arrow icon and
     * visibility when the view is rebuilt.
     */
    private Boolean mPullDown = false;
    private LightenButton refineSearchButton;
    private DarkenImageButton pullDownButton;
    /**
     * The refine button opens the condition menu prefilled with the current filters, and the
     * result arrives in onActivityResult with result code 3001; the arrow button toggles the
     * condition list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == refineSearchButton) {
                Intent intent = new Intent(getContext(), SubActivity.class);
                intent.putExtra("fragment", "DEALING");
                intent.putExtra("type", R.layout.fragment_dealing_condition_menu);
                intent.putExtra("FROM_DATE", mFromDate);
                intent.putExtra("TO_DATE", mToDate);
                intent.putExtra("CUSTOMER_OBJECT", mCustomer);
                intent.putExtra("PRODUCT_OBJECT", mProduct);
                startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
            } else if (v == pullDownButton) {
                // Passing the current state makes hidePullDown flip it: expanded collapses,
                // collapsed expands.
                hidePullDown(mPullDown);
            }
        }
    };

    /**
     * Segment id used by the last initData call; refreshes after edits, cancellations and
     * condition changes reuse it so the user stays on the same segment.
     */
    private int dealingId;
    /**
     * Every segment radio button shares this listener, which rebuilds the list for the tapped
     * button's id.
     */
    private View.OnClickListener radioButtonClickingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSegmentChanged(v.getId());
        }
    };

    /**
     * Local start and end of the chosen date range; onActivityResult sets both together, and a
     * non-null mFromDate is what turns date filtering on.
     */
    private Date mFromDate;
    private Date mToDate;

    private Customer mCustomer;
    private Product mProduct;

    /**
     * Display labels of the active conditions. The delete listener compares the tapped label
     * against them in the order date, customer, product, so if two labels are equal the first
     * match is the one cleared.
     */
    private String mConditionDate;
    private String mConditionCustomer;
    private String mConditionProduct;

    /**
     * Query bounds converted with DateUtils.gmtDate; only read while mFromDate is non-null.
     */
    private Date mGmtFromDate;
    private Date mGmtToDate;

    private SaleDeleteConfirmDialogFragment mSaleDeleteConfirmDialogFragment;
    private ArrayList<String> mConditionLists;
    private DealingConditionListAdapter mDealingConditionAdapter;

    private ListView conditionsListView;
    /**
     * Clears the filter whose label was tapped, removes the label, and reloads the current segment
     * with the remaining conditions.
     */
    private DealingConditionListAdapter.DealingConditionDeleteButtonListener deleteButtonListener = new DealingConditionListAdapter.DealingConditionDeleteButtonListener() {
        @Override
        public void onButtonClick(String condition) {
            if (condition.equals(mConditionDate)) {
                mFromDate = null;
                mToDate = null;
            } else if (condition.equals(mConditionCustomer)) {
                mCustomer = null;
                // Children 2 and 3 are disabled while a customer filter is set, because
                // getStockAdjustments and getPurchases return empty lists in that case; removing
                // the customer enables them again.
                segmentButtons.getChildAt(2).setEnabled(true);
                segmentButtons.getChildAt(3).setEnabled(true);
            } else if (condition.equals(mConditionProduct)) {
                mProduct = null;
            }
            mDealingConditionAdapter.remove(condition);
            mDealingConditionAdapter.notifyDataSetChanged();
            initData(dealingId);
        }
    };

    private SaleEditingDialogFragment mSaleEditingDialogFragment;
    private Sale mSale;
    /**
     * Kind of the long-pressed record; onAlertButtonClick overwrites it and
     * onEditingStockRegistered switches on it.
     */
    private Dealing.Kind selectedDealingKind;
    private Date selectedEditingDate;

    /**
     * Originals loaded asynchronously in onLongClick; onAlertButtonClick and
     * onEditingStockRegistered read them, so the load must finish before the alert is answered.
     */
    private StocktakingDetail selectedOriginStocktakingDetail;
    private StockAdjustment selectedOriginStockAdjustment;
    private Purchase selectedOriginPurchase;

    /**
     * Facts about the long-pressed sale that gate deletion and editing. onLongClick resets all
     * four, and only the SALE branch sets mOriginalId, so it stays null for the other kinds.
     */
    private String mOriginalId;
    private Boolean mIsOverWritten = false;
    private Boolean mHasNotPayment = false;
    private Boolean mSaleEditing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealing_view, container, false);

        segmentButtons = (SegmentButton) view.findViewById(R.id.dealingSegmentButtons);
        // Routes every segment button to onSegmentChanged, so each tap rebuilds the list for that
        // button's id.
        for (int i = 0; i < segmentButtons.getChildCount(); i++) {

            RadioButton r = (RadioButton) segmentButtons.getChildAt(i);
            r.setOnClickListener(radioButtonClickingListener);
        }
        recyclerView = (RecyclerView)view.findViewById(R.id.dealing_recycler_view);
        hasNoDataTextView = (TextView)view.findViewById(R.id.dealing_has_no_data_text_view);
        refineSearchButton = (LightenButton) view.findViewById(R.id.refine_search_button);
        pullDownButton = (DarkenImageButton) view.findViewById(R.id.pull_down_button);
        conditionsListView = (ListView) view.findViewById(R.id.conditions_list_view);
        refineSearchButton.setOnClickListener(this.clickListener);
        pullDownButton.setOnClickListener(this.clickListener);

        // The condition list and its adapter are created only once and kept in fields, so
        // conditions set before the view was rebuilt are shown again.
        if (mConditionLists == null) {
            mConditionLists = new ArrayList<>();
        }
        if (mDealingConditionAdapter == null) {
            mDealingConditionAdapter = new DealingConditionListAdapter(getActivity(), R.layout.list_item_condition, mConditionLists);
            mDealingConditionAdapter.setListener(deleteButtonListener);
        }

        conditionsListView.setAdapter(mDealingConditionAdapter);

        // Restores the disabled state of the stock and purchase segments when a customer filter is
        // still active.
        if (mCustomer != null) {
            segmentButtons.getChildAt(2).setEnabled(false);
            segmentButtons.getChildAt(3).setEnabled(false);
        }

        if (mPullDown) {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable
                    .pull_down_button_open, null));
            conditionsListView.setVisibility(View.VISIBLE);
        }else{
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable
                    .pull_down_button, null));
            conditionsListView.setVisibility(View.GONE);
        }

        // Initial read of the three display flags; updateSettingValue reads them again before each
        // query.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("OtherSettingData", MODE_PRIVATE);
        mDealingSetting = sharedPreferences.getBoolean("DealingSetting", false);
        mDealingSettingPurchase = sharedPreferences.getBoolean(OtherSettingFragment.DealingSettingPurchase, false);
        mCancelDataSetting = sharedPreferences.getBoolean("CancelDataSetting", false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads the last segment from the local store each time the fragment becomes visible.
        initData(dealingId);
    }

    /**
     * Reads the three flags again so that changes made on the settings screen apply to the next
     * initData call.
     */
    private void updateSettingValue() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("OtherSettingData", MODE_PRIVATE);
        boolean sharedSetting = sharedPreferences.getBoolean("DealingSetting", false);
        boolean sharedCancelDataSetting = sharedPreferences.getBoolean("CancelDataSetting", false);
        boolean sharedDealingPurchaseSetting = sharedPreferences.getBoolean(OtherSettingFragment.DealingSettingPurchase, false);

        if ( mDealingSetting != sharedSetting || mCancelDataSetting != sharedCancelDataSetting || mDealingSettingPurchase != sharedDealingPurchaseSetting ) {
            mDealingSetting = sharedSetting;
            mCancelDataSetting = sharedCancelDataSetting;
            mDealingSettingPurchase = sharedDealingPurchaseSetting;
        }
    }

    /**
     * state is the current expanded flag: true collapses the list and false expands it, updating
     * both the icon and mPullDown.
     */
    private void hidePullDown(Boolean state) {
        if (state) {
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable
                    .pull_down_button, null));
            conditionsListView.setVisibility(View.GONE);
            mPullDown = false;
        }else{
            pullDownButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable
                    .pull_down_button_open, null));
            conditionsListView.setVisibility(View.VISIBLE);
            mPullDown = true;
        }
    }

    @Override
    public void onTabChanged(int position) {
        fetchAllDealingData();
    }

    /**
     * Shows the loading dialog and asks DataManager to fetch all dealings. Whether or not the
     * fetch succeeds, it then checks initSegmentId, rebuilds the list with the All segment on the
     * main thread and hides the dialog. The active filters stay in effect.
     */
    public void fetchAllDealingData() {
        showLoadingDialog();
        getDataManager().fetchAllDealing(new DataManager.OnCompleteListener<Result>(this) {
            @Override
            public void onComplete(boolean success, final Result result, Throwable e) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The button is checked before initData so the checked segment matches the
                        // list that is built.
                        segmentButtons.check(initSegmentId);
                        initData(R.id.segmentAll);
                        hideLoadingDialog();
                    }
                });
            }
        });
    }

    public void onSegmentChanged(final int checkedId) {
        initData(checkedId);
    }

    /**
     * Builds the list for checkedId. Stocktaking details appear only under All; sales, stock
     * adjustments and purchases each appear under their own segment and under All. Each getter
     * applies the active filters and the cancel-data setting before its records are merged.
     */
    public void initData(final int checkedId) {

        // Refreshed first because the getters read mCancelDataSetting and the tree builders read
        // the price flags.
        updateSettingValue();
        final ArrayList<Dealing.Dealings> dataManager = new ArrayList<>();

        dealingId = checkedId;
        if (dealingId == R.id.segmentAll) {

            for (Dealing.Dealings detail: getStocktakingDetails()) {
                dataManager.add(detail);
            }
        }
        if (dealingId == R.id.segmentAll || dealingId == R.id.segmentSale) {

            for (Dealing.Dealings sale: getSales()) {
                dataManager.add(sale);
            }
        }
        if (dealingId == R.id.segmentAll || dealingId == R.id.segmentStock) {

            for (Dealing.Dealings detail: getStockAdjustments()) {
                dataManager.add(detail);
            }
        }
        if (dealingId == R.id.segmentAll || dealingId == R.id.segmentPurchase) {

            for (Dealing.Dealings purchase: getPurchases()) {
                dataManager.add(purchase);
            }
        }

        // Descending by date: the comparator compares the second item against the first, so a
        // record dated the 5th sorts before one dated the 1st. Every record must have a date for
        // the comparison.
        Collections.sort(dataManager, new Comparator<Dealing.Dealings>() {
            public int compare(Dealing.Dealings dealing1, Dealing.Dealings dealing2) {
                java.util.Date d1 = dealing2.getDate();
                java.util.Date d2 = dealing1.getDate();

                return d1.compareTo(d2);
            }
        });

        // setData builds a new adapter from this list, so earlier adapter contents are discarded.
        mDealings = dataManager;
        setData();
    }

    @Override
    public void initializeMainView(ActivityBase activity) {

        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
        if (mDealingConditionAdapter != null) {
            mConditionLists.clear();
            mDealingConditionAdapter.notifyDataSetChanged();
        }
        if (mFromDate != null) {
            mFromDate = null;
            // The GMT bounds are left as they are; they are only read while mFromDate is set.
            mToDate = null;
        }
        if (mCustomer != null) {
            mCustomer = null;
        }
        if (mProduct != null) {
            mProduct = null;
        }
        // hidePullDown(true) collapses, so it is only called while the list is expanded.
        if (pullDownButton != null && mPullDown) {
            hidePullDown(true);
        }
        if (segmentButtons != null) {
            segmentButtons.getChildAt(2).setEnabled(true);
            segmentButtons.getChildAt(3).setEnabled(true);
        }
    }

    /**
     * Handles the condition menu result (result code 3001). It rebuilds the condition labels from
     * scratch in the order date, customer, product, updates segment enabling, and reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE && resultCode == 3001) {

            // Each value may be null, which means that condition is not set.
            mFromDate = (Date) data.getSerializableExtra("ARGS_FROM_DATE");
            mToDate = (Date) data.getSerializableExtra("ARGS_TO_DATE");
            mCustomer = (Customer) data.getSerializableExtra("ARGS_CUSTOMER_OBJECT");
            mProduct = (Product) data.getSerializableExtra("ARGS_PRODUCT_OBJECT");

            mConditionLists.clear();

            if (mFromDate != null) {

                // Label shows both ends of the range; mToDate is expected whenever mFromDate is
                // present.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                mConditionDate = sdf.format(mFromDate) + "〜" + sdf.format(mToDate);
                mConditionLists.add(mConditionDate);

                mGmtFromDate = DateUtils.gmtDate(mFromDate);

                // Moves the end bound to the last second of mToDate's day, for example 10th
                // 00:00:00 plus one day minus one second gives 10th 23:59:59, so the whole final
                // day is included before conversion to GMT.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mToDate);
                calendar.add(Calendar.DAY_OF_MONTH, +1);
                calendar.add(Calendar.SECOND, -1);

                mGmtToDate = DateUtils.gmtDate(calendar.getTime());
            }

            if (mCustomer != null) {

                segmentButtons.getChildAt(2).setEnabled(false);
                segmentButtons.getChildAt(3).setEnabled(false);

                mConditionCustomer = mCustomer.getName();
                mConditionLists.add(mConditionCustomer);

                // With a customer set, the stock and purchase segments would be empty and
                // disabled, so the sale segment is used instead; All is left unchanged.
                if (dealingId == R.id.segmentStock || dealingId == R.id.segmentPurchase) {
                    dealingId = R.id.segmentSale;
                }
                // Also moves the visible check from child 2 or 3 to child 1 so the buttons match
                // dealingId.
                int checkedId = segmentButtons.getCheckedRadioButtonId();
                if (checkedId == segmentButtons.getChildAt(2).getId() || checkedId == segmentButtons.getChildAt(3).getId()) {
                    segmentButtons.check(segmentButtons.getChildAt(1).getId());
                }
            } else {
                segmentButtons.getChildAt(2).setEnabled(true);
                segmentButtons.getChildAt(3).setEnabled(true);
            }

            if (mProduct != null) {

                mConditionProduct = mProduct.getName();
                mConditionLists.add(mConditionProduct);
            }

            // Expands the condition list when at least one condition exists; with none it is left
            // as it is.
            if (mDealingConditionAdapter.getCount() > 0) {
                hidePullDown(false);
            }

            mDealingConditionAdapter.notifyDataSetChanged();
            initData(dealingId);
        }
    }

    /**
     * Replaces the adapter and layout manager on every rebuild, then shows either the list or the
     * empty-data text.
     */
    private void setData() {
        List<TreeItem> dataList = generateItem();
        this.adapter = new TreeItemAdapter(getActivity(), dataList, this);
        adapter.setListenerRelay(listenerRelay);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        checkLayout();

    }

    private ListenerRelay<TreeItemAdapter, TreeItemAdapter.ViewHolder> listenerRelay = new ListenerRelay<TreeItemAdapter, TreeItemAdapter.ViewHolder>() {

        @Override
        public void onClick(RecyclerView parent, TreeItemAdapter adapter, TreeItemAdapter.ViewHolder holder, View view) {
            switch (parent.getId()) {
                case R.id.dealing_recycler_view:
                {
                    TreeItem item = adapter.getItemAt(holder.getAdapterPosition()).getItem();

                }
                break;
            }
        }

        @Override
        public boolean onLongClick(RecyclerView parent, TreeItemAdapter adapter, TreeItemAdapter.ViewHolder holder, View view) {
            switch (parent.getId()) {
                case R.id.dealing_recycler_view:

                    TreeItem item = adapter.getItemAt(holder.getAdapterPosition()).getItem();
                    return true;
            }
            return false;
        }
    };


    /**
     * Shows the RecyclerView only when the new adapter has items, otherwise the no-data text. It
     * then asks the adapter to close expanded children using the fragment manager.
     */
    private void checkLayout() {
        if (recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            hasNoDataTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            hasNoDataTextView.setVisibility(View.VISIBLE);
        }

        TreeItemAdapter adapter = (TreeItemAdapter) recyclerView.getAdapter();
        adapter.closeChildren(getFragmentManager());
    }

    /**
     * DealingFetchResultAdapter groups mDealings into lists keyed by a "yyyy/MM/dd" day string.
     * Each key is parsed into the Date field and becomes one top-level node whose children come
     * from generateParentItem. If parsing fails, the stack trace is printed and Date keeps the
     * previous group's value.
     */
    private List<TreeItem> generateItem() {
        List<TreeItem> dataList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        HashMap<String, List<Dealing.Dealings>> resultsController = new DealingFetchResultAdapter(this.mDealings).getResultsController();
        for (Map.Entry<String, List<Dealing.Dealings>> entry : resultsController.entrySet()) {
            try {
                Date = dateFormat.parse(entry.getKey());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Checking whether the key for the data should be changed from UpdatedAt to Date.
            for (Dealing.Dealings dealing : entry.getValue()) {

                if (dealing.getOriginalId() == null || dealing.getOriginalId().isEmpty()) {
                    continue;
                } else if (dealing.getUpdatedAt() == null) {
                    if (entry.getKey() == dateFormat.format(dealing.getLocalUpdateTime())) {
                        resultsController.put(dateFormat.format(dealing.getDate()), entry.getValue());
                    }
                } else if (entry.getKey() == dateFormat.format(dealing.getUpdatedAt())) {
                    resultsController.put(dateFormat.format(dealing.getDate()), entry.getValue());
                }
            }
            // One day node holding one node per dealing of that day.
            TreeItem parent = new TreeItem(Date, generateParentItem(entry.getValue()));
            dataList.add(parent);
        }
        return dataList;
    }

    /**
     * Creates one node per dealing with its name, formatted total, kind, ids, overwrite state,
     * payment method and customer-deletion flag. The line-item nodes from generateChildItem become
     * that node's children.
     */
    private List<TreeItem> generateParentItem(final List<Dealing.Dealings> dealingValue) {
        List<TreeItem> dataList = new ArrayList<>();
        TreeItem parentItem;

        int price;

        for (Dealing.Dealings dealings:dealingValue) {
            List<TreeItem> childItems = generateChildItem(dealings);

            // A dealing without details still gets an expandable node: one blank placeholder child
            // and a total of zero.
            if (childItems.size() == 0) {

                childItems.add(new TreeItem(Date, "", "0", 0, dealings.getType(), new ArrayList<TreeItem>()));

                // "%1$,3d" groups thousands with commas and pads to width 3, so 0 becomes "  0"
                // and 12345 becomes "12,345".
                TreeItem child = new TreeItem(Date, dealings.getName(getDataManager()), String.format("%1$,3d", 0), dealings.getType(), childItems, dealings.getId(), dealings.getOriginalId(), dealings.isOverWritten(getDataManager().getLocalDataManager()), dealings.getMethodOfPayment(), dealings.isDeleteCustomer());
                dataList.add(child);
            } else {

                // Total is recomputed for each dealing; the branch taken depends on the dealing's
                // kind and the display flags.
                price = 0;

                for (Dealing.DealingDetails detail: dealings.getDealingDetails()) {
                    if (dealings.getType() == Dealing.Kind.SALE && mDealingSetting) {
                        if (detail instanceof SaleDetail) {
                            SaleDetail sd = (SaleDetail)detail;
                            // Taxation type 2 prices include tax, so the tax-free part is price ×
                            // quantity / (1 + rate), rounded half-up to 2 places and then rounded
                            // up. Example: 1100 × 2 / 1.10 = 2000.00, which gives 2000. Other
                            // types add the stored amount excluding tax.
                            if (sd.getProductTaxationType() == 2) {
                                BigDecimal d = detail.getProductPrice();
                                BigDecimal rate = sd.getProductTaxRate();
                                int p = NumberUtils.roundCeiling(d.multiply(detail.getQuantity()).divide(rate.add(BigDecimal.ONE), 2, BigDecimal.ROUND_HALF_UP)).intValue();
                                price += p;
                            } else {
                                price += sd.getAmountExcludingTax().intValue();
                            }
                        }
                    } else if (dealings.getType() == Dealing.Kind.PURCHASE && mDealingSettingPurchase && detail instanceof PurchaseDetail) {
                        // With the purchase flag on, the value is the subtotal of the detail being
                        // visited, so after the loop it is that of the last PurchaseDetail.
                        PurchaseDetail pd = (PurchaseDetail)detail;
                        price = pd.getSubtotal().intValue();
                    } else if (dealings.getOriginalId().equals("") || dealings.getType() == Dealing.Kind.STOCKTAKING) {
                        price = dealings.getTotalPrice();
                    } else {
                        price = dealings.getTotalPrice() * -1;
                    }
                }

                parentItem = new TreeItem(Date, dealings.getName(getDataManager()), String.format("%1$,3d", price), dealings.getType(), childItems, dealings.getId(), dealings.getOriginalId(), dealings.isOverWritten(getDataManager().getLocalDataManager()), dealings.getMethodOfPayment(), dealings.isDeleteCustomer());
                dataList.add(parentItem);
            }
        }

        return dataList;
    }

    /**
     * Builds one leaf per detail showing category, product name, unit price and quantity. The unit
     * price either excludes tax (display flag on for sales or purchases) or includes tax (all
     * other cases).
     */
    private List<TreeItem> generateChildItem(Dealing.Dealings dealings) {
        // 商品部分
        List<TreeItem> childItems = new ArrayList<>();

        for (Dealing.DealingDetails details:dealings.getDealingDetails()) {

            // intValue drops any fraction, so the cost and the total tax start as whole numbers.
            int cost = details.getUnitCost().intValue();
            int tax = details.getTax().intValue();
            if ((dealings.getType() == Dealing.Kind.SALE && mDealingSetting) || (dealings.getType() == Dealing.Kind.PURCHASE && mDealingSettingPurchase)) {
                cost = details.getProductPrice().intValue();
                // Tax-inclusive prices are divided by 1 + rate to 2 places (rounding mode 4 is
                // half-up) and then rounded up: 1100 at rate 0.10 gives 1000.
                if (details.getProductTaxationType() == 2) {
                    BigDecimal d = details.getProductTaxRate().add(BigDecimal.ONE);
                    cost = NumberUtils.roundCeiling(details.getProductPrice().divide(d, 2, 4)).intValue();
                }
            } else {

                // Without the flag, the per-unit share of the detail's total tax is added using
                // integer division, for example tax 200 over quantity 2 adds 100. A zero quantity
                // skips the division.
                int quantity = details.getQuantity().intValue();
                if (tax > 0 && quantity != 0) {

                    tax = tax / (details.getQuantity().intValue());
                    cost += tax;
                } else if (tax < 0 && quantity != 0) {

                    // Negative tax with a non-zero quantity: both signs are flipped before
                    // dividing, for example tax -200 over quantity -2 adds 100.
                    tax = tax * -1 / ((details.getQuantity().intValue()) * -1);
                    cost += tax;
                } else if (dealings.getType() == Dealing.Kind.SALE) {
                    BigDecimal d = details.getProductTaxRate().add(BigDecimal.ONE);
                    cost = NumberUtils.roundFloor(details.getUnitCost().multiply(d)).intValue();
                }

                // A detail with this product name always has its price recomputed from unit cost ×
                // (1 + rate), rounded down, replacing the value from the branches above.
                if (details.getProductName().equals("送料")) {
                    BigDecimal d = details.getProductTaxRate().add(BigDecimal.ONE);
                    cost = NumberUtils.roundFloor(details.getUnitCost().multiply(d)).intValue();
                }
            }
            TreeItem child = new TreeItem(Date,
                    details.getProductCategoryName(),
                    details.getProductName(),
                    String.format("%1$,3d", cost),
                    details.getQuantity().intValue(),
                    dealings.getType(),
                    new ArrayList<TreeItem>()
            );
            childItems.add(child);

        }
        return childItems;
    }

    /**
     * Handles buttons from DealingDialogFragment for the sale selected in onLongClick. Receipt
     * reprint and editing reload the sale as a detached copy with its customer attached, and act
     * only when it has at least one receipt. Deletion depends on the flags that onLongClick
     * computed.
     */
    @Override
    public void onButtonClick(int id, int kindValue, String dataId) {
        if (id == R.id.receipt_button) {

            mSelectedSale = getDataManager().getLocalDataManager().getCopySaleById(dataId);
            if (mSelectedSale != null && mSelectedSale.getReceipts().size() > 0) {

                Customer customer = getDataManager().getLocalDataManager().getCopyCustomerById(mSelectedSale.getCustomerId());
                mSelectedSale.setCustomer(customer);

                mSalePaymentCompletionDialogFragment = SalePaymentCompletionDialogFragment.newInstance(mSelectedSale, mSelectedSale.getCustomer(),true, false, this);
                mSalePaymentCompletionDialogFragment.show(getFragmentManager());
            }
        } else if (id == R.id.delete_button) {

            // Cancellation is offered only for an original sale that is not overwritten and has no
            // receipt with a negative current payable; mOriginalId is non-null here because only
            // the SALE path opens this dialog.
            if (mOriginalId.equals("") && !mIsOverWritten && !mHasNotPayment) {
                mSelectedSale = getDataManager().getLocalDataManager().getCopySaleById(dataId);
                if (mSelectedSale != null && mSelectedSale.getReceipts().size() > 0) {

                    Customer customer = getDataManager().getLocalDataManager().getCopyCustomerById(mSelectedSale.getCustomerId());
                    mSelectedSale.setCustomer(customer);
                    mSaleDeleteConfirmDialogFragment = SaleDeleteConfirmDialogFragment.newInstance(mSelectedSale.getReceipts().get(0), this);
                    mSaleDeleteConfirmDialogFragment.show(getFragmentManager());
                }
            } else if (mSale != null && mSale.getTotalAmount().intValue() > 0 && mSale.getReceipts().first().getTotalAmount().intValue() > mSale.getTotalAmount().intValue()) {
                validateAlert(Alert.TYPE2);
            } else {
                validateAlert(Alert.TYPE3);
            }

        } else if (id == R.id.sale_editing_button) {

            // A non-zero kindValue from the dialog refuses editing with TYPE1.
            if (kindValue != 0) {
                validateAlert(Alert.TYPE1);
            } else {
                mSelectedSale = getDataManager().getLocalDataManager().getCopySaleById(dataId);
                if (mSelectedSale != null && mSelectedSale.getReceipts().size() > 0) {

                    Customer customer = getDataManager().getLocalDataManager().getCopyCustomerById(mSelectedSale.getCustomerId());
                    mSelectedSale.setCustomer(customer);

                    mSaleEditingDialogFragment = SaleEditingDialogFragment.newInstance(mSelectedSale, this);
                    // The editing dialog is given this fragment's DataManager directly before it
                    // is shown.
                    mSaleEditingDialogFragment.mDataManager = getDataManager();
                    mSaleEditingDialogFragment.show(getFragmentManager());
                }
            }
        }
    }

    /**
     * Shows the alert's title and message in a PopupAlertDialogFragment that reports back to this
     * fragment.
     */
    private void validateAlert(Alert alert) {
        PopupAlertDialogFragment.newInstance(alert.getTitle(), alert.getMessage(), true, this).show(getFragmentManager());
    }


    /**
     * Called back from the sale editing dialog. It registers the edited sale, hides the loading
     * dialog on the main thread, and fetches and rebuilds everything only when the result has at
     * least one receipt.
     */
    @Override
    public void registerSale(final Sale sale) {

        showLoadingDialog();
        getDataManager().registerSale(sale, new DataManager.OnCompleteListener<Sale>(this) {
            @Override
            public void onComplete(boolean success, final Sale result, Throwable e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        hideLoadingDialog();

                        if (result.getReceipts() != null && result.getReceipts().size() > 0) {

                            fetchAllDealingData();
                        }
                    }
                });
            }
        });
    }

    /**
     * Buttons from the completion dialog: 1, 2 and 3 print mSelectedSale in Check, Invoice and
     * Reciept modes and show the printer error on failure; 4 reloads the current segment; other
     * values do nothing.
     */
    @Override
    public void onSalePaymentCompletionButtonClick(int type) {
        if (type == 1) {

            getDataManager().getPrinterManager().printReceipt(mSelectedSale, PrinterManager.ReceiptMode.Check.getId(), new PrinterManager.onCompleteListener() {
                @Override
                public void onComplete(Boolean flag, PrinterManager.PrinterManagerError error) {
                    if (flag == false) {
                        showAlert(error.getTitle(), error.getMessage());
                    }
                }
            });
        } else if (type == 2) {

            getDataManager().getPrinterManager().printReceipt(mSelectedSale, PrinterManager.ReceiptMode.Invoice.getId(), new PrinterManager.onCompleteListener() {
                @Override
                public void onComplete(Boolean flag, PrinterManager.PrinterManagerError error) {
                    if (flag == false) {
                        showAlert(error.getTitle(), error.getMessage());
                    }
                }
            });
        } else if (type == 3) {

            getDataManager().getPrinterManager().printReceipt(mSelectedSale, PrinterManager.ReceiptMode.Reciept.getId(), new PrinterManager.onCompleteListener() {
                @Override
                public void onComplete(Boolean flag, PrinterManager.PrinterManagerError error) {
                    if (flag == false) {
                        showAlert(error.getTitle(), error.getMessage());
                    }
                }
            });
        } else if (type == 4) {
            initData(dealingId);
        }
    }

    /**
     * Records what was long-pressed and opens the matching dialog. Sales are read synchronously
     * from the local store. The other kinds are fetched asynchronously by primary id, and their
     * originals are stored for onAlertButtonClick.
     */
    @Override
    public void onLongClick(final TreeItem data) {

        mIsOverWritten = false;
        mHasNotPayment = false;
        mSaleEditing = true;
        mOriginalId = null;

        selectedEditingDate = DateUtils.gmtDate(new Date());
        selectedDealingKind = data.getDealingKind();

        switch (selectedDealingKind) {
            case SALE:
                final String id = data.getDataId();
                mOriginalId = data.getOriginalId();
                mIsOverWritten = data.getOverWritten();

                mSale = getDataManager().getLocalDataManager().getCopySaleById(data.getDataId());

                // A single receipt with a negative current payable is enough to mark the sale as
                // having an unpaid amount.
                for (Receipt receipt: mSale.getReceipts()) {
                    if (receipt.getCurrentPayable().intValue() < 0) {
                        mHasNotPayment = true;
                        break;
                    }
                }

                // Editing starts as refused and is allowed only when every condition below holds.
                mSaleEditing = false;
                // Example: an original, non-overwritten sale with no negative payable, a first
                // receipt totalling 5000 against a sale total of 5000, zero amounts in both
                // external payment fields, a customer payable of -1000 and a receipt balance of
                // 300 becomes editable.
                if (mOriginalId.equals("") && !mIsOverWritten && !mHasNotPayment && mSale.getReceipts().first().getTotalAmount().intValue() <= mSale.getTotalAmount().intValue()) {
                    if (mSale.getReceipts().first().getPaypalPayments().intValue() == 0
                            && mSale.getReceipts().first().getOricoPayments().intValue() == 0
                            && mSale.getCustomer() != null && mSale.getCustomer().getPayable() != null
                            && mSale.getCustomer().getPayable().intValue() < 0
                            && mSale.getReceipts().first().getBalance().compareTo(BigDecimal.ZERO) > 0) {
                        mSaleEditing = true;
                    }
                } else {
                    mSaleEditing = false;
                }

                // The dialog receives all the flags so it can decide which buttons to offer; its
                // clicks come back through onButtonClick.
                DealingDialogFragment.newInstance(selectedDealingKind, this, id, mOriginalId, mIsOverWritten, mHasNotPayment, mSaleEditing).show(getActivity().getSupportFragmentManager());
            break;

            case STOCKTAKING:
                getDataManager().executeByPrimaryId(StocktakingDetail.class, data.getDataId(), new DataManager.OnCompleteListener<StocktakingDetail>(this) {
                    @Override
                    public void onComplete(boolean success, StocktakingDetail detail, Throwable e) {
                        if (success && detail != null) {

                            selectedOriginStocktakingDetail = detail;

                            String orderId = detail.getOriginalId();
                            Boolean overWritten = detail.isOverWritten(getDataManager().getLocalDataManager());
                            // Only an original record that has not been overwritten gets a
                            // confirmation alert carrying the kind's ordinal. Anything else gets a
                            // message-only alert with no callback.
                            if (StringUtils.isEmpty(orderId) && !overWritten) {
                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance("棚卸編集", "選択した棚卸を編集しますか？", data.getDealingKind().ordinal(), DealingViewFragment.this);
                            } else {
                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance("取消済みデータ", "取り消ししたデータを再度取り消すことはできません。");
                            }
                            mAlertDialogFragment.show(getFragmentManager());
                        }
                    }
                });
            break;

            case STOCK_ADJUSTMENT:
                getDataManager().executeByPrimaryId(StockAdjustment.class, data.getDataId(), new DataManager.OnCompleteListener<StockAdjustment>(this) {
                    @Override
                    public void onComplete(boolean success, StockAdjustment adjustment, Throwable e) {
                        if (success && adjustment != null) {

                            selectedOriginStockAdjustment = adjustment;

                            String orderId = adjustment.getOriginalId();
                            Boolean overWritten = adjustment.isOverWritten(getDataManager().getLocalDataManager());
                            if (StringUtils.isEmpty(orderId) && !overWritten) {

                                String title = "";
                                String message = "";

                                if (adjustment.getStockAdjustmentDetail() != null && adjustment.getStockAdjustmentDetail().size() > 0) {
                                    // The last detail's kind picks the wording: 0 uses the
                                    // sample-supply title and message, any other value the
                                    // self-use ones. With no details, both strings stay empty.
                                    title = adjustment.getStockAdjustmentDetail().last().getKind() == 0 ? "サンプル提供分修正" : "自己使用分修正";
                                    message = adjustment.getStockAdjustmentDetail().last().getKind() == 0 ? "選択したサンプル提供分入力を編集しますか？" : "選択した自己使用分入力を編集しますか？";
                                }

                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance(title, message, data.getDealingKind().ordinal(), DealingViewFragment.this);
                            } else {
                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance("取消済みデータ", "取り消ししたデータを再度取り消すことはできません。");
                            }
                            mAlertDialogFragment.show(getFragmentManager());
                        }
                    }
                });
            break;

            case PURCHASE:
                getDataManager().executeByPrimaryId(Purchase.class, data.getDataId(), new DataManager.OnCompleteListener<Purchase>(this) {
                    @Override
                    public void onComplete(boolean success, Purchase purchase, Throwable e) {
                        if (success && purchase != null) {

                            selectedOriginPurchase = purchase;

                            String orderId = purchase.getOriginalId();
                            Boolean overWritten = purchase.isOverWritten(getDataManager().getLocalDataManager());
                            if (StringUtils.isEmpty(orderId) && !overWritten) {
                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance("仕入取消", "選択した仕入を編集しますか？", data.getDealingKind().ordinal(), DealingViewFragment.this);
                            } else {
                                mAlertDialogFragment = PopupAlertDialogFragment.newInstance("取消済みデータ", "取り消ししたデータを再度取り消すことはできません。");
                            }
                            mAlertDialogFragment.show(getFragmentManager());

                        }
                    }
                });
            break;
        }
    }

    /**
     * Handles the stock-kind confirmation alerts. kindValue must be a Dealing.Kind ordinal,
     * otherwise the click is ignored.
     */
    @Override
    public void onAlertButtonClick(int button, int kindValue) {
        if (kindValue >= Dealing.Kind.values().length) {
            return;
        }

        // Uses the flags left by onLongClick: a non-empty original id, an overwritten record or an
        // unpaid receipt stops here. For non-sale kinds mOriginalId is null and mSaleEditing stays
        // true, so only the flags matter.
        if (!TextUtils.isEmpty(mOriginalId)) {
            if (!mOriginalId.equals("") || mIsOverWritten || mHasNotPayment) {
                return;
            }
        } else if (mIsOverWritten || mHasNotPayment) {
            return;
        }

        if (!mSaleEditing) {
            return;
        }

        selectedDealingKind = Dealing.Kind.values()[kindValue];

        // Only the positive button opens StockEditFragment; the arguments default to a null
        // product, kind and date and a zero purchase rate.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            StockEditFragment editFragment = new StockEditFragment();

            Bundle args = new Bundle();

            StockManagementMenuFragment.StockManageMenuKind kind = null;
            BigDecimal purchaseRate = new BigDecimal(BigInteger.ZERO);
            String productId = null;
            java.util.Date date = null;

            switch (selectedDealingKind) {
                case STOCKTAKING:
                {
                    kind = StockManagementMenuFragment.StockManageMenuKind.Stocktaking;
                    // Stocktaking passes the original detail itself, while adjustments and
                    // purchases below pass clones with new ids.
                    editFragment.mDealings = selectedOriginStocktakingDetail;
                    productId = selectedOriginStocktakingDetail.getProductId();
                }
                break;

                case STOCK_ADJUSTMENT:
                {
                    StockAdjustment stock = selectedOriginStockAdjustment;
                    RealmList<StockAdjustmentDetail> details = stock.getStockAdjustmentDetail();

                    if (details != null && details.size() > 0) {
                        StockAdjustmentDetail detail = details.last();
                        kind = detail.getKind() == 0 ? StockManagementMenuFragment.StockManageMenuKind.Sample : StockManagementMenuFragment.StockManageMenuKind.SelfUse;
                        purchaseRate = detail.getPurchaseRate();
                        productId = detail.getProductId();
                        // The stored date is converted with DateUtils.jstTimeDate before it is
                        // passed as the edit date.
                        date = DateUtils.jstTimeDate(stock.getDate());
                    }

                    StockAdjustment dealing = (StockAdjustment)selectedOriginStockAdjustment.cloneWithNewId();
                    editFragment.mDealings = dealing;

                }
                break;

                case PURCHASE:
                {
                    kind = StockManagementMenuFragment.StockManageMenuKind.Purchase;

                    Purchase purchase = selectedOriginPurchase;
                    RealmList<PurchaseDetail> details = purchase.getPurchaseDetails();

                    if (details != null && details.size() > 0) {
                        productId = purchase.getPurchaseDetails().last().getProductId();
                        date = DateUtils.jstTimeDate(purchase.getDate());
                        purchaseRate = purchase.getPurchaseDetails().last().getPurchaseRate();
                    }

                    Purchase duplication = (Purchase)selectedOriginPurchase.cloneWithNewId();
                    editFragment.mDealings = duplication;
                }
                break;
            }

            args.putString("product_id", productId);
            args.putSerializable("stock_menu_kind", kind);
            args.putBoolean("dealing_flag", true);
            args.putSerializable("date", date);
            args.putSerializable("purchase_rate", purchaseRate);
            args.putBoolean("edit", true);

            editFragment.setArguments(args);
            // Makes this fragment the edit dialog's target so it can be notified through
            // onEditingStockRegistered.
            editFragment.setTargetFragment(this, 0);
            editFragment.show(getFragmentManager(), getClass().getSimpleName());
        }
    }


    /**
     * Runs after the edited stock entry is registered. Stocktaking only reloads. For adjustments
     * and purchases, it registers a new record that points at the original through its original id
     * and negates the original's last detail, then reloads on the main thread. With no details,
     * nothing is registered and nothing is reloaded.
     */
    @Override
    public void onEditingStockRegistered() {

        switch (selectedDealingKind) {
            case STOCKTAKING:

                initData(dealingId);

                break;

            case STOCK_ADJUSTMENT:
            {
                StockAdjustment stockAdjustment = (StockAdjustment)selectedOriginStockAdjustment.cloneWithNewId();
                // The cancelling copy keeps the original's date so that both fall on the same day.
                stockAdjustment.setDate(selectedOriginStockAdjustment.getDate());
                stockAdjustment.setOriginalStockAdjustmentId(selectedOriginStockAdjustment.getId());

                if (!stockAdjustment.getStockAdjustmentDetail().isEmpty()) {

                    StockAdjustmentDetail detail = stockAdjustment.getStockAdjustmentDetail().last();

                    // Quantity and tax are negated before calculateAmount, for example 5 units
                    // with 40 tax become -5 and -40, so the amount is recomputed from the negated
                    // values.
                    detail.setQuantity(detail.getQuantity().negate());
                    detail.setTax(detail.getTax().negate());
                    detail.calculateAmount();


                    getDataManager().registerStockAdjustment(stockAdjustment, detail, new DataManager.OnCompleteListener(this) {
                        @Override
                        public void onComplete(final boolean success, Object item, final Throwable e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData(dealingId);
                                }
                            });
                        }
                    });
                }
            }
            break;

            case PURCHASE:
            {
                Purchase purchase = (Purchase)selectedOriginPurchase.cloneWithNewId();
                purchase.setDate(selectedOriginPurchase.getDate());
                purchase.setOriginalPurchaseId(selectedOriginPurchase.getId());

                if (!purchase.getPurchaseDetails().isEmpty()) {

                    PurchaseDetail detail = purchase.getPurchaseDetails().last();

                    detail.setQuantity(detail.getQuantity().negate());
                    detail.setTax(detail.getTax().negate());
                    detail.calculateAmount();


                    getDataManager().registerPurchase(purchase, detail, new DataManager.OnCompleteListener(this) {
                        @Override
                        public void onComplete(final boolean success, Object item, final Throwable e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initData(dealingId);
                                }
                            });
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Cancels mSelectedSale. When the first receipt holds a positive external payment and a
     * payment id, that amount is refunded first. The sale is then overwritten locally, sent to the
     * server, and the list is reloaded before the completion dialog opens. Each failing step hides
     * the loading dialog and shows an alert.
     */
    @Override
    public void onSaleDeleteConfirmButtonClick () {

        showLoadingDialog();

        BigDecimal pp = mSelectedSale.getReceipts().first().getPaypalPayments();
        String pk = mSelectedSale.getReceipts().first().getPaypalSaleId();

        showCompleted = false;
        if( pp.compareTo(BigDecimal.ZERO) > 0 ){

            if( pk != null ) {

                // The refund amount is the first receipt's total truncated to a whole number.
                int amount = mSelectedSale.getReceipts().first().getTotalAmount().intValue();
                getDataManager().getPaymentManager().refundPaypalSale(this, pk, amount, new PaymentManager.OnRefundCompleteListener() {

                    @Override
                    public void onComplete(boolean success, Throwable e) {
                        if (success) {

                            getDataManager().overWriteSale(mSelectedSale, new DataManager.OnCompleteListener<Sale>(DealingViewFragment.this) {
                                @Override
                                public void onComplete(final boolean success, final Sale sale, final Throwable e) {
                                    if (success) {
                                        getDataManager().registerSaleRemote(sale, new DataManager.OnCompleteListener<Sale>(DealingViewFragment.this) {
                                            @Override
                                            public void onComplete(final boolean success, final Sale sale, Throwable e) {

                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        initData(dealingId);
                                                        hideLoadingDialog();

                                                        // The completion dialog opens only on the first
                                                        // successful run after showCompleted was reset, and
                                                        // shows the sale returned by the server call.
                                                        if (!showCompleted) {
                                                            mSelectedSale = sale;

                                                            mSalePaymentCompletionDialogFragment = SalePaymentCompletionDialogFragment.newInstance(mSelectedSale, mSelectedSale.getCustomer(), true, true, DealingViewFragment.this);
                                                            mSalePaymentCompletionDialogFragment.show(getFragmentManager());
                                                            showCompleted = true;
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                // Only a failure of the local overwrite is reported
                                                // here; the server call's outcome is not checked
                                                // before reloading.
                                                showAlert("ローカルのデータ変更に失敗しました。", e.getMessage());
                                            }
                                        });
                                    }
                                }
                            });
                        } else {

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    hideLoadingDialog();
                                    showAlert("キャンセル失敗", "Paypal決済のキャンセルに失敗しました。");
                                }
                            });
                        }
                    }
                });
            }

        }else{
            // The same overwrite, server registration and reload sequence without a refund.
            getDataManager().overWriteSale(mSelectedSale, new DataManager.OnCompleteListener<Sale>(DealingViewFragment.this) {
                @Override
                public void onComplete(final boolean success, final Sale sale, final Throwable e) {
                    if (success) {
                        getDataManager().registerSaleRemote(sale, new DataManager.OnCompleteListener<Sale>(DealingViewFragment.this) {
                            @Override
                            public void onComplete(final boolean success, final Sale sale, Throwable e) {

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        initData(dealingId);
                                        hideLoadingDialog();

                                        if (!showCompleted) {
                                            mSelectedSale = sale;

                                            mSalePaymentCompletionDialogFragment = SalePaymentCompletionDialogFragment.newInstance(mSelectedSale, mSelectedSale.getCustomer(), true, true, DealingViewFragment.this);
                                            mSalePaymentCompletionDialogFragment.show(getFragmentManager());
                                            showCompleted = true;
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                showAlert("ローカルのデータ変更に失敗しました。", e.getMessage());
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Picks one of eight local queries according to which of date, customer and product are set;
     * date queries use the GMT bounds. Results are copied out of Realm so they stay usable after
     * the Realm instance is closed.
     */
    private ArrayList<Dealing.Dealings> getSales() {

        RealmResults<Sale> result;
        if (mFromDate == null && mCustomer == null && mProduct == null) {
            result = getDataManager().getLocalDataManager().fetchAllSales();
        } else {
            if (mFromDate != null && mCustomer == null && mProduct == null) {

                result = getDataManager().getLocalDataManager().getSalesByDate(mGmtFromDate, mGmtToDate);
            } else if (mFromDate == null && mCustomer != null && mProduct == null) {

                result = getDataManager().getLocalDataManager().getSalesByCustomerID(mCustomer.getId());
            } else if (mFromDate == null && mCustomer == null && mProduct != null) {

                result = getDataManager().getLocalDataManager().getSalesByProductId(mProduct.getId());
            } else {
                if (mFromDate != null && mCustomer != null && mProduct == null) {

                    result = getDataManager().getLocalDataManager().getSalesByCustomerID_Date(mCustomer.getId(), mGmtFromDate, mGmtToDate);
                } else if (mFromDate == null && mCustomer != null && mProduct != null) {

                    result = getDataManager().getLocalDataManager().getSalesByCustomerID_ProductId(mCustomer.getId(), mProduct.getId());
                } else if (mFromDate != null && mCustomer == null && mProduct != null) {

                    result = getDataManager().getLocalDataManager().getSalesByDate_ProductId(mGmtFromDate, mGmtToDate, mProduct.getId());
                } else {
                    result = getDataManager().getLocalDataManager().getSalesByCustomerID_Date_ProductId(mCustomer.getId(), mGmtFromDate, mGmtToDate, mProduct.getId());
                }
            }
        }
        List<Sale> dataManager = new ArrayList<>();
        Realm realm = getDataManager().getLocalDataManager().currentRealm();
        try {
            // copyFromRealm returns detached copies; closing in finally releases the Realm
            // instance even if copying throws.
            dataManager = realm.copyFromRealm(result);
        } finally {
            realm.close();
        }
        ArrayList<Dealing.Dealings> dataManagers = new ArrayList<>();
        for (Sale sale : dataManager) {
            if (sale instanceof Dealing.Dealings) {
                dataManagers.add(sale);
            }
        }

        // Unless cancelled data is to be shown, cancelled originals and their cancelling records
        // are removed.
        return mCancelDataSetting ? dataManagers : deleteOriginalIdList(dataManagers);
    }

    /**
     * Stock adjustments have no customer, so a customer filter gives an empty list; otherwise one
     * of four queries is chosen by date and product.
     */
    private ArrayList<Dealing.Dealings> getStockAdjustments() {

        ArrayList<Dealing.Dealings> dataManagers = new ArrayList<>();

        if (mCustomer != null) {
            return dataManagers;
        } else {

            RealmResults<StockAdjustment> result;
            if (mFromDate == null && mProduct == null) {
                result = getDataManager().getLocalDataManager().fetchAllStockAdjustments();
            } else {
                if (mFromDate != null && mProduct == null) {

                    result = getDataManager().getLocalDataManager().getStockAdjustmentsByDate(mGmtFromDate, mGmtToDate);
                } else if (mFromDate == null && mProduct != null) {

                    result = getDataManager().getLocalDataManager().getStockAdjustmentsByProductId(mProduct.getId());
                } else {
                    result = getDataManager().getLocalDataManager().getStockAdjustmentsByDate_ProductId(mGmtFromDate, mGmtToDate, mProduct.getId());
                }
            }

            List<StockAdjustment> dataManager = new ArrayList<>();
            Realm realm = getDataManager().getLocalDataManager().currentRealm();
            try {
                dataManager = realm.copyFromRealm(result);
            } finally {
                realm.close();
            }
            for (StockAdjustment detail : dataManager) {
                if (detail instanceof Dealing.Dealings) {
                    dataManagers.add(detail);
                }
            }
        }

        return mCancelDataSetting ? dataManagers : deleteOriginalIdList(dataManagers);
    }

    /**
     * Same filter rules as getStockAdjustments, applied to stocktaking details.
     */
    private ArrayList<Dealing.Dealings> getStocktakingDetails() {

        ArrayList<Dealing.Dealings> dataManagers = new ArrayList<>();
        if (mCustomer != null) {
            return dataManagers;
        } else {

            RealmResults<StocktakingDetail> result;
            if (mFromDate == null && mProduct == null) {
                result = getDataManager().getLocalDataManager().fetchAllStocktakingDetails();
            } else {
                if (mFromDate != null && mProduct == null) {

                    result = getDataManager().getLocalDataManager().getStocktakingDetailsByDate(mGmtFromDate, mGmtToDate);
                } else if (mFromDate == null && mProduct != null) {

                    result = getDataManager().getLocalDataManager().getStocktakingDetailsByProductId(mProduct.getId());
                } else {
                    result = getDataManager().getLocalDataManager().getStocktakingDetailsByDate_ProductId(mGmtFromDate, mGmtToDate, mProduct.getId());
                }
            }
            List<StocktakingDetail> dataManager = new ArrayList<>();
            Realm realm = getDataManager().getLocalDataManager().currentRealm();
            try {
                dataManager = realm.copyFromRealm(result);
            } finally {
                realm.close();
            }

            for (StocktakingDetail detail : dataManager) {
                if (detail instanceof Dealing.Dealings) {
                    dataManagers.add(detail);
                }
            }
        }

        return mCancelDataSetting ? dataManagers : deleteOriginalIdList(dataManagers);
    }

    /**
     * Same filter rules as getStockAdjustments, applied to purchases.
     */
    private ArrayList<Dealing.Dealings> getPurchases() {

        if (mCustomer != null) {

            return new ArrayList<>();
        } else {

            RealmResults<Purchase> result;
            if (mFromDate == null && mProduct == null) {
                result = getDataManager().getLocalDataManager().fetchAllPurchases();
            } else {
                if (mFromDate != null && mProduct == null) {

                    result = getDataManager().getLocalDataManager().getPurchasesByDate(mGmtFromDate, mGmtToDate);
                } else if (mFromDate == null && mProduct != null) {

                    result = getDataManager().getLocalDataManager().getPurchasesByProductId(mProduct.getId());
                } else {
                    result = getDataManager().getLocalDataManager().getPurchasesByDate_ProductId(mGmtFromDate, mGmtToDate, mProduct.getId());
                }
            }

            List<Purchase> dataManager = new ArrayList<>();
            Realm realm = getDataManager().getLocalDataManager().currentRealm();
            try {
                dataManager = realm.copyFromRealm(result);
            } finally {
                realm.close();
            }

            ArrayList<Dealing.Dealings> dataManagers = new ArrayList<>();

            for (Purchase purchase : dataManager) {
                if (purchase instanceof Dealing.Dealings) {
                    dataManagers.add(purchase);
                }
            }
            return mCancelDataSetting ? dataManagers : deleteOriginalIdList(dataManagers);
        }
    }

    /**
     * Removes cancellation pairs in place and returns the same list. The first pass removes every
     * record with a non-empty original id and collects those ids; the second removes records whose
     * id is in that collection. Example: A (id a), B (original id a) and C are reduced to C alone.
     */
    public ArrayList<Dealing.Dealings> deleteOriginalIdList(ArrayList<Dealing.Dealings> dataManager) {

        ArrayList<String> originalIdList = new ArrayList<>();
        Iterator<Dealing.Dealings> d = dataManager.iterator();
        while (d.hasNext()) {
            Dealing.Dealings dealings = d.next();

            String originalId = dealings.getOriginalId();
            if (originalId != null && !originalId.equals("")) {
                originalIdList.add(originalId);
                d.remove();
            }
        }

        for (String originalId : originalIdList) {
            Iterator<Dealing.Dealings> dealings = dataManager.iterator();
            while (dealings.hasNext()) {
                Dealing.Dealings dealing = dealings.next();
                if (dealing.getId().equals(originalId)) {
                    dealings.remove();
                }
            }
        }

        return dataManager;
    }

    /**
     * Title shown in the toolbar for this screen.
     */
    @Override
    public String getToolBarTitle(ActivityBase callback) {
        return "取引履歴";
    }

    /**
     * Left empty: the toolbar buttons and title trigger no action on this screen.
     */
    @Override
    public void onToolBarLeftItemClick() {

    }

    @Override
    public void onToolBarRightItemClick() {

    }

    @Override
    public void onToolBarTitleViewClick() {

    }

    /**
     * Title and message pairs for validateAlert: TYPE1 refuses editing, while TYPE2 and TYPE3
     * refuse cancellation, depending on how the receipt total compares with the sale total.
     */
    public enum Alert {

        TYPE1("編集できません", "すでに支払いが確定しているため、\n編集はできません。"),
        TYPE2("取り消しできません", "未入金の精算を含む伝票のため、\n取消はできません。"),
        TYPE3("取り消しできません", "精算伝票のため、\n取消はできません。");

        private final String title;
        private final String message;

        Alert(final String title, final String message) {

            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

}
