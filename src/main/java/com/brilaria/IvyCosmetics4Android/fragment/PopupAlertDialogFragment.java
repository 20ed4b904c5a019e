/*
 * Shows a custom alert dialog that cannot be cancelled, configured entirely from the fragment's
 * argument Bundle. Each newInstance overload fills the Bundle with a title, a message and options
 * such as button texts, a layout state and an alert tag. It hands over the listener in one of two
 * ways: by storing it directly in mClickListener, or by making the delegate the target fragment.
 * onCreate then resolves listeners from the target fragment, and onCreateDialog inflates the
 * layout chosen by the layout state and fills it from the same Bundle. A tap on OK or Cancel
 * dismisses the dialog and then reports the button code and alert tag to the listener.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;

/**
 * Build instances only through a newInstance overload: onCreate and onCreateDialog read
 * getArguments() without a null check, and only the factories set arguments.
 */
public class PopupAlertDialogFragment extends DialogFragment {

	//layout state
	public static final int LAYOUT_STATE_NORMAL = 0;
	/**
	 * Layout states are consecutive ints 0 to 3, and each one selects a case in onCreateDialog's
	 * switch.
	 */
	public static final int LAYOUT_STATE_RED_THEME= LAYOUT_STATE_NORMAL + 1;
	public static final int LAYOUT_STATE_RED_BUTTON_BLUE_THEME = LAYOUT_STATE_RED_THEME + 1;
    public static final int LAYOUT_STATE_CHECK_BOX_THEME = LAYOUT_STATE_RED_BUTTON_BLUE_THEME + 1;

	//argus key
	private static final String ARGUS_MESSAGE = "ARGUS_MESSAGE";
	/**
	 * Bundle keys under which the factories store the dialog's configuration for onCreate and
	 * onCreateDialog to read back.
	 */
	private static final String ARGUS_TITLE = "ARGUS_TITLE";
	private static final String ARGUS_MESSAGE_DETAIL = "ARGUS_MESSAGE_DETAIL";
	private static final String ARGUS_ALERT_TAG = "ARGUS_ALERT_TAG";
	private static final String ARGUS_HIDE_CANCLE_BUTTON = "ARGUS_HIDE_CANCLE_BUTTON";
    private static final String ARGUS_LAYOUT_STATE = "ARGUS_LAYOUT_STATE";
    private static final String ARGUS_CHECK_BOX_TEXT = "ARGUS_CHECK_BOX_TEXT";
    private static final String ARGUS_CHECK_BOX_CHECKED = "ARGUS_CHECK_BOX_CHECKED";
    private static final String ARGUS_HIDE_OK_BUTTON = "ARGUS_HIDE_OK_BUTTON";
    private static final String ARGUS_CANCLE_BUTTON_TEXT ="ARGUS_CANCLE_BUTTON_TEXT";
    private static final String ARGUS_OK_BUTTON_TEXT = "ARGUS_OK_BUTTON_TEXT";
    private static final String ARGUS_OK_BUTTON_CALL_BACK = "ARGUS_OK_BUTTON_CALL_BACK";

	//alertTag
	private int mAlertTag;

	//click listener
	private PopupAlertDialogButtonClickListener mClickListener;
    /**
     * Only used by the check-box theme, and filled from the target fragment in onCreate.
     */
    private PopupAlertCheckBoxClickListener mCheckListener;

	//view params
	private TextView titleTextView;
	/**
	 * View references are assigned in onCreateDialog and are only valid after it has run.
	 */
	private TextView messageTextView;
	private TextView messageDetailTextView;
	private Button okButton;
	private Button cancleButton;

	//newInstance
	//no tag not cancle
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			T delegate) {
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        // The delegate becomes the target fragment rather than mClickListener, so onCreate picks
        // it up as the click listener when it implements PopupAlertDialogButtonClickListener.
        fragment.setTargetFragment((Fragment) delegate,0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		// An empty detail string leaves the detail text view hidden, because onCreateDialog only
		// shows it when StringUtils.isEmpty is false.
		bundle.putString(ARGUS_MESSAGE_DETAIL, "");
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
		fragment.setArguments(bundle);
		return fragment;
	}

	//no tag not cancle
	public static PopupAlertDialogFragment newInstance(
			final String title,
			final String message,
			PopupAlertDialogButtonClickListener delegate) {
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        // The listener is held only in this field, not in the Bundle; no target fragment is set,
        // so onCreate leaves it as it is.
        fragment.mClickListener = delegate;
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
		fragment.setArguments(bundle);
		return fragment;
	}

	//no tag
	public static PopupAlertDialogFragment newInstance(
			final String title,
			final String message,
			boolean hideCanclebutton,
			PopupAlertDialogButtonClickListener delegate) {
		// Same as the previous overload, but the caller decides whether the Cancel button is
		// shown.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
		fragment.mClickListener = delegate;
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, hideCanclebutton);
		fragment.setArguments(bundle);
		return fragment;
	}

    public static PopupAlertDialogFragment newInstance(
            final String title,
            final String message,
            final String okButtonText,
            final String cancleButtonText,
            PopupAlertDialogButtonClickListener delegate) {
        // Uses the red theme with custom texts on both buttons, and reports clicks to the directly
        // stored listener.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.mClickListener = delegate;
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE,message);
        bundle.putString(ARGUS_OK_BUTTON_TEXT,okButtonText);
        bundle.putString(ARGUS_CANCLE_BUTTON_TEXT, cancleButtonText);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
        bundle.putInt(ARGUS_LAYOUT_STATE,PopupAlertDialogFragment.LAYOUT_STATE_RED_THEME);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PopupAlertDialogFragment newInstance(
            final String title,
            final String message,
            String okText,
            PopupAlertDialogButtonClickListener delegate) {
        // Red theme with a custom OK text; Cancel stays visible with the layout's own text,
        // because no cancel text is stored.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.mClickListener = delegate;
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE,message);
        bundle.putInt(ARGUS_LAYOUT_STATE,PopupAlertDialogFragment.LAYOUT_STATE_RED_THEME);
        bundle.putString(ARGUS_OK_BUTTON_TEXT,okText);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
        fragment.setArguments(bundle);
        return fragment;
    }



	//no cancle
	public static <T extends FragmentBase & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message) {
		// No listener is attached and no target fragment is set, so a tap on the only visible
		// button, OK, just dismisses the dialog.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, "");
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,true);
		fragment.setArguments(bundle);
		return fragment;
	}

	//no tag
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			boolean hideCanclebutton,
			T delegate) {
		// Same as the two-argument delegate overload, with the caller choosing whether Cancel is
		// hidden.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate,0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, "");
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, hideCanclebutton);
        fragment.setArguments(bundle);
		return fragment;
	}

	//tag
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			boolean hideCanclebutton,
			int alertTag,
			T delegate) {
		// The alert tag comes back as the second argument of onAlertButtonClick, so one delegate
		// can tell several dialogs apart.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate, 0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, "");
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, hideCanclebutton);
		bundle.putInt(ARGUS_ALERT_TAG, alertTag);
		fragment.setArguments(bundle);
		return fragment;
	}

	//message detail
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			String messageDetail,
			boolean hideCanclebutton,
			T delegate) {
		// Shows an extra detail line under the message whenever messageDetail is not empty.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate, 0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, messageDetail);
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, hideCanclebutton);
		fragment.setArguments(bundle);
		return fragment;
	}

	//alert tag
    public static <T extends FragmentBase & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
            String title,
            String message,
            String okButtonText,
            String cancleButtonText,
            int alertTag,
            T delegate) {
        // Combines custom button texts with an alert tag on the normal layout, since no layout
        // state is stored.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment(delegate,0);
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE, message);
        bundle.putString(ARGUS_MESSAGE_DETAIL, "");
        bundle.putString(ARGUS_OK_BUTTON_TEXT, okButtonText);
        bundle.putString(ARGUS_CANCLE_BUTTON_TEXT,cancleButtonText);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
        bundle.putInt(ARGUS_ALERT_TAG,alertTag);
        fragment.setArguments(bundle);
        return fragment;
    }

	//alert tag
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			int alertTag,
			T delegate) {
		// Tagged dialog with default button texts, a visible Cancel button and the normal layout.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate, 0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, "");
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
		bundle.putInt(ARGUS_ALERT_TAG, alertTag);
		fragment.setArguments(bundle);
		return fragment;
	}

    //alert tag and layout state
    public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
            String title,
            String message,
            int alertTag,
            int layoutState,
            T delegate) {
        // layoutState must be one of the LAYOUT_STATE_ constants; onCreateDialog has no case for
        // other values, so the view would stay null.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate,0);
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE,message);
        bundle.putString(ARGUS_MESSAGE_DETAIL, "");
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, false);
        bundle.putInt(ARGUS_ALERT_TAG, alertTag);
        bundle.putInt(ARGUS_LAYOUT_STATE, layoutState);
        fragment.setArguments(bundle);
        return fragment;
    }

	//layout state
	public static <T extends Fragment & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
			String title,
			String message,
			String messageDetail,
			boolean hideCanclebutton,
			int layoutState,
			T delegate) {
		// Detail text, Cancel visibility and layout state are all chosen by the caller, and the
		// alert tag defaults to 0.
		PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment((Fragment) delegate, 0);
		Bundle bundle = new Bundle();
		bundle.putString(ARGUS_TITLE, title);
		bundle.putString(ARGUS_MESSAGE,message);
		bundle.putString(ARGUS_MESSAGE_DETAIL, messageDetail);
		bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON, hideCanclebutton);
		bundle.putInt(ARGUS_LAYOUT_STATE, layoutState);
		fragment.setArguments(bundle);
		return fragment;
	}

    public static <T extends FragmentBase & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
            String title,
            String message,
            String okButtonText,
            String cancleButtonText,
            int alertTag,
            int layoutState,
            T delegate) {
        // The most complete button variant: custom texts, a tag and a layout state, with both
        // buttons visible.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment(delegate,0);
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE, message);
        bundle.putString(ARGUS_MESSAGE_DETAIL, "");
        bundle.putString(ARGUS_OK_BUTTON_TEXT, okButtonText);
        bundle.putString(ARGUS_CANCLE_BUTTON_TEXT,cancleButtonText);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
        bundle.putInt(ARGUS_ALERT_TAG, alertTag);
		bundle.putInt(ARGUS_LAYOUT_STATE, layoutState);
        fragment.setArguments(bundle);
        return fragment;
    }

    //cancle alert tag
    public static <T extends FragmentBase & PopupAlertDialogButtonClickListener> PopupAlertDialogFragment newInstance(
            String title,
            String message,
            String cancleButtonText,
            int alertTag,
            int layoutState,
            T delegate
    ) {
        // Hides OK, so Cancel is the only button and every reported click carries BUTTON_NEGATIVE.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment(delegate,0);
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE, message);
        bundle.putString(ARGUS_MESSAGE_DETAIL, "");
        bundle.putString(ARGUS_CANCLE_BUTTON_TEXT,cancleButtonText);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,false);
        bundle.putBoolean(ARGUS_HIDE_OK_BUTTON,true);
        bundle.putInt(ARGUS_ALERT_TAG, alertTag);
        bundle.putInt(ARGUS_LAYOUT_STATE, layoutState);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static <T extends FragmentBase & PopupAlertCheckBoxClickListener> PopupAlertDialogFragment newInstance(
            String title,
            String message,
            String checkBoxText,
            boolean isCkecked,
            boolean okAction,
            T delegate) {
        // Check-box theme with OK as the only button. okAction decides whether onCreate also
        // registers the target as the click listener, so an OK tap is reported; when it is false,
        // OK only dismisses.
        PopupAlertDialogFragment fragment = new PopupAlertDialogFragment();
        fragment.setTargetFragment(delegate,0);
        Bundle bundle = new Bundle();
        bundle.putString(ARGUS_TITLE, title);
        bundle.putString(ARGUS_MESSAGE, message);
        bundle.putString(ARGUS_CHECK_BOX_TEXT, checkBoxText);
        bundle.putBoolean(ARGUS_CHECK_BOX_CHECKED, isCkecked);
        bundle.putBoolean(ARGUS_HIDE_CANCLE_BUTTON,true);
        bundle.putBoolean(ARGUS_HIDE_OK_BUTTON,false);
        bundle.putBoolean(ARGUS_OK_BUTTON_CALL_BACK,okAction);
        bundle.putInt(ARGUS_LAYOUT_STATE, PopupAlertDialogFragment.LAYOUT_STATE_CHECK_BOX_THEME);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The target fragment is restored by the fragment manager across recreation, so listeners
		// are resolved from it here and not taken from the factory call.
		super.onCreate(savedInstanceState);
        if(this.getTargetFragment() != null){
            // Outside the check-box theme, the target only serves as the button listener. Inside
            // it, the target serves as the check-box listener, and also as the button listener
            // only when ARGUS_OK_BUTTON_CALL_BACK is true.
            if(!(this.getArguments().getInt(ARGUS_LAYOUT_STATE,PopupAlertDialogFragment.LAYOUT_STATE_NORMAL) == PopupAlertDialogFragment.LAYOUT_STATE_CHECK_BOX_THEME)) {
                if (this.getTargetFragment() instanceof PopupAlertDialogButtonClickListener) {
                    mClickListener = (PopupAlertDialogButtonClickListener) this.getTargetFragment();
                }
            }
            else {
                if (this.getTargetFragment() instanceof PopupAlertCheckBoxClickListener) {
                    mCheckListener = (PopupAlertCheckBoxClickListener) this.getTargetFragment();
                }
                if(this.getArguments().getBoolean(ARGUS_OK_BUTTON_CALL_BACK,false)){
                    if (this.getTargetFragment() instanceof PopupAlertDialogButtonClickListener) {
                        mClickListener = (PopupAlertDialogButtonClickListener) this.getTargetFragment();
                    }
                }
            }
        }
		// An absent tag reads as 0, so untagged dialogs report alertTag 0.
		mAlertTag = this.getArguments().getInt(ARGUS_ALERT_TAG,0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Factories that store no layout state get LAYOUT_STATE_NORMAL here.
		int layoutState = this.getArguments().getInt(ARGUS_LAYOUT_STATE,PopupAlertDialogFragment.LAYOUT_STATE_NORMAL);
		View view = null;
		switch (layoutState){
			case PopupAlertDialogFragment.LAYOUT_STATE_NORMAL:
				view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_popup_alert, null);
				break;
			case PopupAlertDialogFragment.LAYOUT_STATE_RED_THEME:
				view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_popup_alert_red, null);
				break;
			case PopupAlertDialogFragment.LAYOUT_STATE_RED_BUTTON_BLUE_THEME:
				view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_popup_alert_red_button_blue, null);
				break;
			case PopupAlertDialogFragment.LAYOUT_STATE_CHECK_BOX_THEME:
                // The check-box theme reuses the normal layout and only reveals its check-box row,
                // which the layout otherwise keeps out of view.
                view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_popup_alert, null);
                View checkBoxLayout = view.findViewById(R.id.checkBox_base_layout);
                checkBoxLayout.setVisibility(View.VISIBLE);
                CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkBox);
                // The initial check state comes from the factory's isCkecked argument, or false
                // when absent.
                checkBox.setChecked(this.getArguments().getBoolean(ARGUS_CHECK_BOX_CHECKED, false));
                checkBox.setOnClickListener(this.checkboxClickListener);
                String checkText = this.getArguments().getString(ARGUS_CHECK_BOX_TEXT);
                TextView checkTextView = (TextView) checkBoxLayout.findViewById(R.id.textView_checkbox_text);
                checkTextView.setText(checkText);
				break;
		}

		//view
		titleTextView = (TextView) view.findViewById(R.id.textView_alert_title);
		messageTextView = (TextView) view.findViewById(R.id.textView_message);
		messageDetailTextView = (TextView) view.findViewById(R.id.textView_message_detail);
		okButton = (Button) view.findViewById(R.id.ok_button);
		cancleButton = (Button) view.findViewById(R.id.button_cancle);

		//データの流し込み
		titleTextView.setText(this.getArguments().getString(ARGUS_TITLE));
		messageTextView.setText(this.getArguments().getString(ARGUS_MESSAGE));

		// The detail is absent for the direct-listener factories and empty for most others; in
		// both cases it is handed to StringUtils.isEmpty, and the view is hidden whenever that
		// call reports the value empty.
		String messageDetail = this.getArguments().getString(ARGUS_MESSAGE_DETAIL);
		if(StringUtils.isEmpty(messageDetail)){
			messageDetailTextView.setVisibility(View.GONE);
		}
		else{
			messageDetailTextView.setText(messageDetail);
			messageDetailTextView.setVisibility(View.VISIBLE);
		}

		//Cancle Button
		boolean hideCancleButton = this.getArguments().getBoolean(ARGUS_HIDE_CANCLE_BUTTON);
		// A missing key reads as false, so Cancel is shown unless a factory explicitly hides it.
		cancleButton.setVisibility(hideCancleButton ? View.GONE : View.VISIBLE);

        // Only the cancel-only and check-box factories store this key; for all others OK stays
        // visible.
        boolean hideOkButton = this.getArguments().getBoolean(ARGUS_HIDE_OK_BUTTON);
        okButton.setVisibility(hideOkButton ? View.GONE : View.VISIBLE);

        String okButtonText = getArguments().getString(ARGUS_OK_BUTTON_TEXT);
        String cancleButtonText = getArguments().getString(ARGUS_CANCLE_BUTTON_TEXT);
        // An empty or missing text keeps the label defined in the layout, so factories without
        // custom texts show the default captions.
        if(!StringUtils.isEmpty(okButtonText)){
             okButton.setText(okButtonText);
        }
        if(!StringUtils.isEmpty(cancleButtonText)){
            cancleButton.setText(cancleButtonText);
        }

		//ボタンのタグ設定
		//OK Button
		okButton.setTag(Integer.valueOf(AlertDialog.BUTTON_POSITIVE));
		//Cancle Button
		cancleButton.setTag(Integer.valueOf(AlertDialog.BUTTON_NEGATIVE));

		//ListenerSet
		okButton.setOnClickListener(buttonClickListener);
		cancleButton.setOnClickListener(buttonClickListener);

		//canceble false
		this.setCancelable(false);

		//build dialog
		FragmentActivity activity = this.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		AlertDialog dialog = builder.create();

		// A transparent window background lets the inflated layout's own background and shape show
		// instead of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/**
	 * Reports the check box's state after the tap has toggled it, so isChecked is already the new
	 * value.
	 */
	private View.OnClickListener checkboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox chk = (CheckBox) v;
            Log.d("","check = " + chk.isChecked());
            if(mCheckListener != null){
                mCheckListener.onCheckChanging(chk.isChecked());
            }
        }
    };

	//ボタンのタグ別処理
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissal happens before the callback, so a listener that opens another dialog does
			// not have it shown under this one.
			PopupAlertDialogFragment.this.dismiss();

			//デリゲートとの取り次ぎ
			if(mClickListener != null){
				// For example, OK on a dialog created with alertTag 3 calls
				// onAlertButtonClick(AlertDialog.BUTTON_POSITIVE, 3).
				mClickListener.onAlertButtonClick(((Integer)v.getTag()).intValue(),PopupAlertDialogFragment.this.mAlertTag);
			}
		}
	};

	/**
	 * コード経由でダイアログを表示する
	 * @param fragmentManager
	 */
	public void show(FragmentManager fragmentManager) {
		// The class name is the tag, e.g.
		// "com.brilaria.IvyCosmetics4Android.fragment.PopupAlertDialogFragment" for every
		// instance.
		this.show(fragmentManager, this.getClass().getName());
	}

	/**
	 * requestCode is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, and alertTag is the factory
	 * value, or 0 when none was given.
	 */
	public interface PopupAlertDialogButtonClickListener{
		void onAlertButtonClick(int requestCode,int alertTag);
	}

    public interface PopupAlertCheckBoxClickListener{
        void onCheckChanging(boolean isCheck);
    }

}
