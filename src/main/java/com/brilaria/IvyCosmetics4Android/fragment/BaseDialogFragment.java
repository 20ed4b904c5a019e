/*
 * Sizes each dialog of a subclass to 90% of the screen width and height held by the Application.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.brilaria.IvyCosmetics4Android.Application;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //画面サイズを取得
        Application application = (Application) getActivity().getApplication();

        //AlertDialogのサイズを取得
        Dialog dialog = getDialog();
        // getDialog() already returns a dialog with a window by onActivityCreated, so its layout
        // can be resized here.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        //width・heightを画面サイズの90%に設定
        params.width = (int)((double)application.getWidthPixels() * 0.9);
        // Each dimension is scaled separately and truncated, so a 1080 by 1920 pixel screen gives
        // a 972 by 1728 dialog.
        params.height = (int)((double)application.getHeightPixels() * 0.9);
        dialog.getWindow().setAttributes(params);

    }

}
