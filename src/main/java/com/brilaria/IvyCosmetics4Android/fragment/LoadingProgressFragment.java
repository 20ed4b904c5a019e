/*
 * Full-screen progress spinner held in a static field, so one instance is shared app-wide. show
 * creates the instance if needed, stores the manager to show it in, and shows it at most once.
 * hide dismisses the instance and drops it, so the next show builds a fresh one. onDestroy clears
 * the static reference only if it still points to this instance, so a destroyed instance is never
 * reused.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;

public class LoadingProgressFragment extends DialogFragment {
    private static LoadingProgressFragment sLoadingProgress;
    private ProgressBar progressBar;
    private FragmentManager fragmentManager;
    /**
     * Never reset, so an instance is shown at most once, and a later show after hide uses a new
     * instance.
     */
    private boolean shown;

    public static void show(@NonNull FragmentManager fragmentManager) {
        if(sLoadingProgress == null) {
            sLoadingProgress = new LoadingProgressFragment();
        }
        // Overwritten on each call, so the most recent caller's manager is the one used.
        sLoadingProgress.fragmentManager = fragmentManager;
        sLoadingProgress.show();
    }

    public static void hide() {
        if(sLoadingProgress != null) {
            sLoadingProgress.dismiss();
            sLoadingProgress = null;
        }
    }

    public LoadingProgressFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops a destroyed old instance from clearing a newer one stored by a
        // later show.
        if(sLoadingProgress == this) {
            sLoadingProgress = null;
        }
        fragmentManager = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity());

        // Disable outside touch
        setCancelable(false);

        // setCancelable(false) above also blocks the back key, not only outside touches.
        Window window = d.getWindow();

        // Window features must be requested before setContentView, which runs further down.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background and match-parent size let the spinner layout cover the whole
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        d.setContentView(R.layout.fragment_loading_progress);

        progressBar = (ProgressBar) d.findViewById(R.id.progressBar_loading);

        return d;
    }

    public void show() {
        // Skips showing once this instance has been shown or its dialog is visible, so repeated
        // calls add no second copy.
        if(!shown && (getDialog() == null || !getDialog().isShowing())){
            shown = true;
            super.show(fragmentManager,getClass().getName());
        }
    }
}
