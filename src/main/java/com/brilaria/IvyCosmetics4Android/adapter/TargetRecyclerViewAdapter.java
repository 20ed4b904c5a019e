/*
 * Shows sales targets in a RecyclerView in one of two modes, achievement or target setting, chosen
 * at construction by fragmentType. Each bind asks the fragment's DataManager for the target's
 * product and, once it completes, passes the target, the product and, in achievement mode, the
 * sales within the target's date range to SalesTargetListItem. Row clicks come back through
 * RecyclerViewItemClickListener, and the adapter maps the position to its SalesTarget for the
 * fragment's listener. Fetch errors for a found product go to the listener's onFailure.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.listitem.SalesTargetListItem;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TargetRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewItemClickListener {

    /**
     * Selects both the row layout and whether sales are loaded for a row.
     */
    public static final int FRAGMENT_TYPE_SALE_ACHIEVEMENT = 0;
    public static final int FRAGMENT_TYPE_SALE_TARGET = 1;

    private TargetRecyclerViewAdapterListener mListener;
    private FragmentBase mSender;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    private List<SalesTarget> mSalesTargets;
    private int mFragmentType;

    /**
     * Typed like the payment adapter so one fragment provides the listener, the DataManager and
     * the activity; a null list is replaced with an empty one.
     */
    public <T extends FragmentBase & TargetRecyclerViewAdapterListener> TargetRecyclerViewAdapter(
        T argValue,
        List<SalesTarget> sales,
        int fragmentType) {
        mListener = argValue;
        mSender = argValue;
        mContext = argValue.getActivity();
        mInflater = LayoutInflater.from(mContext);
        if (sales != null) {
            mSalesTargets = sales;
        } else {
            mSalesTargets = new ArrayList<>();
        }
        mFragmentType = fragmentType;
    }

    public interface TargetRecyclerViewAdapterListener {
        void onItemClick(SalesTarget item);
        void onFailure(Throwable error);
    }

    /**
     * Replaces the list and rebinds every row; a null list is counted as empty by getItemCount.
     */
    public void setSalesTarget(List<SalesTarget> salesTarget) {
        mSalesTargets = salesTarget;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        // Any other fragment type leaves result null.
        if (mFragmentType == FRAGMENT_TYPE_SALE_ACHIEVEMENT) {
            // The adapter itself is passed as the click listener, and the trailing 0 or 1 matches
            // the mode constants.
            result = new SalesTargetListItem(mContext, mInflater.inflate(R.layout.list_item_sales_transition_target, parent, false), this, 0);

        } else if (mFragmentType == FRAGMENT_TYPE_SALE_TARGET) {
            result = new SalesTargetListItem(mContext, mInflater.inflate(R.layout.list_item_sales_target, parent, false), this, 1);
        }

        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
        final SalesTargetListItem holder = (SalesTargetListItem)rawHolder;
        // The position is stored on the row view as its tag.
        holder.itemView.setTag(position);

        final SalesTarget salesTarget = mSalesTargets.get(position);

        final DataManager dm = mSender.getDataManager();
        // The product fetch is asynchronous, so the row is filled inside the callback.
        dm.fetchProduct(salesTarget.getProductId(), new DataManager.OnCompleteListener<Product>(mSender) {
            @Override
            public void onComplete(boolean success, Product item, Throwable error) {
                // The end date is moved forward one day and back one second, so an end date at
                // midnight becomes 23:59:59 of that day and sales on the last day are included.
                final Calendar c = Calendar.getInstance();
                final Date srcStartDate = salesTarget.realmGet$startDate();
                c.setTime(salesTarget.realmGet$endDate());
                c.add(Calendar.DATE, 1);
                c.add(Calendar.SECOND, -1);
                Date dstEndDate = c.getTime();

                // Without a product, achievement mode loads every sale in the date range rather
                // than only this product's sales; the success flag is not checked on this path.
                if (item == null) {
                    if (mFragmentType == FRAGMENT_TYPE_SALE_ACHIEVEMENT) {
                        RealmResults<Sale> sales = mSender.getDataManager().getLocalDataManager().getSalesByDate(srcStartDate, dstEndDate);
                        holder.configurateCell(salesTarget, null, sales);
                    } else if (mFragmentType == FRAGMENT_TYPE_SALE_TARGET){
                        holder.configurateCell(salesTarget, null, null);
                    }
                } else {
                    if (success) {
                        if (mFragmentType == FRAGMENT_TYPE_SALE_ACHIEVEMENT) {
                            // Only sales of the fetched product within the range are loaded.
                            RealmResults<Sale> realmResultSales = mSender.getDataManager().getLocalDataManager().getSalesByDate_ProductId(srcStartDate, dstEndDate, item.getId());
                            Realm realmSales = mSender.getDataManager().getLocalDataManager().currentRealm();
                            List<Sale> sales = null;
                            try {
                                // The results are copied out of Realm before the instance is
                                // closed in finally, so the list can still be read after the
                                // close.
                                sales = realmSales.copyFromRealm(realmResultSales);
                            } finally {
                                realmSales.close();
                            }
                            holder.configurateCell(salesTarget, item, sales);
                        } else if (mFragmentType == FRAGMENT_TYPE_SALE_TARGET){
                            holder.configurateCell(salesTarget, item, null);
                        }
                    } else {
                        mListener.onFailure(error);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Covers both a null list from setSalesTarget and an empty one.
        if (mSalesTargets == null || mSalesTargets.isEmpty()) {
            return 0;
        }
        return mSalesTargets.size();
    }

    /**
     * Called with a row position by the list item; the matching target is forwarded to the
     * fragment.
     */
    @Override
    public void onItemClick(int position) {
        if (mListener != null) {
            mListener.onItemClick(mSalesTargets.get(position));
        }
    }

    /**
     * Every position gets its own view type, so RecyclerView never reuses a row holder for a
     * different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
