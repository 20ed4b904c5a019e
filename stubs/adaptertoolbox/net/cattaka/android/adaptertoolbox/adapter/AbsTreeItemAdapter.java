// Stand-in for AdapterToolbox (net.cattaka.android.adaptertoolbox), written against androidx RecyclerView.
package net.cattaka.android.adaptertoolbox.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.cattaka.android.adaptertoolbox.adapter.listener.ListenerRelay;
import net.cattaka.android.adaptertoolbox.data.ITreeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: each item is followed by its children, depth first, and every
 * wrapped item starts opened. Hiding closed items is left to the subclass.
 */
public abstract class AbsTreeItemAdapter<
        A extends AbsTreeItemAdapter<A, VH, T, W>,
        VH extends RecyclerView.ViewHolder,
        T extends ITreeItem<T>,
        W extends AbsTreeItemAdapter.WrappedItem<W, T>
        > extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    private final List<W> mItems = new ArrayList<>();
    private RecyclerView mAttachedRecyclerView;
    private ListenerRelay<A, VH> mListenerRelay;
    private final ForwardingListener mForwardingListener = new ForwardingListener();

    public AbsTreeItemAdapter(Context context, List<T> items, ITreeItemAdapterRef<A, VH, T, W> ref) {
        mContext = context;
        for (T item : items) {
            addItem(ref, 0, item, null);
        }
    }

    private void addItem(ITreeItemAdapterRef<A, VH, T, W> ref, int level, T item, W parent) {
        W wrappedItem = ref.createWrappedItem(level, item, parent);
        wrappedItem.setOpened(true);
        if (parent != null) {
            parent.children.add(wrappedItem);
        }
        mItems.add(wrappedItem);
        List<T> children = item.getChildren();
        if (children != null) {
            for (T child : children) {
                addItem(ref, level + 1, child, wrappedItem);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public List<W> getItems() {
        return mItems;
    }

    public W getItemAt(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAttachedRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAttachedRecyclerView = null;
    }

    /** Null while the adapter is not set on a RecyclerView. */
    public RecyclerView getAttachedRecyclerView() {
        return mAttachedRecyclerView;
    }

    public void setListenerRelay(ListenerRelay<A, VH> listenerRelay) {
        mListenerRelay = listenerRelay;
    }

    /** Set on a row's views, it passes their clicks to the listener relay with the row's holder. */
    public ForwardingListener getForwardingListener() {
        return mForwardingListener;
    }

    public class ForwardingListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View view) {
            VH vh = findViewHolder(view);
            if (vh != null) {
                mListenerRelay.onClick(mAttachedRecyclerView, self(), vh, view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            VH vh = findViewHolder(view);
            return vh != null && mListenerRelay.onLongClick(mAttachedRecyclerView, self(), vh, view);
        }

        @SuppressWarnings("unchecked")
        private VH findViewHolder(View view) {
            if (mListenerRelay == null || mAttachedRecyclerView == null) {
                return null;
            }
            return (VH) mAttachedRecyclerView.findContainingViewHolder(view);
        }
    }

    @SuppressWarnings("unchecked")
    private A self() {
        return (A) this;
    }

    /** Tells the adapter its item class, how to make the adapter and how to wrap an item. */
    public interface ITreeItemAdapterRef<
            A extends AbsTreeItemAdapter<A, VH, T, W>,
            VH extends RecyclerView.ViewHolder,
            T extends ITreeItem<T>,
            W extends AbsTreeItemAdapter.WrappedItem<W, T>
            > extends Serializable {
        Class<T> getItemClass();

        A createAdapter(Context context, List<T> items);

        W createWrappedItem(int level, T item, W parent);
    }

    /** An item with its depth, its parent's wrapper (null at the top) and its children's wrappers. */
    public static class WrappedItem<W extends WrappedItem<W, T>, T extends ITreeItem<T>> {
        public final int level;
        public final T item;
        public final W parent;
        public final List<W> children = new ArrayList<>();
        private boolean opened;

        public WrappedItem(int level, T item, W parent) {
            this.level = level;
            this.item = item;
            this.parent = parent;
        }

        public T getItem() {
            return item;
        }

        public boolean isOpened() {
            return opened;
        }

        public void setOpened(boolean opened) {
            this.opened = opened;
        }
    }
}
