// Stand-in for AdapterToolbox (net.cattaka.android.adaptertoolbox), written against androidx RecyclerView.
package net.cattaka.android.adaptertoolbox.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import net.cattaka.android.adaptertoolbox.data.ITreeItem;

import java.util.List;

/** The tree adapter whose rows can be chosen; the callers use only what the tree adapter does. */
public abstract class AbsChoosableTreeItemAdapter<
        A extends AbsChoosableTreeItemAdapter<A, VH, T, W>,
        VH extends RecyclerView.ViewHolder,
        T extends ITreeItem<T>,
        W extends AbsChoosableTreeItemAdapter.WrappedItem<W, T>
        > extends AbsTreeItemAdapter<A, VH, T, W> {

    public AbsChoosableTreeItemAdapter(Context context, List<T> items, ITreeItemAdapterRef<A, VH, T, W> ref) {
        super(context, items, ref);
    }

    public static class WrappedItem<W extends WrappedItem<W, T>, T extends ITreeItem<T>> extends AbsTreeItemAdapter.WrappedItem<W, T> {
        public WrappedItem(int level, T item, W parent) {
            super(level, item, parent);
        }
    }
}
