/*
 * Serves a list of PNG assets as zoomable PhotoView pages in a ViewPager, keeping decoded bitmaps
 * in a map keyed by page index. The constructor decodes the first pages up front, all of them when
 * there are fewer than ten, and mirrors each one horizontally for right-to-left paging. With ten
 * or more pages the caller keeps setCurrentPos up to date. When the current page is instantiated,
 * loadImages posts a task that decodes the pages within three of it and drops cached bitmaps
 * outside that window.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.ShowImagesFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

/**
 * ページめくりヴュー用アダプター
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private ArrayList<String> mFileNameList;

    private Runnable mRunnable;
    /**
     * Created in the constructor, so posted load tasks run on the looper of the thread that built
     * the adapter.
     */
    private Handler mHandler;
    // 初期読み込みする画像の最大枚数
    private final int MAX_LOAD_IMAGES = 10;
    // カレントページと前後合わせて７枚
    private final int MAX_LOAD_PAGE_RANGE = 3;
    /**
     * Set only through setCurrentPos; instantiateItem starts windowed loading only for the page
     * whose index equals it.
     */
    private int currentPos;

    // 画像の拡大縮小倍率指定
    private final float IMAGE_MAX_SCALE = 7.0f;
    private final float IMAGE_MIN_SCALE = 1.0f;

    /**
     * True only when the list has at least MAX_LOAD_IMAGES entries; otherwise every image is
     * preloaded and loadImages is never called.
     */
    private boolean loadImage = false;
    /**
     * Becomes true the first time the current page reaches index MAX_LOAD_PAGE_RANGE and then
     * stays true, so from then on pages 0 to 2 also trigger loads.
     */
    private boolean loadStart = false;
    /**
     * These bounds are read by the posted task when it runs, not when it was posted.
     */
    private int minPage = 0;
    private int maxPage = MAX_LOAD_IMAGES -1;
    /**
     * Maps page index to its decoded bitmap, mirrored for right-to-left. A missing key leaves that
     * page without an image until it is loaded.
     */
    private HashMap<Integer, Bitmap> bitmapHashMap = new HashMap<>();
    private ShowImagesFragment.PageCurlDirection mPageCurlDirection;

    /**
     * コンストラクタ
     * @param context Context
     * @param fileNameList このページめくりヴューに表示する画像のリスト
     * @param pageCurlDirection 左右ページ付け指定
     */
    public ImageViewPagerAdapter(Context context, ArrayList<String> fileNameList, ShowImagesFragment.PageCurlDirection pageCurlDirection) {
        this.mHandler = new Handler();
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mFileNameList = fileNameList;
        this.mPageCurlDirection = pageCurlDirection;
        try {
            int loopSize = 0;
            // With exactly ten names, loadImage is true and pages 0 to 9 are preloaded. With seven
            // names it stays false and all seven are preloaded.
            if(mFileNameList.size() < MAX_LOAD_IMAGES ){
                loadImage = false;
                loopSize = mFileNameList.size();
            }else{
                loadImage = true;
                loopSize = MAX_LOAD_IMAGES;
            }

            for(int loop = 0; loop < loopSize; loop++){
                // An IOException on any asset ends the preload loop, leaving the later pages
                // uncached.
                InputStream is = mContext.getResources().getAssets().open(mFileNameList.get(loop) + ".png");
                Bitmap b = BitmapFactory.decodeStream(is);
                is.close();
                switch(pageCurlDirection) {
                    case LEFT_TO_RIGTH:
                        bitmapHashMap.put(loop, b);
                        break;
                    case RIGHT_TO_LEFT:
                        // 右から左へページ付け
                        // 画像をリバースさせる
                        Matrix m = new Matrix();
                        // A scale of -1 on x flips the bitmap horizontally; the unflipped original
                        // is recycled once the copy exists.
                        m.preScale(-1, 1);
                        bitmapHashMap.put(loop, Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false));
                        b.recycle();
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The page count is the full name list, regardless of how many bitmaps are cached.
        return this.mFileNameList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The casts here and in destroyItem require the root of pager_image_item to be a
        // RelativeLayout; pages are matched by identity with the view returned from
        // instantiateItem.
        return view == (RelativeLayout)object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_image_item, container, false);
        PhotoView imageView = (PhotoView) itemView.findViewById(R.id.photo_view);
        // The tag records the page index, so the load task can tell whether this view shows the
        // page it has just decoded.
        imageView.setTag(position);
        if(loadImage) loadImages(position, imageView);
        // ページめくりヴューの拡大縮小設定
        imageView.setMaximumScale(IMAGE_MAX_SCALE);
        imageView.setMinimumScale(IMAGE_MIN_SCALE);

        // Shows whatever is cached now. A missing entry gives a null bitmap, which the posted task
        // may later replace if this is the current page.
        imageView.setImageBitmap(bitmapHashMap.get(position));
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout)object);
    }

    private void loadImages(int position, final PhotoView photoView) {
        // Neighbour pages that the ViewPager builds around the current one do not start loads.
        if(position != currentPos) return;
        // Until the current page first reaches index 3, the preloaded pages 0 to 9 already cover
        // the window, so nothing is scheduled.
        if(currentPos < MAX_LOAD_PAGE_RANGE) {
            if(!loadStart) return;
        } else {
            loadStart = true;
        }
        // 読み込み範囲を決定
        // カレントがMAX_LOAD_PAGE_RANGE未満かつロード開始でなければここにはこない
        minPage = currentPos - MAX_LOAD_PAGE_RANGE;
        maxPage = currentPos + MAX_LOAD_PAGE_RANGE;
        if (minPage < 0) {
            minPage = 0;
        }
        if(maxPage > (mFileNameList.size() - 1)) {
            maxPage = (mFileNameList.size() - 1);
        }

        // Only the latest request stays queued; a pending task from an earlier page is cancelled
        // before the new one is posted.
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 範囲内の未読み込み画像をロードする
                    // カレントページに画像がロード終了してたら表示する
                    for(int loop = minPage; loop <= maxPage; loop++) {
                        if(!bitmapHashMap.containsKey(loop)) {
                            InputStream is = mContext.getResources().getAssets().open(mFileNameList.get(loop) + ".png");
                            Bitmap b = BitmapFactory.decodeStream(is);
                            is.close();
                            if(mPageCurlDirection == ShowImagesFragment.PageCurlDirection.RIGHT_TO_LEFT) {
                                Matrix m = new Matrix();
                                m.preScale(-1, 1);
                                Bitmap mirrored = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
                                b.recycle();
                                b = mirrored;
                            }
                            bitmapHashMap.put(loop, b);
                        }

                        // Only the view passed to this call is updated, and only when its tag
                        // equals the page the loop has just reached.
                        if((int)photoView.getTag() == loop) {
                            photoView.setImageBitmap(bitmapHashMap.get(loop));
                        }
                    }

                    // 範囲外の画像をキャッシュから除去
                    boolean remove = true;
                    restart:
                    while(remove) {
                        remove = false;
                        // Removing entries during a for-each would throw
                        // ConcurrentModificationException, so each removal restarts the scan until
                        // a full pass removes nothing. For example, with currentPos 3 the window
                        // is 0 to 6, so preloaded pages 7, 8 and 9 are dropped.
                        for(Integer key : bitmapHashMap.keySet()) {
                            if(key < minPage || key > maxPage) {
                                bitmapHashMap.remove(key);
                                remove = true;
                                continue restart;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        mHandler.post(mRunnable);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // destroying and re-instantiating each one.
        return POSITION_NONE;
    }

    public void setCurrentPos(int currentPos) {
        // The value must already equal a page's index when that page is instantiated, or
        // loadImages returns without scheduling anything.
        this.currentPos = currentPos;
    }
}
