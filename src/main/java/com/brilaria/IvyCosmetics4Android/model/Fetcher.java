/*
 * Sends one JSON POST request on a loader background thread and wraps the reply text in a
 * Response. HttpUrlConnection builds and configures the connection, including the saved cookie
 * string. Once the reply arrives, any Set-Cookie header is written back to the default shared
 * preferences so the next request sends it. Error statuses still produce the body text, and I/O
 * failures are replaced by a fixed error JSON, so a Response is produced whenever no unchecked
 * exception escapes.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class Fetcher<T> extends AsyncTaskLoader<Response<T>> {

    private Context mContext;
    private SharedPreferences mSharedPreference;
    /**
     * One editor is created in the constructor and reused for every cookie update this loader
     * makes.
     */
    private SharedPreferences.Editor mSharedPreferenceEditor;

    private RemoteDataManager.OnCompleteListener mListener;
    private URL mURL = null;
    private String mJSONString = null;

    /**
     * The url and jsonString arguments must be non-null, because loadInBackground dereferences
     * both.
     */
    Fetcher(Context context, RemoteDataManager.OnCompleteListener listener, URL url, String jsonString) {
        super(context);
        mContext = context;
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferenceEditor = mSharedPreference.edit();

        mListener = listener;
        mURL = url;
        mJSONString = jsonString;
    }

    @Override
    public Response<T> loadInBackground() {
        InputStream inputStream = null;
        HttpURLConnection httpConnection;
        String httpResponse = null;

        httpConnection = HttpUrlConnection.createConnection(mURL.toString());
        HttpUrlConnection.setConnectionConfigration(httpConnection, mSharedPreference);
        // Fixed-length streaming sends the Content-Length up front and does not buffer the body,
        // so this byte count must equal the number of bytes the writer below actually sends.
        httpConnection.setFixedLengthStreamingMode(mJSONString.getBytes().length);

        try {
            httpConnection.connect();
            OutputStreamWriter outputStream = new OutputStreamWriter(httpConnection.getOutputStream());

            BufferedWriter bfw = new BufferedWriter(outputStream);
            bfw.write(mJSONString);
            // Closing the writer flushes it and finishes the request body, which has to happen
            // before the response code is requested.
            bfw.close();

            // For status 400 and above the body is read from the error stream, so the server's own
            // error JSON still reaches the Response.
            if (httpConnection.getResponseCode() >= 400)
                inputStream = httpConnection.getErrorStream();
            else
                inputStream = httpConnection.getInputStream();
            // The error stream can be null when the server sends no body. That case is turned into
            // an IOException so it falls into the fixed error reply.
            if (inputStream == null)
                throw new IOException("No response body");

            // Cookies are saved before the body is read, and they are saved for error statuses as
            // well as successful ones.
            HttpUrlConnection.updateCookie(httpConnection, mSharedPreferenceEditor);

            BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();

            // readLine strips line terminators, so a multi-line body is joined with no separators.
            // This is harmless for JSON but changes any text that depends on newlines.
            while (true) {
                String readline = bfr.readLine();
                if (readline == null) {
                    break;
                }
                buffer.append(readline);
            }
            httpResponse = buffer.toString();
            bfr.close();

        } catch (IOException e) {
            e.printStackTrace();
            // The fallback reply uses the same header/body shape as a server reply, with
            // result_code -9999, so downstream parsing handles network failures like any other
            // error result.
            httpResponse = "{\"header\":{\"result_code\":-9999,\"result_message\":\"パラメータが不正です。()JSON\"},\"body\":{}}";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The connection is disconnected on every path, after the stream has been closed.
            httpConnection.disconnect();
        }

        // The raw text and the listener are handed to Response together.
        Response<T> response = new Response<T>(httpResponse, mListener);
        return response;
    }

    /**
     * AsyncTaskLoader does not call loadInBackground just because it is started, so forceLoad is
     * needed to run a fresh request every time the loader starts.
     */
    @Override protected void onStartLoading() {
        forceLoad();
    }
}
