/*
 * Shows a warning dialog with an OK button that back presses cannot close, and reports the OK
 * press to the fragment that created it. newInstance stores the delegate as the target fragment.
 * onCreate casts that target back to OnClickListener. onCreateDialog inflates the layout and wires
 * the button to buttonClickListener, which calls the delegate. The message and notice views are
 * looked up, but nothing here changes what the layout puts in them.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;

public class SignUpWarningFragment extends DialogFragment {

    public interface OnClickListener {
        void onClick();
    }

    private Button okButton;
    private TextView messageTextView;
    private TextView noticeTextView;

    private OnClickListener mListener;

    /**
     * The bound requires the delegate to be both a FragmentBase and an OnClickListener, so the
     * cast in onCreate cannot fail for instances built through this factory.
     */
    static public <T extends FragmentBase & OnClickListener> SignUpWarningFragment newInstance(T delegate) {
        SignUpWarningFragment fragment = new SignUpWarningFragment();

        fragment.setTargetFragment(delegate, 0);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a target, mListener stays null and the OK button does nothing.
        if (getTargetFragment() != null) {
            mListener = (OnClickListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign_up_warning, null);

        okButton = view.findViewById(R.id.ok_button);
        messageTextView = view.findViewById(R.id.textView_message);
        noticeTextView = view.findViewById(R.id.textView_notice);
        okButton.setOnClickListener(buttonClickListener);

        // Back presses and outside taps do not close this dialog.
        setCancelable(false);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    public void show(FragmentManager manager) {
        // Uses the class name as the fragment tag.
        show(manager, getClass().getName());
    }

    private OnSingleClickListener buttonClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {

            if (mListener != null) {
                mListener.onClick();
            }
        }
    };
}
