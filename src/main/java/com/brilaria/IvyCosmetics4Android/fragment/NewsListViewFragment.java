/*
 * Lists either product catalogs or news issues, chosen by the type string passed to newInstance,
 * and opens the tapped entry as a paged image viewer. The titles come from a string array
 * resource, and their trailing characters name the image folder. From that folder
 * onItemSelectedListener builds the page paths and pushes ShowImagesFragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.NewsListRecyclerAdapter;

import java.util.ArrayList;

public class NewsListViewFragment extends FragmentBase implements NewsListRecyclerAdapter.OnDocumentListListener {

    private static final String VIEW_TYPE = "VIEW_TYPE";
    private static final String YEAR_2021 = "2021";
    private static final String YEAR_2020 = "2020";
    /**
     * Page counts of the two catalog folders. A catalog whose folder matches neither year gets an
     * empty page list.
     */
    private static final int LIST_2021 = 36;
    private static final int LIST_2020 = 35;
    private String[] mTitleArray;
    private ArrayList<String> mImageNameList;
    private String mType;

    /**
     * The type is stored in the arguments so onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static NewsListViewFragment newInstance(String type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(VIEW_TYPE, type);
        NewsListViewFragment fragment = new NewsListViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        // Any type other than "catalog", null included, gets the news title.
        if("catalog".equals(mType)) {
            return "製品カタログ";
        } else {
            return "アイビーニュース";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle set by newInstance.
        mType = (String) getArguments().get(VIEW_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list_view, container, false);
        RecyclerView documentRecyclerView = (RecyclerView) view.findViewById(R.id.document_recycler_view);
        documentRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // mImageNameList holds the same strings as mTitleArray in resource order, so an adapter
        // position indexes both.
        if("catalog".equals(mType)) {
            mTitleArray = getResources().getStringArray(R.array.catalog_list);
            mImageNameList = new ArrayList<>();
            for(String s : mTitleArray) {
                mImageNameList.add(s);
            }
        } else {
            mTitleArray = getResources().getStringArray(R.array.news_list);
            mImageNameList = new ArrayList<>();
            for(String s : mTitleArray) {
                mImageNameList.add(s);
            }
        }
        NewsListRecyclerAdapter adapter = new NewsListRecyclerAdapter(mActivity, mImageNameList, this);
        documentRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemSelectedListener(int position) {
        ArrayList<String> images = new ArrayList<>();
        if ("catalog".equals(mType)) {
            // The last four characters of a catalog title name the year folder. Pages are numbered
            // with two digits starting at 01, e.g. the first page of the 2021 folder is
            // "製品カタログ/2021/製品カタログ-01".
            String imageFolder = mImageNameList.get(position).substring(mImageNameList.get(position).length() - 4);
            int listLength = 0;
            if(imageFolder.equals(YEAR_2021)) {
                listLength = LIST_2021;
            } else if (imageFolder.equals(YEAR_2020)) {
                listLength = LIST_2020;
            }
            for (int i = 0; i < listLength; i++) {
                images.add("製品カタログ" + "/" + imageFolder + "/" + "製品カタログ-" + String.format("%02d", i + 1));
            }
            ShowImagesFragment showImagesFragment = ShowImagesFragment.newInstance(images, ShowImagesFragment.PageCurlDirection.LEFT_TO_RIGTH);
            pushFragment(showImagesFragment);
        } else {
            // The last seven characters of a news title name the issue folder. "2018_04" has eight
            // pages and any other issue has five, e.g. "2018_04/2018_04-1" up to
            // "2018_04/2018_04-8".
            String imageFolder = mImageNameList.get(position).substring(mImageNameList.get(position).length() - 7);
            int listLength = 0;
            if (imageFolder.equals("2018_04")) listLength = 8; else listLength = 5;
            for (int i = 0; i < listLength; i++) {
                images.add(imageFolder + "/" + imageFolder + "-" + (i + 1));
            }
            // Catalogs turn pages left to right and news issues right to left, according to the
            // PageCurlDirection passed.
            ShowImagesFragment showImagesFragment = ShowImagesFragment.newInstance(images, ShowImagesFragment.PageCurlDirection.RIGHT_TO_LEFT);
            pushFragment(showImagesFragment);
        }
    }
}
