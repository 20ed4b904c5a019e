/*
 * Fetches one image by POSTing a JSON string to a URL on a loader background thread and decoding
 * the reply into a Bitmap. The constructor takes connection settings and cookie storage from the
 * default shared preferences, which a helper applies before the request and updates after a 200
 * reply. onStartLoading and onForceLoad share mIsStarted so the first start always loads and later
 * starts reload only after a content change. The response is buffered whole in memory, then its
 * byte count picks a downsampling factor for decoding. A non-200 status, an I/O error, an array
 * index error or running out of memory gives null.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像を取得するLoaderのサブクラスです.
 */
class ImageFetcher extends AsyncTaskLoader<Bitmap> {
    /** 取得するデータのURL */
    private URL mURL;
    /** パラメータとして送信するJSON形式のデータの文字列 */
    private String mJSONString;
    /** コンテキスト */
    private Context mContext;
    /** 共有するデータ */
    private SharedPreferences mSharedPreference;
    /** 共有するデータの変更を扱うEditor */
    private SharedPreferences.Editor mSharedPreferenceEditor;
    /** 画像取得完了時のリスナー */
    private RemoteDataManager.OnCompleteListener mListener;

    /** Loaderを開始しているかを表す */
    private boolean mIsStarted = false;

    /** コピーのバッファーのサイズ */
    private final static int IO_BUFFER_SIZE = 4 * 1024;
    // SampleSizeを決めるBitmapのdatalength(KByte単位)の閾値です.
    private final static long KByte = 1024;
    /**
     * Thresholds in KB, compared against the byte length divided by 1024 in
     * getSampleSizeOfDatalength; each boundary is exclusive, so exactly 300 KB does not
     * downsample.
     */
    private final static long Kbyte300OfBitmapSize = 300;
    private final static long Kbyte500OfBitmapSize = 500;
    private final static long Kbyte1000OfBitmapSize = 1000;
    private final static long Kbyte1500OfBitmapSize = 1500;

    /**
     * コンストラクタです.
     * @param context コンテキスト
     * @param listener 画像取得完了時のリスナー
     * @param url URL
     * @param jsonStr POSTパラメータ
     */
    ImageFetcher(Context context,
                 RemoteDataManager.OnCompleteListener listener,
                 URL url,
                 String jsonStr) {
        super(context);
        mContext = context;
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is created here and handed to the cookie update after each successful
        // request.
        mSharedPreferenceEditor = mSharedPreference.edit();
        mListener = listener;
        mURL = url;
        mJSONString = jsonStr;
    }

    /**
     * Loader起動処理を行います.
     */
    @Override
    protected void onStartLoading() {
        // On the first start mIsStarted is false, so a load is forced; afterwards
        // takeContentChanged reports and clears a pending change, so a restart without one keeps
        // the earlier result.
        if(mIsStarted == false || takeContentChanged()) forceLoad();
    }

    /**
     * 実際のLoader起動処理を行います.
     */
    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Set only once a load has really been forced, so later starts skip reloading.
        mIsStarted = true;
    }

    /**
     * 画像取得処理を行います.
     * @return 取得画像
     */
    @Override
    public Bitmap loadInBackground() {
        HttpURLConnection connection = HttpUrlConnection.createConnection(mURL.toString());
        HttpUrlConnection.setConnectionConfigration(connection, mSharedPreference);
        // The declared length counts the bytes of the platform-default encoding, the same encoding
        // the writer below uses, so the body length matches; this must be set before connect.
        connection.setFixedLengthStreamingMode(mJSONString.getBytes().length);

        try {
            connection.connect();
            // ポストするデータを設定します。
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(mJSONString);
            // Closing the writer flushes and ends the request body before the status code is read.
            bw.close();

            // ステータスコードを取得します
            int returnCode = connection.getResponseCode();

            // 成功なら
            if(HttpURLConnection.HTTP_OK == returnCode) {
                // Cookies are stored only from successful replies.
                HttpUrlConnection.updateCookie(connection, mSharedPreferenceEditor);

                InputStream in = null;
                if (null != connection.getInputStream()) {
                    OutputStream out = null;
                    try {
                        in = connection.getInputStream();
                        //InputStreamの内容を一度別のByteArrayOutputStreamへコピーします
                        ByteArrayOutputStream binaryOutput = new ByteArrayOutputStream();
                        // The whole reply is copied into memory first so its size is known before
                        // choosing decode options.
                        out = new BufferedOutputStream(binaryOutput, IO_BUFFER_SIZE);
                        copy(in, out);
                        out.flush();
                        //InputStreamの内容をBitmpaへ変換します
                        byte[] bitmapData = binaryOutput.toByteArray();
                        Log.d("free test bitmap.size", "" + bitmapData.length / 1024);
                        // インスタンス生成
                        BitmapFactory.Options options = null;
                        // Bitmapのbyte配列の大きさを調べ、300KByteを超えるイメージはSampleSizeでサイズを
                        // 小さくします.
                        if (bitmapData.length / 1024 > 300) {
                            // Options exist only above 300 KB; with null options the image decodes
                            // at full size.
                            options = new BitmapFactory.Options();
                            // For example 800,000 bytes is 781 KB, above 500, so every third pixel
                            // is kept; the decoder may round a non-power-of-two factor down to a
                            // power of two.
                            options.inSampleSize = getSampleSizeOfDatalength(bitmapData.length);
                        }
                        // BitmapFactoryを使用してBitmapを生成します
                        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
                    } finally {
                        // Both streams are closed even when decoding throws, before the outer
                        // finally disconnects.
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
        } catch(IOException e) {
            // These handlers fall through to the final return null.
            e.printStackTrace();
        } catch(ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to stop a
            // large image from ending the thread.
            e.printStackTrace();
            return null;
        } finally {
            if(connection != null) {
                // Runs on every path, including the successful return from inside the try.
                connection.disconnect();
            }
        }
        // Reached for a non-200 status, a null input stream or a caught exception.
        return null;
    }

    /**
     * Reads 4 KB chunks until read returns -1; it neither flushes nor closes, which the caller
     * does.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Bitmapのbyte長に応じたbitmapFactoryのSampleSizeを返します.
     * @param length Bitmapのbyte長
     * @return 結果
     */
    private int getSampleSizeOfDatalength(int length) {
        // Integer division truncates: 1,535,999 bytes is 1499 KB, not above 1500, so the result is
        // 4.
        long lengthKByte = length / KByte;
        if (lengthKByte > Kbyte1500OfBitmapSize) {
            return 5;
        } else if (lengthKByte > Kbyte1000OfBitmapSize) {
            return 4;
        } else if (lengthKByte > Kbyte500OfBitmapSize) {
            return 3;
        } else if (lengthKByte > Kbyte300OfBitmapSize) {
            return 2;
        }
        // Only lengths of 300 KB or less reach here, which loadInBackground never passes in.
        return 1;
    }
}
