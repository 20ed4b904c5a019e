/*
 * Hosts the sign-in flow: it sets up a toolbar and attaches a LoginFragment, without a view
 * container, under the tag "loginFragment". The toolbar views are kept in static fields so
 * fragments can switch the toolbar between a logo style (loginStyle) and a title style with a back
 * or close button (setTitle). These work only between onCreate and onDestroy. The back key is
 * consumed when the back stack is empty, while the toolbar's left button pops one entry. When
 * Application reports a return to the foreground, the latest app version is fetched and, if one is
 * returned, a dialog offers to open the store listing.
 */
package com.brilaria.IvyCosmetics4Android.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.LoginFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PopupAlertDialogFragment;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

public class AuthActivity extends ActivityBase implements Application.ApplicationStateTransitionListener {

  public static final int AUTH_ACTIVITY_REQUEST_CODE = 20000;

  /**
   * Kept so onPause can dismiss it; the reference stays set afterwards.
   */
  private PopupAlertDialogFragment updateInfoPopupAlertDialog;
  LoginFragment loginFragment = new LoginFragment();
  /**
   * Static and shared by all instances; null before onCreate and after onDestroy clears them.
   */
  private static ImageView mToolbarLogo;
  private static ImageView mLeftButton;
  private static TextView mHeaderText;
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      popback();
    }
  };
  private static String close ="close";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_auth);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    mToolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
    mLeftButton = (ImageView) toolbar.findViewById(R.id.left_button_image_view);
    mHeaderText = (TextView) toolbar.findViewById(R.id.header_text);
    // popBackStack is asynchronous, so the pop happens on the next frame.
    mLeftButton.setOnClickListener(onClickListener);

    getSupportFragmentManager()
            .beginTransaction()
            .add(loginFragment, "loginFragment")
            .commit();

  }

  /**
   * Static so it can be called without an activity reference. onCreate must have run first,
   * because the views are null before that and after onDestroy.
   */
  public static void loginStyle() {
    mHeaderText.setVisibility(View.GONE);

    mToolbarLogo.setVisibility(View.VISIBLE);
    mLeftButton.setVisibility(View.GONE);
  }

  /**
   * The close icon is chosen only when buttonStyle is the same String object as the close field,
   * since == compares references; any other value gets the back icon.
   */
  public void setTitle(String title, String buttonStyle) {
    mToolbarLogo.setVisibility(View.GONE);

    mHeaderText.setVisibility(View.VISIBLE);

    mLeftButton.setVisibility(View.VISIBLE);

    mHeaderText.setText(title);

    if (buttonStyle == close) {
      mLeftButton.setImageResource(R.drawable.close_button);
    } else {
      mLeftButton.setImageResource(R.drawable.back_button);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // With an empty back stack the key is swallowed so the activity is not finished; with entries,
    // super pops one.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

      if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }
  public void popback(){
    getSupportFragmentManager().popBackStack();
  }

  public void backToLogin(){
    // Immediate pops let the loop condition see the updated count, e.g. 3 entries take 3
    // iterations.
    while(getSupportFragmentManager().getBackStackEntryCount() > 0){
      getSupportFragmentManager().popBackStackImmediate();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (updateInfoPopupAlertDialog != null) {
      updateInfoPopupAlertDialog.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    // After super, whose fragments' onDestroy still calls loginStyle.
    super.onDestroy();
    // Clears the statics only if they still point to this instance's toolbar, so views set by a
    // newer AuthActivity survive.
    if (mToolbarLogo == findViewById(R.id.toolbar_logo)) {
      mToolbarLogo = null;
      mLeftButton = null;
      mHeaderText = null;
    }
  }

  @Override
  public void applicationWillEnterForeground() {
    // May be null if the fragment is not found; it is passed to the listener as is.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("loginFragment");

    final String packageName = getPackageName();

    getDataManager().getLocalDataManager().getVersionName();

    getDataManager()
        .fetchAppLatestVersion(new DataManager.OnCompleteListener<String>(fragment) {
          @Override
          public void onComplete(final boolean success, final String result, Throwable error) {
            // Failures and a null result end silently without any dialog.
            if (!success) {
              return;
            }

            if (result != null) {

              final String versionMessage = "最新版 Ver." + result + "が見つかりました。\n最新版をインストールしてください。\nストアに移動します。";

              // Posting to the main looper creates and shows the dialog on the UI thread, whatever
              // thread the callback runs on.
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  updateInfoPopupAlertDialog = PopupAlertDialogFragment.newInstance("お知らせ",
                      versionMessage,
                      true,
                      new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                        @Override
                        public void onAlertButtonClick(int alertButton, int tag) {
                          if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market scheme opens this package's store page; with no app to
                            // handle it, startActivity throws ActivityNotFoundException.
                            intent.setData(Uri.parse("market://details?id=" + packageName));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can open the link; stay on this screen.
                            }
                          }
                        }
                      });
                  updateInfoPopupAlertDialog.show(getSupportFragmentManager());
                }
              });
            }
          }
        });
  }
}
