/*
 * Lists the products of one category with their current stock and opens the stock-management
 * dialogs from that list. onCreate resolves the category through the local data manager and reads
 * the stock infos passed by newInstance, and onCreateView hands both to a CategoryListAdapter.
 * Tapping a row stores the product id in the shared id field and opens
 * StockManagementMenuFragment. Picking a menu kind opens StockEditFragment, with a warning first
 * when stocktaking is chosen for a product that has no purchase records. Once an edit is
 * registered, all stock infos are fetched again and a fresh adapter replaces the old one.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.CategoryListAdapter;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;
import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CategorySortListFragment extends FragmentBase implements StockEditFragment.StockEditFragmentListener, StockManagementMenuFragment.StockManagementMenuFragmentListener, CategoryListAdapter.CategoryListAdapterListener
{
	// region Param
	private static final String kProductCategoryKey = "PRODUCT_CATEGORY_BUNDLE_KEY";
	private static final String kIsPickQuantityKey = "IS_PICK_QANTITY_KEY";

	/**
	 * Public argument keys, while the two above are private to this class; all four are read back
	 * in onCreate.
	 */
	public static final String ARGS_CURRENT_STOCK_INFOS = "ARGS_CURRENT_STOCK_INFOS";
	public static final String ARGS_FROM_CONDITION_DEALING = "ARGS_FROM_CONDITION_DEALING";

	private ProductCategory mProductCategoryRealmObject;
	private CategoryListAdapter mProductListAdapter;
	private boolean isPickQuantity;
	private boolean mFromConditionDealing;
	private RecyclerView mProductListView;
	private View mSerialSetView;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private ArrayList<CurrentStockInfo> mCurrentStockInfos;

	// endregion

	// region Initialize
	public static CategorySortListFragment newInstance(String category_id, boolean is_pick_quantity, boolean from_condition_dealing, ArrayList<CurrentStockInfo> current_stock_info_list)
	{
		// Arguments go into a Bundle so the fragment can be rebuilt after recreation; the stock
		// list is stored with putSerializable and cast back to ArrayList in onCreate.
		CategorySortListFragment f = new CategorySortListFragment();

		Bundle args = new Bundle();
		args.putString(kProductCategoryKey, category_id);
		args.putBoolean(kIsPickQuantityKey, is_pick_quantity);
		args.putBoolean(ARGS_FROM_CONDITION_DEALING, from_condition_dealing);
		args.putSerializable(ARGS_CURRENT_STOCK_INFOS, current_stock_info_list);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getArguments() is dereferenced without a check, so the fragment must be created through
		// newInstance.
		String categoryId = getArguments().getString(kProductCategoryKey);
		mProductCategoryRealmObject = getDataManager().getLocalDataManager().getProductCategoryWherePrimaryId(categoryId);
		// Casting the stored value to boolean unboxes it, so the key must be present, unlike the
		// next line, which falls back to false.
		isPickQuantity = (boolean) getArguments().get(kIsPickQuantityKey);
		mFromConditionDealing = getArguments().getBoolean(ARGS_FROM_CONDITION_DEALING, false);
		mCurrentStockInfos = (ArrayList<CurrentStockInfo>)getArguments().getSerializable(ARGS_CURRENT_STOCK_INFOS);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_product_picker, container, false);

		mProductListView = view.findViewById(R.id.product_listview);
		mProductListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter is bound to the category and the stock infos captured in onCreate;
		// onEditingStockRegistered builds a new one rather than updating this one.
		mProductListAdapter = new CategoryListAdapter(this, mProductCategoryRealmObject, mCurrentStockInfos);
		mProductListView.setAdapter(mProductListAdapter);

		// hide serial setting UI
		mSerialSetView = view.findViewById(R.id.product_serialset_view);
		mSerialSetView.setVisibility(View.GONE);

		return view;
	}
	// endregion

	// region CategoryListAdapterListener
	private String id;
	/**
	 * Saves the tapped product's id for productDetailDialog; the row position indexes
	 * getProducts() directly, so adapter rows must follow that list's order.
	 */
	@Override
	public void onItemClick(int adapterPosition)
	{
		id = mProductCategoryRealmObject.getProducts().get(adapterPosition).getId();
		productDetailDialog();
	}

	@Override
	public void onStockManagedButtonClick(final CurrentStockInfo currentStockInfo, final StockManagementMenuFragment.StockManageMenuKind stockManageMenuKind)
	{
		// Only stocktaking is checked against purchase history; every other menu kind goes
		// straight to the edit dialog.
		if (stockManageMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking)		//棚卸か判断
		{
			List<PurchaseDetail> productPurchase = getDataManager().getLocalDataManager().getPurchaseDetail(currentStockInfo.getProductId());
			if (productPurchase == null || productPurchase.size() == 0)		//仕入があるか判断
			{
				PopupAlertDialogFragment popupAlertDialogFragment = PopupAlertDialogFragment.newInstance("警告", "まずは「仕入」を入力してください。仕入登録後、在庫数が合わない時のみ「棚卸」をご利用ください", "棚卸続行", "キャンセル", new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener()
				{
					@Override
					public void onAlertButtonClick(int which, int selectedItem)
					{
						// -1 is DialogInterface.BUTTON_POSITIVE, which continues to the edit
						// dialog; any other button reopens the menu for the product still held in
						// id.
						if (which == -1)
						{
							registerDialog(currentStockInfo, stockManageMenuKind);
						} else {
							productDetailDialog();
						}

					}
				});
				popupAlertDialogFragment.show(getFragmentManager());
			} else {
				registerDialog(currentStockInfo, stockManageMenuKind);
			}
		} else {
			registerDialog(currentStockInfo, stockManageMenuKind);
		}
	}

	/**
	 * Shows the menu for the product in id, passing its stock as text; if no stock info matches,
	 * current_stock is the empty string.
	 */
	public void productDetailDialog()
	{
		StockManagementMenuFragment stockManagementMenuFragment = new StockManagementMenuFragment();
		Bundle args = new Bundle();
		String stockAmount = "";
		for (CurrentStockInfo item : mProductListAdapter.getmCurrentStockInfos())
		{
			// The loop does not break, so with duplicate product ids the last match wins.
			if (item.getProductId().equals(id))
			{
				stockAmount = item.getCurrentStock().toString();
			}
		}
		args.putString("product_id", id);
		args.putString("current_stock", stockAmount);
		stockManagementMenuFragment.setArguments(args);
		// Setting the target lets the menu call onStockManagedButtonClick on this fragment.
		stockManagementMenuFragment.setTargetFragment(this, 0);
		stockManagementMenuFragment.show(getFragmentManager(), "StockManagementMenuFragment");
	}

	/**
	 * Opens the stock editor in new-entry mode (edit is false) for the given product and menu
	 * kind; the target fragment routes onEditingStockRegistered back here.
	 */
	public void registerDialog(CurrentStockInfo currentStockInfo, StockManagementMenuFragment.StockManageMenuKind stockManageMenuKind)
	{
		//在庫管理編集ポップアップを表示
		StockEditFragment stockEditFragment = new StockEditFragment();
		Bundle args = new Bundle();
		args.putString("product_id", currentStockInfo.getProductId());
		args.putSerializable("stock_menu_kind", stockManageMenuKind);
		args.putBoolean("edit", false);
		stockEditFragment.setArguments(args);
		stockEditFragment.setTargetFragment(this, 0);
		stockEditFragment.show(getFragmentManager(), getClass().getSimpleName());
	}

	@Override
	public void onEditingStockRegistered()
	{
		// Reloads every stock info after a save so the list shows the new amounts; the result is
		// cast to ArrayList and used whatever the success flag says.
		getDataManager().fetchAllCurentStockInfos(new DataManager.OnCompleteListener<List<CurrentStockInfo>>(this)
		{
			@Override
			public void onComplete(boolean success, List<CurrentStockInfo> result, Throwable error)
			{
				mCurrentStockInfos = (ArrayList<CurrentStockInfo>) result;
				// Replacing the adapter also lets productDetailDialog read the refreshed infos
				// through getmCurrentStockInfos.
				mProductListAdapter = new CategoryListAdapter(CategorySortListFragment.this, mProductCategoryRealmObject, mCurrentStockInfos);
				mProductListView.setAdapter(mProductListAdapter);
			}
		});
	}
	// endregion

	@Override
	public String getToolBarTitle(ActivityBase activity)
	{
		return "在庫" ;
	}
}
