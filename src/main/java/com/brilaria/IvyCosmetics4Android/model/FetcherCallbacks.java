/*
 * Creates a Fetcher for each loader request. The endpoint comes from the Bundle key "URL" as a
 * serialized URL, the request body from "JSON", and the same listener is passed through. Both
 * result callbacks are empty, so neither the finished Response nor a reset is handled here.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.net.URL;

class FetcherCallbacks<T> implements LoaderManager.LoaderCallbacks<Response<T>> {

    private Context mContext;
    private RemoteDataManager.OnCompleteListener mListener;

    public FetcherCallbacks(Context context, RemoteDataManager.OnCompleteListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    public Loader<Response<T>> onCreateLoader(int id, Bundle args) {
        Loader<Response<T>> loader = new Fetcher<T>(mContext, mListener, (URL)args.getSerializable("URL"), args.getString("JSON"));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Response<T>> loader, Response<T> repoList) {
    }

    @Override
    public void onLoaderReset(Loader<Response<T>> loader) {
    }
}
