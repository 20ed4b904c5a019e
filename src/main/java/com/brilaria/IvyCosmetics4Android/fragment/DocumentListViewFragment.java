/*
 * Lists documents from a string array resource and opens a screen for the tapped row. The adapter
 * receives this fragment as its listener and calls onItemSelectedListener with the row position.
 * That position is matched against the ids of DocumentListId: the catalog row pushes a news list
 * in catalog mode, the news row pushes a five-page image viewer, and the old catalog row opens a
 * web page in another app.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.DocumentListRecyclerAdapter;

import java.util.ArrayList;

public class DocumentListViewFragment extends SubRootFragment implements DocumentListRecyclerAdapter.OnDocumentListListener {


    /**
     * Each constant's id is the row position it handles, so the order of the document_list array
     * must match these ids.
     */
    public enum DocumentListId {
        PRODUCT_CATALOG(0), NEWS_LIST(1), OLD_LIST(2);
        private int id;
        private DocumentListId(final int i) {
            this.id = i;
        }
    }

    public DocumentListViewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_document_list_view, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.document_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        String[] documentList = getResources().getStringArray(R.array.document_list);
        ArrayList<String> list = new ArrayList<String>();
        // Copies the resource array into a list for the adapter, keeping resource order and
        // therefore row positions.
        for (String item:documentList) {
            list.add(item);
        }

        DocumentListRecyclerAdapter adapter = new DocumentListRecyclerAdapter(mActivity, list, this);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onItemSelectedListener(int position) {
        // A position that matches no id falls through every branch and does nothing.
        if (position == DocumentListId.PRODUCT_CATALOG.id) {
            pushFragment(NewsListViewFragment.newInstance("catalog"));
        } else if (position == DocumentListId.NEWS_LIST.id) {
            ArrayList<String> pages = new ArrayList<String>();
            // Builds page names news/news-1 through news/news-5, shown with the page curl running
            // right to left.
            for (int i = 0; i < 5; i++) {
                pages.add("news/news-" + (i+1));
            }
            pushFragment(ShowImagesFragment.newInstance(pages, ShowImagesFragment.PageCurlDirection.RIGHT_TO_LEFT));
        } else if (position == DocumentListId.OLD_LIST.id) {
            // 過去カタログページをブラウザーで開く
            String url = "https://catalog.example/iportal/CatalogSearch.do?method=catalogSearchByDefaultSettingCategories&volumeID=VOL0001&designID=DSN01";
            // startActivity throws ActivityNotFoundException when no app handles ACTION_VIEW for
            // the address, and the catch stops that from ending the fragment.
            Intent oldCatalogIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(oldCatalogIntent);
            } catch (ActivityNotFoundException e) {
                // No app can open the link; stay on this screen.
            }
        }

    }

    /**
     * toolbarに表示するタイトル文字列を取得します
     *
     * @return title 画面を識別するタイトル
     */
    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "カタログ一覧";
    }

}
