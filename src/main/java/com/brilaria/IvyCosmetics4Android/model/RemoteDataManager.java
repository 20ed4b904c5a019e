/*
 * Sends each server API call as a JSON request through an Android loader and reports the outcome
 * to a listener. Each public method wraps a Condition (usually with the stored access token) in a
 * Request, or takes a ready Request, and hands the endpoint and JSON to startLoader. startLoader
 * checks connectivity, adds a saved last_updated_at to /fetch requests, and restarts the loader
 * under the endpoint's loader id. When the load finishes it turns the Response's result code into
 * either a result or an APIException. The API enum holds each endpoint's path and loader id, plus
 * a sender id that register calls set on the shared constant before loading, and it reads and
 * stores the per-login update times.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.AnnouncesMakingReadCondition;
import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.brilaria.IvyCosmetics4Android.condition.PurchaseRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.SalesTargetRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.StockAdjustmentRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.StocktakingRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.paypal.CreatePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.ExecutePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RefundPaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RetrievePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.result.Result;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataManager {

    /**
     * Used twice: as the field name inside a request or reply body, and, prefixed with the login
     * id and suffixed with the API path, as part of the local storage key.
     */
    private static final String LAST_UPDATED_AT = "last_updated_at";

    /**
     * startLoader counts any code below zero as a failure; RESULT_CODE_9999 equals the code
     * Response keeps when a reply's header can't be read.
     */
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_9999 = -9999;
    /**
     * Reported without any request being made when no network is connected.
     */
    public static final int RESULT_CODE_NETWORK_NOT_RECHABLE = -99999;
    public static final int RESULT_CODE_UNAUTHORIXED = -1002;
    public static final int RESULT_CODE_EMAIL_NOT_EXSIT_ON_PAYPAL = -6000;

    /**
     * Supplies the access token, the current login id and the string store that holds per-endpoint
     * update times.
     */
    private DataManager mDataManager;

    public RemoteDataManager(final DataManager dataManager) {
        mDataManager = dataManager;
    }

    /**
     * 仮登録する
     */
    public <T extends Result> void registerTemporaryMember(
            final Request request,
            final OnCompleteListener<T> listener) {
        // Sent exactly as the caller built it: no stored access token is added here, unlike the
        // Condition-based methods.
        startLoader(API.RegisterTemporaryMember, request.toJSONString(), listener);
    }

    /**
     * アプリユーザを登録する。
     */
    public <T extends Result> void registerUser(
            final Request request,
            final OnCompleteListener<T> listener) {
        startLoader(API.RegisterUser, request.toJSONString(), listener);
    }

    /**
     * 会員を登録する。
     */
    public void registerMember(final Condition condition, final OnCompleteListener listener) {
        // The token is read fresh on each call, so the request carries whatever token is stored at
        // that moment.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.RegisterMember, request.toJSONString(), listener);
    }

    /**
     * PayPalユーザのチェック
     */
    public void checkPayPalUser(final Condition condition, final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.CheckPayPalUser, request.toJSONString(), listener);
    }
    /**
     * アプリの最新バージョン情報を取得する。
     */
    public <T extends Result> void fetchAppLatestVersion(final OnCompleteListener<T> listener) {
        // The one-argument Request leaves the header's access_token empty, so this call doesn't
        // depend on a stored token.
        final Request request = new Request(new Condition());
        startLoader(API.FetchAppLatestVersion, request.toJSONString(), listener);
    }

    /**
     * ログインTokenを取得する。
     */
    public <T extends Result> void fetchLoginToken(final OnCompleteListener<T> listener) {
        // Like fetchAppLatestVersion, sent with an empty access token; the /fetch prefix still
        // lets startLoader add a stored update time.
        final Request request = new Request(new Condition());
        startLoader(API.FetchLoginToken, request.toJSONString(), listener);
    }

    /**
     * ログインする。
     */
    public <T extends Result> void login(
            final Request request,
            final OnCompleteListener<T> listener) {

        // The Request comes from the caller, so whatever token it holds is what the server sees.
        final String jsonString = request.toJSONString();
        startLoader(API.Login, jsonString, listener);
    }

    /**
     * パスワード変更のためのユーザ認証を行う。
     */
    public <T extends Result> void authForPasswordReset(
            final Request request,
            final OnCompleteListener<T> listener) {
        startLoader(API.AuthForPasswordReset, request.toJSONString(), listener);
    }

    /**
     * パスワードのリセットを行う。
     */
    public <T extends Result> void resetPassword(
            final Condition condition, final OnCompleteListener<T> listener) {

        // Unlike authForPasswordReset, this one attaches the stored access token to the caller's
        // Condition.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);
        startLoader(API.ResetPassword, request.toJSONString(), listener);
    }

    /**
     * 顧客情報を取得する
     */
    public void fetchCustomers(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        // A default Condition; because the path starts with /fetch, startLoader may add the
        // last_updated_at stored by the previous successful fetch under the same login.
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchCustomers, request.toJSONString(), listener);
    }

    public <T extends Result> void registerCustomer(
            final Condition condition,
            final OnCompleteListener<T> listener) {
        // Sender id 0 leaves the loader id at RegisterCustomer's base, 1000.
        registerCustomer(condition, listener, 0);
    }

    public <T extends Result> void registerCustomer(
            final Condition condition,
            final OnCompleteListener<T> listener,
            int senderId) {
        // The sender id is written to the shared enum constant before startLoader reads
        // getLoaderId; e.g. sender 7 gives loader id 1000 + 7 = 1007.
        API api = API.RegisterCustomer;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);
        final String jsonString = request.toJSONString();

        startLoader(api, jsonString, listener);
    }

    public void fetchProductKinds(final OnCompleteListener listener) {
        // Same pattern as fetchCustomers: stored token, default Condition, update time handled in
        // startLoader under the /fetch-product-kinds key.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchProductKinds, request.toJSONString(), listener);
    }

    public void fetchProductCategories(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchProductCategories, request.toJSONString(), listener);
    }

    public void fetchProducts(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchProducts, request.toJSONString(), listener);
    }

    /**
     * The path /fetch-product-purchase-prices makes this a time-stamped fetch like the other
     * /fetch calls.
     */
    public void fetchProductPurchasePrices(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchProductPurchasePrices, request.toJSONString(), listener);
    }

    public void fetchAnnounces(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchAnnounces, request.toJSONString(), listener);
    }

    /**
     * サーバ側でお知らせを既読にする。
     */
    public void updateAnnouncesRead(final AnnouncesMakingReadCondition condition,
                                    final OnCompleteListener listener) {
        // The path /update-announces-read doesn't start with /fetch, so no update time is added to
        // the request or stored from the reply.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.UpdateAnnouncesRead, request.toJSONString(), listener);
    }

    /**
     * The path /fetch-sales-target gives this fetch its own stored update time, separate from
     * /fetch-sales.
     */
    public void fetchSalesTarget(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchSalesTarget, request.toJSONString(), listener);
    }

    public void registerSalesTarget(
            final SalesTargetRegisteringCondition condition,
            final OnCompleteListener listener) {
        // Sender id 0 gives loader id 6000.
        registerSalesTarget(condition, listener, 0);
    }

    public void registerSalesTarget(
            final SalesTargetRegisteringCondition condition,
            final OnCompleteListener listener, int senderId) {
        API api = API.RegisterSalesTarget;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(api, request.toJSONString(), listener);
    }

    public void fetchSale(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchSale, request.toJSONString(), listener);
    }

    public <T extends Result> void registerSale(
            final Condition condition,
            final OnCompleteListener<T> listener) {
        // Sender id 0 gives loader id 2000.
        registerSale(condition, listener, 0);
    }

    public <T extends Result> void registerSale(
            final Condition condition,
            final OnCompleteListener<T> listener,
            int senderId) {
        API api = API.RegisterSale;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);
        final String jsonString = request.toJSONString();

        startLoader(api, jsonString, listener);
    }

    /**
     * The stored key for this call ends in the plural path /fetch-stock-adjustments.
     */
    public void fetchStockAdjustment(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchStockAdjustment, request.toJSONString(), listener);
    }

    public void fetchPurchases(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchPurchases, request.toJSONString(), listener);
    }

    public void fetchStocktakingDetails(final OnCompleteListener listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchStocktakingDetails, request.toJSONString(), listener);
    }

    public void registerStocktaking(
            final StocktakingRegisteringCondition condition,
            final OnCompleteListener listener) {
        // Sender id 0 gives loader id 3000.
        registerStocktaking(condition, listener, 0);
    }

    public void registerStocktaking(
            final StocktakingRegisteringCondition condition,
            final OnCompleteListener listener, int senderId) {
        API api = API.RegisterStocktaking;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(api, request.toJSONString(), listener);
    }

    public void registerStockAdjustment(
            final StockAdjustmentRegisteringCondition condition,
            final OnCompleteListener listener) {
        // Sender id 0 gives loader id 4000.
        registerStockAdjustment(condition, listener, 0);
    }

    public void registerStockAdjustment(
            final StockAdjustmentRegisteringCondition condition,
            final OnCompleteListener listener, int senderId) {
        API api = API.RegisterStockAdjustment;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(api, request.toJSONString(), listener);
    }

    public void registerPurchase(
            final PurchaseRegisteringCondition condition,
            final OnCompleteListener listener) {
        // Sender id 0 gives loader id 5000.
        registerPurchase(condition, listener, 0);
    }

    public void registerPurchase(
            final PurchaseRegisteringCondition condition,
            final OnCompleteListener listener, int senderId) {
        API api = API.RegisterPurchase;
        api.setSenerId(senderId);

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(api, request.toJSONString(), listener);
    }

    /**
     * The path starts with /fetch, so this call also sends and stores an update time whenever the
     * server returns one.
     */
    public <T extends Result> void fetchUriForPaypalPermission(
            final OnCompleteListener<T> listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(new Condition(), accessToken);

        startLoader(API.FetchUriForPaypalPermission, request.toJSONString(), listener);
    }

    public <T extends Result> void registerPaypalPermissionResult(
            final Condition condition,
            final OnCompleteListener<T> listener) {
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        // Not a /fetch path, so update times play no part here.
        startLoader(API.RegisterPaypalPermissionResult, request.toJSONString(), listener);
    }

    /**
     * The PayPal request object goes where Request expects a Condition, so it must be a Condition
     * subtype; its own JSON becomes the body.
     */
    public void createPayPalPayment(
            final CreatePaypalPaymentRequest condition,
            final OnCompleteListener listener) {

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.CreatePayPalPayment, request.toJSONString(), listener);
    }

    public void executePayPalPayment(
            final ExecutePaypalPaymentRequest condition,
            final OnCompleteListener listener) {

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.ExecutePayPalPayment, request.toJSONString(), listener);
    }

    public void retrievePayPalPayment(
            final RetrievePaypalPaymentRequest condition, final OnCompleteListener listener) {

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.RetrievePayPalPayment, request.toJSONString(), listener);
    }

    public void refundPayPalPayment(
            final RefundPaypalPaymentRequest condition, final OnCompleteListener listener) {

        // The refund goes to /refund-paypal-sale, a path that differs from the method's name.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.RefundPayPalPayment, request.toJSONString(), listener);
    }

    public <T extends Result> void registerDeviceToken(
            final Condition condition,
            final OnCompleteListener<T> listener) {

        // Not a /fetch path, so no update time is added or stored.
        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.RegisterDeviceToken, request.toJSONString(), listener);
    }

    /**
     * 紹介者の有効性を検査する。
     */
    public <T extends Result> void validateIntroducer(
            final Condition condition,
            final OnCompleteListener<T> listener) {

        final String accessToken = mDataManager.getLocalDataManager().getAccessToken();
        final Request request = new Request(condition, accessToken);

        startLoader(API.ValidateIntroducer, request.toJSONString(), listener);
    }

    /**
     * ローダー起動
     *
     * @param api APIデータ
     * @param jsonString リクエスト用JSON文字列
     * @param listener 完了処理
     * @param <T> リターン型クラス
     */
    private synchronized <T> void startLoader(
            final API api, String jsonString, final OnCompleteListener<T> listener) {
        // The application context captured when the listener was built, used only to reach the
        // connectivity service.
        Context context = listener.getApplicationContext();
        final ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; that case is treated the
        // same as a network that isn't connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // ネットワークチェック
        if (networkInfo == null ||!networkInfo.isConnected()) {
            // The failure reaches the listener synchronously on the calling thread, and no loader
            // is started.
            listener.onComplete(false, null, new APIException("ネットワークが繋がっていないようです。", RESULT_CODE_NETWORK_NOT_RECHABLE));
            return;
        }

        // If anything below throws, the trace is printed and the loader still restarts with
        // whatever the bundle held at that point.
        Bundle bundle = new Bundle();
        try {
            // Non-null only for /fetch endpoints, and only when the lookup finds a stored time for
            // the current login.
            String apiLastUpdatedTime = api.lastUpdatedTime(mDataManager);
            if (apiLastUpdatedTime != null) {
                // The request JSON is parsed again so the time can go into its body object;
                // addProperty replaces any existing entry, and the rewritten string is compact
                // rather than indented.
                JsonObject rootJsonObject = (JsonObject) new JsonParser().parse(jsonString);
                JsonObject bodyJsonObject = rootJsonObject.getAsJsonObject("body");
                bodyJsonObject.addProperty(LAST_UPDATED_AT, apiLastUpdatedTime);

                jsonString = rootJsonObject.toString();
            }
            // The endpoint is the app's base URL followed by the API path, e.g. base +
            // "/fetch-products".
            bundle.putSerializable("URL", new URL(Application.getURL() + api.apiName));
            bundle.putString("JSON", jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // restartLoader starts a new load under this id in place of any earlier one, so concurrent
        // calls stay separate only when their loader ids differ, as distinct sender ids make them
        // for register calls.
        listener.getLoaderManager().restartLoader(
                api.getLoaderId(),
                bundle,
                new FetcherCallbacks<T>(context, listener) {
                    @Override
                    public void onLoadFinished(Loader<Response<T>> loader, Response<T> response) {
                        // The finished loader is destroyed first, so its id is free for the next
                        // call and its response isn't held by the manager.
                        listener.getLoaderManager().destroyLoader(loader.getId());

                        APIException error = null;
                        T result = null;
                        // A negative code, including Response's default of -9999 for an unreadable
                        // header, becomes an APIException carrying the server's message, and the
                        // result stays null.
                        if (response.getResultCode() < 0) {
                            error = new APIException(response.getResultMessage(), response.getResultCode());
                        } else {
                            // Only a successful reply records a new update time, so after a failed
                            // fetch the previous time is sent again on the next call.
                            result = response.getResult();
                            // 更新時刻をスタンプする。
                            api.stampUpdatingTime(response.getBodyJSONObject(), mDataManager);
                        }

                        // Success uses the same test as the branch above, so the error is null
                        // exactly when succeeded is true; the result may still be null if the
                        // listener's onJSONReturned returns null.
                        listener.onComplete(response.getResultCode() >= 0, result, error);
                    }
                }
        );
    }

    /**
     * Each constant pairs an endpoint path with a base loader id. Plain calls use 0x01 to 0x1d (1
     * to 29), and register calls that take a sender id use multiples of 1000 from 1000 to 6000.
     * Because getLoaderId adds the sender id, ids stay distinct only while sender ids stay between
     * 0 and 999.
     */
    enum API {

        /**
         * 仮登録
         */
        RegisterTemporaryMember("/register-temporary-member", 0x01),

        /**
         * ユーザ登録
         */
        RegisterUser("/register-user", 0x02),

        /**
         * 会員登録
         */
        RegisterMember("/register-member", 0x03),

        /**
         * ログイントークン取得
         */
        FetchLoginToken("/fetch-login-token", 0x04),

        /**
         * ログイン
         */
        Login("/login", 0x05),

        /**
         * 取引先情報取得
         */
        FetchCustomers("/fetch-customers", 0x06),

        /**
         * 取引先登録
         */
        RegisterCustomer("/register-customer", 1000),

        /**
         * 商品種類情報取得
         */
        FetchProductKinds("/fetch-product-kinds", 0x07),

        /**
         * 商品分類情報取得
         */
        FetchProductCategories("/fetch-product-categories", 0x08),

        /**
         * 商品情報取得
         */
        FetchProducts("/fetch-products", 0x09),

        /**
         * 商品仕入高取得
         */
        FetchProductPurchasePrices("/fetch-product-purchase-prices", 0x0a),

        /**
         * お知らせ一覧取得
         */
        FetchAnnounces("/fetch-announces", 0x0b),

        /**
         * サーバサイドで「お知らせ既読」にする。
         */
        UpdateAnnouncesRead("/update-announces-read", 0x0c),

        /**
         * 受注データを取得
         */
        FetchSale("/fetch-sales", 0x0d),

        /**
         * 受注画面
         */
        RegisterSale("/register-sale", 2000),

        /**
         * 在庫更新情報取得
         */
        FetchStockAdjustment("/fetch-stock-adjustments", 0x0e),

        /**
         * 仕入情報取得
         */
        FetchPurchases("/fetch-purchases", 0x0f),

        /**
         * 棚卸詳細情報取得
         */
        FetchStocktakingDetails("/fetch-stocktakings", 0x10),

        /**
         * 棚卸登録
         */
        RegisterStocktaking("/register-stocktaking", 3000),

        /**
         * 在庫調整登録
         */
        RegisterStockAdjustment("/register-stock-adjustment", 4000),

        /**
         * 仕入登録
         */
        RegisterPurchase("/register-purchase", 5000),

        /**
         * PayPal許可のためのURIを取得
         */
        FetchUriForPaypalPermission("/fetch-uri-for-paypal-permission", 0x11),

        /**
         * PayPal許可の結果を登録
         */
        RegisterPaypalPermissionResult( "/register-paypal-permission-result", 0x12),

        /**
         * CreatePayPalPayment
         */
        CreatePayPalPayment("/create-paypal-payment", 0x13),

        /**
         * ExecutePayPalPayment
         */
        ExecutePayPalPayment("/execute-paypal-payment", 0x14),

        /**
         * RetrievePayPalPayment
         */
        RetrievePayPalPayment("/retrieve-paypal-payment", 0x15),

        /**
         * RefundPayPalPayment
         */
        RefundPayPalPayment("/refund-paypal-sale", 0x16),

        /**
         * ResetPassword
         */
        ResetPassword("/reset-password", 0x17),

        /**
         * AuthForPasswordReset
         */
        AuthForPasswordReset("/auth-for-password-reset", 0x18),

        /**
         * FetchSalesTarget
         */
        FetchSalesTarget("/fetch-sales-target", 0x19),

        /**
         * RegisterSalesTarget
         */
        RegisterSalesTarget("/register-sales-target", 6000),

        /**
         *最新版エンドポイント
         */
        FetchAppLatestVersion("/fetch-app-latest-version", 0x1a),

        /**
         * RegisterDeviceToken
         */
        RegisterDeviceToken("/register-device-token", 0x1b),
        /**
         * ValidateIntroducer
         */
        ValidateIntroducer("/validate-introducer", 0x1c),
        /**
         * CheckPayPalUser
         */
        CheckPayPalUser("/check-paypal-user", 0x1d);

        /**
         * The path appended to the base URL; a "/fetch" prefix turns on update-time handling in
         * both lastUpdatedTime and stampUpdatingTime.
         */
        String apiName;
        int loaderId = 0;
        /**
         * Set by the register methods. It lives on the enum constant, so it is shared by every
         * user of that constant and stays until it is set again.
         */
        int senderId = 0;

        API(String _apiName, int _loaderId) {
            apiName = _apiName;
            loaderId = _loaderId;
        }

        public void setSenerId(int _senderId) {
            senderId = _senderId;
        }

        /**
         * E.g. RegisterSale with sender 12 gives 2000 + 12 = 2012; a constant never given a sender
         * keeps 0 and returns its base id.
         */
        public synchronized int getLoaderId() {
            return loaderId + senderId;
        }

        /**
         * Stores the reply body's last_updated_at under the same key that lastUpdatedTime reads;
         * e.g. login "u1" and /fetch-products give the key "u1/last_updated_at/fetch-products". A
         * non-fetch API, a missing field or an empty value leaves the stored time unchanged.
         */
        public synchronized void stampUpdatingTime(
                final JSONObject bodyJsonObject, final DataManager dataManager) {
            try {
                if (!apiName.startsWith("/fetch")) {
                    return;
                }
                if (!bodyJsonObject.has(LAST_UPDATED_AT)) {
                    return;
                }
                String lastUpdatedTime = bodyJsonObject.getString(LAST_UPDATED_AT);
                if (StringUtils.isEmpty(lastUpdatedTime)) {
                    return;
                }

                String key =  dataManager.getLocalDataManager().getCurrentLoginId()
                        + "/" + LAST_UPDATED_AT + apiName;
                dataManager.getLocalDataManager().putStringForKey(
                        key, lastUpdatedTime);

            } catch (JSONException | NullPointerException e) {
                // A null body, as when a reply has a header but no body object, ends here through
                // the NullPointerException and is only logged.
                Log.e("RemoteManager", "apiName = " + apiName);
                e.printStackTrace();
            }
        }

        /**
         * Returns null for non-fetch APIs; otherwise it looks up the key built as in
         * stampUpdatingTime. Since the login id is part of the key, each login has its own times.
         */
        public synchronized String lastUpdatedTime(final DataManager dataManager) {
            if (!apiName.startsWith("/fetch")) {
                return null;
            }
            String key =  dataManager.getLocalDataManager().getCurrentLoginId()
                    + "/" + LAST_UPDATED_AT + apiName;
            return dataManager.getLocalDataManager().stringForKey(key);
        }
    }

    /**
     * Base callback that subclasses override. Response passes the body JSON to onJSONReturned to
     * build the typed result, and startLoader calls the three-argument onComplete. The defaults do
     * nothing and return null, so without an override the result is null even on success.
     */
    public static class OnCompleteListener<T> {

        private DataManager.OnCompleteListener mDataManagerListener;
        private Context mContext;

        public OnCompleteListener(final DataManager.OnCompleteListener dataManagerListener) {
            mDataManagerListener = dataManagerListener;
            // The DataManager listener must have an activity at construction time; the application
            // context kept here outlives that activity.
            mContext = dataManagerListener.getActivity().getApplicationContext();
        }

        T onJSONReturned(String jsonString) {
            return null;
        }

        void onComplete(T result) {}
        void onComplete(int resultCode) {}
        void onComplete(boolean succeeded, T result, Throwable error) {}

        public Context getApplicationContext() {
            return mContext;
        }

        public LoaderManager getLoaderManager() {
            // Looked up on every call, so it follows whatever the DataManager listener returns at
            // that moment.
            return mDataManagerListener.getLoaderManager();
        }

        public boolean hostContextAttached() {
            // Reports whether the DataManager listener currently has an activity; it is checked on
            // each call rather than stored.
            return mDataManagerListener.getActivity() != null;
        }
    }
}
