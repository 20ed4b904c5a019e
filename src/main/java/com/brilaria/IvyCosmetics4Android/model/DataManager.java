/*
 * Coordinates the app's data work behind one object: remote API calls, a local Realm store, and
 * image, file, payment and printer helpers that are created lazily and shared by every instance
 * through static fields. Each public operation takes an OnCompleteListener and chains asynchronous
 * steps in nested callbacks, so a step starts only from the callback of the step before it. Fetch
 * methods copy numeric JSON fields under extra underscore keys, bind the array with Gson and write
 * the result locally. Register methods such as registerMember or registerSale write locally first,
 * then remotely, stamping localUpdateTime when the upload fails. Synchronization runs upload and
 * download tasks in WorkThreadGroups, which report to the caller after every task has reported.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.AnnouncesMakingReadCondition;
import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.brilaria.IvyCosmetics4Android.condition.CustomerRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.DeviceTokenCondition;
import com.brilaria.IvyCosmetics4Android.condition.FetchBannerImageCondition;
import com.brilaria.IvyCosmetics4Android.condition.FetchProductImageCondition;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;
import com.brilaria.IvyCosmetics4Android.condition.MemberRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.PurchaseRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.SalesInfoRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.SalesTargetRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.StockAdjustmentRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.StocktakingRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.condition.UserRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.container.SaleTrendMonthlyFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.paypal.CreatePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.ExecutePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RefundPaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RetrievePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;
import com.brilaria.IvyCosmetics4Android.result.AppLatestVersionResult;
import com.brilaria.IvyCosmetics4Android.result.CreatePaypalPaymentResult;
import com.brilaria.IvyCosmetics4Android.result.CustomerResult;
import com.brilaria.IvyCosmetics4Android.result.ExecutePaypalPaymentResult;
import com.brilaria.IvyCosmetics4Android.result.LoginResult;
import com.brilaria.IvyCosmetics4Android.result.LoginTokenResult;
import com.brilaria.IvyCosmetics4Android.result.Result;
import com.brilaria.IvyCosmetics4Android.result.RetrievePaypalPaymentResult;
import com.brilaria.IvyCosmetics4Android.result.ValidateIntroducerResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper fields are static, so every DataManager shares one set of managers while mContext
 * stays per instance. Callers can create DataManager objects freely, but each helper keeps the
 * context and DataManager of whichever instance first asked for it.
 */
public class DataManager {

    /**
     * Static, so it is shared by every DataManager; getRemoteDataManager builds it once around the
     * instance that first needs it, and instances holding a different context reuse it afterwards.
     */
    private static RemoteDataManager _remoteDataManager; // 外部データ接続オブジェクト
    /**
     * Built from the context of the first DataManager that calls getLocalDataManager. The access
     * token, current member ID and login credentials that this class reads and writes all pass
     * through this one shared instance.
     */
    private static LocalDataManager _localDataManager; // ローカルデータ接続オブジェクト
    private static FileManager _fileManager;
    /**
     * Product and banner image fetches go through this shared instance, and
     * deleteAllProductImageFiles clears its cache before the file manager deletes the downloaded
     * files.
     */
    private static ImageDownloadManager _imageDownloadManager;
    private static PaymentManager _paymentManager;
    private static PrinterManager _printerManager;

    /**
     * Per-instance context. It is used to build any helper manager that does not exist yet, and
     * registerDeviceToken uses it to open the private "pref" preferences that hold the device
     * token.
     */
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DataManager(Context context) {
        // Only the context is stored. No helper is built until a getter first needs it, so
        // constructing a DataManager does no I/O and touches no shared state.
        mContext = context;
    }

    /***********
     * Processor *
     **********/
    //region Processor
    /**
     * 外部データマネージャーの取得
     *
     * @return
     */
    private RemoteDataManager getRemoteDataManager() {
        // Lazy creation: the first call builds the manager around this DataManager. Because the
        // field is static, every later call from any instance returns that same object.
        if (_remoteDataManager == null) {
            _remoteDataManager = new RemoteDataManager(this);
        }
        return _remoteDataManager;
    }

    /**
     * ローカルデータマネージャーの取得
     *
     * @return
     */
    public LocalDataManager getLocalDataManager() {
        // Most methods in this class reach the local store through this getter rather than the
        // field, so the store is created on first use, with this instance's context and this
        // DataManager.
        if (_localDataManager == null) {
            _localDataManager = new LocalDataManager(mContext, this);
        }
        return _localDataManager;
    }

    /**
     * ファイルマネージャーの取得
     *
     * @return
     */
    public FileManager getFileManager() {
        // Same lazy, shared pattern as the other getters; once the manager exists, the context of
        // later callers is not used for it.
        if (_fileManager == null) {
            _fileManager = new FileManager(mContext, this);
        }
        return _fileManager;
    }

    /**
     * 画像ダウンロードマネージャーの取得
     *
     * @return
     */
    public ImageDownloadManager getImageDownloadManager() {
        // Built lazily like the others; fetchProductImage and fetchProductBannerImage hand their
        // requests and loader IDs to this instance, and deleteAllProductImageFiles clears its
        // cache.
        if (_imageDownloadManager == null) {
            _imageDownloadManager = new ImageDownloadManager(mContext, this);
        }
        return _imageDownloadManager;
    }

    /**
     * ペイメントマネージャーの取得
     *
     * @return
     */
    public PaymentManager getPaymentManager() {
        // Payment helper, created on first request and then shared across every DataManager
        // through the static field.
        if (_paymentManager == null) {
            _paymentManager = new PaymentManager(mContext, this);
        }
        return _paymentManager;
    }

    /**
     * プリンターマネージャーの取得
     *
     * @return
     */
    public PrinterManager getPrinterManager() {
        // Printer helper, created on first request; PrinterManager lives in another package but is
        // cached here in the same static way as the model-level managers.
        if (_printerManager == null) {
            _printerManager = new PrinterManager(mContext, this);
        }
        return _printerManager;
    }

    /**
     * コンテキスト取得
     *
     * @return
     */
    public Context getContext() {
        // Returns this instance's context, which can differ from the context the shared managers
        // were built with if another DataManager created them first.
        return mContext;
    }
    //endregion

    /******************************************************
     * Product
     ******************************************************/
    //region Product

    /**
     * 商品画像の取得
     *
     * @param productId
     * @param listener
     */
    public void fetchProductImage(final String productId, final OnCompleteListener listener, int loaderId) {
        // The request pairs the product condition with the access token read from the local store
        // at call time. The wrapper forwards the bitmap through the one-argument onComplete, not
        // the success, entity and error form, so a caller must override onComplete(T) to receive
        // the image. loaderId is passed unchanged to the image manager.
        FetchProductImageCondition condition = new FetchProductImageCondition(productId);
        Request request = new Request(condition, getLocalDataManager().getAccessToken());
        getImageDownloadManager().fetchProductImage(request, new RemoteDataManager.OnCompleteListener<Bitmap>(listener) {
            @Override
            void onComplete(Bitmap result) {
                listener.onComplete(result);
            }
        }, loaderId);
    }

    /**
     * 商品カテゴリ画像の取得
     *
     * @param productCategoryId
     * @param listener
     */
    public void fetchProductBannerImage(final String productCategoryId, final OnCompleteListener listener, int loaderId) {
        // Same flow as fetchProductImage, keyed by product category ID; the bitmap again reaches
        // the caller only through the one-argument onComplete, and no success flag or error is
        // passed on.
        FetchBannerImageCondition condition = new FetchBannerImageCondition(productCategoryId);
        Request request = new Request(condition, getLocalDataManager().getAccessToken());
        getImageDownloadManager().fetchProductBannerImage(request, new RemoteDataManager.OnCompleteListener<Bitmap>(listener) {
            @Override
            void onComplete(Bitmap result) {
                listener.onComplete(result);
            }
        }, loaderId);
    }


    /******************************************************
     * Member
     ******************************************************/
    //region Member

    /**
     * 仮会員登録処理
     * @param temporaryMember
     * @param listener
     */
    public void registerTemporaryMember(final TemporaryMember temporaryMember, final OnCompleteListener listener) {
        // The member is wrapped in a map under the single key "member" inside a Condition. No
        // access token is attached to this Request, unlike the image requests above.
        Request request = new Request(new Condition(new HashMap<String, TemporaryMember>() {{
            put("member", temporaryMember);
        }}));
        // The remote outcome reaches the caller unchanged; nothing about a temporary member is
        // written to the local store.
        getRemoteDataManager().registerTemporaryMember(request, new RemoteDataManager.OnCompleteListener<Result>(listener) {

            @Override
            public void onComplete(boolean success, Result result, Throwable e) {
                listener.onComplete(success, result, e);
            }
        });
    }

    /**
     * ユーザー登録処理
     * @param condition
     * @param listener
     */
    public void registerUser(final UserRegisteringCondition condition, final OnCompleteListener listener) {
        // Registration is a chain: remote registration, then saving the returned token and
        // credentials locally, then updating the local member, then registerDeviceToken, which
        // itself runs fetchMasterData before the caller hears back on the success path.
        Request request = new Request(condition);
        getRemoteDataManager().registerUser(request, new RemoteDataManager.OnCompleteListener<LoginResult>(listener) {

            @Override
            LoginResult onJSONReturned(String jsonString) {
                // Dates in the reply are parsed with a year-month-day, 24-hour-time pattern, the
                // same pattern the fetch methods in this class use.
                return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(jsonString, LoginResult.class);
            }

            @Override
            public void onComplete(boolean success, LoginResult result, Throwable e) {
                // On failure the chain stops here: no token, credential or member is saved
                // locally, and a null listener is simply skipped.
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }

                // ログイン時の認証結果を保存
                saveLoginResultToLocal(condition, result);

                // 会員情報の更新
                getLocalDataManager().updateMember(result.userInfo.member, new LocalDataManager.OnCompleteListener<Result>() {
                    // The outcome of the local member update is not checked; device token
                    // registration follows whether or not that write succeeded.
                    @Override
                    void onComplete(boolean success, Result result, Throwable e) {
                        // With a null listener the chain ends after the local write, so neither
                        // the device token nor the master data step runs.
                        if (listener != null) {
                            registerDeviceToken(listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * デバイストークンの登録
     * @param listener
     */
    public void registerDeviceToken(final OnCompleteListener listener) {
        // The token is read from the app's private "pref" preferences under "device_token"; when
        // none has been stored yet the default is an empty string.
        SharedPreferences wSharedPreferences = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String wDeviceToken = wSharedPreferences.getString("device_token", "");

        DeviceTokenCondition condition = new DeviceTokenCondition();
        // The member ID comes from the local store, filled by saveLoginResultToLocal during login
        // or registration, so this method depends on one of those having saved a result first.
        condition.memberId = getLocalDataManager().getCurrentMemberId();
        condition.deviceToken = wDeviceToken;
        // Either value being empty ends the attempt with a plain Throwable carrying a retry
        // message, without contacting the server.
        if (condition.memberId.isEmpty() || condition.deviceToken.isEmpty()) {
            if (listener != null) {
                listener.onComplete(false, null, new Throwable("初回設定に失敗しました。\n申し訳ありませんが、もう一度実行してください。"));
            }
        } else {
            // A successful token registration leads straight into fetchMasterData with the same
            // listener, so the caller's callback fires only when the master data step finishes or
            // fails; a failed registration is forwarded instead.
            getRemoteDataManager().registerDeviceToken(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                @Override
                public void onComplete(boolean success, Result result, Throwable e) {
                    if (success) {
                        if (listener != null) {
                            fetchMasterData(listener);
                        }
                    } else {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * 会員登録処理
     * @param member
     * @param listener
     */
    public void registerMember(final Member member, final OnCompleteListener listener) {
        // ローカル更新
        getLocalDataManager().updateMember(member, new LocalDataManager.OnCompleteListener() {
            // The local write runs first; if it fails, the remote call is never made and the
            // caller receives the local error with a null entity.
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                MemberRegisteringCondition condition = new MemberRegisteringCondition(member);
                // リモート更新
                getRemoteDataManager().registerMember(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                    @Override
                    void onComplete(boolean success, Result result, Throwable e) {
                        // A failed upload stamps the member with the current time and writes it
                        // locally again with no callback. UpdateMemberTask clears this stamp after
                        // a later successful upload.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            member.setLocalUpdateTime(new Date());
                            getLocalDataManager().updateMember(member, null);
                        }

                        // The caller receives a null entity together with the remote success flag
                        // and error, even though the local write already succeeded.
                        if (listener != null) {
                            listener.onComplete(success, null, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * メンバーのローカル情報更新処理
     * @param member
     * @param listener
     */
    public void saveMember(final Member member, final OnCompleteListener listener) {
        // ローカル更新
        getLocalDataManager().updateMember(member, new LocalDataManager.OnCompleteListener() {
            // Local-only save: no remote call is made and no localUpdateTime stamp is set, so
            // nothing in this method marks the member for a later upload.
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, null, e);
                }
            }
        });
    }

    /**
     * PayPalユーザーの確認
     * @param member
     * @param listener
     */
    public void checkPayPalUser(final Member member, final OnCompleteListener listener) {
        // ローカル更新
        getLocalDataManager().updateMember(member, new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                // A failed local write is reported with errorCode set to -1, which lets the caller
                // tell it apart from a server error. The cast requires the local manager to report
                // such failures as APIException.
                if (!success) {
                    // ローカル更新失敗時はエラーコードを-1にする
                    APIException exception = (APIException) e;
                    exception.errorCode = -1;

                    if (listener != null) {
                        listener.onComplete(success, null, exception);
                    }
                    return;
                }
                MemberRegisteringCondition condition = new MemberRegisteringCondition(member);
                // リモート更新
                getRemoteDataManager().checkPayPalUser(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                    @Override
                    void onComplete(boolean success, Result result, Throwable e) {
                        // Unlike registerMember, the stamp and the second local write happen when
                        // the remote check returns no error, not when it fails; the test is on e
                        // being null rather than on the success flag.
                        if (e == null) {
                            member.setLocalUpdateTime(new Date());
                            getLocalDataManager().updateMember(member, null);
                        }

                        // The caller gets the remote success flag and error with a null entity;
                        // the remote Result is not passed on.
                        if (listener != null) {
                            listener.onComplete(success, null, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * パスワード忘れの方用 メールアドレスの確認
     * @param passwordReset
     * @param listener
     */
    public void authForPasswordReset(final PasswordReset passwordReset, final OnCompleteListener listener) {
        // The PasswordReset object is sent under the "member" key, the same key
        // registerTemporaryMember uses, and again without an access token.
        Request request = new Request(new Condition(new HashMap<String, PasswordReset>() {{
            put("member", passwordReset);
        }}));
        getRemoteDataManager().authForPasswordReset(request, new RemoteDataManager.OnCompleteListener<Result>(listener) {
            @Override
            void onComplete(boolean success, Result result, Throwable e) {
                // Only the outcome and error reach the caller; the remote Result is dropped.
                if (listener != null) {
                    listener.onComplete(success, null, e);
                }
            }
        });
    }

    /**
     * パスワード再発行
     * @param condition
     * @param listener
     */
    public void resetPassword(final UserRegisteringCondition condition, final OnCompleteListener listener) {
        // The condition is passed straight to the remote manager without a Request wrapper; the
        // remote Result is dropped and only the success flag and error are forwarded.
        getRemoteDataManager().resetPassword(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
            @Override
            void onComplete(boolean success, Result result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, null, e);
                }
            }
        });
    }

    /**
     * 最新バージョンを確認して、App内のバージョンより新しいバージョンが公開されたかどうかを確認する
     * @param listener
     */
    public void fetchAppLatestVersion(final OnCompleteListener listener) {
        // The installed version name is read once, before the remote call, and captured for the
        // comparison in the callback.
        String versionName = getLocalDataManager().getVersionName();

        getRemoteDataManager().fetchAppLatestVersion(new RemoteDataManager.OnCompleteListener<AppLatestVersionResult>(listener) {
            @Override
            public AppLatestVersionResult onJSONReturned(String jsonString) {
                // Bound with plain Gson and no date pattern; only the two version strings of the
                // result are read afterwards.
                return new Gson().fromJson(jsonString, AppLatestVersionResult.class);
            }

            @Override
            public void onComplete(boolean success, AppLatestVersionResult result, Throwable e) {
                // The listener is called without a null check on every branch of this callback, so
                // this method requires a non-null listener.
                if (!success) {
                    listener.onComplete(success, null, e);
                } else {
                    // Both values are strings from the server; upgrade_required is compared with
                    // the literal "1" just below, so any other text counts as not required.
                    String android_version = result.appLatestVersion.android_version;
                    String upgrade_required = result.appLatestVersion.upgrade_required;
                    // アップグレードが必須の場合だけ「いまアップグレードしないと決める」ことができない
                    // 　アップグレードが必須の場合のみ処理が通り、publishの最新バージョンがAppの現在バージョンより新しい
                    if (upgrade_required.equals("1")) {
                        // The comparison runs only when an upgrade is required: both versions are
                        // padded to three parts and compared part by part, major first. For an app
                        // at "1.2" and a published "1.3.1", "1.2" becomes "1.2.0", the majors tie
                        // at 1, minor 2 is below 3, so lowerVersion becomes true.
                        boolean lowerVersion = false;
                        // split takes a regular expression, so the dot is escaped; an unescaped
                        // "." would match every character and leave no usable parts.
                        String[] appTmpVersion = versionsZeroFill(versionName).split("\\.");
                        String[] dbLatestVersion = versionsZeroFill(android_version).split("\\.");
                        // Each part is parsed with Integer.valueOf, so a part that is not a plain
                        // integer makes this callback throw NumberFormatException; equal parts
                        // fall through to the next position.
                        if (Integer.valueOf(appTmpVersion[0]) < Integer.valueOf(dbLatestVersion[0])) {
                            // App内のバージョンが公開された最新バージョンより低い
                            lowerVersion = true;
                        } else if (Integer.valueOf(appTmpVersion[0]) > Integer.valueOf(dbLatestVersion[0])) {
                            // App内のバージョンが公開された最新バージョンより高い
                        } else if (Integer.valueOf(appTmpVersion[0]).equals(Integer.valueOf(dbLatestVersion[0]))) {
                            // 1
                            if (Integer.valueOf(appTmpVersion[1]) < Integer.valueOf(dbLatestVersion[1])) {
                                // App内のバージョンが公開された最新バージョンより低い
                                lowerVersion = true;
                            } else if (Integer.valueOf(appTmpVersion[1]) > Integer.valueOf(dbLatestVersion[1])) {
                                // App内のバージョンが公開された最新バージョンより高い
                            } else if (Integer.valueOf(appTmpVersion[1]).equals(Integer.valueOf(dbLatestVersion[1]))) {
                                // 2
                                if (Integer.valueOf(appTmpVersion[2]) < Integer.valueOf(dbLatestVersion[2])) {
                                    // App内のバージョンが公開された最新バージョンより低い
                                    lowerVersion = true;
                                } else if (Integer.valueOf(appTmpVersion[2]) > Integer.valueOf(dbLatestVersion[2])) {
                                    // App内のバージョンが公開された最新バージョンより高い
                                } else if (Integer.valueOf(appTmpVersion[2]).equals(Integer.valueOf(dbLatestVersion[2]))) {
                                    // 等しい時、公開バージョンが同じ場合と考えられる
                                }
                            }
                        }
                        // A non-null entity means a required upgrade the app has not reached, and
                        // the caller receives the published version string, for example "1.3.1".
                        // Null with success true means no forced upgrade applies.
                        if (lowerVersion) {
                            listener.onComplete(success, android_version, e);
                        } else {
                            listener.onComplete(success, null, e);
                        }
                    } else {
                        // upgrade_required was something other than "1", so the published version
                        // is not compared at all and the caller gets null.
                        listener.onComplete(success, null, e);
                    }
                }
            }
        });
    }

    /**
     * バージョンを確認する
     * @param ver
     * @return
     */
    public String versionsZeroFill(String ver) {
        // Padding goes by string length alone: "1.0", three characters, becomes "1.0.0", and "2"
        // becomes "2.0.0". Any other length, such as "1.2.3" or "10", is returned unchanged. The
        // caller then splits the result and reads three dot-separated parts.
        if (ver.length() == 3) {
            // バージョンが3桁の場合0を補充する（例：1.0　⇒　1.0.0）
            StringBuilder sb = new StringBuilder(ver);
            ver = sb.append(".0").toString();
        } else if (ver.length() == 1) {
            // バージョンが1桁の場合0を補充する（例：1　⇒　1.0.0）
            StringBuilder sb = new StringBuilder(ver);
            ver = sb.append(".0.0").toString();
        }
        return ver;
    }

    /**
     * アプリ初回起動時のログイン
     * @param condition
     * @param listener
     */
    public void login(final LoginCondition condition, final OnCompleteListener listener) {
        // Login takes two round trips: a login token is fetched first, then the credentials plus
        // that token are posted. On success the chain continues through saving the result,
        // reconciling the local member, registerDeviceToken and fetchMasterData before the caller
        // hears back.
        getRemoteDataManager().fetchLoginToken(new RemoteDataManager.OnCompleteListener<LoginTokenResult>(listener) {
            @Override
            public LoginTokenResult onJSONReturned(String jsonString) {
                return new Gson().fromJson(jsonString, LoginTokenResult.class);
            }

            @Override
            public void onComplete(boolean success, LoginTokenResult result, Throwable e) {
                // The listener is called without a null check here and in the next failure branch,
                // so login needs a non-null listener.
                if (!success) {
                    listener.onComplete(success, null, e);
                    return;
                }

                // The caller's condition object is modified: its token field is filled in before
                // the Request is built, so reusing the same condition carries the last token.
                condition.token = result.loginToken.token;
                Request request = new Request(condition);
                getRemoteDataManager().login(request, new RemoteDataManager.OnCompleteListener<LoginResult>(listener) {

                    @Override
                    public LoginResult onJSONReturned(String jsonString) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                        LoginResult loginResult;
                        try {
                            // A malformed body is caught and turned into a null result instead of
                            // letting JsonSyntaxException escape this method; the stack trace is
                            // printed.
                            loginResult = gsonBuilder.create().fromJson(jsonString, LoginResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            loginResult = null;
                        }

                        return loginResult;
                    }

                    @Override
                    public void onComplete(boolean success, LoginResult result, Throwable e) {
                        if (!success) {
                            listener.onComplete(success, null, e);
                            return;
                        }

                        // The server's copy of the member, kept for the reconciliation with any
                        // pending local change below.
                        final Member loginUser = result.userInfo.member;

                        // Token, member ID, login ID and password are stored before the local
                        // member is read; prepareSynchronizing later uses the stored login ID and
                        // password to log in again without the user.
                        saveLoginResultToLocal(condition, result);

                        final LocalDataManager localDataManager = getLocalDataManager();

                        final Member member;
                        // copyFromRealm detaches the member from Realm, so the copy can be changed
                        // below without a write transaction.
                        if (localDataManager.getCurrentMember() != null) {
                            member = localDataManager.currentRealm().copyFromRealm(localDataManager.getCurrentMember());
                        } else {
                            member = null;
                        }

                        // A stored localUpdateTime means the local member holds a change the
                        // server has not accepted. The stamp is cleared on the copy, then the copy
                        // is uploaded before anything overwrites the local member.
                        if (member != null && member.getLocalUpdateTime() != null) {
                            member.setLocalUpdateTime(null);
                            MemberRegisteringCondition condition = new MemberRegisteringCondition(member);
                            getRemoteDataManager().registerMember(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                                @Override
                                void onComplete(boolean success, Result result, Throwable e) {
                                    // If this upload fails the login reports failure, and no local
                                    // write happens, so the local member keeps its stamped change.
                                    if (!success) {
                                        listener.onComplete(success, null, e);
                                        return;
                                    }

                                    // IDがログインユーザと一致する場合はローカルの会員情報を使う
                                    Member resultMember;
                                    // When the pending member is the one logging in, the local
                                    // copy, now without its stamp, wins over the server copy;
                                    // otherwise the server copy is stored.
                                    if (member.getId().equals(loginUser.getId())) {
                                        resultMember = member;
                                    } else {
                                        resultMember = loginUser;
                                    }
                                    // The local write's outcome is ignored; device token
                                    // registration follows either way, and only when a listener
                                    // exists.
                                    localDataManager.updateMember(resultMember, new LocalDataManager.OnCompleteListener<Result>() {
                                        @Override
                                        void onComplete(boolean success, Result result, Throwable e) {
                                            if (listener != null) {
                                                registerDeviceToken(listener);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // No pending local change, or no local member at all: the member
                            // returned by the server is written locally as is.
                            localDataManager.updateMember(loginUser, new LocalDataManager.OnCompleteListener<Result>() {
                                @Override
                                void onComplete(boolean success, Result result, Throwable e) {
                                    if (listener != null) {
                                        registerDeviceToken(listener);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * リモートデータ取得
     *
     * @param listener
     */
    public void fetchMasterData(final OnCompleteListener listener) {
        // ローカルデータかどうかを判断する
        // falseの時にリモートデータを取ってくる
        final boolean needFetch = !getLocalDataManager().isCurrentMemberFinishInitMaster();
        // ローカルデータで良い
        if (!needFetch) {
            // A member whose master data was already loaded gets success at once, with a null
            // entity and no network call.
            if (listener != null) {
                listener.onComplete(!needFetch, null, null);
            }
            return;
        }

        // Steps run one after another, each started from the previous callback: customers,
        // dealings, products, categories, kinds, purchase prices, then a local guest customer.
        // Customers come first because fetchAllSales links each fetched sale to a locally stored
        // customer. Any failure stops the chain and is forwarded. listener.mFragment is read here
        // before any null check, so listener must not be null.
        fetchAllCustomers(new OnCompleteListener(listener.mFragment) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                // Dealings are themselves a chain of sales, stock adjustments, stocktakings and
                // purchases, which fetchAllDealing runs in that order.
                fetchAllDealing(new OnCompleteListener(listener.mFragment) {
                    @Override
                    public void onComplete(boolean success, Object result, Throwable e) {
                        if (!success) {
                            if (listener != null) {
                                listener.onComplete(success, null, e);
                            }
                            return;
                        }
                        fetchAllProducts(new OnCompleteListener(listener.mFragment) {
                            @Override
                            public void onComplete(boolean success, Object result, Throwable e) {
                                if (!success) {
                                    if (listener != null) {
                                        listener.onComplete(success, null, e);
                                    }
                                    return;
                                }
                                fetchAllProductCategories(new OnCompleteListener(listener.mFragment) {
                                    @Override
                                    public void onComplete(boolean success, Object result, Throwable e) {
                                        if (!success) {
                                            if (listener != null) {
                                                listener.onComplete(success, null, e);
                                            }
                                            return;
                                        }
                                        fetchAllProductKinds(new OnCompleteListener(listener.mFragment) {
                                            @Override
                                            public void onComplete(boolean success, Object result, Throwable e) {
                                                if (!success) {
                                                    if (listener != null) {
                                                        listener.onComplete(success, null, e);
                                                    }
                                                    return;
                                                }

                                                // Purchase prices are the last remote step; the
                                                // guest customer is created only after it succeeds.
                                                fetchProductPurchasePrices(new OnCompleteListener(listener.mFragment) {
                                                    @Override
                                                    public void onComplete(boolean success, Object result, Throwable e) {
                                                        if (!success) {
                                                            if (listener != null) {
                                                                listener.onComplete(success, null, e);
                                                            }
                                                            return;
                                                        }

                                                        // The guest customer is created in the local store
                                                        // only; no remote call follows it in this chain.
                                                        getLocalDataManager().createGuestCustomer(new LocalDataManager.OnCompleteListener() {
                                                            @Override
                                                            void onComplete(boolean success, Object result, Throwable e) {
                                                                if (!success) {
                                                                    if (listener != null) {
                                                                        listener.onComplete(success, null, e);
                                                                    }
                                                                    return;
                                                                }

                                                                // マスタデータ初期化完了を記録
                                                                getLocalDataManager().currentMemberFinishInitMaster();
                                                                // The finished flag is written just above, and only
                                                                // on this path, so a run that stopped at any earlier
                                                                // failure fetches everything again on the next call.
                                                                listener.onComplete(success, null, e);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
    //endregion


    /***********
     * Dealing *
     **********/
    //region Dealing

    /**
     * 取引データをAPIから取得
     *
     * @param listener
     */
    public void fetchAllDealing(final OnCompleteListener listener) {
        // リモートデータ取得

        fetchAllSales(new OnCompleteListener(listener.mFragment) {

            // Fixed order: sales, stock adjustments, stocktakings, purchases. The first three stop
            // the chain on failure; the purchases step's own outcome is what the caller finally
            // receives.
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                fetchAllStockAdjustments(new OnCompleteListener(listener.mFragment) {
                    @Override
                    public void onComplete(boolean success, Object result, Throwable e) {
                        if (!success) {
                            if (listener != null) {
                                listener.onComplete(success, null, e);
                            }
                            return;
                        }
                        fetchAllStocktakingDetails(new OnCompleteListener(listener.mFragment) {
                            @Override
                            public void onComplete(boolean success, Object result, Throwable e) {
                                if (!success) {
                                    if (listener != null) {
                                        listener.onComplete(success, null, e);
                                    }
                                    return;
                                }

                                fetchAllPurchases(new OnCompleteListener(listener.mFragment) {
                                    @Override
                                    public void onComplete(boolean success, Object result, Throwable e) {
                                        // Whatever the purchases step reports, success or not, is
                                        // passed on with a null entity.
                                        if (listener != null) {
                                            listener.onComplete(success, null, e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
    //endregion

    /***********
     * Customer *
     **********/
    //region Customer

    /**
     * @param listener
     */
    public void fetchAllCustomers(final OnCompleteListener listener) {
        // Customers come back under a "customers" array. Each entry's payable amount is copied as
        // decimal text before Gson binds the array, and the bound list is then handed to the local
        // store.
        getRemoteDataManager().fetchCustomers(new RemoteDataManager.OnCompleteListener<ArrayList<Customer>>(listener) {
            @Override
            ArrayList<Customer> onJSONReturned(String jsonString) {
                JsonParser parser = new JsonParser();
                JsonObject customersObj = (JsonObject) parser.parse(jsonString);
                ArrayList<Customer> receiveCustomers = null;
                // A body without a "customers" key yields a null list.
                if (customersObj.has("customers")) {
                    final JsonArray customersArray = customersObj.getAsJsonArray("customers");
                    for (final JsonElement customersElement : customersArray) {
                        JsonObject customersJsonObject = customersElement.getAsJsonObject();

                        // The payable number is added again under "_payable" as exact decimal text
                        // from BigDecimal, so 1200.50 becomes "1200.50". The JsonObject is edited
                        // in place, so the new key is part of customersArray when it is turned
                        // back into text for binding.
                        if (customersJsonObject.has("payable")) {
                            customersJsonObject.addProperty("_payable", customersJsonObject.get("payable").getAsBigDecimal().toString());
                        }
                    }
                    Type type = new TypeToken<ArrayList<Customer>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The edited array is serialized back to text and parsed into Customer objects
                    // through a TypeToken, because a generic ArrayList type cannot be passed as a
                    // plain class.
                    receiveCustomers = gsonBuilder.create().fromJson(customersArray.toString(), type);
                    // Five optional text fields are turned from null into empty strings, so after
                    // this loop those getters return non-null for every fetched customer.
                    for (Customer customer : receiveCustomers) {
                        if (customer.getTradeName() == null) {
                            customer.setTradeName("");
                        }
                        if (customer.getNameRuby() == null) {
                            customer.setNameRuby("");
                        }
                        if (customer.getFaxNumber() == null) {
                            customer.setFaxNumber("");
                        }
                        if (customer.getEmail() == null) {
                            customer.setEmail("");
                        }
                        if (customer.getNote() == null) {
                            customer.setNote("");
                        }
                    }
                }
                return receiveCustomers;
            }

            @Override
            void onComplete(boolean success, ArrayList<Customer> result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                        return;
                    }
                }
                // The fetched list goes to updateCustomers, and the local step's success, result
                // and error are what the caller receives.
                getLocalDataManager().updateCustomers(result, new LocalDataManager.OnCompleteListener<ArrayList<Customer>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<Customer> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion

    /********
     * Sale *
     *******/
    //region Sale
    public void fetchAllSales(final OnCompleteListener listener) {
        // Sales arrive with nested sale_details and receipts arrays. Numbers at all three levels
        // are copied as decimal text under extra keys, the array is bound with Gson, and each sale
        // is then linked to its local customer before being stored.
        getRemoteDataManager().fetchSale(new RemoteDataManager.OnCompleteListener<ArrayList<Sale>>(listener) {
            @Override
            ArrayList<Sale> onJSONReturned(String jsonString) {
                JsonParser parser = new JsonParser();
                JsonObject salesObj = (JsonObject) parser.parse(jsonString);
                ArrayList<Sale> receiveSales = null;
                if (salesObj.has("sales")) {
                    JsonArray salesArray = salesObj.getAsJsonArray("sales");
                    if (salesArray == null) {
                        Log.d("", "");
                    }
                    for (JsonElement salesElement : salesArray) {
                        JsonObject salesJsonObject = salesElement.getAsJsonObject();

                        // Sale-level extra keys are camel case ("_totalTax", "_totalAmount"),
                        // while the detail keys below are snake case such as "_product_price", so
                        // the two levels do not share one naming rule.
                        if (salesJsonObject.has("total_tax")) {
                            salesJsonObject.addProperty("_totalTax", salesJsonObject.get("total_tax").getAsBigDecimal().toString());
                        }
                        if (salesJsonObject.has("total_amount")) {
                            salesJsonObject.addProperty("_totalAmount", salesJsonObject.get("total_amount").getAsBigDecimal().toString());
                        }

                        // sale_details and receipts are read without a has() check, so every sale
                        // object must carry both arrays.
                        JsonArray saleDetailsArray = salesJsonObject.getAsJsonArray("sale_details");
                        for (JsonElement saleDetailsElement : saleDetailsArray) {
                            JsonObject saleDetailsJsonObject = saleDetailsElement.getAsJsonObject();

                            // Seven detail amounts, from product_price to product_tax_rate, each
                            // get an underscore copy holding exact decimal text; a quantity of 2
                            // becomes "2".
                            if (saleDetailsJsonObject.has("product_price")) {
                                saleDetailsJsonObject.addProperty("_product_price", saleDetailsJsonObject.get("product_price").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("quantity")) {
                                saleDetailsJsonObject.addProperty("_quantity", saleDetailsJsonObject.get("quantity").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("unit_cost")) {
                                saleDetailsJsonObject.addProperty("_unit_cost", saleDetailsJsonObject.get("unit_cost").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("sale_rate")) {
                                saleDetailsJsonObject.addProperty("_sale_rate", saleDetailsJsonObject.get("sale_rate").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("amount")) {
                                saleDetailsJsonObject.addProperty("_amount", saleDetailsJsonObject.get("amount").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("tax")) {
                                saleDetailsJsonObject.addProperty("_tax", saleDetailsJsonObject.get("tax").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("product_tax_rate")) {
                                saleDetailsJsonObject.addProperty("_product_tax_rate", saleDetailsJsonObject.get("product_tax_rate").getAsBigDecimal().toString());
                            }

                        }

                        // Receipt subtotal, the amounts and taxes of the 8 and 10 percent fields,
                        // the per-method payments and the current payable all get the same
                        // camel-case underscore copies.
                        JsonArray receiptsArray = salesJsonObject.getAsJsonArray("receipts");
                        for (JsonElement receiptsElement : receiptsArray) {
                            JsonObject receiptsJsonObject = receiptsElement.getAsJsonObject();
                            if (receiptsJsonObject.has("subtotal_amount")) {
                                receiptsJsonObject.addProperty("_subtotalAmount", receiptsJsonObject.get("subtotal_amount").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("tax_8percent")) {
                                receiptsJsonObject.addProperty("_tax8percent", receiptsJsonObject.get("tax_8percent").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("amount_8percent")) {
                                receiptsJsonObject.addProperty("_amount8percent", receiptsJsonObject.get("amount_8percent").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("tax_10percent")) {
                                receiptsJsonObject.addProperty("_tax10percent", receiptsJsonObject.get("tax_10percent").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("amount_10percent")) {
                                receiptsJsonObject.addProperty("_amount10percent", receiptsJsonObject.get("amount_10percent").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("cash_payments")) {
                                receiptsJsonObject.addProperty("_cashPayments", receiptsJsonObject.get("cash_payments").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("paypal_payments")) {
                                receiptsJsonObject.addProperty("_paypalPayments", receiptsJsonObject.get("paypal_payments").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("orico_payments")) {
                                receiptsJsonObject.addProperty("_oricoPayments", receiptsJsonObject.get("orico_payments").getAsBigDecimal().toString());
                            }
                            if (receiptsJsonObject.has("bank_transfer_payments")) {
                                receiptsJsonObject.addProperty("_bankTransferPayments", receiptsJsonObject.get("bank_transfer_payments").getAsBigDecimal().toString());
                            }
                            // payment_type is written back under its own key as an int, which
                            // turns a text value such as "2" into the number 2 before binding.
                            if (receiptsJsonObject.has("payment_type")) {
                                receiptsJsonObject.addProperty("payment_type", receiptsJsonObject.get("payment_type").getAsInt());
                            }
                            if (receiptsJsonObject.has("current_payable")) {
                                receiptsJsonObject.addProperty("_currentPayable", receiptsJsonObject.get("current_payable").getAsBigDecimal().toString());
                            }

                        }
                    }
                    Type type = new TypeToken<ArrayList<Sale>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Binding reads the edited array text, so the added underscore keys are
                    // present for every sale, detail and receipt.
                    receiveSales = gsonBuilder.create().fromJson(salesArray.toString(), type);
                    if (receiveSales != null) {
                        for (Sale sale : receiveSales) {
                            // A missing original sale ID is replaced with an empty string on every
                            // bound sale.
                            if (sale.getOriginalId() == null) {
                                sale.setOriginalSaleId("");
                            }
                        }
                    }
                }
                return receiveSales;
            }

            @Override
            void onComplete(boolean success, final ArrayList<Sale> result, Throwable e) {
                // A failed fetch stops before the local customers are read; the listener, if any,
                // gets the failure.
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                // Local customers are loaded so each sale can hold its customer object; this
                // depends on customers having been fetched first, as fetchMasterData arranges.
                getLocalDataManager().fetchAllCustomer(new LocalDataManager.OnCompleteListener<ArrayList<Customer>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<Customer> customerResult, Throwable e) {
                        if (!success) {
                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                            return;
                        }
                        // 売上
                        for (Sale sale : result) {
                            // Each sale is checked against every local customer, so the cost grows
                            // with sales times customers. A sale with no matching ID keeps the
                            // customer it was bound with; if two customers shared an ID the later
                            // one would win. getCustomerId must be non-null because equals is
                            // called on it.
                            for (Customer customer : customerResult) {
                                if (sale.getCustomerId().equals(customer.getId())) {
                                    sale.setCustomer(customer);
                                }
                            }
                        }
                        // The linked sales are stored locally and the local outcome is returned to
                        // the caller.
                        getLocalDataManager().updateSales(result, new LocalDataManager.OnCompleteListener<ArrayList<Sale>>() {
                            @Override
                            void onComplete(boolean success, ArrayList<Sale> result, Throwable e) {
                                if (listener != null) {
                                    listener.onComplete(success, result, e);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 取引登録
     *
     * @param sale
     * @param listener
     */
    public void registerSale(final Sale sale, final OnCompleteListener listener) {
        // Customer更新
        getLocalDataManager().registerCustomer(sale.getCustomer(), new LocalDataManager.OnCompleteListener<Customer>() {
            // Order: local customer, local sale, remote customer, remote sale. A local failure
            // stops everything and calls the listener without a null check; a remote failure only
            // stamps the record, and the next step still runs.
            @Override
            void onComplete(boolean success, Customer result, Throwable e) {
                if (!success) {
                    listener.onComplete(success, result, e);
                    return;
                }
                // 取引登録
                getLocalDataManager().registerSale(sale, new LocalDataManager.OnCompleteListener<Sale>() {
                    @Override
                    void onComplete(boolean success, Sale result, Throwable e) {
                        if (!success) {
                            listener.onComplete(success, result, e);
                            return;
                        }
                        // Both local writes succeeded; the customer is uploaded before the sale
                        // that refers to it.
                        CustomerRegisteringCondition condition = new CustomerRegisteringCondition(sale.getCustomer());
                        // リモートDBにも登録
                        getRemoteDataManager().registerCustomer(condition, new RemoteDataManager.OnCompleteListener<CustomerResult>(listener) {
                            @Override
                            void onComplete(boolean success, CustomerResult result, Throwable e) {
                                // The customer stamp is set and the customer saved locally again,
                                // but the sale upload below still goes ahead.
                                if (!success) {
                                    // サーバ側の同期エラーの場合はフラグを立てる
                                    sale.getCustomer().setLocalUpdateTime(new Date());
                                    getLocalDataManager().registerCustomer(sale.getCustomer(), null);
                                }

                                // 取引登録
                                SalesInfoRegisteringCondition salesInfoCondition = new SalesInfoRegisteringCondition(sale);
                                // リモートDBにも登録
                                getRemoteDataManager().registerSale(salesInfoCondition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                                    // On failure the sale itself is stamped and saved again.
                                    // Either way the caller receives the sale object passed in,
                                    // not the server's Result, plus the sale upload's success
                                    // flag.
                                    @Override
                                    void onComplete(boolean success, Result result, Throwable e) {
                                        if (!success) {
                                            // サーバ側の同期エラーの場合はフラグを立てる
                                            sale.setLocalUpdateTime(new Date());
                                            getLocalDataManager().registerSale(sale, null);
                                        }
                                        if (listener != null) {
                                            listener.onComplete(success, sale, e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * ローカル用&データ更新
     *
     * @param sale
     * @param listener
     */
    public void registerSaleLocal(final Sale sale, final OnCompleteListener listener) {
        // Customer更新
        getLocalDataManager().registerCustomer(sale.getCustomer(), new LocalDataManager.OnCompleteListener<Customer>() {
            // Same two local writes as registerSale, without any remote call or stamp;
            // overWriteSale saves its copies through this path.
            @Override
            void onComplete(boolean success, Customer result, Throwable e) {
                if (!success) {
                    listener.onComplete(success, result, e);
                    return;
                }
                // 取引登録
                getLocalDataManager().registerSale(sale, new LocalDataManager.OnCompleteListener<Sale>() {
                    @Override
                    void onComplete(boolean success, Sale result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * リモートDB用&データ更新
     *
     * @param sale
     * @param listener
     */
    public void registerSaleRemote(final Sale sale, final OnCompleteListener listener) {
        // Remote half of registerSale: the customer, then the sale, are sent without a prior local
        // write. The local store is touched only to save a stamp after a failed upload.
        CustomerRegisteringCondition condition = new CustomerRegisteringCondition(sale.getCustomer());
        // リモートDBにも登録
        getRemoteDataManager().registerCustomer(condition, new RemoteDataManager.OnCompleteListener<CustomerResult>(listener) {
            @Override
            void onComplete(boolean success, CustomerResult result, Throwable e) {
                if (!success) {
                    // サーバ側の同期エラーの場合はフラグを立てる
                    sale.getCustomer().setLocalUpdateTime(new Date());
                    getLocalDataManager().registerCustomer(sale.getCustomer(), null);
                }

                SalesInfoRegisteringCondition salesInfoCondition = new SalesInfoRegisteringCondition(sale);
                // リモートDBにも登録
                getRemoteDataManager().registerSale(salesInfoCondition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                    @Override
                    void onComplete(boolean success, Result result, Throwable e) {
                        // The sale stamp is written only when the sale upload fails; a failed
                        // customer upload above does not change the flag the caller gets.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            sale.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerSale(sale, null);
                        }
                        if (listener != null) {
                            listener.onComplete(success, sale, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 取引先追加登録処理
     * ↓の順番で処理する
     * ①　ローカル登録
     * ②　リモート登録
     *
     * @param customer
     * @param listener
     */
    public void registerCustomer(final Customer customer, final OnCompleteListener listener) {
        // ①　ローカル登録
        getLocalDataManager().registerCustomer(customer, new LocalDataManager.OnCompleteListener<Customer>() {
            // The customer is saved locally first; a local failure is reported without contacting
            // the server, and the listener must not be null on that path.
            @Override
            void onComplete(boolean success, Customer result, Throwable e) {
                if (!success) {
                    listener.onComplete(success, result, e);
                    return;
                }
                // ②　リモート登録
                CustomerRegisteringCondition condition = new CustomerRegisteringCondition(customer);
                getRemoteDataManager().registerCustomer(condition, new RemoteDataManager.OnCompleteListener<CustomerResult>(listener) {
                    @Override
                    void onComplete(boolean success, CustomerResult result, Throwable e) {
                        // A rejected upload stamps the customer; UpdateCustomersTask clears that
                        // stamp after a later successful upload. The server's CustomerResult goes
                        // to the caller in both cases.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            customer.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerCustomer(customer, null);
                        }
                        listener.onComplete(success, result, e);
                    }
                });
            }
        });
    }
    //endregion

    /******************
     * StockAdjustment *
     *****************/
    //region StockAdjustment
    public void fetchAllStockAdjustments(final OnCompleteListener listener) {
        // Stock adjustments follow the same shape as sales: top-level totals and each
        // stock_adjustment_details entry get underscore decimal copies before Gson binding, and
        // the list is then stored locally.
        getRemoteDataManager().fetchStockAdjustment(new RemoteDataManager.OnCompleteListener<ArrayList<StockAdjustment>>(listener) {
            @Override
            ArrayList<StockAdjustment> onJSONReturned(String jsonString) {
                JsonParser parser = new JsonParser();
                JsonObject stockAdjustmentsObj = (JsonObject) parser.parse(jsonString);
                ArrayList<StockAdjustment> receiveStockAdjustments = null;
                if (stockAdjustmentsObj.has("stock_adjustments")) {
                    JsonArray stockAdjustmentsArray = stockAdjustmentsObj.getAsJsonArray("stock_adjustments");
                    for (JsonElement stockAdjustmentsElement : stockAdjustmentsArray) {
                        JsonObject stockAdjustmentsJsonObject = stockAdjustmentsElement.getAsJsonObject();

                        // Here the extra keys are snake case ("_total_tax", "_total_amount"),
                        // unlike the camel-case keys used for sales.
                        if (stockAdjustmentsJsonObject.has("total_tax")) {
                            stockAdjustmentsJsonObject.addProperty("_total_tax", stockAdjustmentsJsonObject.get("total_tax").getAsBigDecimal().toString());
                        }
                        if (stockAdjustmentsJsonObject.has("total_amount")) {
                            stockAdjustmentsJsonObject.addProperty("_total_amount", stockAdjustmentsJsonObject.get("total_amount").getAsBigDecimal().toString());
                        }

                        // stock_adjustment_details is read without a has() check, so every
                        // adjustment must carry that array.
                        JsonArray saleDetailsArray = stockAdjustmentsJsonObject.getAsJsonArray("stock_adjustment_details");
                        for (JsonElement saleDetailsElement : saleDetailsArray) {
                            JsonObject saleDetailsJsonObject = saleDetailsElement.getAsJsonObject();

                            // Seven detail amounts are copied, including purchase_rate, which the
                            // sale detail copies above do not include.
                            if (saleDetailsJsonObject.has("product_price")) {
                                saleDetailsJsonObject.addProperty("_product_price", saleDetailsJsonObject.get("product_price").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("quantity")) {
                                saleDetailsJsonObject.addProperty("_quantity", saleDetailsJsonObject.get("quantity").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("unit_cost")) {
                                saleDetailsJsonObject.addProperty("_unit_cost", saleDetailsJsonObject.get("unit_cost").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("amount")) {
                                saleDetailsJsonObject.addProperty("_amount", saleDetailsJsonObject.get("amount").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("product_tax_rate")) {
                                saleDetailsJsonObject.addProperty("_product_tax_rate", saleDetailsJsonObject.get("product_tax_rate").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("tax")) {
                                saleDetailsJsonObject.addProperty("_tax", saleDetailsJsonObject.get("tax").getAsBigDecimal().toString());
                            }
                            if (saleDetailsJsonObject.has("purchase_rate")) {
                                saleDetailsJsonObject.addProperty("_purchase_rate", saleDetailsJsonObject.get("purchase_rate").getAsBigDecimal().toString());
                            }
                        }
                    }
                    Type type = new TypeToken<ArrayList<StockAdjustment>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    // As with sales, the edited array text is what Gson binds, so the underscore
                    // copies are present on every entry.
                    receiveStockAdjustments = gsonBuilder.create().fromJson(stockAdjustmentsArray.toString(), type);

                    if (receiveStockAdjustments != null) {
                        for (StockAdjustment stockAdjustment : receiveStockAdjustments) {
                            // A missing original stock adjustment ID becomes an empty string on
                            // every bound adjustment.
                            if (stockAdjustment.getOriginalStockAdjustmentId() == null) {
                                stockAdjustment.setOriginalStockAdjustmentId("");
                            }
                        }
                    }
                }

                return receiveStockAdjustments;
            }

            // The remote success flag is not checked: the result, null when the body lacked
            // "stock_adjustments", is handed to updateStockAdjustment, and the caller receives the
            // local step's outcome.
            @Override
            void onComplete(boolean success, ArrayList<StockAdjustment> result, Throwable e) {
                getLocalDataManager().updateStockAdjustment(result, new LocalDataManager.OnCompleteListener<ArrayList<StockAdjustment>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<StockAdjustment> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion

    /***********
     * Purchase *
     **********/
    //region Purchase
    public void fetchAllPurchases(final OnCompleteListener listener) {
        // Purchases use the same parsing as stock adjustments, with purchase_details in place of
        // stock_adjustment_details and the same seven detail amounts.
        getRemoteDataManager().fetchPurchases(new RemoteDataManager.OnCompleteListener<ArrayList<Purchase>>(listener) {
            @Override
            ArrayList<Purchase> onJSONReturned(String jsonString) {
                JsonParser parser = new JsonParser();
                JsonObject purchasesObj = (JsonObject) parser.parse(jsonString);
                ArrayList<Purchase> receivePurchases = null;
                if (purchasesObj.has("purchases")) {
                    JsonArray purchasesArray = purchasesObj.getAsJsonArray("purchases");

                    for (JsonElement purchasesElement : purchasesArray) {
                        JsonObject purchasesJsonObject = purchasesElement.getAsJsonObject();

                        if (purchasesJsonObject.has("total_tax")) {
                            purchasesJsonObject.addProperty("_total_tax", purchasesJsonObject.get("total_tax").getAsBigDecimal().toString());
                        }
                        if (purchasesJsonObject.has("total_amount")) {
                            purchasesJsonObject.addProperty("_total_amount", purchasesJsonObject.get("total_amount").getAsBigDecimal().toString());
                        }

                        // purchase_details is read without a has() check, so every purchase must
                        // carry that array.
                        JsonArray purchaseDetailsArray = purchasesJsonObject.getAsJsonArray("purchase_details");
                        for (JsonElement purchaseDetailsElement : purchaseDetailsArray) {
                            JsonObject purchaseDetailsJsonObject = purchaseDetailsElement.getAsJsonObject();

                            if (purchaseDetailsJsonObject.has("product_price")) {
                                purchaseDetailsJsonObject.addProperty("_product_price", purchaseDetailsJsonObject.get("product_price").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("quantity")) {
                                purchaseDetailsJsonObject.addProperty("_quantity", purchaseDetailsJsonObject.get("quantity").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("unit_cost")) {
                                purchaseDetailsJsonObject.addProperty("_unit_cost", purchaseDetailsJsonObject.get("unit_cost").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("amount")) {
                                purchaseDetailsJsonObject.addProperty("_amount", purchaseDetailsJsonObject.get("amount").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("product_tax_rate")) {
                                purchaseDetailsJsonObject.addProperty("_product_tax_rate", purchaseDetailsJsonObject.get("product_tax_rate").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("tax")) {
                                purchaseDetailsJsonObject.addProperty("_tax", purchaseDetailsJsonObject.get("tax").getAsBigDecimal().toString());
                            }
                            if (purchaseDetailsJsonObject.has("purchase_rate")) {
                                purchaseDetailsJsonObject.addProperty("_purchase_rate", purchaseDetailsJsonObject.get("purchase_rate").getAsBigDecimal().toString());
                            }
                        }
                    }

                    Type type = new TypeToken<ArrayList<Purchase>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    receivePurchases = gsonBuilder.create().fromJson(purchasesArray.toString(), type);

                    // 仕入
                    if (receivePurchases != null) {
                        for (Purchase purchase : receivePurchases) {
                            // A missing original purchase ID becomes an empty string on every
                            // bound purchase.
                            if (purchase.getOriginalPurchaseId() == null) {
                                purchase.setOriginalPurchaseId("");
                            }
                        }
                    }
                }

                return receivePurchases;
            }

            // As with stock adjustments, the remote flag is not checked and the caller receives
            // the outcome of updatePurchase.
            @Override
            void onComplete(boolean success, ArrayList<Purchase> result, Throwable e) {
                getLocalDataManager().updatePurchase(result, new LocalDataManager.OnCompleteListener<ArrayList<Purchase>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<Purchase> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion


    /************
     * Login *
     ***********/
    //region Login

    /**
     * ログイン時の認証結果を保存
     *
     * @param condition
     * @param result
     */
    private void saveLoginResultToLocal(AuthenticationInfo condition, LoginResult result) {
        // Four values are saved for later calls: the access token that image requests attach, the
        // member ID that registerDeviceToken reads, and the login ID and password that
        // prepareSynchronizing uses to log in again without the user.
        final LocalDataManager localDataManager = getLocalDataManager();
        localDataManager.setAccessToken(result.accessToken.token);
        localDataManager.setCurrentMemberId(result.userInfo.member.realmGet$id());
        localDataManager.setCurrentLoginId(condition.getLoginId());
        localDataManager.setCurrentLoginPassword(condition.getPassword());
    }
    //endregion


    /***********
     * 取引先 *
     **********/
    //region 取引先
    public void getCustomersByInitials(boolean showDeleteData, final OnCompleteListener listener) {
        // Synchronous: the local query runs on the calling thread, and the listener, which must
        // not be null, is called before this method returns.
        listener.onComplete(true, getLocalDataManager().getCustomersByInitials(showDeleteData), null);
    }

    /**
     * Local lookup by name and email; no remote call is made and the local manager's result is
     * returned as is.
     */
    public Customer getCustomerByPredicate(String name, String email) {
        Customer customer = getLocalDataManager().getCustomerByPredicate(name, email);
        return customer;
    }

    /**
     * Creates a new customer through the local manager; nothing is sent to the server here.
     */
    public Customer createCustomer() {
        return getLocalDataManager().newCustomer();
    }

    /**
     * Returns whatever the local store reports as the current member; login and registerUser set
     * the current member ID it is tied to.
     */
    public Member getCurrentmember() {
        return getLocalDataManager().getCurrentMember();
    }
    //endregion

    /*****************************************************************
     * 顧客情報のみ取得
     *******************************************************************/
    //region 顧客情報取得
    public void fetchAndUpdateCustomers(final OnCompleteListener listener) {
        // Pending local changes are uploaded first; only when the whole upload group reports
        // success does fetchAllCustomers run, with the caller's listener receiving its result.
        doDataSynchronization(new OnCompleteListener(listener.mFragment) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                // 同期失敗
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                // リストデータ取得
                fetchAllCustomers(listener);
            }
        });
    }
    //endregion

    /***********
     * 商品種別 *
     **********/
    //region 商品種別
    public void fetchAllProductKinds(final OnCompleteListener listener) {
        // Product kinds need no number rewriting: org.json only checks for "product_kinds" and
        // extracts the array text, which Gson then binds.
        getRemoteDataManager().fetchProductKinds(new RemoteDataManager.OnCompleteListener<ArrayList<ProductKind>>(listener) {
            @Override
            ArrayList<ProductKind> onJSONReturned(String jsonString) {
                ArrayList receiveProductKinds = null;
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    if (obj.has("product_kinds")) {
                        Type type = new TypeToken<ArrayList<ProductKind>>() {
                        }.getType();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        receiveProductKinds = gsonBuilder.create().fromJson(obj.getJSONArray("product_kinds").toString(), type);
                    }
                } catch (JSONException e) {
                    // A body that org.json cannot parse is logged and yields a null list rather
                    // than an exception.
                    e.printStackTrace();
                }
                return receiveProductKinds;
            }

            @Override
            void onComplete(boolean success, ArrayList<ProductKind> result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                        return;
                    }
                }
                // The bound kinds go to updateProductKinds, and its outcome is what the caller
                // receives.
                getLocalDataManager().updateProductKinds(result, new LocalDataManager.OnCompleteListener<ArrayList<ProductKind>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<ProductKind> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion

    /***************
     * 商品カテゴリ *
     **************/
    //region 商品カテゴリ
    public void fetchAllProductCategories(final OnCompleteListener listener) {
        // Same approach as fetchAllProductKinds, keyed by "product_categories", with a null list
        // when the key or valid JSON is missing.
        getRemoteDataManager().fetchProductCategories(new RemoteDataManager.OnCompleteListener<ArrayList<ProductCategory>>(listener) {
            @Override
            ArrayList<ProductCategory> onJSONReturned(String jsonString) {
                ArrayList receiveProductCategories = null;
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    if (obj.has("product_categories")) {
                        Type type = new TypeToken<ArrayList<ProductCategory>>() {
                        }.getType();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        receiveProductCategories = gsonBuilder.create().fromJson(obj.getJSONArray("product_categories").toString(), type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return receiveProductCategories;
            }

            @Override
            void onComplete(boolean success, ArrayList<ProductCategory> result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                        return;
                    }
                }
                getLocalDataManager().updateProductCategories(result, new LocalDataManager.OnCompleteListener<ArrayList<ProductCategory>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<ProductCategory> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion

    /*******
     * 商品 *
     ******/
    //region 商品
    public void fetchAllProducts(final OnCompleteListener listener) {
        // Each product's price and tax_rate gain underscore decimal copies before Gson binds the
        // array; a body without "products" yields null.
        getRemoteDataManager().fetchProducts(new RemoteDataManager.OnCompleteListener<ArrayList<Product>>(listener) {
            @Override
            ArrayList<Product> onJSONReturned(String jsonString) {
                ArrayList<Product> receiveProducts = null;
                JsonParser parser = new JsonParser();
                JsonObject productsObj = (JsonObject) parser.parse(jsonString);
                if (productsObj.has("products")) {
                    JsonArray productsArray = productsObj.getAsJsonArray("products");
                    for (JsonElement productsElement : productsArray) {
                        JsonObject productsJsonObject = productsElement.getAsJsonObject();

                        if (productsJsonObject.has("price")) {
                            productsJsonObject.addProperty("_price", productsJsonObject.get("price").getAsBigDecimal().toString());
                        }
                        if (productsJsonObject.has("tax_rate")) {
                            productsJsonObject.addProperty("_tax_rate", productsJsonObject.get("tax_rate").getAsBigDecimal().toString());
                        }
                    }

                    Type type = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    receiveProducts = gsonBuilder.create().fromJson(productsArray.toString(), type);
                }

                return receiveProducts;
            }

            @Override
            void onComplete(boolean success, ArrayList<Product> result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                        return;
                    }
                }
                // Bound products go to updateProducts, and the local outcome reaches the caller.
                getLocalDataManager().updateProducts(result, new LocalDataManager.OnCompleteListener<ArrayList<Product>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<Product> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 商品マスタデータのみを取得します
     *
     * @param listener
     */
    public void fetchAllProductMasterData(final OnCompleteListener listener) {
        // Product master data only: products, categories, kinds and purchase prices, in that
        // order. Unlike fetchMasterData it skips customers, dealings and the guest customer and
        // does not set the finished flag. The first failure ends the chain; success comes with a
        // null entity.
        fetchAllProducts(new OnCompleteListener(listener.mFragment) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                fetchAllProductCategories(new OnCompleteListener(listener.mFragment) {
                    @Override
                    public void onComplete(boolean success, Object result, Throwable e) {
                        if (!success) {
                            if (listener != null) {
                                listener.onComplete(success, null, e);
                            }
                            return;
                        }

                        fetchAllProductKinds(new OnCompleteListener(listener.mFragment) {
                            @Override
                            public void onComplete(boolean success, Object result, Throwable e) {
                                if (!success) {
                                    if (listener != null) {
                                        listener.onComplete(success, null, e);
                                    }
                                    return;
                                }

                                fetchProductPurchasePrices(new OnCompleteListener(listener.mFragment) {
                                    @Override
                                    public void onComplete(boolean success, Object result, Throwable e) {
                                        if (!success) {
                                            if (listener != null) {
                                                listener.onComplete(success, null, e);
                                            }
                                            return;
                                        }
                                        if (listener != null) {
                                            listener.onComplete(success, null, e);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 商品イメージを削除します
     */
    public void deleteAllProductImageFiles() {
        // キャッシュのクリア
        getImageDownloadManager().clearCacheImage();
        // ダウンロードフォルダからファイルの削除
        getFileManager().deleteAllProductImageFiles();
    }

    /**
     * 商品 取得
     *
     * @param productId
     * @param listener
     */
    public void fetchProduct(String productId, final OnCompleteListener listener) {
        // Reads one product from the local store by ID; no network call is made and the result is
        // forwarded unchanged.
        getLocalDataManager().fetchProduct(productId, new LocalDataManager.OnCompleteListener<Product>() {
            @Override
            void onComplete(boolean success, Product result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }
    //endregion

    /*******************
     * 商品 仕入価格 *
     ******************/
    //region 商品仕入価格
    public void fetchProductPurchasePrices(final OnCompleteListener listener) {
        // Purchase prices get a single underscore copy, "_productPrice" in camel case, of each
        // product_price before binding; a body without "product_purchase_prices" yields null.
        getRemoteDataManager().fetchProductPurchasePrices(new RemoteDataManager.OnCompleteListener<ArrayList<ProductPurchasePrice>>(listener) {
            @Override
            ArrayList<ProductPurchasePrice> onJSONReturned(String jsonString) {
                ArrayList<ProductPurchasePrice> receiveProductPurchasePrices = null;
                JsonParser parser = new JsonParser();
                JsonObject purchasePricesObj = (JsonObject) parser.parse(jsonString);
                if (purchasePricesObj.has("product_purchase_prices")) {
                    JsonArray purchasePricesArray = purchasePricesObj.getAsJsonArray("product_purchase_prices");
                    for (JsonElement purchasePricesElement : purchasePricesArray) {
                        JsonObject purchasePricesJsonObject = purchasePricesElement.getAsJsonObject();
                        if (purchasePricesJsonObject.has("product_price")) {
                            purchasePricesJsonObject.addProperty("_productPrice", purchasePricesJsonObject.get("product_price").getAsBigDecimal().toString());
                        }
                    }

                    Type type = new TypeToken<ArrayList<ProductPurchasePrice>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    receiveProductPurchasePrices = gsonBuilder.create().fromJson(purchasePricesArray.toString(), type);
                }

                return receiveProductPurchasePrices;
            }

            @Override
            void onComplete(boolean success, ArrayList<ProductPurchasePrice> result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                        return;
                    }
                }
                getLocalDataManager().updateProductPurchasePrices(result, new LocalDataManager.OnCompleteListener<ArrayList<ProductPurchasePrice>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<ProductPurchasePrice> result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }
    //endregion


    /******************
     * その他商品     *
     *****************/
    //region サロンその他商品
    public SaleDetail createSaleDetailOtherProduct() {
        // Every detail made here carries the same fixed product ID string, so all such details
        // share one product ID; nothing is saved by this method.
        SaleDetail saleDetail = SaleDetail.newSaleDetail();
        String productId = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        saleDetail.setProductId(productId);
        return saleDetail;
    }
    //endregion

    /**
     * 売上を上書き用にコピーしてローカルに保存する
     *
     * @param sourceSale
     * @param listener
     */
    public void overWriteSale(Sale sourceSale, final OnCompleteListener listener) {
        // 売上コピー
        Sale sale = getLocalDataManager().copySale(sourceSale, true);
        // 売上明細コピー
        RealmList<SaleDetail> saleDetails = new RealmList<>();
        // The copy is built in memory: the sale is copied first so its new ID exists, then each
        // detail is copied and pointed at that ID, and each receipt is copied with it.
        for (SaleDetail saleDetail : sourceSale.getSaleDetails()) {
            SaleDetail saleDetailBySaleOverWrite = getLocalDataManager().copySaleDetailBySaleOverWrite(saleDetail);
            saleDetailBySaleOverWrite.setSaleId(sale.getId());
            saleDetails.add(saleDetailBySaleOverWrite);
        }
        // 領収書コピー
        RealmList<Receipt> receipts = new RealmList<>();
        for (Receipt receipt : sourceSale.getReceipts()) {
            // Receipts receive the new sale ID through the copy call itself, unlike details, which
            // are set after copying.
            Receipt receiptBySaleOverWrite = getLocalDataManager().copyReceiptBySaleOverWrite(receipt, sale.getId());
            receipts.add(receiptBySaleOverWrite);
        }
        // 取引先コピー
        Customer customer = getLocalDataManager().copyAndSaveReceiptBySaleOverWrite(sourceSale);

        // The customer copy comes from the local manager's copy-and-save call just above; here it,
        // the receipts and the details are attached to the new sale.
        sale.setCustomer(customer);
        sale.setReceipts(receipts);
        sale.setSaleDetails(saleDetails);
        // originalSaleId links the copy back to the sale it overwrites. The copy is then saved
        // only locally, with no remote upload and no localUpdateTime stamp in this method.
        sale.setOriginalSaleId(sourceSale.getId());

        // ローカルのみ保存
        registerSaleLocal(sale, listener);
    }

    /**
     * 現在庫の資料を取得
     *
     * @param listener
     */
    public void fetchAllCurentStockInfos(final OnCompleteListener listener) {
        // Builds the stock list synchronously from the local store: every product without a
        // soft-delete time, sorted by sortingCode, paired with its current stock count.
        ArrayList<CurrentStockInfo> resultList = new ArrayList<>();

        Realm realm = getLocalDataManager().currentRealm();
        try {
            // findAllSorted returns a live result tied to this Realm instance, so it is copied
            // before the Realm is closed.
            RealmResults<Product> resultList2 = realm.where(Product.class)
                    .isNull("softDeletedAt")
                    .findAllSorted("sortingCode", Sort.ASCENDING);
            // copyFromRealm gives unmanaged copies, which stay readable after the finally block
            // closes the Realm.
            List<Product> productArrayList = realm.copyFromRealm(resultList2);
            for (Product product : productArrayList) {
                // Stock is computed per product by the local manager, one fetchCurrentStock call
                // per product.
                BigDecimal currentStockCount = getLocalDataManager().fetchCurrentStock(product.getId());
                resultList.add(new CurrentStockInfo(product, currentStockCount));
            }

            // The listener runs inside the try, before the Realm is closed; it receives copies, so
            // closing does not affect them.
            if (listener != null) {
                listener.onComplete(true, resultList, null);
            }

        } finally {
            realm.close();
        }
    }

    /**
     * 商品のコード情報を前方一致検索
     *
     * @param keyword
     * @param listener
     */
    public void fetchCurentStockInfosByNumberForwardMatch(String keyword, final OnCompleteListener listener) {
        // Same pairing as fetchAllCurentStockInfos, limited to products whose code starts with the
        // keyword; the listener runs synchronously before this method returns.
        ArrayList<CurrentStockInfo> resultList = new ArrayList<>();

        List<Product> productsByForwardCode = getLocalDataManager().getProductsByForwardCode(keyword);
        for (Product product : productsByForwardCode) {
            BigDecimal currentStockCount = getLocalDataManager().fetchCurrentStock(product.getId());
            resultList.add(new CurrentStockInfo(product, currentStockCount));
        }

        if (listener != null) {
            listener.onComplete(true, resultList, null);
        }
    }

    /**
     * 商品カテゴリ名，商品名合わせて検索
     *
     * @param keyword
     * @param listener
     */
    public void fetchCurentStockInfosByNameMatch(String keyword, final OnCompleteListener listener) {
        // Name matches come first, then category matches whose ID is not already listed. With name
        // matches A and B and category matches B and C, the result is A, B, C.
        ArrayList<CurrentStockInfo> resultList = new ArrayList<>();

        List<Product> productsByName = getLocalDataManager().getProductsByName(keyword);
        List<Product> productsByCategoryName = getLocalDataManager().getProductsByProductCategoryName(keyword);
        for (Product product2 : productsByCategoryName) {
            // same stays true while no name match has this product's ID; the product is appended
            // only then.
            boolean same = true;
            for (Product product1 : productsByName) {
                if (product1.getId().equals(product2.getId())) {
                    same = false;
                    break;
                }
            }
            if (same) {
                productsByName.add(product2);
            }
        }

        // Stock counts are fetched after merging, so a product found by both searches is counted
        // once.
        for (Product product : productsByName) {
            BigDecimal currentStockCount = getLocalDataManager().fetchCurrentStock(product.getId());
            resultList.add(new CurrentStockInfo(product, currentStockCount));
        }

        if (listener != null) {
            listener.onComplete(true, resultList, null);
        }
    }

    /**
     * 販売目標登録
     *
     * @param salesTarget
     * @param listener
     */
    public void registerSalesTarget(final SalesTarget salesTarget, final OnCompleteListener listener) {
        // The target is saved locally first; a local failure is reported without a null check, so
        // listener must not be null.
        getLocalDataManager().registerSalesTarget(salesTarget, new LocalDataManager.OnCompleteListener<SalesTarget>() {
            @Override
            void onComplete(boolean success, SalesTarget result, Throwable e) {
                if (!success) {
                    listener.onComplete(success, result, e);
                    return;
                }

                SalesTargetRegisteringCondition condition = new SalesTargetRegisteringCondition(salesTarget);
                getRemoteDataManager().registerSalesTarget(condition, new RemoteDataManager.OnCompleteListener<SalesTarget>(listener) {
                    @Override
                    void onComplete(boolean success, SalesTarget result, Throwable e) {
                        // A rejected upload stamps the target and saves it again;
                        // UpdateSalesTargetTask clears the stamp after a later successful upload.
                        // The server's reply goes to the caller either way.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            salesTarget.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerSalesTarget(salesTarget, null);
                        }
                        listener.onComplete(success, result, e);
                    }
                });
            }
        });
    }

    /**
     * Sales targets are parsed from "sale_targets". Most fields get underscore copies made with
     * JsonElement.toString, which keeps the JSON text as written, so a string value keeps its
     * quotes and a number keeps its digits; only amount goes through BigDecimal. The bound list is
     * stored locally without checking the remote flag.
     */
    public void fetchAllSalesTarget(final OnCompleteListener listener) {
        getRemoteDataManager().fetchSalesTarget(new RemoteDataManager.OnCompleteListener<ArrayList<SalesTarget>>(listener) {
            @Override
            ArrayList<SalesTarget> onJSONReturned(String jsonString) {
                ArrayList<SalesTarget> receiveSalesTargets = null;
                JsonParser parser = new JsonParser();
                JsonObject salesTargetsObj = (JsonObject) parser.parse(jsonString);
                if (salesTargetsObj.has("sale_targets")) {
                    JsonArray salesTargetsArray = salesTargetsObj.getAsJsonArray("sale_targets");
                    for (JsonElement salesTargetsElement : salesTargetsArray) {
                        JsonObject salesTargetsJsonObject = salesTargetsElement.getAsJsonObject();
                        if (salesTargetsJsonObject.has("id")) {
                            salesTargetsJsonObject.addProperty("_id", salesTargetsJsonObject.get("id").toString());
                        }
                        if (salesTargetsJsonObject.has("product_id")) {
                            salesTargetsJsonObject.addProperty("_product_id", salesTargetsJsonObject.get("product_id").toString());
                        }
                        if (salesTargetsJsonObject.has("start_date")) {
                            salesTargetsJsonObject.addProperty("_start_date", salesTargetsJsonObject.get("start_date").toString());
                        }
                        if (salesTargetsJsonObject.has("end_date")) {
                            salesTargetsJsonObject.addProperty("_end_date", salesTargetsJsonObject.get("end_date").toString());
                        }
                        if (salesTargetsJsonObject.has("quantity")) {
                            salesTargetsJsonObject.addProperty("_quantity", salesTargetsJsonObject.get("quantity").toString());
                        }
                        if (salesTargetsJsonObject.has("amount")) {
                            salesTargetsJsonObject.addProperty("_amount", salesTargetsJsonObject.get("amount").getAsBigDecimal().toString());
                        }
                        if (salesTargetsJsonObject.has("created_at")) {
                            salesTargetsJsonObject.addProperty("_created_at", salesTargetsJsonObject.get("created_at").toString());
                        }
                    }

                    Type type = new TypeToken<ArrayList<SalesTarget>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    receiveSalesTargets = gsonBuilder.create().fromJson(salesTargetsArray.toString(), type);
                }

                return receiveSalesTargets;
            }

            // The remote flag is not checked; updateSalesTarget runs with whatever was bound, and
            // the listener is called without a null check.
            @Override
            void onComplete(boolean success, ArrayList<SalesTarget> result, Throwable e) {
                getLocalDataManager().updateSalesTarget(result, new LocalDataManager.OnCompleteListener() {
                    @Override
                    void onComplete(boolean success, Object result, Throwable e) {
                        listener.onComplete(success, result, e);
                    }
                });
            }
        });
    }

    /**
     * Reads targets from the local store only; the listener must not be null.
     */
    public void fetchLocalSalesTarget(final OnCompleteListener listener) {
        getLocalDataManager().fetchAllSalesTarget(new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                listener.onComplete(success, result, e);
            }
        });
    }

    /**
     * 仕入れ内容登録
     *
     * @param purchase
     * @param listener
     */
    public void registerPurchase(final Purchase purchase, final PurchaseDetail purchaseDetail, final OnCompleteListener listener) {
        // 仕入詳細
        PurchaseDetail[] purchaseDetails = {purchaseDetail};
        // The single detail becomes a one-element list; the loop gives it row index 0 and the
        // purchase's ID, so the detail is tied to its purchase before either write.
        RealmList<PurchaseDetail> purchaseDetailList = new RealmList<>(purchaseDetails);
        for (int i = 0; i < purchaseDetailList.size(); i++) {
            PurchaseDetail purchasDetail = purchaseDetailList.get(i);
            purchasDetail.setRowIndex(i);
            purchasDetail.setPurchaseId(purchase.getId());
        }
        purchase.setPurchaseDetails(purchaseDetailList);

        // Local save first; on local failure the server is not contacted and the caller gets the
        // local error.
        getLocalDataManager().registerPurchase(purchase, new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                PurchaseRegisteringCondition condition = new PurchaseRegisteringCondition(purchase);
                // リモートDBにも登録
                getRemoteDataManager().registerPurchase(condition, new RemoteDataManager.OnCompleteListener(listener) {
                    @Override
                    void onComplete(boolean success, Object result, Throwable e) {
                        // A rejected upload stamps the purchase and saves it again;
                        // UpdatePurchasesTask clears the stamp after a later successful upload.
                        // The remote result and flag go to the caller.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            purchase.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerPurchase(purchase, null);
                        }
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在庫調整登録
     *
     * @param stockAdjustment
     * @param listener
     */
    public void registerStockAdjustment(final StockAdjustment stockAdjustment,
                                        StockAdjustmentDetail stockAdjustmentDetail,
                                        final OnCompleteListener listener) {

        // 在庫詳細
        StockAdjustmentDetail[] stockAdjustmentDetails = {stockAdjustmentDetail};
        // As in registerPurchase, the one detail gets row index 0 and the adjustment's ID before
        // it is attached and saved.
        RealmList<StockAdjustmentDetail> stockAdjustmentDetailList = new RealmList<>(stockAdjustmentDetails);
        for (int i = 0; i < stockAdjustmentDetailList.size(); i++) {
            StockAdjustmentDetail detail = stockAdjustmentDetailList.get(i);
            detail.setRowIndex(i);
            detail.setStockAdjustmentId(stockAdjustment.getId());
        }
        stockAdjustment.setStockAdjustmentDetail(stockAdjustmentDetailList);

        getLocalDataManager().registerStockAdjustment(stockAdjustment, new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                StockAdjustmentRegisteringCondition condition = new StockAdjustmentRegisteringCondition(stockAdjustment);
                // リモートDBにも登録
                getRemoteDataManager().registerStockAdjustment(condition, new RemoteDataManager.OnCompleteListener(listener) {
                    @Override
                    void onComplete(boolean success, Object result, Throwable e) {
                        // A rejected upload stamps the adjustment and saves it again;
                        // UpdateStockAdjuestmentsTask clears such a stamp after a successful
                        // upload.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            stockAdjustment.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerStockAdjustment(stockAdjustment, null);
                        }
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 棚卸登録
     *
     * @param stocktaking
     * @param listener
     */
    public void registerStocktaking(final StocktakingDetail stocktaking, final OnCompleteListener listener) {
        // One stocktaking row is saved locally, then sent; there is no detail list to attach,
        // unlike purchases and stock adjustments.
        getLocalDataManager().registerStockingDetail(stocktaking, new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                StocktakingRegisteringCondition condition = new StocktakingRegisteringCondition(stocktaking);
                // リモートDBにも登録
                getRemoteDataManager().registerStocktaking(condition, new RemoteDataManager.OnCompleteListener(listener) {
                    @Override
                    void onComplete(boolean success, Object result, Throwable e) {
                        // Failure stamps and re-saves the row; the caller gets the remote flag
                        // either way.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            stocktaking.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerStockingDetail(stocktaking, null);
                        }
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 棚卸削除
     *
     * @param stocktaking
     * @param listener
     */
    public void deleteStocktakingDetail(final StocktakingDetail stocktaking, final OnCompleteListener listener) {
        // Deletion is soft first: the row gets a deletion time and is saved locally, then the
        // server is told. Only after the server accepts it is the row removed locally by primary
        // key.
        stocktaking.setSoftDeletedAt(new Date());
        getLocalDataManager().registerStockingDetail(stocktaking, new LocalDataManager.OnCompleteListener() {
            @Override
            void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }
                StocktakingRegisteringCondition condition = new StocktakingRegisteringCondition(stocktaking);
                // リモートDBにも登録
                getRemoteDataManager().registerStocktaking(condition, new RemoteDataManager.OnCompleteListener(listener) {
                    @Override
                    void onComplete(boolean success, Object result, Throwable e) {
                        // If the server rejects it, the row stays locally with both its deletion
                        // time and a localUpdateTime stamp; UpdateStocktakingDetailsTask removes
                        // such a row once a later upload succeeds.
                        if (!success) {
                            // サーバ側の同期エラーの場合はフラグを立てる
                            stocktaking.setLocalUpdateTime(new Date());
                            getLocalDataManager().registerStockingDetail(stocktaking, null);
                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                            return;
                        }
                        getLocalDataManager().deleteByPrimaryId(StocktakingDetail.class, stocktaking.getId());
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 棚卸一覧を取得
     *
     * @param listener
     */
    public void fetchAllStocktakingDetails(final OnCompleteListener listener) {
        // Stocktakings are read from the "stocktakings" array, each entry getting six underscore
        // decimal copies before Gson binding.
        getRemoteDataManager().fetchStocktakingDetails(new RemoteDataManager.OnCompleteListener<ArrayList<StocktakingDetail>>(listener) {
            @Override
            ArrayList<StocktakingDetail> onJSONReturned(String jsonString) {
                ArrayList<StocktakingDetail> receiveStocktakingDetails = null;
                JsonParser parser = new JsonParser();
                JsonObject purchasePricesObj = (JsonObject) parser.parse(jsonString);
                if (purchasePricesObj.has("stocktakings")) {
                    JsonArray purchasePricesArray = purchasePricesObj.getAsJsonArray("stocktakings");
                    for (JsonElement purchasePricesElement : purchasePricesArray) {
                        JsonObject purchasePricesJsonObject = purchasePricesElement.getAsJsonObject();

                        if (purchasePricesJsonObject.has("product_price")) {
                            purchasePricesJsonObject.addProperty("_product_price", purchasePricesJsonObject.get("product_price").getAsBigDecimal().toString());
                        }
                        if (purchasePricesJsonObject.has("unit_cost")) {
                            purchasePricesJsonObject.addProperty("_unit_cost", purchasePricesJsonObject.get("unit_cost").getAsBigDecimal().toString());
                        }
                        if (purchasePricesJsonObject.has("amount")) {
                            purchasePricesJsonObject.addProperty("_amount", purchasePricesJsonObject.get("amount").getAsBigDecimal().toString());
                        }
                        if (purchasePricesJsonObject.has("product_tax_rate")) {
                            purchasePricesJsonObject.addProperty("_product_tax_rate", purchasePricesJsonObject.get("product_tax_rate").getAsBigDecimal().toString());
                        }
                        if (purchasePricesJsonObject.has("tax")) {
                            purchasePricesJsonObject.addProperty("_tax", purchasePricesJsonObject.get("tax").getAsBigDecimal().toString());
                        }
                        if (purchasePricesJsonObject.has("quantity")) {
                            purchasePricesJsonObject.addProperty("_quantity", purchasePricesJsonObject.get("quantity").getAsBigDecimal().toString());
                        }
                    }

                    Type type = new TypeToken<ArrayList<StocktakingDetail>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    receiveStocktakingDetails = gsonBuilder.create().fromJson(purchasePricesArray.toString(), type);
                }

                // Runs outside the has() block: a null list skips it, and otherwise each missing
                // original ID becomes an empty string.
                if (receiveStocktakingDetails != null) {
                    for (StocktakingDetail stocktakingDetail : receiveStocktakingDetails) {
                        if (stocktakingDetail.getOriginalStocktakingDetailId() == null) {
                            stocktakingDetail.setOriginalStocktakingDetailId("");
                        }
                    }
                }

                return receiveStocktakingDetails;
            }

            @Override
            void onComplete(boolean success, ArrayList<StocktakingDetail> result, Throwable e) {
                // A null or empty list skips the local update and passes the remote outcome
                // straight through; only a non-empty list is written to the local store.
                if (result == null || result.size() == 0) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                } else {
                    getLocalDataManager().updateStockingDetails(result, new LocalDataManager.OnCompleteListener() {
                        @Override
                        void onComplete(boolean success, Object result, Throwable e) {
                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 棚卸を取得
     *
     * @param selectedDate
     * @param productId
     * @param listener
     */
    public void fetchStocktakingDetailWhereProduct(Date selectedDate, String productId, final OnCompleteListener listener) {
        // Local lookup of one product's stocktaking on the selected date; the result is forwarded
        // unchanged.
        getLocalDataManager().fetchStocktakingDetailWhereProduct(selectedDate, productId, new LocalDataManager.OnCompleteListener<StocktakingDetail>() {
            @Override
            void onComplete(boolean success, StocktakingDetail result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /**
     * PayPal権限取得用URIの取得
     *
     * @param listener
     */
    public void fetchUriForPaypalPermission(final OnCompleteListener listener) {
        // The reply is parsed with Result.fromJSON and forwarded as is; nothing is stored.
        getRemoteDataManager().fetchUriForPaypalPermission(new RemoteDataManager.OnCompleteListener<Result>(listener) {
            @Override
            Result onJSONReturned(String jsonString) {
                return Result.fromJSON(jsonString);
            }

            @Override
            void onComplete(boolean success, Result result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /**
     * PayPal権限結果の登録
     *
     * @param listener
     */
    public void registerPaypalPermissionResult(final String decodeScope, final OnCompleteListener listener) {
        // The decoded scope string is posted under the key "scope".
        Condition condition = new Condition(new HashMap<String, String>() {{
            put("scope", decodeScope);
        }});
        getRemoteDataManager().registerPaypalPermissionResult(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
            @Override
            Result onJSONReturned(String jsonString) {
                return Result.fromJSON(jsonString);
            }

            @Override
            void onComplete(boolean success, Result result, Throwable e) {
                // Failure is reported without a null check, so listener must not be null.
                if (!success) {
                    listener.onComplete(success, result, e);
                    return;
                }
                //noinspection unchecked
                List<Map<String, Object>> scopes = (List<Map<String, Object>>) result.getMap().get("scopes");
                // The returned scopes are joined, each followed by one space: entries "a" and "b"
                // give "a b ", with a trailing space.
                String scope = "";
                for (Map<String, Object> map : scopes) {
                    scope += ((String) map.get("scope") + " ");
                }
                // The current member is copied out of Realm and the Realm closed before the copy
                // is edited, so the edit needs no transaction.
                Member currentMember = getLocalDataManager().getCurrentMember();
                Member member;
                Realm realm = getLocalDataManager().currentRealm();
                try {
                    member = realm.copyFromRealm(currentMember);
                } finally {
                    realm.close();
                }
                // The joined scope is stored through registerMember, which writes locally, then
                // uploads, stamping the member if the upload fails.
                member.setPaypalPermissionScope(scope);
                registerMember(member, new OnCompleteListener(listener.mFragment) {

                    @Override
                    public void onComplete(boolean success, Object result, Throwable e) {
                        if (listener != null) {
                            listener.onComplete(success, result, e);
                        }
                    }
                });

            }
        });
    }

    /**
     * PayPal決済
     *
     * @param paypalRequest
     * @param listener
     */
    public void createPayPalPayment(final CreatePaypalPaymentRequest paypalRequest, final OnCompleteListener listener) {
        // Thin wrapper: the create-payment reply is bound with plain Gson and forwarded; a failure
        // replaces the entity with null.
        getRemoteDataManager().createPayPalPayment(paypalRequest, new RemoteDataManager.OnCompleteListener<CreatePaypalPaymentResult>(listener) {
            @Override
            public CreatePaypalPaymentResult onJSONReturned(String jsonString) {
                return new Gson().fromJson(jsonString, CreatePaypalPaymentResult.class);
            }

            @Override
            void onComplete(boolean success, CreatePaypalPaymentResult result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /**
     * PayPal 決済実行
     *
     * @param executePaypalPaymentRequest
     * @param listener
     */
    public void executePayPalPayment(final ExecutePaypalPaymentRequest executePaypalPaymentRequest, final OnCompleteListener listener) {
        // Same wrapper shape for executing a payment; nothing is stored locally.
        getRemoteDataManager().executePayPalPayment(executePaypalPaymentRequest, new RemoteDataManager.OnCompleteListener<ExecutePaypalPaymentResult>(listener) {
            @Override
            public ExecutePaypalPaymentResult onJSONReturned(String jsonString) {
                return new Gson().fromJson(jsonString, ExecutePaypalPaymentResult.class);
            }

            @Override
            void onComplete(boolean success, ExecutePaypalPaymentResult result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /**
     * PayPal 決済状況を取得
     *
     * @param retrievePaypalPaymentRequest
     * @param listener
     */
    public void retrievePayPalPayment(final RetrievePaypalPaymentRequest retrievePaypalPaymentRequest, final OnCompleteListener listener) {
        // Same wrapper shape for reading a payment's state; a failure again comes with a null
        // entity.
        getRemoteDataManager().retrievePayPalPayment(retrievePaypalPaymentRequest, new RemoteDataManager.OnCompleteListener<RetrievePaypalPaymentResult>(listener) {
            @Override
            public RetrievePaypalPaymentResult onJSONReturned(String jsonString) {
                return new Gson().fromJson(jsonString, RetrievePaypalPaymentResult.class);
            }

            @Override
            void onComplete(boolean success, final RetrievePaypalPaymentResult result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /**
     * PayPal決済の払い戻し
     *
     * @param refundPaypalPaymentRequest
     * @param listener
     */
    public void refundPayPalPayment(final RefundPaypalPaymentRequest refundPaypalPaymentRequest, final OnCompleteListener listener) {
        // The refund reply is bound into the refund request type and passed on as an Object; a
        // failure is reported with a null entity.
        getRemoteDataManager().refundPayPalPayment(refundPaypalPaymentRequest, new RemoteDataManager.OnCompleteListener<Object>(listener) {
            @Override
            public RefundPaypalPaymentRequest onJSONReturned(String jsonString) {
                return new Gson().fromJson(jsonString, RefundPaypalPaymentRequest.class);
            }

            @Override
            void onComplete(boolean success, final Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, null, e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    /***********
     * Announce
     **********/
    //region Announce
    public void fetchAllAnnounces(final OnCompleteListener listener) {
        // Announces are bound from the "announces" array without number rewriting; invalid JSON is
        // logged and yields null.
        getRemoteDataManager().fetchAnnounces(new RemoteDataManager.OnCompleteListener<ArrayList<Announce>>(listener) {
            @Override
            ArrayList<Announce> onJSONReturned(String jsonString) {
                ArrayList<Announce> receiveAnnounces = null;
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    if (obj.has("announces")) {
                        Type type = new TypeToken<ArrayList<Announce>>() {
                        }.getType();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        receiveAnnounces = gsonBuilder.create().fromJson(obj.getJSONArray("announces").toString(), type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return receiveAnnounces;
            }

            @Override
            void onComplete(boolean success, ArrayList<Announce> result, Throwable e) {
                // The remote flag is not checked; the bound list is stored, and the local result
                // is filtered below.
                getLocalDataManager().updateAnnounces(result, new LocalDataManager.OnCompleteListener<ArrayList<Announce>>() {
                    @Override
                    void onComplete(boolean success, ArrayList<Announce> result, Throwable e) {
                        // Only announces without a soft-delete time reach the caller; the
                        // filtering applies only to the list passed on.
                        ArrayList<Announce> announces = new ArrayList<>();
                        for (Announce announce : result) {
                            if (announce.getSoftDeletedAt() == null) {
                                announces.add(announce);
                            }
                        }
                        if (listener != null) {
                            listener.onComplete(success, announces, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 未読のお知らせを既読にする
     */
    public void makeAnnounceRead(final OnCompleteListener listener) {
        getLocalDataManager().fetchUnreadAnnounces(new LocalDataManager.OnCompleteListener<ArrayList<Announce>>() {
            @Override
            void onComplete(boolean success, final ArrayList<Announce> announces, Throwable e) {
                // No unread announces means no server call; the empty list is passed to the
                // listener.
                if (announces.isEmpty()) {
                    if (listener != null) {
                        listener.onComplete(success, announces, e);
                    }
                    return;
                }
                // Each announce is marked read in memory before the upload, and the local store is
                // rewritten only after the server accepts the change.
                for (Announce announce : announces) {
                    announce.read();
                }
                AnnouncesMakingReadCondition condition = new AnnouncesMakingReadCondition(announces);
                getRemoteDataManager().updateAnnouncesRead(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                    @Override
                    void onComplete(boolean success, Result result, Throwable e) {
                        if (!success) {
                            return;
                        }
                        getLocalDataManager().updateAnnounces(announces, null);
                    }
                });
            }
        });
    }

    /**
     * お知らせの削除
     *
     * @param listener
     * @param announces
     */
    public void removeAnnounce(final OnCompleteListener listener, final ArrayList<Announce> announces) {
        // Each announce is marked removed, then the list is written locally; no server call is
        // made here.
        for (Announce announce : announces) {
            announce.remove();
        }
        getLocalDataManager().updateAnnounces(announces, new LocalDataManager.OnCompleteListener<ArrayList<Announce>>() {
            @Override
            void onComplete(boolean success, ArrayList<Announce> result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }
    //endregion

    //====== 紹介者 ======//
    public void validateIntroducer(final String salesPersonCode, final OnCompleteListener listener) {
        // The code is sent under "sales_person_code" in a plain HashMap condition.
        HashMap<String, String> map = new HashMap<>();
        map.put("sales_person_code", salesPersonCode);
        Condition condition = new Condition(map);
        getRemoteDataManager().validateIntroducer(condition, new RemoteDataManager.OnCompleteListener<ValidateIntroducerResult>(listener) {
            @Override
            ValidateIntroducerResult onJSONReturned(String jsonString) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                return gsonBuilder.create().fromJson(jsonString, ValidateIntroducerResult.class);
            }

            @Override
            void onComplete(boolean success, ValidateIntroducerResult result, Throwable e) {
                // Only an APIException is passed on; any other error becomes null.
                APIException exception = (e instanceof APIException) ? (APIException) e : null;
                if (!success) {
                    listener.onComplete(success, exception);
                } else {
                    // A server answer is turned into an APIException carrying the message and the
                    // validated count, and the success flag is validated > 0: 0 reports false, 1
                    // reports true. Both branches use the two-argument onComplete, so callers must
                    // override that form.
                    APIException ex = new APIException(result.getMessage(), result.validated);
                    listener.onComplete(result.validated > 0, ex);
                }
            }
        });
    }

    /**
     * Generic pass-through to the local manager's lookup by primary key; T is not tied to
     * realmClass, so the caller chooses the type it expects.
     */
    public <T extends RealmModel> void executeByPrimaryId(final Class realmClass,
                                                          final String primaryId,
                                                          final OnCompleteListener listener) {
        getLocalDataManager().executeByPrimaryId(realmClass, primaryId, new LocalDataManager.OnCompleteListener<T>() {
            @Override
            void onComplete(boolean success, T result, Throwable e) {
                if (listener != null) {
                    listener.onComplete(success, result, e);
                }
            }
        });
    }

    //region [同期処理]

    /***************************
     * 同期
     ****************************/
    public void doDataSynchronization(final OnCompleteListener listener) {
        // A new upload group is built for each call; its run builds the task threads on this
        // thread and starts them, and the listener fires when seven task reports have arrived.
        final UploadDealingsWorkThreadGroup uploadDealingsWorkThreadGroup = new UploadDealingsWorkThreadGroup(this, listener);
        uploadDealingsWorkThreadGroup.run();
    }

    //endregion
    /********************************
     * Processor
     * 売上推移
     *******************************/
    public void fetchSaleTrendMonthlyListData(final int year, final OnCompleteListener listener) {
        // Dealings are uploaded and downloaded first; the monthly trend for the year is then read
        // locally whether or not that sync succeeded, and the sync's success flag goes out with
        // it.
        fetchAndUpdateDealingsData(new OnCompleteListener(listener.mFragment) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                SaleTrendMonthlyFetchResultContainer saleTrendMonthlyFetchResultContainer = getLocalDataManager().fetchSaleTrendMonthlyListData(year);
                if (listener != null) {
                    listener.onComplete(success, saleTrendMonthlyFetchResultContainer, e);
                }
            }
        });
    }

    /**
     * 取引先(購入情報、販売情報のみを取得)
     *
     * @param listener
     */
    public void fetchAndUpdateDealingsData(final OnCompleteListener listener) {
        // Upload first; only if every upload task succeeded does the five-task download group run,
        // reporting to the caller's listener.
        doDataSynchronization(new OnCompleteListener(listener.mFragment) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {
                if (!success) {
                    if (listener != null) {
                        listener.onComplete(success, result, e);
                    }
                    return;
                }

                new FetchDealingsWorkThreadGroup(DataManager.this, listener).run();
            }
        });
    }

    //region 同期チェック処理

    /**
     * 同期処理準備
     * 同期をするかチェック
     * 同期可の場合、同期
     *
     * @param sender
     * @param syncListener
     */
    public void prepareSynchronizing(final FragmentBase sender, final Synchronization syncListener) {
        // データを同期するかどうかの判断、同期必要であればデータ同期処理ます
        boolean requireSync = getLocalDataManager().requireSynchronizing();
        // When no sync is required the sender is told so with a null runnable; otherwise it
        // receives a runnable and decides when to run it.
        if (!requireSync) {
            // 同期不要
            syncListener.synchronizable(
                    false,
                    null
            );
        } else {
            // 同期可能
            syncListener.synchronizable(
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            // ログインを取得
                            String loginId = getLocalDataManager().getCurrentLoginId();
                            // The saved login ID and password are what saveLoginResultToLocal
                            // stored; with either missing, the sync reports failure without a
                            // network call.
                            String password = getLocalDataManager().getCurrentLoginPassword();
                            if (StringUtils.isEmpty(loginId) || StringUtils.isEmpty(password)
                                    ) {
                                syncListener.performSynchronized(false);
                            } else {
                                // ログインして同期実行
                                LoginCondition loginCondition = new LoginCondition();
                                loginCondition.loginId = loginId;
                                loginCondition.password = password;
                                // login finishes only after device token registration and the
                                // master data step, so the upload below starts after all of them.
                                login(loginCondition, new OnCompleteListener(sender) {
                                    @Override
                                    public void onComplete(boolean success, Object result, Throwable e) {
                                        if (!success) {
                                            syncListener.performSynchronized(false);
                                        } else {
                                            // 同期
                                            doDataSynchronization(new OnCompleteListener(sender) {
                                                @Override
                                                public void onComplete(boolean success, Object result, Throwable e) {
                                                    // The upload group's combined flag is the final
                                                    // result of the sync.
                                                    syncListener.performSynchronized(success);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    //endregion

    /**
     * 取引先(購入情報、販売情報)のためのWorkThreadGroup
     */
    static class FetchDealingsWorkThreadGroup extends WorkThreadGroup {
        /**
         * Handles for the five download threads, kept so onDestory can interrupt them.
         */
        Thread fetchCustomersTread, fetchSalesThread, fetchStockAdjustmentsTread, fetchStocktakingsTread, fetchPurchasesTread;

        public FetchDealingsWorkThreadGroup(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            // The count five must match the number of threads started in run; the completion
            // counter waits for exactly that many reports.
            super("FETCH_DEALING_WORK_THREAD_GROUP", 5, _dataManager, taskCompletedListener);
        }

        public void run() {

            // super.start runs this builder on the calling thread, so each task's Handler binds to
            // that thread's Looper.
            super.start(new Runnable() {
                @Override
                public void run() {
                    FetchAllCustomerTask fetchAllCustomerTask = new FetchAllCustomerTask(mDataManager, workTaskComletedListener);
                    // Threads join this group, so an exception they do not catch is sent to
                    // uncaughtException and counted as a failed task.
                    fetchCustomersTread = new Thread(FetchDealingsWorkThreadGroup.this, fetchAllCustomerTask);

                    FetchAllSalesTask fetchAllSalesTask = new FetchAllSalesTask(mDataManager, workTaskComletedListener);
                    fetchSalesThread = new Thread(FetchDealingsWorkThreadGroup.this, fetchAllSalesTask);

                    FetchAllStockAdjustmemtsTask fetchAllStockAdjustmemtsTask = new FetchAllStockAdjustmemtsTask(mDataManager, workTaskComletedListener);
                    fetchStockAdjustmentsTread = new Thread(FetchDealingsWorkThreadGroup.this, fetchAllStockAdjustmemtsTask);

                    FetchAllStocktakingsTask fetchAllStocktakingsTask = new FetchAllStocktakingsTask(mDataManager, workTaskComletedListener);
                    fetchStocktakingsTread = new Thread(FetchDealingsWorkThreadGroup.this, fetchAllStocktakingsTask);

                    FetchAllPurchasesTask fetchAllPurchasesTask = new FetchAllPurchasesTask(mDataManager, workTaskComletedListener);
                    fetchPurchasesTread = new Thread(FetchDealingsWorkThreadGroup.this, fetchAllPurchasesTask);

                    // All five start at once; each thread only posts its fetch to the Handler, so
                    // the fetches themselves begin on the Handler's thread.
                    fetchCustomersTread.start();
                    fetchSalesThread.start();
                    fetchStockAdjustmentsTread.start();
                    fetchStocktakingsTread.start();
                    fetchPurchasesTread.start();
                }
            });

        }

        @Override
        protected void onDestory() {

            // Called once the remaining count reaches zero; interrupts any thread still held and
            // drops the references.
            if (fetchCustomersTread != null) {
                fetchCustomersTread.interrupt();
            }
            if (fetchSalesThread != null) {
                fetchSalesThread.interrupt();
            }
            if (fetchStockAdjustmentsTread != null) {
                fetchStockAdjustmentsTread.interrupt();
            }
            if (fetchStocktakingsTread != null) {
                fetchStocktakingsTread.interrupt();
            }
            if (fetchPurchasesTread != null) {
                fetchPurchasesTread.interrupt();
            }

            fetchCustomersTread = null;
            fetchSalesThread = null;
            fetchStockAdjustmentsTread = null;
            fetchStocktakingsTread = null;
            fetchPurchasesTread = null;
        }
    }


    /**
     * 取引先 取得
     */
    static class FetchAllCustomerTask extends WorkTask implements Runnable {
        public FetchAllCustomerTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        /**
         * Synchronized on the task object; the body only posts, so the lock is held briefly.
         */
        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fetch's outcome is forwarded to the group's shared listener, which
                    // counts it as one finished task.
                    dataManager.fetchAllCustomers(new OnCompleteListener(listener.mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {

                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts fetchAllSales to the Handler and forwards its outcome to the group counter, like
     * FetchAllCustomerTask.
     */
    static class FetchAllSalesTask extends WorkTask implements Runnable {
        public FetchAllSalesTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.fetchAllSales(new OnCompleteListener(listener.mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {

                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same pattern for stock adjustments.
     */
    static class FetchAllStockAdjustmemtsTask extends WorkTask implements Runnable {
        public FetchAllStockAdjustmemtsTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.fetchAllStockAdjustments(new OnCompleteListener(listener.mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {

                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same pattern for stocktakings.
     */
    static class FetchAllStocktakingsTask extends WorkTask implements Runnable {
        public FetchAllStocktakingsTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.fetchAllStocktakingDetails(new OnCompleteListener(listener.mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {

                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same pattern for purchases.
     */
    static class FetchAllPurchasesTask extends WorkTask implements Runnable {
        public FetchAllPurchasesTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.fetchAllPurchases(new OnCompleteListener(listener.mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {

                            if (listener != null) {
                                listener.onComplete(success, result, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 取引先(購入情報、販売情報)アップロードのためのWorkThreadGroup
     */
    static class UploadDealingsWorkThreadGroup extends WorkThreadGroup {
        /**
         * Handles for the seven upload threads; the sales thread is created with the others but
         * started later.
         */
        Thread updateCustomersTread, updateStockAdjustmentsTread, updatePurchasesTread, updateStocktakingsTread;
        Thread updateMembersTread, updateSaleTargetsTread, updateSalesThread;

        public UploadDealingsWorkThreadGroup(DataManager _dataManager, final OnCompleteListener taskCompletedListener) {
            // Seven reports are expected: six threads started directly plus the sales thread
            // started after the customer upload.
            super("UPLOAD_DEALING_WORK_THREAD_GROUP", 7, _dataManager, taskCompletedListener);
        }

        public void run() {

            super.start(new Runnable() {
                @Override
                public void run() {
                    // The sales thread is built here but not started; it waits for the customer
                    // upload to report.
                    UpdateSalesTask updateSalesTask = new UpdateSalesTask(mDataManager, workTaskComletedListener);
                    updateSalesThread = new Thread(UploadDealingsWorkThreadGroup.this, updateSalesTask);

                    // The customer task reports to the group counter first, then starts the sales
                    // upload, so sales go up after customers whether or not the customer upload
                    // succeeded.
                    UpdateCustomersTask updateCustomersTask = new UpdateCustomersTask(mDataManager, new OnCompleteListener(mFragment) {
                        @Override
                        public void onComplete(boolean success, Object result, Throwable e) {
                            // 取引先の完了を通知し、売上の更新を開始
                            ((OnCompleteListener) workTaskComletedListener).onComplete(success, result, e);

                            // The null check covers the case where onDestory has already cleared
                            // the reference.
                            if (updateSalesThread != null) {
                                updateSalesThread.start();
                            }
                        }
                    });
                    updateCustomersTread = new Thread(UploadDealingsWorkThreadGroup.this, updateCustomersTask);

                    UpdateStockAdjuestmentsTask updateStockAdjuestmentsTask = new UpdateStockAdjuestmentsTask(mDataManager, workTaskComletedListener);
                    updateStockAdjustmentsTread = new Thread(UploadDealingsWorkThreadGroup.this, updateStockAdjuestmentsTask);

                    UpdatePurchasesTask updatePurchasesTask = new UpdatePurchasesTask(mDataManager, workTaskComletedListener);
                    updatePurchasesTread = new Thread(UploadDealingsWorkThreadGroup.this, updatePurchasesTask);

                    UpdateStocktakingDetailsTask updateStocktakingDetailsTask = new UpdateStocktakingDetailsTask(mDataManager, workTaskComletedListener);
                    updateStocktakingsTread = new Thread(UploadDealingsWorkThreadGroup.this, updateStocktakingDetailsTask);

                    UpdateMemberTask updateMemberTask = new UpdateMemberTask(mDataManager, workTaskComletedListener);
                    updateMembersTread = new Thread(UploadDealingsWorkThreadGroup.this, updateMemberTask);

                    UpdateSalesTargetTask updateSalesTargetTask = new UpdateSalesTargetTask(mDataManager, workTaskComletedListener);
                    updateSaleTargetsTread = new Thread(UploadDealingsWorkThreadGroup.this, updateSalesTargetTask);
                }
            });
            // 売上以外を開始
            updateCustomersTread.start();
            // These threads exist at this point because super.start ran the builder synchronously
            // just above.
            updateStockAdjustmentsTread.start();
            updatePurchasesTread.start();
            updateStocktakingsTread.start();
            updateMembersTread.start();
            updateSaleTargetsTread.start();
        }

        @Override
        protected void onDestory() {

            // Interrupts every thread still referenced, including the sales thread, then clears
            // all seven references.
            if (updateCustomersTread != null) {
                updateCustomersTread.interrupt();
            }
            if (updateStockAdjustmentsTread != null) {
                updateStockAdjustmentsTread.interrupt();
            }
            if (updatePurchasesTread != null) {
                updatePurchasesTread.interrupt();
            }
            if (updateStocktakingsTread != null) {
                updateStocktakingsTread.interrupt();
            }
            if (updateMembersTread != null) {
                updateMembersTread.interrupt();
            }
            if (updateSaleTargetsTread != null) {
                updateSaleTargetsTread.interrupt();
            }
            if (updateSalesThread != null) {
                updateSalesThread.interrupt();
            }

            updateCustomersTread = null;
            updateStockAdjustmentsTread = null;
            updatePurchasesTread = null;
            updateStocktakingsTread = null;
            updateMembersTread = null;
            updateSaleTargetsTread = null;
            updateSalesThread = null;
        }
    }


    /**
     * 取引先 更新
     */
    static class UpdateCustomersTask extends WorkTask implements Runnable {
        public UpdateCustomersTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The local manager supplies the customers to upload; an empty list reports
                    // success at once.
                    dataManager.getLocalDataManager().executeAllNotUpdated(Customer.class, new LocalDataManager.OnCompleteListener<List<Customer>>() {
                        @Override
                        void onComplete(boolean success, List<Customer> customers, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, customers, e);
                                }
                                return;
                            }

                            if (customers.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, customers, e);
                                }
                                return;
                            }

                            // One latch count per customer; the loop index is passed with each
                            // request as its number, which UpdateSalesTask offsets so its numbers
                            // do not overlap.
                            countDownLatch = new CountDownLatch(customers.size());
                            for (int i = 0, j = customers.size(); i < j; i++) {
                                final Customer customer = customers.get(i);
                                CustomerRegisteringCondition condition = new CustomerRegisteringCondition(customer);
                                dataManager.getRemoteDataManager().registerCustomer(condition, new RemoteDataManager.OnCompleteListener<CustomerResult>(listener) {
                                    @Override
                                    void onComplete(boolean success, CustomerResult result, Throwable e) {
                                        // Counted down before the result is handled, so the count
                                        // tracks responses received, not successful ones.
                                        countDownLatch.countDown();

                                        if (success) {
                                            // A successful upload clears the stamp and saves the
                                            // customer locally again.
                                            customer.setLocalUpdateTime(null);
                                            dataManager.getLocalDataManager().registerCustomer(customer, null);
                                        } else {
                                            // 一件でも失敗したら全件成功フラグを落とす
                                            updatedAll = (updatedAll) ? success : updatedAll;
                                        }

                                        // updatedAll starts true, drops to false on the first
                                        // failure and never rises again. With three customers and
                                        // the second failing, the last response brings the count
                                        // to zero and the task reports false, with that last
                                        // response's result and error.
                                        if (countDownLatch.getCount() <= 0) {
                                            if (listener != null) {
                                                listener.onComplete(updatedAll, result, e);
                                            }
                                        }
                                    }
                                }, i);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same per-item upload pattern as UpdateCustomersTask, applied to stock adjustments.
     */
    static class UpdateStockAdjuestmentsTask extends WorkTask implements Runnable {
        public UpdateStockAdjuestmentsTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(StockAdjustment.class, new LocalDataManager.OnCompleteListener<List<StockAdjustment>>() {
                        @Override
                        void onComplete(boolean success, List<StockAdjustment> stockAdjustments, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, stockAdjustments, e);
                                }
                                return;
                            }

                            if (stockAdjustments.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, stockAdjustments, e);
                                }
                                return;
                            }

                            countDownLatch = new CountDownLatch(stockAdjustments.size());
                            for (int i = 0, j = stockAdjustments.size(); i < j; i++) {
                                final StockAdjustment stockAdjustment = stockAdjustments.get(i);
                                StockAdjustmentRegisteringCondition condition = new StockAdjustmentRegisteringCondition(stockAdjustment);
                                dataManager.getRemoteDataManager().registerStockAdjustment(condition, new RemoteDataManager.OnCompleteListener(listener) {
                                    @Override
                                    void onComplete(boolean success, Object result, Throwable e) {
                                        countDownLatch.countDown();

                                        if (success) {
                                            stockAdjustment.setLocalUpdateTime(null);
                                            dataManager.getLocalDataManager().registerStockAdjustment(stockAdjustment, null);
                                        } else {
                                            // 一件でも失敗したら全件成功フラグを落とす
                                            updatedAll = (updatedAll) ? success : updatedAll;
                                        }

                                        if (countDownLatch.getCount() <= 0) {
                                            if (listener != null) {
                                                listener.onComplete(updatedAll, result, e);
                                            }
                                        }
                                    }
                                }, i);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same per-item upload pattern for purchases.
     */
    static class UpdatePurchasesTask extends WorkTask implements Runnable {
        public UpdatePurchasesTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(Purchase.class, new LocalDataManager.OnCompleteListener<List<Purchase>>() {
                        @Override
                        void onComplete(boolean success, List<Purchase> purchases, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, purchases, e);
                                }
                                return;
                            }

                            if (purchases.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, purchases, e);
                                }
                                return;
                            }

                            countDownLatch = new CountDownLatch(purchases.size());
                            for (int i = 0, j = purchases.size(); i < j; i++) {
                                final Purchase purchase = purchases.get(i);
                                PurchaseRegisteringCondition condition = new PurchaseRegisteringCondition(purchase);
                                dataManager.getRemoteDataManager().registerPurchase(condition, new RemoteDataManager.OnCompleteListener(listener) {
                                    @Override
                                    void onComplete(boolean success, Object result, Throwable e) {
                                        countDownLatch.countDown();

                                        if (success) {
                                            purchase.setLocalUpdateTime(null);
                                            dataManager.getLocalDataManager().registerPurchase(purchase, null);
                                        } else {
                                            // 一件でも失敗したら全件成功フラグを落とす
                                            updatedAll = (updatedAll) ? success : updatedAll;
                                        }

                                        if (countDownLatch.getCount() <= 0) {
                                            if (listener != null) {
                                                listener.onComplete(updatedAll, result, e);
                                            }
                                        }
                                    }
                                }, i);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same per-item upload pattern for stocktaking rows, with one difference on success.
     */
    static class UpdateStocktakingDetailsTask extends WorkTask implements Runnable {
        public UpdateStocktakingDetailsTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(StocktakingDetail.class, new LocalDataManager.OnCompleteListener<List<StocktakingDetail>>() {
                        @Override
                        void onComplete(boolean success, List<StocktakingDetail> stocktakingDetails, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, stocktakingDetails, e);
                                }
                                return;
                            }

                            if (stocktakingDetails.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, stocktakingDetails, e);
                                }
                                return;
                            }

                            countDownLatch = new CountDownLatch(stocktakingDetails.size());
                            for (int i = 0, j = stocktakingDetails.size(); i < j; i++) {
                                final StocktakingDetail stocktakingDetail = stocktakingDetails.get(i);
                                StocktakingRegisteringCondition condition = new StocktakingRegisteringCondition(stocktakingDetail);
                                dataManager.getRemoteDataManager().registerStocktaking(condition, new RemoteDataManager.OnCompleteListener(listener) {
                                    @Override
                                    void onComplete(boolean success, Object result, Throwable e) {
                                        countDownLatch.countDown();

                                        if (success) {
                                            stocktakingDetail.setLocalUpdateTime(null);
                                            // A row carrying a deletion time is removed locally
                                            // once the server accepts it, finishing a deletion
                                            // begun by deleteStocktakingDetail; other rows are
                                            // saved again without their stamp.
                                            if (stocktakingDetail.getSoftDeletedAt() != null) {
                                                dataManager.getLocalDataManager().deleteByPrimaryId(StocktakingDetail.class, stocktakingDetail.getId());
                                            } else {
                                                dataManager.getLocalDataManager().registerStockingDetail(stocktakingDetail, null);
                                            }
                                        } else {
                                            // 一件でも失敗したら全件成功フラグを落とす
                                            updatedAll = (updatedAll) ? success : updatedAll;
                                        }

                                        if (countDownLatch.getCount() <= 0) {
                                            if (listener != null) {
                                                listener.onComplete(updatedAll, result, e);
                                            }
                                        }
                                    }
                                }, i);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Member upload handles one member at a time.
     */
    static class UpdateMemberTask extends WorkTask implements Runnable {
        public UpdateMemberTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(Member.class, new LocalDataManager.OnCompleteListener<List<Member>>() {
                        @Override
                        void onComplete(boolean success, List<Member> members, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, members, e);
                                }
                                return;
                            }

                            if (members.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, members, e);
                                }
                                return;
                            }

                            // Only the first listed member is uploaded, so no latch is needed and
                            // the task reports that single upload's outcome.
                            final Member member = members.get(0);
                            MemberRegisteringCondition condition = new MemberRegisteringCondition(member);
                            dataManager.getRemoteDataManager().registerMember(condition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                                @Override
                                void onComplete(boolean success, Result result, Throwable e) {
                                    if (success) {
                                        member.setLocalUpdateTime(null);
                                        dataManager.getLocalDataManager().updateMember(member, null);
                                    }
                                    if (listener != null) {
                                        listener.onComplete(success, null, e);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Same per-item upload pattern for sales targets; the final report carries a null entity.
     */
    static class UpdateSalesTargetTask extends WorkTask implements Runnable {
        public UpdateSalesTargetTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(SalesTarget.class, new LocalDataManager.OnCompleteListener<List<SalesTarget>>() {
                        @Override
                        void onComplete(boolean success, List<SalesTarget> salesTargets, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, salesTargets, e);
                                }
                                return;
                            }

                            if (salesTargets.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, salesTargets, e);
                                }
                                return;
                            }

                            countDownLatch = new CountDownLatch(salesTargets.size());
                            for (int i = 0, j = salesTargets.size(); i < j; i++) {
                                final SalesTarget salesTarget = salesTargets.get(i);
                                SalesTargetRegisteringCondition condition = new SalesTargetRegisteringCondition(salesTarget);
                                dataManager.getRemoteDataManager().registerSalesTarget(condition, new RemoteDataManager.OnCompleteListener<ArrayList<SalesTarget>>(listener) {
                                    @Override
                                    void onComplete(boolean success, ArrayList<SalesTarget> salesTargets, Throwable e) {
                                        countDownLatch.countDown();

                                        if (success) {
                                            salesTarget.setLocalUpdateTime(null);
                                            dataManager.getLocalDataManager().registerSalesTarget(salesTarget, null);
                                        } else {
                                            // 一件でも失敗したら全件成功フラグを落とす
                                            updatedAll = (updatedAll) ? success : updatedAll;
                                        }

                                        if (countDownLatch.getCount() <= 0) {
                                            if (listener != null) {
                                                listener.onComplete(updatedAll, null, e);
                                            }
                                        }
                                    }
                                }, i);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 売上 更新
     */
    static class UpdateSalesTask extends WorkTask implements Runnable {
        /**
         * Sales uploads send each sale's customer first, then the sale.
         */
        public UpdateSalesTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            super(_dataManager, taskCompletedListener);
        }

        @Override
        public synchronized void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.getLocalDataManager().executeAllNotUpdated(Sale.class, new LocalDataManager.OnCompleteListener<List<Sale>>() {
                        @Override
                        void onComplete(boolean success, List<Sale> sales, Throwable e) {

                            if (!success) {
                                if (listener != null) {
                                    listener.onComplete(success, sales, e);
                                }
                                return;
                            }

                            if (sales.isEmpty()) {
                                // 完了
                                if (listener != null) {
                                    listener.onComplete(success, sales, e);
                                }
                                return;
                            }

                            // One latch count per sale; it is counted down only after the sale's
                            // own upload answers, not after the customer upload.
                            countDownLatch = new CountDownLatch(sales.size());
                            for (int i = 0, j = sales.size(); i < j; i++) {
                                final Sale sale = sales.get(i);
                                // 取引先更新タスクの番号と重ならないようにずらす
                                final int requestIndex = i + 10000;
                                // Each sale's customer is re-read as a copy from the local store
                                // and sent before the sale; the request number is the loop index
                                // plus 10000, so sale 0 uses 10000.
                                final Customer customer = dataManager.getLocalDataManager().getCopyCustomerById(sale.getCustomerId());
                                CustomerRegisteringCondition condition = new CustomerRegisteringCondition(customer);
                                dataManager.getRemoteDataManager().registerCustomer(condition, new RemoteDataManager.OnCompleteListener<CustomerResult>(listener) {
                                    @Override
                                    void onComplete(boolean success, CustomerResult result, Throwable e) {
                                        // A failed customer upload does not stop the sale upload
                                        // and does not change updatedAll; only the sale's result
                                        // counts.
                                        if (success) {
                                            customer.setLocalUpdateTime(null);
                                            dataManager.getLocalDataManager().registerCustomer(customer, null);
                                        }

                                        SalesInfoRegisteringCondition salesInfoCondition = new SalesInfoRegisteringCondition(sale);
                                        dataManager.getRemoteDataManager().registerSale(salesInfoCondition, new RemoteDataManager.OnCompleteListener<Result>(listener) {
                                            @Override
                                            void onComplete(boolean success, Result result, Throwable e) {
                                                countDownLatch.countDown();

                                                if (success) {
                                                    sale.setLocalUpdateTime(null);
                                                    dataManager.getLocalDataManager().registerSale(sale, null);
                                                } else {
                                                    // 一件でも失敗したら全件成功フラグを落とす
                                                    updatedAll = (updatedAll) ? success : updatedAll;
                                                }

                                                if (countDownLatch.getCount() <= 0) {
                                                    if (listener != null) {
                                                        listener.onComplete(updatedAll, result, e);
                                                    }
                                                }
                                            }
                                        }, requestIndex);
                                    }
                                }, requestIndex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared state for a single upload or download task: the DataManager, the group listener to
     * report to, a Handler, a latch for per-item uploads and the all-succeeded flag.
     */
    static class WorkTask {
        DataManager dataManager;
        OnCompleteListener listener;
        /**
         * new Handler() binds to the Looper of the thread creating the task, which is the thread
         * calling the group's run; that thread must have a Looper or the Handler constructor
         * throws.
         */
        Handler handler = new Handler();
        /**
         * Created only when there are items to upload, sized to their count.
         */
        CountDownLatch countDownLatch;
        /**
         * Starts true in the constructor; per-item failures can only turn it false.
         */
        boolean updatedAll;

        public WorkTask(DataManager _dataManager, OnCompleteListener taskCompletedListener) {
            this.dataManager = _dataManager;
            this.listener = taskCompletedListener;
            this.updatedAll = true;
        }
    }

    /**
     * WorkThreadGroup
     * ・処理が全て完了した場合は次の処理に進む
     * ・一つでも処理が失敗した場合は失敗でリスナーコールバック
     */
    static class WorkThreadGroup extends ThreadGroup {
        /**
         * Taken from the completion listener in the constructor, so that listener must not be
         * null; used to build the listeners given to tasks.
         */
        Fragment mFragment;
        DataManager mDataManager;
        /**
         * Every task in the group reports here; each call counts one finished task.
         */
        DataManager.OnCompleteListener workTaskComletedListener;
        private WorkTaskCompletion workTaskCompletion;

        /**
         * WorkThreadGroupコンストラクタ
         *
         * @param groupName
         * @param nubmerOfThreads
         * @param _dataManager
         * @param workThreadGroupCompletedListener
         */
        public WorkThreadGroup(String groupName, final int nubmerOfThreads, DataManager _dataManager, final OnCompleteListener workThreadGroupCompletedListener) {
            super(groupName);
            this.mDataManager = _dataManager;
            this.mFragment = workThreadGroupCompletedListener.mFragment;

            // The completion counter is sized to the thread count passed in.
            workTaskCompletion = new WorkTaskCompletion(nubmerOfThreads);
            workTaskComletedListener = new OnCompleteListener(mFragment) {
                @Override
                public void onComplete(boolean success, Object result, Throwable e) {
                    // Reports are serialized on the completion object; when none remain, onDestory
                    // releases the threads.
                    synchronized (workTaskCompletion) {
                        long remainWorkCount = workTaskCompletion.run(success, workThreadGroupCompletedListener);
                        if (remainWorkCount == 0) {
                            onDestory();
                        }
                    }
                }
            };

        }

        /**
         * スレッドグループの開始処理
         *
         * @param command
         */
        public void start(Runnable command) {
            // Despite its name, start runs the command synchronously on the caller's thread; a
            // null command does nothing.
            if (command != null)
                command.run();
        }

        /**
         * エラー発生時の処理
         *
         * @param thread
         * @param exception
         */
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // An uncaught exception in a member thread is logged and reported as one failed task,
            // so the group can still finish.
            Log.e("Exception Occured at " + thread.getName(), exception.getMessage());

            workTaskComletedListener.onComplete(false, null, exception);
        }

        /**
         * インスタンス破棄前の処理
         * WorkThreadGroup内の全Threadの実行が終了した後に呼び出される
         */
        protected void onDestory() {

        }

        /**
         * WorkTaskCompletionクラス
         * WorkThreadGroupにてWorkTaskの完了状況をもっているクラス
         * run関数にて
         * - 完了処理をカウントダウン
         * - 成功した場合は成功処理をカウントダウン
         * - 全てのThreadが完了した際に、失敗Threadがあれば失敗で、なければ成功で指定のリスナーを発行する
         */
        class WorkTaskCompletion {
            // 処理が完了までのカウント
            CountDownLatch completeExecutorCountDown;
            // 成功した処理のカウント
            CountDownLatch successfulExecutorCountDown;

            WorkTaskCompletion(int countDownSize) {
                // Both latches start at the same size; the gap between them at the end tells
                // whether any report failed.
                completeExecutorCountDown = new CountDownLatch(countDownSize);
                successfulExecutorCountDown = new CountDownLatch(countDownSize);
            }

            public long run(boolean success, final OnCompleteListener listener) {
                synchronized (this) {
                    // Each report counts one completion; only a successful report also counts the
                    // success latch down.
                    completeExecutorCountDown.countDown();

                    // 成功の場合カウントダウンで失敗の場合は成功カウントはダウンしない
                    if (success) {
                        successfulExecutorCountDown.countDown();
                    }

                    // 完了処理が全て完了した（＝終了）となるとき
                    if (completeExecutorCountDown.getCount() <= 0) {
                        // At the end the completion latch is zero, so the group succeeded only if
                        // the success latch is zero too. With five tasks and one failure, the
                        // success latch stays at one and the listener gets false, with null entity
                        // and error.
                        listener.onComplete(completeExecutorCountDown.getCount() == successfulExecutorCountDown.getCount(), null, null);
                    }
                    // Remaining completions; zero tells the caller to run onDestory.
                    return completeExecutorCountDown.getCount();
                }
            }
        }
    }


    /**
     * OnCompleteListener
     * すべての処理のコールバッククラス
     *
     * @param <T>
     */
    public static class OnCompleteListener<T> {
        /**
         * Private, yet read by DataManager code as listener.mFragment, which Java allows inside
         * the same top-level class; the group and chained listeners copy it from the caller's
         * listener.
         */
        private Fragment mFragment;

        public OnCompleteListener(Fragment fragment) {
            mFragment = fragment;
        }

        /**
         * One-argument form used by the image fetches; does nothing unless overridden.
         */
        public void onComplete(T entity) {

        }

        /**
         * Main callback form for most methods here; the default does nothing, so a caller that
         * does not override it drops the result.
         */
        public void onComplete(boolean success, T entity, Throwable error) {

        }

        /**
         * Form used by validateIntroducer, which passes a success flag and an APIException.
         */
        public void onComplete(boolean success, APIException exception) {

        }

        /**
         * Requires a non-null fragment; delegates to the fragment's loader manager.
         */
        LoaderManager getLoaderManager() {
            return mFragment.getLoaderManager();
        }

        Activity getActivity() {
            return mFragment.getActivity();
        }
    }


    public interface Completion<T> {
        void completion(boolean success, T entity, Throwable error);
    }

    /**
     * Local query for sales matching the target and product; no remote call is made.
     */
    public List<Sale> getSalesTargetGraphData(SalesTarget salesTarget, Product product) {
        List<Sale> sales = getLocalDataManager().getSaleBySearch(salesTarget, product);
        return sales;
    }

    //region [デリゲート]
    public interface Synchronization {

        /**
         * required is false with a null runnable when no sync is needed; when true, running the
         * runnable performs the login and upload.
         */
        void synchronizable(final boolean required, final Runnable syncStartRunnable);

        /**
         * Receives the final sync outcome, false also when stored credentials were missing or
         * login failed.
         */
        void performSynchronized(boolean success);

    }
    //endregion
}
