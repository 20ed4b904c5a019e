package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.net.URL;

/**
 * 画像を取得するLoaderのコールバックです.
 */
class ImageFetcherCallbacks implements LoaderManager.LoaderCallbacks<Bitmap> {
    /** ロード完了時のリスナー */
    RemoteDataManager.OnCompleteListener mListener;
    /** コンテキスト */
    Context mContext;

    /**
     * コンストラクタです.
     * @param context コンテキスト
     * @param listener ロード完了時のリスナー
     */
    public ImageFetcherCallbacks(Context context, RemoteDataManager.OnCompleteListener listener) {
        // Context and listener are passed on to every ImageFetcher this creates.
        mContext = context;
        mListener = listener;
    }

    /**
     * Loaderを生成します.
     * @param id ID
     * @param args 引数
     * @return 生成されたLoader
     */
    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // args must hold a URL under "URL" and the POST body under "JSON". Null args throws, and a
        // missing "JSON" makes loadInBackground throw.
        return new ImageFetcher(mContext,
                mListener,
                (URL) args.getSerializable("URL"),
                args.getString("JSON"));
    }

    /**
     * Loaderのロードが完了した時に呼ばれるコールバックです.
     * @param loader Loader
     * @param data ロードされたデータ
     */
    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {}

    /**
     * Loaderのリセットが行われた時に呼ばれるコールバックです.
     * @param loader ロード
     */
    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {}
}
