/*
 * Hosts the sale screen's child fragment stack, with a SaleEditFragment at its root under the tag
 * "sale_edit". initializeMainView pops one back-stack entry and then forwards the call to that
 * root fragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;

public  class SaleRootFragment extends FragmentBase implements ActivityBase.ToolBarItemClickListener {

    private static final String ROOT_FRAGMENT_NAME = "sale_edit";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_root, container, false);
        return view;
    }

    @Override
    public void onActivityCreated (final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(ROOT_FRAGMENT_NAME);
        // The child manager restores its fragments after recreation, so the root is added only
        // when the tag is not found.
        if(f == null) {
            initRootFragment(new SaleEditFragment(), ROOT_FRAGMENT_NAME);
        }
    }

    @Override
    protected int getRootContainerId() {
        return R.id.sale_root;
    }

    /**
     * メインレイアウトの初期化.
     */
    @Override
    public void initializeMainView(ActivityBase mainActivity)
    {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return;
        }
        // スタックが積まれていれば一つ戻す
        int cnt = fm.getBackStackEntryCount();
        if( cnt > 0 ) {
            fm.popBackStack();
            // Runs the queued pop now, so the lookup below sees the stack as it is after the pop.
            fm.executePendingTransactions();
        }

        Fragment f = fm.findFragmentByTag(ROOT_FRAGMENT_NAME);
        // Does nothing if the root fragment is missing or of another type.
        if(f instanceof SaleEditFragment) {
            ((SaleEditFragment)f).initializeMainView(mainActivity);
        }
    }

    @Override
    public void onToolBarLeftItemClick() {

    }

    @Override
    public void onToolBarRightItemClick() {

    }

    @Override
    public void onToolBarTitleViewClick() {

    }
}
