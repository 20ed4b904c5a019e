// Stand-in for AdapterToolbox (net.cattaka.android.adaptertoolbox), written against androidx RecyclerView.
package net.cattaka.android.adaptertoolbox.data;

import java.util.List;

/** A node of a tree; getChildren returns null for a leaf. */
public interface ITreeItem<T extends ITreeItem<T>> {
    List<T> getChildren();
}
