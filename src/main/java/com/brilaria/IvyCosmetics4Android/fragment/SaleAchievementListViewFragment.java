/*
 * Shows the sales targets whose range covers today and passes row taps on to a listener supplied
 * at creation. On each onResume while the main activity is on page 3, it fetches all sales
 * targets. It then queries local storage for the targets containing today's date, copies them out
 * of Realm and binds them to a new TargetRecyclerViewAdapter. An empty result swaps the list for a
 * no-data message, and a failed fetch shows an alert.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.adapter.TargetRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SaleAchievementListViewFragment extends FragmentBase
        implements TargetRecyclerViewAdapter.TargetRecyclerViewAdapterListener {

    public interface SaleAchievementListViewFragmentListener {
        void onItemClick(SalesTarget target);
    }

    /**
     * Set only through newInstance rather than the arguments Bundle; while it is null, row taps
     * are ignored.
     */
    private SaleAchievementListViewFragmentListener mListener = null;
    private TargetRecyclerViewAdapter mAdapter;
    private RecyclerView mTargetListRecyclerView;
    private TextView mNoDataTextView;

    public static SaleAchievementListViewFragment newInstance(SaleAchievementListViewFragmentListener listener) {
        SaleAchievementListViewFragment fragment = new SaleAchievementListViewFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_achievement_list_view, container, false);

        mTargetListRecyclerView = rootView.findViewById(R.id.target_list_recycler_view);
        mTargetListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mNoDataTextView = rootView.findViewById(R.id.no_data_text_view);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity; any page other than 3 returns before
        // fetching, so the list refreshes only while that page is current.
        int selectedMenuNumber = ((MainActivity) getActivity()).getCurPage();
        if (selectedMenuNumber != 3) {
            return;
        }

        showLoadingDialog();
        // The loading dialog is hidden first in the callback, so it closes on both success and
        // failure.
        getDataManager().fetchAllSalesTarget(new DataManager.OnCompleteListener<ArrayList<SalesTarget>>(this) {
            @Override
            public void onComplete(boolean success, ArrayList<SalesTarget> targets, Throwable error) {
                hideLoadingDialog();

                if (success) {
                    // Today is truncated to the start of the day and then passed through gmtDate,
                    // and that value is what the containment query compares against.
                    Date now = DateUtils.startOfDay(Calendar.getInstance().getTime());
                    now = DateUtils.gmtDate(now);
                    // The displayed rows come from this local query, not from the targets list
                    // delivered to the callback.
                    RealmResults<SalesTarget> results = getDataManager().getLocalDataManager().getSalesTargetContainsDate(now);

                    Realm realm = getDataManager().getLocalDataManager().currentRealm();
                    ArrayList<SalesTarget> _targets = new ArrayList<>();
                    try {
                        // copyFromRealm returns unmanaged objects that stay readable after the
                        // realm closes in finally; the result is cast to ArrayList for the
                        // adapter.
                        _targets = (ArrayList)realm.copyFromRealm(results);
                    } finally {
                        realm.close();
                    }

                    // With no targets the message is shown and the list hidden, but an adapter is
                    // still built over the empty list below.
                    if (_targets.size() == 0) {
                        mNoDataTextView.setVisibility(View.VISIBLE);
                        mTargetListRecyclerView.setVisibility(View.GONE);
                    } else {
                        mNoDataTextView.setVisibility(View.GONE);
                        mTargetListRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // Each successful resume builds a new adapter that replaces the previous one,
                    // with this fragment as its listener.
                    mAdapter = new TargetRecyclerViewAdapter(SaleAchievementListViewFragment.this, _targets, 0);
                    mTargetListRecyclerView.setAdapter(mAdapter);
                } else {
                    // This branch calls getMessage on error, so it relies on a non-null error when
                    // success is false.
                    showAlert("データの取得に失敗しました。", error.getMessage());
                }
            }
        });
    }

    // TargetRecyclerViewAdapterListener
    @Override
    public void onItemClick(SalesTarget target) {
        if (mListener != null) {
            mListener.onItemClick(target);
        }
    }

    // TargetRecyclerViewAdapterListener
    @Override
    public void onFailure(Throwable error) {
        // A null error still produces an alert, with an empty title and a generic failure message.
        if (error == null) {
            showAlert("", "データの取得に失敗しました。");
        } else {
            showAlert("", error.getMessage());
        }
    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "売上推移";
    }
}
