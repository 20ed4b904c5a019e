/*
 * Shows a PayPal authorization page in a WebView and catches the redirect whose URL contains
 * "/paypal-authorization". It reads that URL's query to pick the next step. An email scope leads
 * through access token, primary email, saving the member and registering the permission. The
 * payments scope alone goes straight to registration. Every outcome ends in a popup dialog, and
 * its button closes the screen by popping the fragment or finishing the activity, as set by the
 * Sender argument. Cookies and cache are cleared first, so each visit starts without an earlier
 * PayPal session.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.paypal.PayPalApiManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

public class PaypalPermissionWebViewFragment extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener, AlertDialogFragment.AlertDialogFragmentDelegate {

    /**
     * Bundle keys for the page URI and the Sender. They are written by newInstance and read back
     * in onCreate.
     */
    public static final String ARGUS_PAYPAL_PERMISSION_URI = "ARGUS_PAYPAL_PERMISSION_URI";
    public static final String ARGUS_SENDER = "ARGUS_SENDER";
    private String mPaypalPermissonUri;
    private Sender mSender;

    /**
     * Result code set on the host activity before it finishes, only when the Sender is Activity.
     */
    public static final int RESULT_CODE = 1051;

    /**
     * Chooses how the dialog callbacks close this screen: Fragment pops it, and Activity sets
     * RESULT_CODE and finishes the host.
     */
    public enum Sender {
        Fragment,
        Activity,
    }

    private WebView mWebView;
    /**
     * Only its nullness is used. When set, the success dialog is built with the overload that
     * takes an extra tag.
     */
    private SaleSummaryEditFragment mFragment;

    public static PaypalPermissionWebViewFragment newInstance(String str_url, Sender receiver){
        Bundle args = new Bundle();
        args.putString(ARGUS_PAYPAL_PERMISSION_URI, str_url);
        args.putSerializable(ARGUS_SENDER, receiver);

        PaypalPermissionWebViewFragment fragment = new PaypalPermissionWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PaypalPermissionWebViewFragment newInstance(String str_url, Sender receiver, SaleSummaryEditFragment callBackfragment){
        Bundle args = new Bundle();
        args.putString(ARGUS_PAYPAL_PERMISSION_URI, str_url);
        args.putSerializable(ARGUS_SENDER, receiver);

        PaypalPermissionWebViewFragment fragment = new PaypalPermissionWebViewFragment();
        // This is kept on this instance only. The first overload leaves it null.
        fragment.mFragment = callBackfragment;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getToolBarTitle(ActivityBase activity){
        return "PayPal認証";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On versions before Lollipop the legacy sync manager must exist before deleteCookies,
        // onResume and onPause call CookieSyncManager.getInstance().
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this.getActivity());
            CookieSyncManager.getInstance().startSync();
        }
        deleteCookies();
        // The stored URI is not used for loading; the WebView loads locally built HTML instead.
        mPaypalPermissonUri = getArguments().getString(ARGUS_PAYPAL_PERMISSION_URI);
        mSender = (Sender)getArguments().getSerializable(ARGUS_SENDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paypal_permission_webview, container, false);

        mWebView = ((WebView)rootView.findViewById(R.id.webView_paypal_auth));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Passing true also clears the disk cache. Together with the cookie removal in onCreate,
        // this drops pages cached from an earlier attempt.
        mWebView.clearCache(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            /*
             * 認証結果のURLであればアプリで処理してtrueを返す
             * そうでなければfalseを返してWebViewで読み込む
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                String str_url;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    str_url = request.getUrl().toString();
                }
                else{
                    str_url = view.getUrl();
                }
                return shouldOverrideUrl(str_url);
            }
            // The older String overload sends its URL to the same handler, so both overloads
            // decide the same way.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String str_url) {
                return shouldOverrideUrl(str_url);
            }
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // 証明書エラーのページは読み込まない
                handler.cancel();
            }
            // shouldOverrideUrlLoadingの処理が共用なので、処理を別メソッドにして利用
            private boolean shouldOverrideUrl(final String url) {

                // Any URL containing "/paypal-authorization" is handled here and returns true
                // whatever the outcome, so the WebView never loads it. Every other URL returns
                // false and loads normally.
                if (url.contains("/paypal-authorization")) {
                    Member currentMember = getDataManager().getLocalDataManager().getCurrentMember();
                    String salesPersonCode = currentMember.getSalesPersonCode();
                    // Tags later crash reports with the current member's sales person code.
                    FirebaseCrashlytics.getInstance().setUserId(salesPersonCode);
                    //
                    // registering permission if authorization succeeded
                    //
                    if (url.contains("code=")
                            && url.contains("scope=")) {
                        String[] codeUrl = url.split("scope=");
                        String decodeScope = StringUtils.urlDecode(codeUrl[codeUrl.length - 1]);
                        if (decodeScope.contains("email")) {
                            // The code is the text between "code=" and "&scope=email". For the
                            // example above this is "AB". The URL must have code before scope, and
                            // scope must start with email.
                            String authorizationCode = url.split("code=")[1].split("&scope=email")[0];
                            // Registers the fixed payments scope, not the decoded string, which
                            // here also holds "email".
                            registerEmailAndPayPalPermission(authorizationCode, "https://api.paypal.com/v1/payments/.*");

                        } else if (decodeScope.equals("https://api.paypal.com/v1/payments/.*")) {
                            // The scope equals the payments pattern exactly, so the email steps
                            // are skipped.
                            registerPaypalPermision(decodeScope);

                        } else {
                            showCustomAlertDialog("エラー", "認証情報の同期に失敗しました。\n一旦ログアウトをして、再度ログインしてください。", true);

                        }

                    }
                    //
                    // showing error if access was denied
                    //
                    else if (url.contains("error=access_denied")) {
                        showCustomAlertDialog("PayPal認証", "認証に失敗しました。\n\nPayPal決済を行うには「一部の個人設定情報へのアクセス」に許可、同意していただく必要がございます。", true);

                    }else{
                        showCustomAlertDialog("エラー", "認証に失敗しました。\n一旦ログアウトをして、再度ログインしてください。", true);

                    }

                    // trueを返して、WebViewでの読み込みを止める
                    return true;
                } else {

                    // falseを返して、WebViewでページを読み込む
                    return false;
                }
            }

        });

        // The auth page is built locally and loaded as data, so the first request goes through
        // shouldOverrideUrlLoading only after that page navigates.
        String paypalAuthorizationHtml = PayPalApiManager.paypalAuthPageHTML(this.getContext());

        mWebView.loadData(paypalAuthorizationHtml, "text/html", "UTF-8");
        return rootView;
    }


    /**
     * Runs a chain: exchange the code for a token, fetch the primary email, save it on the member,
     * then register the scope. A failure at any step shows its own dialog and stops the chain.
     * Only the save step is posted to the main thread.
     */
    private void registerEmailAndPayPalPermission(String authorizationCode, String scope) {

        PayPalApiManager.getAccessToken(authorizationCode, (accessToken, resultCode) -> {
            if (accessToken != null) {
                PayPalApiManager.getPrimaryEmail(accessToken, (email, resultCode2) -> {
                    if (email != null) {

                        //
                        // update sales person e-mail if email get successful
                        //
                        mainHandelr.post(new Runnable() {
                            @Override
                            public void run() {
                                // Works on a detached copy, so the email can be set after the
                                // Realm used to read it is closed.
                                Member member = getMember();
                                member.setEmail(email);
                                getDataManager().saveMember(member, new DataManager.OnCompleteListener(PaypalPermissionWebViewFragment.this) {
                                    @Override
                                    public void onComplete(boolean sussess, Object values, Throwable error) {
                                        if (sussess) {

                                            registerPaypalPermision(scope);

                                        } else {

                                            showCustomAlertDialog("エラー", "メールアドレスの保存に失敗しました。\n再度、認証を行ってください。", true);

                                        }
                                    }
                                });
                            }
                        });

                    } else {

                        //
                        // showing error if email get fail
                        //
                        showCustomAlertDialog("エラー", "メールアドレス情報の取得に失敗しました。\n再度、認証を行ってください。", true);

                    }
                });
            } else {

                //
                // showing error if accessToken get fail
                //
                showCustomAlertDialog("エラー", "アクセス情報の取得に失敗しました。\n再度、認証を行ってください。", true);

            }
        });
    }

    /**
     * Bound to the main looper and created with the instance. It moves callback work onto the UI
     * thread before touching data or dialogs.
     */
    private Handler mainHandelr = new Handler(Looper.getMainLooper());
    /**
     * Posts registration to the main thread, then posts the result again so the dialog is shown
     * there. The success dialog differs by whether a callback fragment was given, but its button
     * still reaches onAlertButtonClick.
     */
    private void registerPaypalPermision(String decodeScope) {
        mainHandelr.post(new Runnable() {
            @Override
            public void run() {
                DataManager dm = getDataManager();
                dm.registerPaypalPermissionResult(decodeScope, new DataManager.OnCompleteListener(PaypalPermissionWebViewFragment.this) {
                    @Override
                    public void onComplete(boolean success, Object values, Throwable error) {
                        mainHandelr.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    if(mFragment != null){
                                        PopupAlertDialogFragment
                                                .newInstance("PayPal認証", "認証に成功しました",true, 0x6E, PaypalPermissionWebViewFragment.this)
                                                .show(getActivity().getSupportFragmentManager());
                                    }else{
                                        showCustomAlertDialog("PayPal認証", "認証に成功しました", true);
                                    }

                                } else {
                                    showCustomAlertDialog("エラー", "認証に失敗しました。\n一旦ログアウトをして、再度ログインしてください。", true);

                                }
                            }
                        });
                    }
                });
                    }
                });
    }

    /**
     * copyFromRealm returns an unmanaged copy, and it must run before close because managed
     * objects become invalid once their Realm closes. finally closes the Realm even if copying
     * throws.
     */
    private Member getMember(){
        Member m = getDataManager().getLocalDataManager().getCurrentMember();
        Realm realm = getDataManager().getLocalDataManager().currentRealm();
        try {
            return realm.copyFromRealm(m);
        }finally {
            realm.close();
        }
    }

    /**
     * Does nothing when the fragment is no longer attached, so no dialog appears and the screen is
     * not closed by a button.
     */
    private void showCustomAlertDialog(String title, String message, Boolean isCancelButtonHide){
        if (getActivity() == null) {
            return;
        }
        PopupAlertDialogFragment
                .newInstance(title, message, isCancelButtonHide.booleanValue(), PaypalPermissionWebViewFragment.this)
                .show(getActivity().getSupportFragmentManager());
    }

    /**
     * Closes the screen on any button index, which is fine because the dialogs are shown with the
     * cancel button hidden.
     */
    @Override
    public void onAlertButtonClick(int buttonIndex, int recogTag) {
        switch (mSender) {
            case Fragment:
                popFragment();
                break;

            case Activity:
                getActivity().setResult(RESULT_CODE);
                getActivity().finish();
                break;
        }
    }

    /**
     * Unlike onAlertButtonClick, this closes the screen only for the positive button; other
     * buttons leave it open.
     */
    @Override
    public void alertDialogClickedButton(int buttonIndex, int reqCode) {

        if(buttonIndex == DialogInterface.BUTTON_POSITIVE) {
            switch (mSender) {
                case Fragment:
                    popFragment();
                    break;

                case Activity:
                    getActivity().setResult(RESULT_CODE);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Restarts legacy cookie syncing on old versions. The cast requires the host activity to be a
     * SubActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        SubActivity activity = (SubActivity)getActivity();
        activity.setToolbarTitle("PayPal認証");
    }

    @Override
    public void onPause() {
        // Stops legacy syncing while paused, pairing with startSync in onResume.
        super.onPause();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }
    /**
     * Turns cookie acceptance on, then removes every cookie if any exist. On Lollipop and later
     * the removal is asynchronous and its result is only logged. Before that, removeAllCookie runs
     * and sync flushes it.
     */
    private void deleteCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (cookieManager != null && cookieManager.hasCookies()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        Log.d("Delete Cookie","onReceiveValue " + value);
                    }
                });
            }
            else{
                cookieManager.removeAllCookie();
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }
}
