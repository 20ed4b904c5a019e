/*
 * Static helpers for building POST connections that carry JSON and keep a session cookie in shared
 * preferences under the key "cookies". Callers create a connection, configure it (which attaches
 * the saved cookie string), perform the request, and then call updateCookie so the next connection
 * sends whatever the server last set.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HttpUrlConnection {
    private static final String kCookies = "cookies";

    /**
     * An IOException from openConnection is logged and null is returned in place of a connection.
     */
    public static HttpURLConnection createConnection(String uriString) {

        HttpURLConnection httpURLConnection = null;
        URL url = null;
        try {
            url = new URL(uriString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            httpURLConnection = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpURLConnection;
    }

    /**
     * setDoOutput(true) is required before a request body can be written. The Cookie header gets
     * an empty string when nothing has been saved yet. Connection: close is added only on SDK
     * levels 14 through 18.
     */
    public static void setConnectionConfigration(HttpURLConnection httpURLConnection, SharedPreferences sharedPreference) {
        final boolean USE_INPUT_AND_OUTPUT = true;
        httpURLConnection.setDefaultUseCaches(false);
        httpURLConnection.setDoOutput(USE_INPUT_AND_OUTPUT);
        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        httpURLConnection.setRequestProperty("Cookie", sharedPreference.getString(kCookies, ""));
        if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 19) {
            httpURLConnection.setRequestProperty("Connection", "close");
        }
        try {
            httpURLConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * HttpURLConnection uses a null key for the status line, so null keys are skipped. Only the
     * first key that matches set-cookie in any letter case is used. Its values are joined with a
     * semicolon after each one, so ["a=1; Path=/", "b=2"] becomes "a=1; Path=/;b=2;". The result
     * replaces the stored string completely instead of merging with it, and commit writes it
     * synchronously.
     */
    public static void updateCookie(HttpURLConnection httpURLConnection, SharedPreferences.Editor sharedPreferenceEditor) {
        Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();

        Set<String> headerFieldsSet = headerFields.keySet();
        Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();
        while (hearerFieldsIter.hasNext()) {

            String headerFieldKey = hearerFieldsIter.next();

            if (headerFieldKey != null) {
                if (headerFieldKey.compareToIgnoreCase("set-cookie") == 0) {
                    List<String> cookieList = headerFields.get(headerFieldKey);
                    if (cookieList != null) {
                        String currentCookie = "";
                        for (String cookieValue : cookieList) {
                            currentCookie += cookieValue + ";";
                        }
                        sharedPreferenceEditor.putString(kCookies, currentCookie);
                        sharedPreferenceEditor.commit();
                    }
                    break;
                }
            }
        }
    }
}
