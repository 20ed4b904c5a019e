/*
 * Root of the stock-management tab, holding one CurrentStockListViewFragment in a child container
 * under a fixed tag. It forwards tab changes and sort choices to that child, and a tap on the
 * toolbar title opens the sort dialog with this fragment as its target.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;

/**
 * 在庫管理タブのルートFragment。具体的な処理はCurrentStockListViewFragmentに委譲
 */
public class CurrentStockRootFragment extends FragmentBase implements ActivityBase.OnTabChangedListener, ActivityBase.ToolBarItemClickListener, CurrentStockSortSettingDialogFragment.SortSettingDialogClickListener {

    /**
     * The tag lets onActivityCreated and onTabChanged find the child again after recreation.
     */
    private static final String ROOT_FRAGMENT_NAME = "current_stock_view";
    private CurrentStockListViewFragment currentStockListViewFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_current_stock_root, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child manager restores children itself, so a new list fragment is added only when
        // none exists; otherwise the restored one is reused and kept.
        if (getChildFragmentManager().findFragmentByTag(ROOT_FRAGMENT_NAME) == null) {
            // Create a new Fragment to be placed in the root container
            CurrentStockListViewFragment f = new CurrentStockListViewFragment();
            currentStockListViewFragment = f;
            initRootFragment(f, ROOT_FRAGMENT_NAME);
        } else {
            currentStockListViewFragment = (CurrentStockListViewFragment) getChildFragmentManager().findFragmentByTag(ROOT_FRAGMENT_NAME);
        }
    }

    @Override
    protected int getRootContainerId() {
        return R.id.current_stock_root;
    }

    @Override
    public void onTabChanged(int index) {
        // 表示しているRootFragmentに通知
        Fragment f = getChildFragmentManager().findFragmentByTag(ROOT_FRAGMENT_NAME);
        // The instanceof test also covers null, which is what the lookup returns before the child
        // is added.
        if (f instanceof CurrentStockListViewFragment) {
            ((CurrentStockListViewFragment)f).onTabChanged(index);
        }
    }

    @Override
    public void onToolBarLeftItemClick() {

    }

    @Override
    public void onToolBarRightItemClick() {

    }

    @Override
    public void onClickButton(int which) {
        // which is the sort dialog's item index, handed on as is; this needs onActivityCreated to
        // have set the reference.
        currentStockListViewFragment.onClickSortButton(which);
    }

    @Override
    public void onToolBarTitleViewClick() {
        // The dialog keeps this fragment as its target, so the chosen item comes back through
        // onClickButton.
        CurrentStockSortSettingDialogFragment dialogFragment = CurrentStockSortSettingDialogFragment.newInstance(this);
        dialogFragment.show(getActivity().getSupportFragmentManager());
    }
}
