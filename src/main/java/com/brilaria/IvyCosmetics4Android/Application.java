/*
 * Sets up process-wide state when the app starts: it initializes Realm, installs a ViewPump
 * interceptor that applies the default Calligraphy font, and registers itself for every activity's
 * lifecycle callbacks. Those callbacks record the display size of each newly created activity and
 * drive a small state machine. The state machine tells MainActivity or AuthActivity when the app
 * returns to the foreground. Static helpers build backend URLs from a base that a system property
 * can override, and a single DataManager is created lazily and shared by all callers.
 */
package com.brilaria.IvyCosmetics4Android;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.brilaria.IvyCosmetics4Android.activity.AuthActivity;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;

public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

  private static final String DEV_SCHEME = "http://";
  private static final String DEV_BASE_URL = "dev.backend.example";

  private static final String PRO_SCHEME = "https://";
  private static final String PRO_BASE_URL = "backend.example";

  private static final String SERVER_VERSION = "/v1";

  private static final String INTRODUCER_URL = "/im-web/middleman";                 // 紹介経由申し込みフォーム
  private static final String IM_REGISTER_FORM_URL = "/im-web/directly_registering_form";   // IM会員登録

  public static int REALM_CURRENT_SCHEMA_VERSION = 8;

  /**
   * Active is set when MainActivity or AuthActivity resumes, Background when one of them pauses,
   * and BackStackChanging when any other activity pauses.
   */
  enum ApplicationState {
    Active,
    Background,
    BackStackChanging;
  }

  public static String getURL() {
    return baseURL() +SERVER_VERSION;
  }
  // 会員登録フォームURL
  public static String getImRegisterFormUrl() { return baseURL() + IM_REGISTER_FORM_URL; }
  // 紹介経由　申し込みフォームURL
  public static String getIntroducerFormUrl() { return baseURL() + INTRODUCER_URL; }          // 紹介経由


  /**
   * Assigned in onCreate, so self() returns null before the application object has been created.
   */
  private static Application sInstance;
  static DataManager _dataManager;

  /**
   * Starting as Background means the first resume of MainActivity or AuthActivity counts as
   * entering the foreground and fires the listener.
   */
  private ApplicationState applicationState = ApplicationState.Background;

  public static Application self() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
      sInstance = this;

      // Must run before any Realm instance is opened anywhere in the app.
      Realm.init(this);

      registerActivityLifecycleCallbacks(this);

      // The interceptor only reaches views inflated through a ViewPump-wrapped context, which
      // ActivityBase.attachBaseContext provides.
      ViewPump.init(ViewPump.builder()
              .addInterceptor(new CalligraphyInterceptor(
                      new CalligraphyConfig.Builder()
                              .setDefaultFontPath(getString(R.string.app_font))
                              .setFontAttrId(R.attr.fontPath)
                              .build()))
              .build());
  }

  /**
   * Built on first call from the application context; later calls return the same static instance.
   */
  public DataManager getDataManager() {
    if (_dataManager == null) {
      _dataManager = new DataManager(getApplicationContext());
    }
    return _dataManager;
  }

  /**
   * Both stay 0 until the first activity is created.
   */
  private int widthPixels = 0;
  private int heightPixels = 0;
  public int getWidthPixels() {
    return widthPixels;
  }
  public int getHeightPixels() {
    return heightPixels;
  }


  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    // Each created activity overwrites the values, so they reflect the most recently created one.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    widthPixels = displayMetrics.widthPixels;
    heightPixels = displayMetrics.heightPixels;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  public interface ApplicationStateTransitionListener {
    void applicationWillEnterForeground();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (activity instanceof MainActivity || activity instanceof AuthActivity) {
      // Trace: MainActivity opens another activity X; Main pauses (Background), X pauses on return
      // (BackStackChanging), Main resumes and returns here, so no foreground event fires for that
      // round trip.
      if (applicationState == ApplicationState.BackStackChanging) {
        return;
      }

      // The listener fires only on a transition into Active, not on every resume.
      if (applicationState != ApplicationState.Active) {
        applicationState = ApplicationState.Active;
        if (activity instanceof ApplicationStateTransitionListener) {
          ApplicationStateTransitionListener listener = (ApplicationStateTransitionListener) activity;
          listener.applicationWillEnterForeground();
        }
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (activity instanceof MainActivity || activity instanceof AuthActivity) {
      if (applicationState != ApplicationState.Background) {
        applicationState = ApplicationState.Background;
      }
    } else if (applicationState != ApplicationState.BackStackChanging) {
      applicationState = ApplicationState.BackStackChanging;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  /**
   * Reads the "backend.url" system property and falls back to the https production host when it is
   * unset.
   */
  public static String baseURL() {
    return System.getProperty("backend.url", PRO_SCHEME + PRO_BASE_URL);
  }

}
