/*
 * Lists sales targets, opens the edit screen for a new or tapped target, and offers a printed
 * settlement report. The list loads once per fragment instance: data synchronization first, then a
 * server fetch on success, then a local read whose result fills the list on the main thread. After
 * that, the list changes only when the edit screen calls salesTargetEndEditing, and
 * mOldSalesTargets keeps the last list shown.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.TargetRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;

import java.util.ArrayList;

public class TargetListViewFragment extends SubRootFragment implements TargetRecyclerViewAdapter.TargetRecyclerViewAdapterListener, SalesTargetEditFragment.SalesTargetEditFragmentListener {

    // data processing
    private TargetRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * This flag is set when the first local read finishes, and onCreateView skips refetching while
     * it is true.
     */
    private boolean mLoaded;
    /**
     * This field holds the last list given to updateLayout, so a cancelled edit can redraw without
     * fetching.
     */
    private ArrayList<SalesTarget> mOldSalesTargets;

    private RelativeLayout salesTargetRelativeLayout;
    private TextView numberOfSalesTargetTextView;
    private RelativeLayout settlementReportRelativeLayout;

    // for Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_target_list_view, container, false);

        // 売上目標
        salesTargetRelativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_target_list);
        salesTargetRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null target opens the edit screen for a new record. This fragment receives the
                // result through salesTargetEndEditing.
                SalesTargetEditFragment fragment = SalesTargetEditFragment.newInstance(null, TargetListViewFragment.this);
                pushFragment(fragment);
            }
        });
        numberOfSalesTargetTextView = (TextView) salesTargetRelativeLayout.findViewById(R.id.textview_number_of_sales_target);

        // data View
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_target_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 精算レポート
        settlementReportRelativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_settlement_report);
        settlementReportRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupAlertDialogFragment dialog = PopupAlertDialogFragment.newInstance("精算レポート出力",
                        "本日分の精算レポートを出力し\nます。\nプリンターを起動してからOKを\nまた、時間を要する場合があるため、ご了承頂けましたら、OKをタップして下さい。",
                        new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {

                    @Override
                    public void onAlertButtonClick(int whichButton, int tag) {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            // Printing happens only after the positive button, using receipts from
                            // getReceiptsByPeriod. On failure an alert shows the error state's
                            // title and message; nothing is shown on success.
                            getDataManager().getPrinterManager().printReport(getDataManager().getLocalDataManager().getReceiptsByPeriod(), new PrinterManager.onCompleteListener() {
                                @Override
                                public void onComplete(Boolean success, PrinterManager.PrinterManagerError errorState) {
                                    if (success == false) {
                                        AlertDialogFragment fragment = AlertDialogFragment.newInstance(errorState.getTitle(), errorState.getMessage(), null, 0);
                                        fragment.show(getActivity().getSupportFragmentManager());
                                    }
                                }
                            });
                        }
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager());
            }
        });

        // The fetch happens only on the first view creation. When the view is rebuilt later, the
        // list is refilled only through salesTargetEndEditing.
        if(this.mLoaded == false) {
            fetchAllSalesTarget();
        }

        return view;
    }

    // interface TargetRecyclerViewAdapterListener
    @Override
    public void onItemClick(SalesTarget salesTarget) {
        SalesTargetEditFragment fragment = SalesTargetEditFragment.newInstance(salesTarget, this);
        pushFragment(fragment);
    }

    @Override
    public void onFailure(Throwable error) {
        // A null error falls back to a fixed failure message.
        if (error == null) {
            showAlert("", "データの取得に失敗しました。");
        } else {
            showAlert("", error.getMessage());
        }
    }

    private void fetchAllSalesTarget() {
        showLoadingDialog();
        // On a successful sync the server list is fetched, and the local store is read afterwards
        // whatever that fetch returns. On a failed sync the server fetch is skipped. Both paths
        // end in fetchLocalSalesTargets, which hides the loading dialog.
        getDataManager().doDataSynchronization(new DataManager.OnCompleteListener<ArrayList<SalesTarget>>(this) {
            @Override
            public void onComplete(boolean success, final ArrayList<SalesTarget> retRecord, final Throwable error) {
                if (success) {
                    getDataManager().fetchAllSalesTarget(new DataManager.OnCompleteListener<ArrayList<SalesTarget>>(TargetListViewFragment.this) {
                        @Override
                        public void onComplete(boolean success, final ArrayList<SalesTarget> retRecord, final Throwable error) {
                            fetchLocalSalesTargets();
                        }
                    });
                } else {
                    fetchLocalSalesTargets();
                }
            }
        });
    }

    private void fetchLocalSalesTargets() {
        getDataManager().fetchLocalSalesTarget(new DataManager.OnCompleteListener<ArrayList<SalesTarget>>(this) {
            @Override
            public void onComplete(boolean success, final ArrayList<SalesTarget> retRecord, final Throwable error) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mLoaded = true;
                        hideLoadingDialog();

                        // retRecord may be null, in which case updateLayout shows a count of 0.
                        mOldSalesTargets = retRecord;
                        updateLayout(mOldSalesTargets);
                    }
                });
            }
        });
    }

    private void updateLayout(ArrayList<SalesTarget> searchSales) {
        int numberOfRecords = (searchSales != null) ? searchSales.size() : 0;
        this.numberOfSalesTargetTextView.setText("(" + numberOfRecords + ")");

        // A new adapter is built for every update, with this fragment receiving its item clicks
        // and failures.
        mAdapter = new TargetRecyclerViewAdapter(this, searchSales, 1);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    // interface SalesTargetEditFragmentListener
    @Override
    public void salesTargetEndEditing(boolean isSave, ArrayList<SalesTarget> result) {

        // The edit screen is popped before the list is redrawn.
        popFragment();

        // A save always replaces the cached list with result. A cancel keeps the cache unless
        // result is non-null, and redraws only if a list is cached, so a cancel before any load
        // leaves the views as they are.
        if (isSave) {
            mOldSalesTargets = result;
            updateLayout(result);
        } else {

            if (result != null) {
                mOldSalesTargets = result;
            }

            if (mOldSalesTargets != null) {
                updateLayout(mOldSalesTargets);
            }
        }
    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "売上目標";
    }
}
