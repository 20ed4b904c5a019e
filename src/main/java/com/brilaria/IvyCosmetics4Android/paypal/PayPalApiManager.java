/*
 * Runs the Log In with PayPal flow against the identity service. paypalAuthPageHTML builds a page
 * whose link starts consent. The caller then hands the returned authorization code to
 * getAccessToken, and the resulting token to getPrimaryEmail. Each network call runs on a new
 * thread, reads one key from the JSON reply through readString, and posts the value and the HTTP
 * status to the listener on the main looper. The value is null unless the status is 200 and the
 * key is present.
 */
package com.brilaria.IvyCosmetics4Android.paypal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brilaria.IvyCosmetics4Android.Application;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * PayPalアカウント連携(Log In with PayPal)用のクライアント。
 * The identity service base URL is the system property "paypal.identity.url". Callbacks run on
 * the main thread; resultCode is the HTTP status, or -9999 when no reply could be read.
 */
public class PayPalApiManager {

    /**
     * Space-separated scopes; Uri.encode turns the spaces, the colon and the slashes into percent
     * escapes before the value goes into the query.
     */
    private static final String AUTHORIZATION_SCOPE = "email openid https://api.paypal.com/v1/payments/.*";

    public interface OnAccessTokenListener {
        void onComplete(String accessToken, int resultCode);
    }

    public interface OnPrimaryEmailListener {
        void onComplete(String email, int resultCode);
    }

    // 設定はその都度読むので、テストごとに別のポートを指せる
    private static String identityURL() {
        return System.getProperty("paypal.identity.url", "https://api.paypal.com");
    }

    /**
     * The page is passed to WebView.loadData unencoded, so it holds no '%' or '#' (the link's
     * percent-encoded query writes '%' as a character reference). Its link opens PayPal's consent,
     * which returns to baseURL/paypal-authorization?code=...&scope=...
     */
    public static String paypalAuthPageHTML(Context context) {
        String authorizeUrl = identityURL() + "/signin/authorize?response_type=code"
                + "&scope=" + Uri.encode(AUTHORIZATION_SCOPE)
                + "&redirect_uri=" + Uri.encode(Application.baseURL() + "/paypal-authorization");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
                + "<body style=\"text-align:center;font-family:sans-serif\">"
                + "<p>PayPal決済を行うには、PayPalアカウントでログインし、アクセスを許可してください。</p>"
                + "<p><a id=\"paypal_login\" href=\"" + authorizeUrl.replace("&", "&amp;").replace("%", "&percnt;") + "\">PayPalでログイン</a></p>"
                + "</body></html>";
    }

    /**
     * Exchanges an authorization code for an access token with a form-encoded POST. The listener
     * is called once even when the request throws, getting -9999 and null if no status was read.
     */
    public static void getAccessToken(final String authorizationCode, final OnAccessTokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accessToken = null;
                int resultCode = -9999;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(identityURL() + "/v1/identity/openidconnect/tokenservice").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // The code is URL-encoded so a '&' or '=' inside it cannot split the form
                    // body.
                    out.write(("grant_type=authorization_code&code=" + URLEncoder.encode(authorizationCode, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    resultCode = connection.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        // If the status was 200 but reading or parsing the body throws, the
                        // listener still gets 200, with a null token.
                        accessToken = readString(connection, "access_token");
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String token = accessToken;
                final int code = resultCode;
                // Copied into finals because the lambda posted to the main looper can capture only
                // effectively final locals.
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(token, code));
            }
        }).start();
    }

    public static void getPrimaryEmail(final String accessToken, final OnPrimaryEmailListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String email = null;
                int resultCode = -9999;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(identityURL() + "/v1/identity/openidconnect/userinfo/?schema=openid").openConnection();
                    // No request method is set, so this is a GET; the token travels in a Bearer
                    // header.
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    resultCode = connection.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        email = readString(connection, "email");
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String primaryEmail = email;
                final int code = resultCode;
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(primaryEmail, code));
            }
        }).start();
    }

    // 応答JSONの指定キーの文字列値(無ければnull)
    private static String readString(HttpURLConnection connection, String key) throws IOException {
        InputStream in = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        // Lines were joined without their breaks, which JSON parsing tolerates. A reply that is
        // not a JSON object makes getAsJsonObject throw, which the callers catch as a
        // RuntimeException.
        JsonObject json = JsonParser.parseString(builder.toString()).getAsJsonObject();
        JsonElement element = json.get(key);
        // A missing key and a JSON null both give null; a number comes back in string form, e.g.
        // 42 as "42".
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }
}
