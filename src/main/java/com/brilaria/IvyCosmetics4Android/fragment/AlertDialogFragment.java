/*
 * Builds a reusable alert dialog. The newInstance factories store its texts, button labels,
 * cancelability and an integer tag in the argument bundle, so they survive the fragment being
 * recreated, and register the calling fragment as target fragment. onCreateDialog reads the
 * arguments back, recovers that target as the delegate and builds the AlertDialog. Every button
 * shares one listener that reports the pressed button and the tag, so one delegate can tell
 * several dialogs apart.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;

/**
 * アラートフラグメント
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by the factories and onCreateDialog. A key absent from the bundle falls
     * back to the default read there.
     */
    private static final String KEY_ALERT_TITLE = "KEY_ALERT_TITLE";
    private static final String KEY_ALERT_MESSAGE = "KEY_ALERT_MESSAGE";
    private static final String KEY_ALERT_LEFTBUTTON = "KEY_ALERT_LEFTBUTTON";
    private static final String KEY_ALERT_CENTERBUTTON = "KEY_ALERT_CENTERBUTTON";
    private static final String KEY_ALERT_RIGHTBUTTON = "KEY_ALERT_RIGHTBUTTON";
    private static final String KEY_ALERT_CANCELABLE = "KEY_ALERT_CANCELABLE";
    private static final String KEY_ALERT_TAG = "KEY_ALERT_TAG";

    private AlertDialogFragmentDelegate mDelegate;
    private FragmentManager mFragmentManager;
    /**
     * Read back from the arguments in onCreateDialog, where an absent tag becomes 0, and sent with
     * every button click.
     */
    private Integer mTag = 0;

    public interface AlertDialogFragmentDelegate {
        void alertDialogClickedButton(int alertButton, int tag);
    }

    /**
     * The type bound makes the delegate both a fragment, so it can be the target, and an
     * AlertDialogFragmentDelegate, so the cast in onCreateDialog holds. No labels are stored, so
     * the dialog shows a single OK button.
     */
    public static <T extends FragmentBase & AlertDialogFragmentDelegate> AlertDialogFragment newInstance(String title, String message, T delegate, Integer tag) {
        AlertDialogFragment frag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ALERT_TITLE, title);
        args.putString(KEY_ALERT_MESSAGE, message);
        if(tag != null) {
            args.putInt(KEY_ALERT_TAG, tag);
        }
        frag.setArguments(args);
        frag.setTargetFragment(delegate, 0);

        return frag;
    }

    /**
     * Like the two-text factory, but also stores whether a back press or an outside touch may
     * dismiss the dialog. The other factories leave this unset, and onCreateDialog then treats the
     * dialog as cancelable.
     */
    public static <T extends FragmentBase & AlertDialogFragmentDelegate> AlertDialogFragment newInstance(String title, String message, T delegate, boolean dialogCancelable, Integer tag) {
        AlertDialogFragment frag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ALERT_TITLE, title);
        args.putString(KEY_ALERT_MESSAGE, message);
        args.putBoolean(KEY_ALERT_CANCELABLE, dialogCancelable);

        if(tag != null) {
            args.putInt(KEY_ALERT_TAG, tag);
        }
        frag.setArguments(args);
        frag.setTargetFragment(delegate, 0);

        return frag;
    }

    public static <T extends FragmentBase & AlertDialogFragmentDelegate> AlertDialogFragment newInstance(String title, String message, String leftButtonTextText, String centerButtonTextText, String rightButtonTextText, T delegate, Integer tag) {
        AlertDialogFragment frag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ALERT_TITLE, title);
        args.putString(KEY_ALERT_MESSAGE, message);
        args.putString(KEY_ALERT_LEFTBUTTON, leftButtonTextText);
        args.putString(KEY_ALERT_CENTERBUTTON, centerButtonTextText);
        args.putString(KEY_ALERT_RIGHTBUTTON, rightButtonTextText);
        if(tag != null) {
            args.putInt(KEY_ALERT_TAG, tag);
        }
        frag.setArguments(args);
        // Only this factory accepts a null delegate. The dialog still shows, but its clicks are
        // reported to no one.
        if(delegate != null) {
            frag.setTargetFragment(delegate, 0);
        }

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(this.getTargetFragment() != null) {
            mDelegate = (AlertDialogFragmentDelegate)this.getTargetFragment();
        }
        String title = getArguments().getString(KEY_ALERT_TITLE);
        String message = getArguments().getString(KEY_ALERT_MESSAGE);
        String leftButtonText = getArguments().getString(KEY_ALERT_LEFTBUTTON);
        String centerButtonText = getArguments().getString(KEY_ALERT_CENTERBUTTON);
        String rightButtonText = getArguments().getString(KEY_ALERT_RIGHTBUTTON);
        mTag = getArguments().getInt(KEY_ALERT_TAG, 0);

        // An empty or missing right label becomes the OK string, so the positive button always
        // appears even when no labels were given.
        if(StringUtils.isEmpty(rightButtonText)) {
            rightButtonText = getActivity().getResources().getString(R.string.OK);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if(!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // Right, center and left labels map to the positive, neutral and negative buttons, and a
        // label left empty leaves that button out.
        if (!StringUtils.isEmpty(rightButtonText)) {
            builder.setPositiveButton(rightButtonText, alertClickButtonListener);
        }
        if(!StringUtils.isEmpty(centerButtonText)) {
            builder.setNeutralButton(centerButtonText, alertClickButtonListener);
        }
        if (!StringUtils.isEmpty(leftButtonText)) {
            builder.setNegativeButton(leftButtonText, alertClickButtonListener);
        }

        this.setCancelable(getArguments().getBoolean(KEY_ALERT_CANCELABLE, true));

        return builder.create();
    }

    /**
     * alertButton is the DialogInterface constant of the pressed button, for example
     * BUTTON_POSITIVE for the right label.
     */
    private DialogInterface.OnClickListener alertClickButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int alertButton) {
            if(mDelegate != null) {
                mDelegate.alertDialogClickedButton(alertButton, mTag);
            }
        }
    };

    /**
     * The fragment manager is stored before showing so that, if the normal show throws, the
     * private fallback can add the fragment itself with a commit that is allowed after state has
     * been saved.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            mFragmentManager = fragmentManager;
            show(fragmentManager, this.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
            show(this.getClass().getName());
        }
    }

    private void show(String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
