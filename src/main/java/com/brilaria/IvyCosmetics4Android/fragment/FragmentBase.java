/*
 * Base class for the app's screen fragments. It sends navigation through the hosting ActivityBase
 * and picks the fragment manager and container from the host's type: a MainActivity uses a nested
 * child stack, and a SubActivity uses its own manager with a fixed content container. Toolbar
 * helpers forward to the same activity. The alert, toast and loading helpers give subclasses one
 * way to report status. The activity is cached in onCreate, and getDataManager depends on that
 * cache, so data access must wait until the fragment has been created.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

public abstract class FragmentBase extends Fragment {

    /**
     * Set in onCreate and read only by getDataManager, so that method meets a null field if it is
     * called before onCreate.
     */
    protected Activity mActivity;

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    /**
     * Gets the manager from fragmentManager() and uses this fragment's own container id. It also
     * passes onBackStackChangedListener so the toolbar's left button follows the stack depth. The
     * result is whatever the activity returns.
     */
    protected boolean initRootFragment(@NonNull Fragment rootFragment, String tag) {
        FragmentManager fragmentManager = fragmentManager();
        ActivityBase activity = (ActivityBase) getActivity();
        return activity.initRootFragment(fragmentManager, rootFragment, getRootContainerId(), tag, onBackStackChangedListener);
    }

    /**
     * Under MainActivity, the new fragment goes into the parent fragment's child manager and
     * container, so this fragment must be nested in a FragmentBase that overrides
     * getRootContainerId. Under SubActivity it goes into this fragment's own manager and the fixed
     * sub_activity_content container. Any other host makes this a no-op.
     */
    protected void pushFragment(@NonNull Fragment fragment) {
        if (getActivity() instanceof MainActivity) {
            FragmentManager fragmentManager = ((FragmentBase) getParentFragment()).getChildFragmentManager();
            ActivityBase activity = (ActivityBase) getActivity();
            activity.pushFragment(fragmentManager, fragment, ((FragmentBase) getParentFragment()).getRootContainerId());
        }
        else if (getActivity() instanceof SubActivity) {
            ActivityBase activity = (ActivityBase) getActivity();
            activity.pushFragment(getFragmentManager(), fragment, R.id.sub_activity_content);
        }
    }

    /**
     * Both branches pop from getFragmentManager(), the manager this fragment is attached to. For a
     * fragment nested under MainActivity, that is the parent's child manager, the same stack
     * pushFragment used.
     */
    protected void popFragment() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity)getActivity();
            activity.popFragment(getFragmentManager());
        }
        else if (getActivity() instanceof SubActivity) {
            SubActivity activity = (SubActivity)getActivity();
            activity.popFragment(getFragmentManager());
        }
    }

    /**
     * With a non-empty back stack, the top entry's name is looked up as a fragment tag, so this
     * works only when entries are named by their fragment's tag. For example, a count of 3 reads
     * entry 2. With an empty stack, it uses whatever sits in the root container and falls back to
     * this fragment. A found fragment that is not a FragmentBase makes the cast throw.
     */
    public FragmentBase currentVisibleFragment(@NonNull FragmentManager fragmentManager) {
        FragmentBase visibleFragment;
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            String tag = fragmentManager.getBackStackEntryAt(backStackCount -1).getName();
            visibleFragment = (FragmentBase)fragmentManager.findFragmentByTag(tag);
        }
        else {
            visibleFragment = (FragmentBase) fragmentManager.findFragmentById(getRootContainerId());
            if (visibleFragment == null) {
                visibleFragment = this;
            }
        }
        return visibleFragment;
    }

    /**
     * Default is an empty title, and subclasses override it to supply their own.
     */
    public String getToolBarTitle(@NonNull ActivityBase activity) {
        return "";
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void initializeMainView(@NonNull ActivityBase activity) {

    }

    public void setToolBarTitle(@NonNull String title) {
        ActivityBase activity = (ActivityBase) getActivity();
        activity.setToolBarTitle(title);
    }

    /**
     * The resource id is resolved through the activity's getDrawableForVersion before it is set.
     */
    public void setToolBarLeftItem(int resId) {
        ActivityBase activity = (ActivityBase) getActivity();
        activity.setToolBarLeftItem(activity.getDrawableForVersion(resId));
    }

    public void showToolbarLogo() {
        ActivityBase activity = (ActivityBase) getActivity();
        activity.showToolbarLogo();
    }

    public void showToolbarRightItem(boolean showFlag) {
        ActivityBase activity = (ActivityBase) getActivity();
        activity.showToolbarRightItem(showFlag);
    }

    public void showToolbarTitleArrow(boolean showFlag) {
        ActivityBase activity = (ActivityBase) getActivity();
        activity.showToolbarTitleArrow(showFlag);
    }

    /**
     * Default is 0; fragments that host their own root stack override this with their container's
     * id.
     */
    protected int getRootContainerId() {
        return 0;
    }

    /**
     * A depth above zero shows the back button. At zero the home button shows under MainActivity
     * and the close button under SubActivity. Under any other host the icon is left as it is.
     */
    public ActivityBase.OnBackStackChangedListener onBackStackChangedListener = new ActivityBase.OnBackStackChangedListener() {
        @Override
        public void onBackStockChanged(int backStockCount) {
            if (backStockCount > 0)setToolBarLeftItem(R.drawable.back_button);
            else if (getActivity() instanceof MainActivity)setToolBarLeftItem(R.drawable.home_button);
            else if (getActivity() instanceof SubActivity)setToolBarLeftItem(R.drawable.close_button);
        }
    };

    /**
     * Returns null for hosts that are neither MainActivity nor SubActivity, and initRootFragment
     * then passes that null on.
     */
    private FragmentManager fragmentManager() {
        if (getActivity() instanceof MainActivity) {
            return getChildFragmentManager();
        }
        else if (getActivity() instanceof SubActivity) {
            return getFragmentManager();
        }
        return null;
    }

    protected void showAlert(@NonNull String title, @NonNull String message) {
        // No delegate and request code 0, so no callback comes back from this dialog.
        AlertDialogFragment.newInstance(title, message, null, 0).show(getChildFragmentManager());
    }

    /**
     * T must be both a FragmentBase and a delegate, so the dialog reports its result to a
     * fragment.
     */
    protected <T extends FragmentBase & AlertDialogFragment.AlertDialogFragmentDelegate> void showAlert(@NonNull String title,
                                                                                                        @NonNull String message,
                                                                                                        @NonNull T delegate,
                                                                                                        int requestCode) {
        AlertDialogFragment.newInstance(title, message, delegate, requestCode).show(getChildFragmentManager());
    }

    protected <T extends FragmentBase & AlertDialogFragment.AlertDialogFragmentDelegate> void showAlert(@NonNull String title,
                                                                                                        @NonNull String message,
                                                                                                        @NonNull T delegate,
                                                                                                        boolean dialogCancelable,
                                                                                                        int requestCode) {
        AlertDialogFragment.newInstance(title, message, delegate, dialogCancelable, requestCode).show(getChildFragmentManager());
    }

    protected <T extends FragmentBase & AlertDialogFragment.AlertDialogFragmentDelegate> void showAlert(@NonNull String title,
                                                                                                        @NonNull String message,
                                                                                                        @NonNull String negativeText,
                                                                                                        @NonNull String neutralText,
                                                                                                        @NonNull String positiveText,
                                                                                                        @NonNull T delegate,
                                                                                                        int requestCode) {
        AlertDialogFragment.newInstance(title, message, negativeText, neutralText, positiveText, delegate, requestCode).show(getChildFragmentManager());
    }

    /**
     * Unlike the other overloads, the single-argument form shows a long toast, not a dialog.
     */
    protected void showAlert(@NonNull String message) {
        Toast.makeText(getActivity(),
                message,
                Toast.LENGTH_LONG).show();
    }

    protected void showLoadingDialog() {
        // Uses the activity-level manager rather than this fragment's child manager. Because hide
        // is static, any fragment can close a spinner that another one opened.
        LoadingProgressFragment.show(getActivity().getSupportFragmentManager());
    }

    protected void hideLoadingDialog() {
        LoadingProgressFragment.hide();
    }

    public DataManager getDataManager() {
        return ((ActivityBase)mActivity).getDataManager();
    }

}
