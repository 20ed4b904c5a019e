/*
 * Stores and reads bitmap images as PNG files in per-type folders under the app's internal files
 * directory. Reads and writes run on AsyncTask background threads through BitmapAsyncLoader, which
 * calls the synchronized read and save methods, so only one of them runs at a time per
 * FileManager. Reading first decodes only the image bounds to pick a power-of-two downsampling
 * factor. Folder deletion runs recursively in its own task, and a static helper turns a stream
 * into a String.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileManager {

    /**
     * Downsampling is used only when both dimensions are more than this multiple of
     * IMAGE_SIZE_MAX, which means both must be over 200 pixels.
     */
    private static final int IMAGE_SCALE_MAX = 2;
    private static final int IMAGE_SIZE_MAX = 100;

    private Context mContext;
    private DataManager mDataManager;
    /**
     * Each instance runs a single load or a single save. The constructor that is chosen sets the
     * mode, and only the load constructor takes a completion callback.
     */
    public static class BitmapAsyncLoader extends AsyncTask<Void, Void, Bitmap> {

        private FileManager mFileManager;
        private Bitmap mBitmap;
        private String mPath;
        private LoaderType mLoaderType;
        private LoadCallBackCompletion mComletion;

        BitmapAsyncLoader(FileManager fileManager, String path, LoadCallBackCompletion completion){
            mFileManager = fileManager;
            mComletion = completion;
            mPath = path;
            mLoaderType = LoaderType.LOAD;
        }

        BitmapAsyncLoader(FileManager fileManager, Bitmap bitmap, String path){
            mFileManager = fileManager;
            mPath = path;
            mBitmap = bitmap;
            mLoaderType = LoaderType.SAVE;
        }

        /**
         * A load returns the decoded bitmap, or null if the file is missing or decoding fails. A
         * save always returns null.
         */
        protected Bitmap doInBackground(Void... params) {
            if (mLoaderType == LoaderType.LOAD) {
                return mFileManager.read(mPath);
            } else if (mLoaderType == LoaderType.SAVE){
                mFileManager.save(mBitmap, mPath);
                return null;
            } else {
                return null;
            }
        }

        /**
         * onPostExecute runs on the main thread. Save tasks have no completion, so nothing is
         * called for them.
         */
        protected void onPostExecute(Bitmap result) {
            if (mComletion!= null) {
                mComletion.finishExecute(result);
            }

        }

        public interface LoadCallBackCompletion {
            void finishExecute(Bitmap result);
        }

        enum LoaderType {
            SAVE,
            LOAD
        }
    }



    public FileManager(Context context, DataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
    }

    /**
     * The file path is the type's directory, which ends in a slash, plus fileName. For example, a
     * ProductImage named abc resolves to filesDir/product_image/abc.
     */
    public void getBitmapAsync(String fileName, DataType dataType, BitmapAsyncLoader.LoadCallBackCompletion completion){
        String filePath = dataType.getDirectoryPath(mContext) + fileName;
        Log.d("filePath = ", filePath);
        new BitmapAsyncLoader(this, filePath, completion).execute();
    }

    /**
     * A null bitmap returns without doing anything. The directory is created here on the calling
     * thread so it exists before the background save opens the file.
     */
    public void saveBytesWithPath(Bitmap bitmap, String fileName, DataType dataType){
        if (bitmap == null) {
            return;
        }
        String dirPath = dataType.getDirectoryPath(mContext);

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = dirPath + fileName;
        Log.d("filePath = ", filePath);
        new BitmapAsyncLoader(this, bitmap, filePath).execute();
    }

    static class ImageSize {
        private int width;
        private int height;

        public ImageSize(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    /**
     * With inJustDecodeBounds set, only the image header is read and no pixel memory is allocated.
     * On an I/O failure this returns null.
     */
    private ImageSize bitmapBoundsSize (File file) {
        InputStream in;
        try {
            in = new FileInputStream(file);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, option);
            in.close();
            ImageSize imgSize = new ImageSize(option.outWidth,option.outHeight);
            return imgSize;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes depth-first because File.delete cannot remove a directory that still has entries.
     * Only the first File argument is processed, and the directory itself is removed as well.
     */
    static class BitmapDeletingAsyncTask extends AsyncTask<File, Void, Boolean> {

        protected Boolean doInBackground(File... files) {
            if (files.length > 0) {
                deleteRecursive(files[0]);
            }
            return true;
        }

        private void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles()) {
                    Log.d("deleter" , "delete file = " + child.getPath());
                    deleteRecursive(child);
                }
            fileOrDirectory.delete();
        }
    }

    /**
     * Iterates over every DataType, so both the product and the banner folders are deleted, each
     * in its own task. Folders that do not exist are skipped.
     */
    public void deleteAllProductImageFiles() {
        for(DataType dataType : DataType.values()) {
            File dir = new File(dataType.getDirectoryPath(mContext));
            if (dir.exists()) {
                new BitmapDeletingAsyncTask().execute(dir);
            }
        }
    }

    /**
     * Example: a 1000x600 file gives scales 10 and 6. Both exceed 2, so sampleSize is floor(6) =
     * 6. The loop sets inSampleSize to 2 and then 4, the largest power of two not above 6, and the
     * decoded bitmap is about 250x150. A 300x150 file has a height scale of 1.5 and is decoded at
     * full size. A missing file, an I/O error, running out of memory, or null bounds from
     * bitmapBoundsSize all produce null.
     */
    private synchronized Bitmap read(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file.exists()) {
            InputStream in;
            try {
                ImageSize size = bitmapBoundsSize(file);
                float widthScale = (float)size.getWidth() / (float)IMAGE_SIZE_MAX;
                float heightScale = (float)size.getHeight() / (float)IMAGE_SIZE_MAX;
                in = new FileInputStream(file);
                if (widthScale > IMAGE_SCALE_MAX && heightScale > IMAGE_SCALE_MAX) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int sampleSize = (int) Math.floor(widthScale > heightScale ? heightScale : widthScale);
                    for (int i = 2; i <= sampleSize; i *= 2) {
                        options.inSampleSize = i;
                    }
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } else {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                in.close();
            }  catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The whole PNG is compressed into memory before the file is opened, so a compression failure
     * leaves any existing file untouched. PNG is lossless, so the quality value 50 has no effect.
     * A null bitmap throws a NullPointerException, which is caught and logged.
     */
    private synchronized void save(Bitmap bitmap, String filePath){
        File file = new File(filePath);
        byte[] bytes = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            bytes = stream.toByteArray();
            FileOutputStream out = new FileOutputStream(file);
            boolean written = false;
            try {
                out.write(bytes);
                out.close();
                written = true;
            } finally {
                // If write or close threw, the partly written file is closed quietly and deleted
                // so no truncated image is left behind. The exception still propagates to the
                // outer catch blocks.
                if (!written) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    file.delete();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads 1024 characters at a time with the default charset until read returns -1. If an
     * IOException occurs, the text read so far is returned. The stream is not closed here.
     */
    public static String convertInputStreamToString(InputStream is) {
        StringBuilder sb =new StringBuilder();
        InputStreamReader isr = new InputStreamReader(is);
        char[] data = new char[1024];
        try {
            while(true) {
                int num = isr.read(data);
                if(num < 0) {
                    break;
                }
                sb.append(data,0,num);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public enum DataType {
        ProductImage,
        BannerImage;

        /**
         * The returned path always ends in a slash so callers can append a file name directly. The
         * "tmp" default is never used, because both constants have a case.
         */
        public String getDirectoryPath(Context context) {
            String relativePath ="tmp";
            switch (this) {
                case ProductImage:
                    relativePath = "product_image";
                    break;
                case BannerImage:
                    relativePath = "banner_image";
                    break;
            }
            String returnPath = context.getFilesDir().getPath() + "/" + relativePath + "/";
            return returnPath;
        }
    }
}
