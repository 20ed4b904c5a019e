/*
 * Lists document titles in a RecyclerView, one row per string in the supplied list, and reports a
 * tapped row's position to the listener given at construction. Only the first row shows the arrow
 * icon.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;

import java.util.ArrayList;

/**
 * ドキュメント一覧のRecyclerViewのAdapter
 */
public class DocumentListRecyclerAdapter extends RecyclerView.Adapter<DocumentListRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mTitleList;
    private OnDocumentListListener mListener;

    public interface OnDocumentListListener {
        void onItemSelectedListener(int position);
    }

    public DocumentListRecyclerAdapter(Context context, ArrayList<String> titleList, OnDocumentListListener listener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The list is kept by reference, so later changes to it appear only after the adapter is
        // notified.
        mTitleList = titleList;
        mListener = listener;
    }

    @Override
    public DocumentListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_document_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.textView.setText(mTitleList.get(position));
        // 先頭項目以外は矢印アイコンを表示しない
        if (position != 0) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        // The handler reports the position captured when this holder was last bound, and it calls
        // mListener without a null check.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fragment にポジションが渡され positionごとの処理を記述
                mListener.onItemSelectedListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null title list counts as empty, giving zero rows.
        return mTitleList != null ? mTitleList.size(): 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title_text_view);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_cell_arrow);
        }
    }
}
