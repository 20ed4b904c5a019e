/*
 * Shows a fixed set of drawable resources, named by string, as a list with two images per row, and
 * reports the index of a tapped image to a listener. The constructor resolves every name to a
 * Drawable up front, and binding only picks two of them by row position. Indexes passed to the
 * listener are positions in the original name list.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;

import java.util.ArrayList;

public class NewsListRecyclerAdapter extends RecyclerView.Adapter<NewsListRecyclerAdapter.ViewHolder> {

    /**
     * Receives the name-list index of the image the user tapped.
     */
    public interface OnDocumentListListener {
        public void onItemSelectedListener(int index);
    }
    private LayoutInflater mInflater;
    private Context mContext;
    private OnDocumentListListener mListener;
    private ArrayList<Drawable> mImageList;
    private ArrayList<String> mImageNameList;
    private int itemCount;

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView1;
        ImageView imageView2;
        public ViewHolder(View itemView){
            super(itemView);
            imageView1 = (ImageView)itemView.findViewById(R.id.image_view);
            imageView2 = (ImageView)itemView.findViewById(R.id.image_view2);
        }
    }

    public NewsListRecyclerAdapter(Context context, ArrayList<String> imageNameList, OnDocumentListListener listener) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        mImageNameList =  imageNameList;
        mListener = listener;
        // Integer division pairs the names: six names give three rows, while five give two, and
        // the fifth drawable is loaded but never shown.
        itemCount = imageNameList.size()/2;
        mImageList = new ArrayList<Drawable>();
        for (int i = 0; i<mImageNameList.size(); i++) {
            // Each name is looked up as a drawable resource of this app's package. Every image is
            // kept in memory for the adapter's lifetime.
            mImageList.add(ContextCompat.getDrawable(mContext,
                    mContext.getResources().getIdentifier(mImageNameList.get(i), "drawable", mContext.getPackageName())));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_news_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Row p shows images 2p and 2p+1; for example, row 3 shows indexes 6 and 7.
        final int index = position * 2;
        final int index2 = index + 1;
        viewHolder.imageView1.setTag(index);
        viewHolder.imageView2.setTag(index2);
        viewHolder.imageView1.setImageDrawable(mImageList.get(index));
        viewHolder.imageView2.setImageDrawable(mImageList.get(index2));
        // The click handlers read the index from the view tag at click time, so they report
        // whichever index was last bound to that view.
        viewHolder.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int)viewHolder.imageView1.getTag();
                mListener.onItemSelectedListener(tag);
            }
        });
        viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int)viewHolder.imageView2.getTag();
                mListener.onItemSelectedListener(tag);
            }
        });
    }



    @Override
    public int getItemCount() {
        return itemCount;
    }


}
