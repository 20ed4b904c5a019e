/*
 * Flattens sections into one list of positions in which each section takes one header slot
 * followed by its rows, and maps each position back to a section and row for the subclass's
 * abstract hooks. getItemCount records which positions are headers and for which section.
 * getItemViewType converts a position into an IndexPath and caches it by position and by view
 * type. onCreateViewHolder and onBindViewHolder read those caches, so they rely on getItemViewType
 * having run first for the same position. Item views get this adapter as their click listener, and
 * it turns the clicked adapter position into section and row. reloadData and detaching clear all
 * three caches.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewMultipleSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    /**
     * Maps a header's adapter position to its section index; filled by getItemCount.
     */
    private final ArrayMap<Integer, Integer> mSectionIndexInfos;
    /**
     * Keyed by view type and holding the last IndexPath seen for that type; a later position with
     * the same type overwrites it.
     */
    private final ArrayMap<Integer, IndexPath> mHolderViewTypeInfos;
    /**
     * IndexPath cached per adapter position by getItemViewType and read by bind and click
     * handling.
     */
    private final ArrayMap<Integer, IndexPath> mIndexPaths;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mListener;

    protected Context mContext;
    protected LayoutInflater mInflater;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int section, int position);
    }

    /**
     * Clears the caches before notifying, so the next getItemCount and getItemViewType calls
     * rebuild them from the subclass's current data.
     */
    public void reloadData()
    {
        mSectionIndexInfos.clear();
        mHolderViewTypeInfos.clear();
        mIndexPaths.clear();
        super.notifyDataSetChanged();
    }

    public RecyclerViewMultipleSectionAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mSectionIndexInfos = new ArrayMap<>();
        mHolderViewTypeInfos = new ArrayMap<>();
        mIndexPaths = new ArrayMap<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        if (mRecyclerView == null)
            return;

        if (mListener != null)
        {
            // If the view is no longer in the adapter, this is -1, no IndexPath is found and the
            // click is dropped.
            int position = mRecyclerView.getChildAdapterPosition(v);
            IndexPath indexPath = mIndexPaths.get(position);
            if (indexPath == null)
                return;
            mListener.onItemClick(v, indexPath.section, indexPath.row);
        }
    }

    /**
     * @param position 位置
     * @return 根据下标，判断是否是title区域
     */
    public final boolean isSectionHeader(int position)
    {
        synchronized (mSectionIndexInfos)
        {
            return mSectionIndexInfos.containsKey(position);
        }
    }

    /**
     * @return 区域的总个数
     */
    protected abstract int getSectionCount();

    /**
     * @param section 段落
     * @return 在指定的段落内，data的个数
     */
    protected abstract int getItemCountInSection(int section);

    /**
     * @param section 段落
     * @return 是否在指定的section里显示header
     */
    protected abstract boolean showHeaderInSection(int section);

    /**
     * @param section 段落
     * @return 返回在指定的section里header的高度
     */
    protected abstract int heightOfHeaderInSection(int section);

    /**
     * @param section 段落
     * @param row     位置
     * @return 返回在指定的section里row的位置的ViewHolder的类型
     */
    protected abstract int getItemViewHolderType (int section, int row);

    /**
     * 创建itemView
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int section, int row);

    /**
     * 拿到holder绑定数据
     */
    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int row);

    /**
     * @param section 段落
     * @return 返回在指定的section里header的位置的ViewHolder的类型
     */
    protected abstract int getHeaderViewHolderType(int section);

    /**
     * 创建header
     */
    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int section);

    /**
     * 拿到holder绑定数据
     */
    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        IndexPath indexPath = mHolderViewTypeInfos.get(viewType);
        RecyclerView.ViewHolder holder;
        // Chooses header or item from the position stored with this view type.
        if (isSectionHeader(indexPath.position))
        {
            holder = onCreateHeaderViewHolder(parent, indexPath.section);
        }
        else
        {
            holder = onCreateItemViewHolder(parent, indexPath.section, indexPath.row);
            // Only item views get a click listener; headers are never reported.
            holder.itemView.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        IndexPath indexPath = mIndexPaths.get(position);
        if (isSectionHeader(position))
        {
            boolean visible = showHeaderInSection(indexPath.section);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // A hidden header keeps its slot but gets zero height, so positions and section math
            // stay unchanged.
            p.height = (visible ? heightOfHeaderInSection(indexPath.section) : 0);
            holder.itemView.setLayoutParams(p);

            onBindHeaderViewHolder(holder, indexPath.section);
        }
        else
        {
            onBindItemViewHolder(holder, indexPath.section, indexPath.row);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Computes and caches the section and row here, because the bind and create calls that
        // follow only look them up.
        IndexPath indexPath = IndexPath.newInstance(mSectionIndexInfos, position);
        mIndexPaths.put(position, indexPath);

        int viewType;
        if (isSectionHeader(position))
        {
            viewType = getHeaderViewHolderType(indexPath.section);
        }
        else
        {
            viewType = getItemViewHolderType(indexPath.section, indexPath.row);
        }

        mHolderViewTypeInfos.put(viewType, indexPath);
        return viewType;
    }

    @Override
    public int getItemCount()
    {
        // For two sections with 2 and 3 items, headers sit at positions 0 and 3 and the count is
        // 7.
        int position = 0;
        for (int section = 0; section < getSectionCount(); section++)
        {
            int dataCount = getItemCountInSection(section);
            // Entries are put but never cleared here; only reloadData and detaching empty the map.
            mSectionIndexInfos.put(position, section);

            position += (dataCount + 1);
        }

        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
        mSectionIndexInfos.clear();
        mHolderViewTypeInfos.clear();
        mIndexPaths.clear();
    }

    private static class IndexPath
    {
        public int section;
        public int row;

        public int position;

        /**
         * 通过位置，拿到section和row
         *
         * @param position       位置
         * @param sectionIndexes 分组的位置
         * @return indexPath
         */
        public static synchronized IndexPath newInstance(ArrayMap<Integer, Integer> sectionIndexes, int position)
        {
            IndexPath indexPath = new IndexPath();
            // Stays -1 if no header position is at or below the given position.
            Integer key = -1;

            // ArrayMap orders keys by hash code, and for non-negative Integers that is ascending
            // value, so the loop stops at the first header past the position.
            for (Integer value : sectionIndexes.keySet())
            {
                if (position < value)
                {
                    break;
                }

                key = value;
            }

            // With headers at 0 and 3, position 5 gives section 1 and row 1, and a header position
            // gives row -1. If the key stays -1, get returns null and unboxing throws.
            indexPath.section = sectionIndexes.get(key);
            indexPath.row = position - key - 1;
            indexPath.position = position;
            return indexPath;
        }
    }
}
