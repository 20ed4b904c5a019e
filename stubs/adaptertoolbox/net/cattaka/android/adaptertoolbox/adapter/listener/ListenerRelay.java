// Stand-in for AdapterToolbox (net.cattaka.android.adaptertoolbox), written against androidx RecyclerView.
package net.cattaka.android.adaptertoolbox.adapter.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Receives the clicks of an adapter's rows with the row's holder; override what is needed. */
public class ListenerRelay<A extends RecyclerView.Adapter<? extends VH>, VH extends RecyclerView.ViewHolder> {
    public void onClick(RecyclerView recyclerView, A adapter, VH vh, View view) {
    }

    public boolean onLongClick(RecyclerView recyclerView, A adapter, VH vh, View view) {
        return false;
    }
}
