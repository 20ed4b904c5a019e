/*
 * Runs a payment approval page in a WebView and turns the provider's redirect into an activity
 * result. onCreate clears cookies and reads the page URL from the arguments. The WebViewClient
 * sends every navigation through shouldOverrideUrl, which catches the redirect URL, reads its
 * success, paymentId and PayerID parameters and opens a dialog. onAlertButtonClick then sets
 * RESULT_CODE with both ids, but only for a successful approval confirmed with the positive
 * button, and finishes in every case. Below API 21 cookies go through CookieSyncManager, which
 * starts in onCreate, pauses in onPause and restarts in onResume.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;

public class PayPalPaymentWebViewFragment extends SubRootFragment implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    public static final String ARGUS_PAYMENT_URL = "ARGUS_PAYMENT_URL";
    public static final String ARGUS_PAYMENT_ID = "ARGUS_PAYMENT_ID";
    public static final String ARGUS_PAYER_ID = "ARGUS_PAYER_ID";
    public static final int RESULT_CODE = 1061;

    /**
     * Alert tags that let onAlertButtonClick tell the success dialog from the failure dialog.
     */
    private static final int PAY_SUCCESS_TAG = 1;
    private static final int PAY_FAILURE_TAG = 0;

    private String mPaymentUrl;
    private String mPaymentId;
    private String mPayerId;

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sync manager has to exist before deleteCookies, which flushes through it on these
        // versions.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().startSync();
        }
        // The page then starts without cookies from an earlier session.
        deleteCookies();
        // The URL argument is required; getArguments must not be null here.
        mPaymentUrl = getArguments().getString(ARGUS_PAYMENT_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paypal_payment_webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview_paypal_payment);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearCache(true);
        // JSやWindowを開くための許可設定
        mWebView.setWebChromeClient(new WebChromeClient());

        // WebViewの動作をオーバーライド
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * urlでの遷移でWebView内の遷移かアプリ側での処理かの判定を行う
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On newer versions the target URL comes from the request itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrl(url);
                }

                // Without it, the check falls back to the URL the view currently shows.
                String url = view.getUrl();
                return shouldOverrideUrl(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older overload uses the same redirect check.
                return shouldOverrideUrl(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 証明書エラー時は読み込みを中止する
                handler.cancel();
            }
        });
        // The page loads only after the client is set, so the first navigation is already watched.
        mWebView.loadUrl(mPaymentUrl);
        return view;
    }

    private boolean shouldOverrideUrl(String rawUrl) {
        // The URL is decoded before the prefix check, so an encoded redirect still matches.
        String url = StringUtils.urlDecode(rawUrl);

        if (url.startsWith(PaymentManager.PAYPAL_REDIRECT_URL)) {
            Uri uri = Uri.parse(url);
            String isSuccess = uri.getQueryParameter("success");
            String paymentId = uri.getQueryParameter("paymentId");
            String payerId = uri.getQueryParameter("PayerID");
            // All three parameters must be present and success must be "true"; for example,
            // success=false or a missing PayerID leads to the failure dialog.
            if (isSuccess != null && isSuccess.equals("true") && paymentId != null && payerId != null) {
                mPaymentId = paymentId;
                mPayerId = payerId;
                showCustomAlertDialog("PayPal決済の同意完了", "", true, PAY_SUCCESS_TAG);
            } else {
                showCustomAlertDialog("PayPal決済の同意処理に失敗", "", true, PAY_FAILURE_TAG);
            }
            // Returning true keeps the WebView from loading the redirect itself; any other URL
            // returns false and loads as usual.
            return true;
        }

        return false;
    }

    private void showCustomAlertDialog(String title, String message, Boolean isAlertWithCancel, int alertTag) {
        // The dialog reports its button and tag back to onAlertButtonClick.
        PopupAlertDialogFragment.
                newInstance(title, message, isAlertWithCancel, alertTag, this).
                show(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onAlertButtonClick(int which, int tag) {
        // For any other button or for the failure tag, setResult is skipped, so the caller gets
        // the activity's default canceled result.
        if (tag == PAY_SUCCESS_TAG && which == AlertDialog.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.putExtra(ARGUS_PAYMENT_ID, mPaymentId);
            intent.putExtra(ARGUS_PAYER_ID, mPayerId);
            getActivity().setResult(RESULT_CODE, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().startSync();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.getInstance().stopSync();

    }

    private void deleteCookies() {

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted so the payment page can still set its own.
        cookieManager.setAcceptCookie(true);

        if(cookieManager != null && cookieManager.hasCookies()) {
            // From API 21 removal runs in the background and only logs its outcome; older versions
            // remove cookies directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        Log.d("Delete Cookie", "onReceiveValue " + value);
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }

            // On older versions the removal is then flushed through the sync manager.
            if (Build.VERSION.SDK_INT < 21)
                CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "PayPal決済";
    }
}
