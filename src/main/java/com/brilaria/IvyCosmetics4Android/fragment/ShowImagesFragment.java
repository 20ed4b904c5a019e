/*
 * Shows a list of image files in a swipeable pager whose direction can be mirrored for
 * right-to-left paging. newInstance stores the file names and the direction in the arguments, and
 * onCreate reads them back. onCreateView builds the adapter and the pager. Whenever a swipe
 * settles on a different page, the adapter is given the new position and attached to the pager
 * again.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.ImageViewPagerAdapter;
import com.brilaria.IvyCosmetics4Android.view.TouchErrorAvoidanceViewPager;

import java.util.ArrayList;

public class ShowImagesFragment extends FragmentBase {

    /**
     * Paging direction passed to the adapter; RIGHT_TO_LEFT also mirrors the pager itself.
     */
    public enum PageCurlDirection {
        LEFT_TO_RIGTH,
        RIGHT_TO_LEFT
    }


    private static final String ARGS_FILE_NAME_LIST = "ARGS_FILE_NAME_LIST";
    public static final String ARGS_PAGE_DIRECTION = "ARGS_PAGE_DIRECTION";

    private ArrayList<String> fileNameList;
    private TouchErrorAvoidanceViewPager mViewPager;

    /**
     * The page the pager rested on when the last drag began; on idle it is compared with the
     * current page to detect a real page change.
     */
    private int selectedViewPos = 0;

    /**
     * Used only when there are no arguments; otherwise onCreate overwrites it with the stored
     * value.
     */
    private PageCurlDirection pageCurlDirection = PageCurlDirection.LEFT_TO_RIGTH;

    public ShowImagesFragment() {}

    public static ShowImagesFragment newInstance(ArrayList<String> fileNameList, PageCurlDirection direction) {
        ShowImagesFragment fragment = new ShowImagesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_FILE_NAME_LIST, fileNameList);
        args.putSerializable(ARGS_PAGE_DIRECTION, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileNameList = getArguments().getStringArrayList(ARGS_FILE_NAME_LIST);
            // If the direction key is missing this yields null, which does not match
            // RIGHT_TO_LEFT, so the pager is not mirrored.
            pageCurlDirection = ((PageCurlDirection)getArguments().getSerializable(ARGS_PAGE_DIRECTION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_images, container, false);

            ImageViewPagerAdapter imageViewPagerAdapter = new ImageViewPagerAdapter(getContext(), fileNameList, pageCurlDirection);
            mViewPager = (TouchErrorAvoidanceViewPager) view.findViewById(R.id.pager);
            // Rotating the pager 180 degrees about the Y axis mirrors it horizontally, so swipes
            // move through the pages in the reverse direction.
            if (pageCurlDirection == PageCurlDirection.RIGHT_TO_LEFT) {
                mViewPager.setRotationY(180);
            }
            // ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
            mViewPager.setOffscreenPageLimit(0);
            mViewPager.setAdapter(imageViewPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) { }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Example: a drag that starts on page 2 records 2; when the pager goes idle on
                    // page 3 the values differ, so the adapter gets 3, is attached again, and
                    // setCurrentItem returns to page 3 because setAdapter resets the position.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (selectedViewPos != mViewPager.getCurrentItem()) {
                            selectedViewPos = mViewPager.getCurrentItem();

                            imageViewPagerAdapter.setCurrentPos(selectedViewPos);
                            mViewPager.setAdapter(imageViewPagerAdapter);
                            mViewPager.setCurrentItem(selectedViewPos);
                        }
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Records the starting page so that a drag ending on the same page causes
                        // no rebind.
                        selectedViewPos = mViewPager.getCurrentItem();
                    }
                }
            });

        return view;
    }
}
