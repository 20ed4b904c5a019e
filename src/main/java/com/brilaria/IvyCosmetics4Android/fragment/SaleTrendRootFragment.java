/*
 * Hosts the sales trend screen by placing a SaleTrendViewFragment as its root child under a fixed
 * tag, then forwarding tab changes and reset requests to that child. initializeMainView clears the
 * stored filter preferences, pops one entry from the child back stack and asks the root view to
 * reset itself. The toolbar callbacks do nothing here.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaleTrendRootFragment extends FragmentBase implements ActivityBase.OnTabChangedListener, ActivityBase.ToolBarItemClickListener {

    /**
     * The tag under which the root child is added and later looked up; initializeMainView repeats
     * the same literal.
     */
    private static final String ROOT_FRAGMENT_NAME = "sale_trend_view";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale_trend_root, container, false);
    }

    @Override
    protected int getRootContainerId() {
        return R.id.sale_trend_root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(ROOT_FRAGMENT_NAME);

        // After re-creation the child manager restores the root fragment itself, so a new one is
        // added only when none exists under the tag, which avoids a duplicate.
        if (f == null) {
            initRootFragment(new SaleTrendViewFragment(), ROOT_FRAGMENT_NAME);
        }
    }

    public void initializeMainView(ActivityBase activity) {
        // Resets the date and product filters and the list defaults in the "pref" file; apply
        // updates the in-memory values at once and writes to disk in the background.
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("PREF_FROM_DATE", "");
        e.putString("PREF_TO_DATE", "");
        e.putString("PREF_PRODUCT", "");
        e.putBoolean("listVisible", true);
        e.putInt("segmentId", R.id.segment_list);
        // Today's date, formatted as yyyy/MM/dd with the default locale and time zone.
        e.putString("currentYearDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        e.putInt("barChartSpinner", 0);
        e.apply();


        // Returns when this fragment is not attached. The preference reset above has already been
        // applied. The root view fragment lives in the child manager.
        FragmentManager fm = isAdded() ? getChildFragmentManager() : null;
        if (fm == null) {
            return;
        }

        try {
            // Pops only the top entry. executePendingTransactions finishes the pop before the
            // lookup below. An IllegalStateException, such as one from popping after state has
            // been saved, is logged and the reset continues.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                fm.executePendingTransactions();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

        Fragment f = fm.findFragmentByTag("sale_trend_view");
        if (f instanceof SaleTrendViewFragment) {
            ((SaleTrendViewFragment) f).initializeMainView(activity);
        }


    }

    /**
     * If nothing is found under the tag, or it is another type, the instanceof check fails and the
     * tab change is ignored.
     */
    public void onTabChanged(int tabIndex) {
        Fragment f = getChildFragmentManager().findFragmentByTag(ROOT_FRAGMENT_NAME);
        if (f instanceof SaleTrendViewFragment) {
            ((SaleTrendViewFragment) f).onTabChanged(tabIndex);
        }
    }

    /**
     * The toolbar callbacks here have empty bodies, so toolbar clicks do nothing on this screen.
     */
    public void onToolBarLeftItemClick() {

    }

    public void onToolBarRightItemClick() {

    }

    public void onToolBarTitleViewClick() {

    }


}
