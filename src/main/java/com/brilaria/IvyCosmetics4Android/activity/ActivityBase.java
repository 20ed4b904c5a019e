/*
 * Base for the app's activities: it hands out the shared DataManager and wraps the base context
 * with ViewPump so the font interceptor applies to inflated views. Its fragment helpers place a
 * root fragment without a back-stack entry, push later fragments onto the back stack under unique
 * tags, and pop them, each reporting the resulting back-stack depth. The toolbar methods are empty
 * hooks for subclasses to override. The nested interfaces carry back-stack, tab and toolbar click
 * callbacks to the code that listens for them.
 */
package com.brilaria.IvyCosmetics4Android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.UUID;

/**
 * MainActivityとAuthActivityの規約をここで統一したい
 */
public abstract class ActivityBase extends AppCompatActivity {

  /**
   * どの Fragment にも必要なもの
   */
  public DataManager getDataManager() {
    // The cast requires the manifest's application class to be Application; otherwise it throws
    // ClassCastException.
    return ((Application)getApplication()).getDataManager();
  }

  public void setToolBarTitle(String text) {
  }

  public void setToolBarLeftItem(final Drawable drawable) {

  }

  public void setToolBarRightItem(Drawable drawable) {

  }

  public void showToolbarLogo() {

  }

  public void showToolbarTitleArrow(boolean show) {

  }

  public void showToolbarRightItem(boolean shouldShow) {

  }

  // Version によって Drawable の取り方が異なるから
  public Drawable getDrawableForVersion(int resourceId) {
    // API 21 and later use Context.getDrawable; older releases fall back to the deprecated
    // Resources.getDrawable.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return getDrawable(resourceId);
    } else {
      return getResources().getDrawable(resourceId);
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }




  /**
   * The root fragment replaces the container without a back-stack entry, so it cannot be popped;
   * returns false if the commit throws.
   */
  public boolean initRootFragment(final FragmentManager fragmentManager, Fragment fragment,
      int layout, String tag, final OnBackStackChangedListener backStackListener) {
    try {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(layout, fragment, tag);
      transaction.commit();

      // Reports the depth on every back-stack change, e.g. 1 after the first push and 0 after
      // popping it.
      final FragmentManager.OnBackStackChangedListener listener =  new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
          final int stockCount = fragmentManager.getBackStackEntryCount();
          if (backStackListener != null) {
            backStackListener.onBackStockChanged(stockCount);
          }
          Log.d("", "onBackStackChanged stock = " + stockCount);
        }
      };

      fragmentManager.addOnBackStackChangedListener(listener);

      return true;
    } catch (NullPointerException e) {
      e.printStackTrace();
      return false;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      return false;
    }
  }

  public int pushFragment(FragmentManager fragmentManager, Fragment fragment, int layout) {
    try {
      // The tag doubles as the back-stack entry name.
      final String tag = UUID.randomUUID().toString(); // fragmentのタイプではなくインスタンスを特定できるタグにする
      fragmentManager.beginTransaction()
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
              .replace(layout, fragment, tag)
              .addToBackStack(tag)
              .commitAllowingStateLoss();
      // Running pending work now makes the returned count include the new entry, e.g. an empty
      // stack yields 1.
      fragmentManager.executePendingTransactions();
      return fragmentManager.getBackStackEntryCount();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    // Reached only when one of the caught exceptions occurs.
    return 0;
  }

  public int popFragment(FragmentManager fragmentManager) {
    // Pops immediately so the returned count is already updated, e.g. 2 entries leave 1.
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStackImmediate();
      fragmentManager.executePendingTransactions();
    }
    return fragmentManager.getBackStackEntryCount();
  }

  public interface OnBackStackChangedListener {
    public void onBackStockChanged(int stockCount);
  }
  public interface OnTabChangedListener {
    public void onTabChanged(int stockCount);
  }

  public interface ToolBarItemClickListener {
    public void onToolBarLeftItemClick();
    public void onToolBarRightItemClick();

    public void onToolBarTitleViewClick();
  }

}
