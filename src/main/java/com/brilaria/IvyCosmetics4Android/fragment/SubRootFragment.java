/*
 * Relays changes in the size of its FragmentManager's back stack to the onBackStackChangedListener
 * inherited from FragmentBase. It registers in onActivityCreated and unregisters in onDestroy.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

public class SubRootFragment extends FragmentBase {

    FragmentManager.OnBackStackChangedListener backStackChangedListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removing the previous listener first keeps repeated onActivityCreated calls from
        // stacking duplicate registrations; on the first call the field is still null.
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // Reports the number of back stack entries, for example 0 once every entry has
                // been popped.
                int stock = getFragmentManager().getBackStackEntryCount();
                if (onBackStackChangedListener != null) {
                    onBackStackChangedListener.onBackStockChanged(stock);
                }
                Log.d("", "onBackStackChanged stock = " + stock);
            }
        };

        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        super.onDestroy();
    }
}
