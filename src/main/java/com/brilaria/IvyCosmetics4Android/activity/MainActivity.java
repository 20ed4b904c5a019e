/*
 * Runs the app's main screen: a home menu that covers a pager of five tab fragments, a toolbar
 * whose left button, title and down arrow follow the visible tab, and a right-side drawer of
 * account, sync, link and settings items. onCreate wires the views and the pager adapter, then
 * either starts AuthActivity for a result or shows the home menu; onActivityResult completes that
 * login path. Page callbacks, the toolbar listeners and onTabChanged each find the current tab's
 * fragment through the adapter, cast it to FragmentBase and read its child back stack. The flags
 * mIsHome, mAuthFinish and dataSynchronizing are shared between the drawer handler, the login path
 * and the foreground update check.
 */
package com.brilaria.IvyCosmetics4Android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.AnnounceListViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.CurrentStockRootFragment;
import com.brilaria.IvyCosmetics4Android.fragment.DealingViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.HomeMenuFragment;
import com.brilaria.IvyCosmetics4Android.fragment.LoadingProgressFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PopupAlertDialogFragment;
import com.brilaria.IvyCosmetics4Android.fragment.SaleRootFragment;
import com.brilaria.IvyCosmetics4Android.fragment.SaleTrendRootFragment;
import com.brilaria.IvyCosmetics4Android.fragment.UserInfoEditFragment;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

public class MainActivity extends ActivityBase  implements ViewPager.OnPageChangeListener, Application.ApplicationStateTransitionListener {

    /**
     * Bound to the main looper, so the sync completion callback posts its progress and dialog
     * changes to the main thread, whichever thread calls onComplete.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One pager page. fragment is not final, so instantiateItem can replace it with the instance
     * the FragmentManager actually attached.
     */
    private class TabInfo {
        String title;
        int icon;
        Fragment fragment;
        TabInfo(String t, int i, Fragment f) { title = t; icon = i; fragment = f; }
    }
    /**
     * Array order fixes the pager indexes. Index 1 is the stock tab, the only one that shows the
     * toolbar down arrow (see onPageSelected and setIndex). Each fragment is built once with the
     * activity, or replaced by the one the pager restores, and must be a FragmentBase, because the
     * listeners cast it.
     */
    private final TabInfo tabInfos[] = new TabInfo[] {
            new TabInfo("レジ", R.drawable.menu_sale, new SaleRootFragment()),
            new TabInfo("在庫", R.drawable.menu_stock, new CurrentStockRootFragment()),
            new TabInfo("取引履歴", R.drawable.menu_deal, new DealingViewFragment()),
            new TabInfo("売上推移", R.drawable.menu_sale_trend, new SaleTrendRootFragment()),
            new TabInfo("お知らせ", R.drawable.menu_info, new AnnounceListViewFragment()),
    };

    private DrawerLayout mDrawerLayout;
    protected Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter adapter;
    private View mDrawerContent;
    private ScrollView mDrawerMenuScrollView;
    private ImageView mToolBarLeftButton;
    private TextView mToolTitleTextView;
    private TextView mMemberNameTextView;
    private TextView mMemberSalesPersonCodeTextView;
    private TextView mPrinterName;
    private DataManager mDataManager;
    /**
     * Last state reported by onPageScrollStateChanged. onTabChanged notifies the tab only while
     * this is SCROLL_STATE_IDLE, and setIndex forces it to IDLE after a jump.
     */
    private int mPageScrollState;
    private ImageView mToolBarDownArrow;
    private ImageView mToolBarLogo;
    /**
     * True while the home menu covers the tabs. It is set only by showHomeMenu, and the logout
     * branch of the drawer handler reads it.
     */
    private Boolean mIsHome;
    /**
     * False while the login started from onCreate is pending, and true once a member is logged in.
     */
    private Boolean mAuthFinish;
    /**
     * Holds the last update notice so onPause can dismiss it. The reference is kept after
     * dismissal.
     */
    private PopupAlertDialogFragment updateInfoPopupAlertDialog;
    final String URL_IVY_WEB = "https://cosmetics-web.example/web";
    final String URL_IVY_WEB_DEV = "http://dev-web.example/web";
    /**
     * True from the OK press on the sync confirmation until the sync's onComplete runs. While it
     * is true, the drawer's sync item returns before showing another dialog.
     */
    boolean dataSynchronizing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id looked up below must exist in this layout, including the container that
        // holds the home menu fragment.
        setContentView(R.layout.drawer);
        mDataManager = ((Application) getApplication()).getDataManager();
        mTabLayout = (TabLayout) findViewById(R.id.tab_menu);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mDrawerLayout = findViewById(R.id.drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolTitleTextView =  (TextView) findViewById(R.id.toolbar_title);
        mDrawerContent = (View) findViewById(R.id.drawer_container_include_tabview);
        mToolBarLeftButton = (ImageView)findViewById(R.id.left_button_image_view);
        mToolBarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        mToolBarDownArrow = (ImageView)findViewById(R.id.toolbar_title_icon);
        mDrawerMenuScrollView = (ScrollView) findViewById(R.id.drawer_menu_scrollview);
        mMemberNameTextView = (TextView) findViewById(R.id.account_name_text_view);
        mMemberSalesPersonCodeTextView = (TextView) findViewById(R.id.account_code_text_view);
        mPrinterName = (TextView)findViewById(R.id.printer_setting_name_text_view);

        // Fills the drawer header only if a member is already stored. With no member it returns
        // early and the header keeps its layout text until the post-login call.
        updateDrawerAccountItemView();

        mToolBarLeftButton.setOnClickListener(toolbarLeftItemClickListener);
        mToolTitleTextView.setOnClickListener(toobarTitleClickListener);
        // onPrepareOptionsMenu inflates drawer_toggle into this toolbar, and onOptionsItemSelected
        // opens the drawer from that item.
        setSupportActionBar(mToolbar);

        // getItem hands out the instances held in tabInfos instead of building new ones, so the
        // casts and lookups elsewhere in this class reach the same objects the pager shows.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabInfos[position].fragment;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the FragmentManager can return a fragment it restored under the
                // pager's tag without calling getItem. Writing it back keeps tabInfos pointing at
                // the attached instance, so later isAdded and child-manager checks see the live
                // fragment.
                Fragment f = (Fragment) super.instantiateItem(container, position);
                tabInfos[position].fragment = f;
                return f;
            }
            @Override
            public int getCount() {
                return tabInfos.length;
            }
        };

        mViewPager.setAdapter(adapter);
        // The page listener is added only afterwards, so this first selection of tab 0 fires no
        // onPageSelected or onTabChanged.
        mViewPager.setCurrentItem(0, false);
        mViewPager.addOnPageChangeListener(this);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) in the loop below
        // returns a tab for every index below tabInfos.length.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Replaces each tab's default view with tab_item and fills its icon and title from
        // tabInfos at the same index.
        for (int i = 0; i < tabInfos.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_item);
            ((ImageView) tab.getCustomView().findViewById(R.id.tab_item_icon)).setImageResource(tabInfos[i].icon);
            ((TextView) tab.getCustomView().findViewById(R.id.tab_item_title)).setText(tabInfos[i].title);
        }

        // The drawer menu items are the direct children of the single LinearLayout inside the
        // scroll view. They all share one listener, which dispatches by view id, so a new item
        // needs a case there.
        LinearLayout l = (LinearLayout) mDrawerMenuScrollView.getChildAt(0);
        for (int i = 0; i < l.getChildCount(); i++) {
            l.getChildAt(i).setOnClickListener(drawerMenuItemClickListener);
        }

        final NavigationView nav =  findViewById(R.id.nav_view);
        TextView version = nav.findViewById(R.id.textView_version);
        String v = mDataManager.getLocalDataManager().getVersionName();
        version.setText("Ver." + v);

        nav.requestDisallowInterceptTouchEvent(true);

        // ログインしていないければログインする
        if (!getDataManager().getLocalDataManager().isLoggedIn()) {
            // Keeping this false makes applicationWillEnterForeground skip the update check until
            // onActivityResult marks the login done.
            mAuthFinish = false;
            LaunchLoginFragment();
        } else {
            mAuthFinish = true;
            updateDrawerAccountItemView();
            showHomeMenu(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the printer model name on every resume, so a change saved in the printer
        // settings screen shows when the user returns. The empty-string default selects the
        // placeholder text.
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String printerModelName = pref.getString("printer_info_model_name", "");
        if (printerModelName.equals("")) {
            mPrinterName.setText("なし");
        } else {
            mPrinterName.setText(printerModelName);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an update notice that is still open when the activity pauses.
        if (updateInfoPopupAlertDialog!=null) updateInfoPopupAlertDialog.dismiss();
    }

    @Override
    public
    void setToolBarLeftItem(Drawable image) {
        mToolBarLeftButton.setImageDrawable(image);
    }

    @Override
    public
    void setToolBarTitle(String title) {
        mToolTitleTextView.setText(title);
    }

    /**
     * Opens SubActivity with the drawer item's view id as the "type" extra. SubActivity must map
     * that id to a screen, and startSubActivity does the same.
     */
    private void presentFragmentWithId(int fragmentId) {
        Intent intent=new Intent(this, SubActivity.class);
        intent.putExtra("type", fragmentId);
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so repeated prepare calls never stack duplicate
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.drawer_toggle, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the drawer from the right edge, the same edge closeDrawer uses. Any other item
        // returns false to fall through.
        if (id == R.id.right_side_menu_button) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called many times during a swipe. It reads the pager's current item, not the position
        // argument, and refreshes the left button and the title to match that tab.
        FragmentBase currentFragment = (FragmentBase) adapter.getItem(mViewPager.getCurrentItem());
        // Guards against using the child fragment manager before the tab fragment is attached, for
        // example on early scroll callbacks after creation.
        if (currentFragment.getActivity() == null) return;
        if (!currentFragment.isAdded()) return;
        // The title comes from the child fragment that the tab reports as visible, so a pushed
        // screen inside a tab can show its own title.
        FragmentBase fragment = (FragmentBase) currentFragment.currentVisibleFragment(currentFragment.getChildFragmentManager());
        // A non-empty child back stack shows the back image, and an empty one shows the home
        // image. toolbarLeftItemClickListener uses the same test to choose between popping and
        // going home.
        if (currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            mToolBarLeftButton.setImageDrawable(getDrawableForVersion(R.drawable.back_button));
        } else {
            mToolBarLeftButton.setImageDrawable(getDrawableForVersion(R.drawable.home_button));
        }
        mToolBarLeftButton.setOnClickListener(toolbarLeftItemClickListener);
        mToolTitleTextView.setText(fragment.getToolBarTitle(this));
        // Does nothing during a drag, because onTabChanged returns unless the scroll state is
        // idle.
        onTabChanged();
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping reaches this as well as setIndex, so the arrow stays in step with the tab
        // whichever way the page changes.
        switch (position) {
            case 1:
                showToolBarDownArrow(true);
                break;
            default:
                showToolBarDownArrow(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Recording the state first means the call for the IDLE transition passes the guard in
        // onTabChanged and notifies the tab once the swipe settles.
        mPageScrollState = state;
        onTabChanged();
    }

    private void onTabChanged() {
        // A swipe from tab 0 to tab 1 reports DRAGGING, then SETTLING, then IDLE. Only the IDLE
        // call gets past this check, so the tab hears of the change once.
        if (mPageScrollState != ViewPager.SCROLL_STATE_IDLE) return;

        FragmentBase currentFragment = (FragmentBase)adapter.getItem(mViewPager.getCurrentItem());
        // Only tab fragments that implement OnTabChangedListener are notified, and they receive
        // the current pager index.
        if (currentFragment instanceof OnTabChangedListener) {
            ((OnTabChangedListener)currentFragment).onTabChanged(mViewPager.getCurrentItem());
        }
    }

    public void showToolBarDownArrow(Boolean show) {
        if (show) {
            mToolBarDownArrow.setVisibility(View.VISIBLE);
        } else {
            mToolBarDownArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not checked, so any return from AuthActivity marks login done,
        // refreshes the header and shows the home menu.
        if (requestCode == AuthActivity.AUTH_ACTIVITY_REQUEST_CODE) {
            // ログインから戻ってきたときは、ホームメニューを表示する。
            mAuthFinish = true;
            updateDrawerAccountItemView();
            showHomeMenu(true);
        } else if (requestCode == UserInfoEditFragment.REQUEST_CODE){
            // A return from the account edit screen refreshes the name and code in the drawer
            // header.
            updateDrawerAccountItemView();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void updateDrawerAccountItemView() {
        Member m = mDataManager.getLocalDataManager().getCurrentMember();
        // With no current member the header text is left unchanged.
        if (m == null) return;
        // copyFromRealm yields an unmanaged copy, so its getters can be read while the realm is
        // open. The finally block closes the realm even if a setText call throws.
        Realm r = mDataManager.getLocalDataManager().currentRealm();
        try {
            m = r.copyFromRealm(m);
            mMemberNameTextView.setText(m.getName());
            mMemberSalesPersonCodeTextView.setText(m.getSalesPersonCode());
        } finally {
            r.close();
        }
    }

    /**
     * With child screens on the current tab's back stack, the visible child either handles the
     * press itself or the stack is popped. With none, the click hides the arrow and returns to the
     * home menu.
     */
    private View.OnClickListener toolbarLeftItemClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentBase currentFragment = (FragmentBase) adapter.getItem(mViewPager.getCurrentItem());
                    if (currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        FragmentBase fragment = (FragmentBase) currentFragment.currentVisibleFragment(currentFragment.getChildFragmentManager());
                        if (fragment instanceof ToolBarItemClickListener) {
                            //リスナを設定している場合のリスナを処理する
                            ((ToolBarItemClickListener)fragment).onToolBarLeftItemClick();
                        } else {
                            //リスナを設定していなかったらBackContorol
                            popFragment(currentFragment.getChildFragmentManager());
                        }
                    } else {
                        showToolBarDownArrow(false);
                        showHomeMenu(true);
                    }
                }
            };

    /**
     * Unlike the left button, the title click goes to the tab's root fragment, not its visible
     * child, and is ignored unless that root implements ToolBarItemClickListener.
     */
    private View.OnClickListener toobarTitleClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentBase currentFragment = (FragmentBase) adapter.getItem(mViewPager.getCurrentItem());
                    if (currentFragment instanceof ToolBarItemClickListener) {
                        ((ToolBarItemClickListener)currentFragment).onToolBarTitleViewClick();
                    }
                }
            };

    /**
     * The drawer closes first, then the clicked view's id picks the action. Ids with no case fall
     * to the default and only close the drawer.
     */
    private View.OnClickListener drawerMenuItemClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    switch (v.getId()) {
                        case R.id.log_out_drawer_item :
                            // The login state is captured before logout() changes it, so restart
                            // runs only if someone was logged in when the item was tapped.
                            boolean dataExists = getDataManager().getLocalDataManager().isLoggedIn();
                            getDataManager().getLocalDataManager().logout();
                            // When the tabs are showing, the pager jumps back to tab 0 and every
                            // tab fragment resets its main view. This relies on each tabInfos
                            // fragment being a FragmentBase.
                            if (mIsHome == false) {
                                mViewPager.setCurrentItem(0, false);
                                for (int i=0; i<tabInfos.length; i++) {
                                    ((FragmentBase)tabInfos[i].fragment).initializeMainView(MainActivity.this);
                                }
                            }
                            if (dataExists) {
                                // Replaces this activity with the login screen.
                                restart();
                            }
                            break;
                        case R.id.account_info_drawer_item:
                            Intent accountIntent = new Intent(MainActivity.this, SubActivity.class);
                            accountIntent.putExtra("type", v.getId());
                            // Started for a result so that onActivityResult, matching
                            // UserInfoEditFragment.REQUEST_CODE, refreshes the drawer header.
                            startActivityForResult(accountIntent, UserInfoEditFragment.REQUEST_CODE);
                            break;
                        case R.id.sale_targets_drawer_item:
                            // 販売目標編集
                            presentFragmentWithId(v.getId());
                            break;
                        case R.id.customer_list_drawer_item:
                            // 顧客管理
                            startSubActivity(v.getId());
                            break;
                        case R.id.paypal_inquiry_drawer_item:
                            // Opens the link in any app that handles ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support-blog.example"));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can open the link; stay on this screen.
                            }

                            break;
                        case R.id.synchronization_drawer_item:
                            // Returns instead of breaking, so no confirmation dialog appears while
                            // a sync is running.
                            if (dataSynchronizing) return;

                            PopupAlertDialogFragment synchronizePopupAlertDialog =
                                    PopupAlertDialogFragment.newInstance("同期処理実行の確認",
                                            "同期処理を行います。\n必ずネット環境の\n良い場所で行って下さい。\nまた、時間を要する場合があるため、ご了承頂けましたら、OKをタップして下さい。",
                                            new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                                @Override
                                                public void onAlertButtonClick(int alertButton, int tag) {
                                                    if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                                                        // The flag is set before the sync starts and is
                                                        // cleared in onComplete on both success and failure.
                                                        dataSynchronizing = true;
                                                        LoadingProgressFragment.show(getSupportFragmentManager());
                                                        FragmentBase currentFragment;
                                                        // A GONE pager container means the home menu is
                                                        // showing, so the home menu fragment becomes the
                                                        // listener's fragment. Otherwise the current tab
                                                        // fragment is used.
                                                        if (mDrawerContent.getVisibility() == View.GONE) {
                                                            currentFragment = (FragmentBase)getSupportFragmentManager().findFragmentById(R.id.drawer_container_include_home_menu);
                                                        } else {
                                                            currentFragment = (FragmentBase) adapter.getItem(mViewPager.getCurrentItem());
                                                        }
                                                        getDataManager().doDataSynchronization(new DataManager.OnCompleteListener(currentFragment) {
                                                            @Override
                                                            public void onComplete(final boolean success, Object resultObject, Throwable error) {
                                                                // Cleared on whichever thread calls onComplete,
                                                                // before the posted UI work runs.
                                                                dataSynchronizing = false;
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        // Hides the progress fragment and shows a success or
                                                                        // failure dialog chosen by the success flag.
                                                                        LoadingProgressFragment.hide();
                                                                        PopupAlertDialogFragment.newInstance(success ? "完了" : "エラー",
                                                                                success ? "同期処理が完了しました。" : "同期処理に失敗しました。\n再度ログインしてください。")
                                                                                .show(getSupportFragmentManager());
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                            synchronizePopupAlertDialog.show(getSupportFragmentManager());
                            break;
                        case R.id.ivy_web_drawer_item:
                            // Reuses the intent variable declared in the support-link case, since
                            // all cases share the switch's scope.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.URL_IVY_WEB));
                            try {
                                MainActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can open the link; stay on this screen.
                            }
                            break;
                        case R.id.other_setting_drawer_item:
                            startSubActivity(v.getId());
                            break;
                        case R.id.im_register_drawer_item:
                            startSubActivity(v.getId());
                            break;
                        case R.id.ivys_eye_drawer_item:
                            // Asks for confirmation before opening the address from
                            // url_skin_analytics_production in a browser. Only the positive button
                            // opens it.
                            PopupAlertDialogFragment iveseyeDialog = PopupAlertDialogFragment.newInstance("IVY's EYE", "ブラウザを開きます。\nよろしければ、\n「OK」を押してください。", new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                @Override
                                public void onAlertButtonClick(int alertButton, int tag) {
                                    if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                                        Uri uri = Uri.parse(getString(R.string.url_skin_analytics_production));
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(it);
                                        } catch (ActivityNotFoundException e) {
                                            // No app can open the link; stay on this screen.
                                        }
                                    }
                                }
                            });
                            iveseyeDialog.show(getSupportFragmentManager());
                            break;
                        case R.id.printer_setting_drawer_item:
                            startSubActivity(v.getId());
                            break;
                        default:
                            // 何もしない。
                            break;
                    }
                }
            };
    /**
     * onActivityResult matches AUTH_ACTIVITY_REQUEST_CODE to finish the login path.
     */
    private void LaunchLoginFragment() {
        Intent intent = new Intent(MainActivity.this, com.brilaria.IvyCosmetics4Android.activity.AuthActivity.class);
        startActivityForResult(intent, AuthActivity.AUTH_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Starts the login screen without a result and finishes this activity, so the login screen
     * takes its place instead of returning here.
     */
    private void restart() {
        Intent intent = new Intent();
        intent.setClass(this, com.brilaria.IvyCosmetics4Android.activity.AuthActivity.class);
        startActivity(intent);
        finish();
    }

    private void startSubActivity(int id) {
        Intent intent = new Intent(MainActivity.this, SubActivity.class);
        intent.putExtra("type", (int)id);
        startActivity(intent);
    }

    /**
     * Looks the drawer up by id again instead of using mDrawerLayout. It is the same view, closed
     * from the right edge that onOptionsItemSelected opens.
     */
    private void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        drawer.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Public entry used to leave the home menu for a given tab. The pager jumps without animation,
     * and index 1 shows the down arrow.
     */
    public void setIndex(int index) {
        showHomeMenu(false);
        if (index == 1) {
            showToolBarDownArrow(true);
        }
        mViewPager.setCurrentItem(index, false);
        // Forced to idle so that a state left over from an earlier swipe cannot block the next
        // onTabChanged notification.
        mPageScrollState = ViewPager.SCROLL_STATE_IDLE;
    }

    public int getCurPage() {
        return mViewPager.getCurrentItem();
    }

    /**
     * true hides the tab container and title, keeps the left button's space but makes it
     * invisible, shows the logo and asks the home menu fragment to fetch announcements. false
     * restores the tab view.
     */
    private void showHomeMenu(boolean show) {
        mIsHome = show;
        if (show) {
            mDrawerContent.setVisibility(View.GONE);
            mToolBarLeftButton.setVisibility(View.INVISIBLE);
            mToolBarLogo.setVisibility(View.VISIBLE);
            mToolTitleTextView.setVisibility(View.GONE);
            // The cast requires drawer_container_include_home_menu to hold a HomeMenuFragment.
            HomeMenuFragment f = (HomeMenuFragment)getSupportFragmentManager().findFragmentById(R.id.drawer_container_include_home_menu);
            f.fetchAnnouces();
        } else {
            mDrawerContent.setVisibility(View.VISIBLE);
            mToolBarLeftButton.setVisibility(View.VISIBLE);
            mToolBarLogo.setVisibility(View.GONE);
            mToolTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the home menu to reveal the tabs. super.onBackPressed is not called, so
        // on the tab view back does nothing here.
        if (mDrawerContent.getVisibility() == View.GONE) {
            showHomeMenu(false);
        }
    }

    @Override
    public void applicationWillEnterForeground() {

        // No update check until the launch-time login check has passed; mAuthFinish is set in
        // onCreate and on return from login.
        if (mAuthFinish == false) {
            return;
        }

        // アプリが復帰した時に、アプリの最新版があったら通知する。
        FragmentBase currentFragment = (FragmentBase)getSupportFragmentManager().findFragmentById(R.id.drawer_container_include_home_menu);

        // 現在表示されているアプリのバージョンを取得
        final String packageName = getPackageName();
        getDataManager().getLocalDataManager().getVersionName();
        getDataManager().fetchAppLatestVersion(new DataManager.OnCompleteListener<String>(currentFragment) {
            @Override
            public void onComplete(boolean success, final String resultObject, Throwable error) {
                // A failed request or a null result shows nothing. Any non-null string is treated
                // as a newer version name and shown in the message.
                if (success == false) return;
                if (resultObject != null) {
                    final String VersionMessage = "最新版 Ver." + resultObject + "が見つかりました。\n最新版をインストールしてください。\nストアに移動します。";
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stored in the field so onPause can dismiss it if the activity pauses
                            // while the notice is open.
                            updateInfoPopupAlertDialog =
                                    PopupAlertDialogFragment.newInstance("お知らせ",
                                            VersionMessage,
                                            true,
                                            new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                                @Override
                                                public void onAlertButtonClick(int alertButton, int tag) {
                                                    if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse("market://details?id=" + packageName));
                                                        try {
                                                            MainActivity.this.startActivity(intent);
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
