/*
 * Gets product and category banner images through three tiers: an in-memory Bundle cache, PNG
 * files through FileManager, and finally a POST to the server through the loader framework. A
 * single ImageCacheBundle, held in a static, is shared by every manager, and network results are
 * written to both memory and disk. Each request starts on a new plain thread. The listener is
 * notified at each stage the request reaches, including once with null before a download.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.condition.FetchBannerImageCondition;
import com.brilaria.IvyCosmetics4Android.condition.FetchProductImageCondition;

import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class ImageDownloadManager {

    /**
     * The two Bundles are static, so cached bitmaps are shared across the whole process. Bitmaps
     * are keyed by image id, which is also the file name on disk.
     */
    public static class ImageCacheBundle {

        private static final Bundle productImageBundle = new Bundle();
        private static final Bundle bannerImageBundle = new Bundle();
        static ImageCacheBundle sInstance = null;
        private FileManager mFileManager;

        /**
         * The instance is created lazily on the first call. Later calls return it unchanged and
         * ignore their fileManager argument.
         */
        public static ImageCacheBundle sharedBundle(FileManager fileManager) {
            if (sInstance == null) {
                sInstance = new ImageCacheBundle(fileManager);
            }
            return sInstance;
        }

        ImageCacheBundle(FileManager fileManager) {
            mFileManager = fileManager;
        }

        /**
         * Clears only the in-memory cache; image files on disk are kept.
         */
        public synchronized void clearBundle() {
            productImageBundle.clear();
            bannerImageBundle.clear();
        }

        /**
         * On a memory hit, completion runs right away on the calling thread. On a miss, a
         * background file read is scheduled and this method returns without waiting, so the lock
         * covers only the lookup and the scheduling. A bitmap found on disk is cached with
         * fileIsNotExist false so it is not written back. Completion is called even when the
         * result is null.
         */
        public synchronized void getImageById(final String id, final FileManager.DataType type, final FileManager.BitmapAsyncLoader.LoadCallBackCompletion completion) {
            Bitmap result = null;
            switch (type) {
                case ProductImage:
                    result = productImageBundle.getParcelable(id);
                    break;
                case BannerImage:
                    result = bannerImageBundle.getParcelable(id);
                    break;
            }
            if (result!= null) {
                completion.finishExecute(result);
            } else {
                mFileManager.getBitmapAsync(id, type, new FileManager.BitmapAsyncLoader.LoadCallBackCompletion() {
                    @Override
                    public void finishExecute(Bitmap result) {
                        if (result != null) {
                            setImageById(id, result, type,false);
                        }
                        completion.finishExecute(result);
                    }
                });
            }
        }

        /**
         * When fileIsNotExist is true, the bitmap is also saved to disk before being cached. A
         * null bitmap skips the save but is still put into the Bundle, where a later lookup sees
         * it as a miss.
         */
        public synchronized void setImageById(String id, Bitmap result, final FileManager.DataType type, boolean fileIsNotExist) {
            if(fileIsNotExist) {
                mFileManager.saveBytesWithPath(result, id, type);
            }
            switch (type) {
                case ProductImage:
                    productImageBundle.putParcelable(id, result);
                    break;
                case BannerImage:
                    bannerImageBundle.putParcelable(id, result);
                    break;
            }
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCacheBundle mImageCacheBundle;
    private Context mContext;
    private DataManager mDataManager;
    /**
     * Connectivity is captured once in the constructor, so later checks use this snapshot rather
     * than the current network state.
     */
    private NetworkInfo networkInfo;

    public ImageDownloadManager(Context context, DataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
        mImageCacheBundle = ImageCacheBundle.sharedBundle(dataManager.getFileManager());
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = mConnectivity.getActiveNetworkInfo();
    }



    public void clearCacheImage() {
        mImageCacheBundle.clearBundle();
    }

    /**
     * TypeId becomes the loader id. If a loader with that id already exists when a download is
     * needed, no new download starts, so each concurrent request needs its own id.
     */
    public void fetchProductImage(Request request, RemoteDataManager.OnCompleteListener listener, int TypeId) {
        startLoader(FileManager.DataType.ProductImage, request, listener, TypeId);
    }

    public void fetchProductBannerImage(Request request, RemoteDataManager.OnCompleteListener listener,int TypeId) {
        startLoader(FileManager.DataType.BannerImage, request, listener, TypeId);
    }

    /**
     * request.mBody must be a FetchProductImageCondition for ProductImage and a
     * FetchBannerImageCondition for BannerImage, otherwise the cast throws on the new thread. The
     * product id or the category id becomes both the cache key and the file name.
     */
    private <T> void startLoader(final FileManager.DataType fetchDataType, final Request request, final RemoteDataManager.OnCompleteListener listener, final int loaderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apiName = null;
                String imageId = null;
                switch (fetchDataType) {
                    case ProductImage :
                        FetchProductImageCondition condition = (FetchProductImageCondition)request.mBody;
                        imageId = condition.product.productId;
                        apiName = "/fetch-product-image";
                        break;
                    case BannerImage:
                        FetchBannerImageCondition bannerImageCondition = (FetchBannerImageCondition)request.mBody;
                        imageId = bannerImageCondition.product.productCategoryId;
                        apiName = "/fetch-product-category-banner-image";
                        break;
                }

                final String requestJsonString = request.toJSONString();
                final String finalApiName = apiName;
                final String finalRequestImageId = imageId;

                FileManager.BitmapAsyncLoader.LoadCallBackCompletion loadCallback = new FileManager.BitmapAsyncLoader.LoadCallBackCompletion() {
                    @Override
                    public void finishExecute(final Bitmap result) {
                        // The listener is told about every local result, including null, so a miss
                        // reaches it once with null and can reach it again later with the
                        // downloaded bitmap.
                        listener.onComplete(result);
                        if (result == null) {
                            // A download is attempted only after both memory and disk have missed,
                            // and only if the network snapshot was connected.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                final Bundle bundle = new Bundle();
                                try {
                                    final URL url = new URL(Application.getURL() + finalApiName);
                                    bundle.putSerializable("URL", url);
                                    bundle.putString("JSON", requestJsonString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Without an attached host there is no LoaderManager to use, so
                                // the request ends after the null notification.
                                if (listener.hostContextAttached()) {
                                    final Context context = listener.getApplicationContext();
                                    try {
                                        Loader loader = listener.getLoaderManager().getLoader(loaderId);
                                        if (loader == null) {
                                            listener.getLoaderManager().restartLoader(loaderId, bundle, new ImageFetcherCallbacks(context, listener) {
                                                @Override
                                                public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
                                                    listener.onComplete(data);
                                                    // A downloaded bitmap is cached and also saved to
                                                    // disk. The listener is notified first.
                                                    mImageCacheBundle.setImageById(finalRequestImageId, data, fetchDataType, true);
                                                }
                                            });
                                        }
                                    } catch (RejectedExecutionException e) {
                                        // Retry once after a short delay when the loader executor is saturated
                                        Handler handler = new Handler();
                                        // The retry runs after 1000 ms and checks again for an
                                        // existing loader. A second rejection is not caught here.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Loader<T> loader = listener.getLoaderManager().getLoader(loaderId);
                                                if (loader == null) {
                                                    listener.getLoaderManager().restartLoader(loaderId, bundle, new ImageFetcherCallbacks(context, listener) {
                                                        @Override
                                                        public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
                                                            listener.onComplete(data);
                                                            mImageCacheBundle.setImageById(finalRequestImageId, data, fetchDataType, true);
                                                        }
                                                    });
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        }
                    }
                };
                // Starts the chain: memory first, then disk, and then the network only through
                // loadCallback.
                mImageCacheBundle.getImageById(imageId, fetchDataType, loadCallback);
            }
        }).start();
    }

}
