package com.brilaria.IvyCosmetics4Android;

/**
 * RecyclerView で Row を選んだときのイベントを通知するためのもの。
 */
public interface RecyclerViewItemClickListener {

  /**
   * Receives the position of the selected row in the list.
   */
  void onItemClick(int position);
}
