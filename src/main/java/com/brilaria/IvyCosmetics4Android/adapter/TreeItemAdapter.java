/*
 * Renders a three-level dealing tree in a RecyclerView: root nodes become date headers, nodes with
 * children become collapsible dealing rows, and leaf nodes become detail rows. The base tree
 * adapter flattens TreeItem nodes into WrappedItem entries through REF. getItemViewType derives
 * each row's kind from its parent and children, onCreateViewHolder inflates the matching layout
 * and wires the listeners, and onBindViewHolder fills it. Tapping a dealing row flips the opened
 * flag on the row and all its children and refreshes the list, and collapsed detail rows are bound
 * with zero height. A long press on a dealing row stores its dealing kind and an original id, then
 * hands the item to the optional callback.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.TreeItem;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Dealing;
import com.brilaria.IvyCosmetics4Android.model.Sale;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.cattaka.android.adaptertoolbox.adapter.AbsChoosableTreeItemAdapter;
import net.cattaka.android.adaptertoolbox.adapter.AbsTreeItemAdapter;

public class TreeItemAdapter extends AbsChoosableTreeItemAdapter<TreeItemAdapter, TreeItemAdapter.ViewHolder, TreeItem, TreeItemAdapter.WrappedItem> {
    /**
     * Pixel height given to an opened detail row. It is static and both constructors overwrite it
     * from the dealing_tree_cell_height dimension, so all instances share the value read last.
     */
    private static int CHILD_ITEM_HEIGTH = 0;

    /**
     * Factory the base adapter uses to learn the item class and to build adapters and WrappedItem
     * nodes; createWrappedItem receives the nesting level, the item and its parent node.
     */
    public static AbsTreeItemAdapter.ITreeItemAdapterRef<TreeItemAdapter, ViewHolder, TreeItem, WrappedItem> REF = new AbsTreeItemAdapter.ITreeItemAdapterRef<TreeItemAdapter, ViewHolder, TreeItem, WrappedItem>() {
        @Override
        public Class<TreeItem> getItemClass() {
            return TreeItem.class;
        }

        @Override
        public TreeItemAdapter createAdapter(Context context, List<TreeItem> list) {
            return new TreeItemAdapter(context, list);
        }

        @Override
        public WrappedItem createWrappedItem(int i, TreeItem treeItem, WrappedItem wrappedItem) {
            return new WrappedItem(i, treeItem, wrappedItem);
        }
    };

    /**
     * Set by the long-press handler: the item's own original id when it is non-empty, otherwise
     * whatever fetchCancelInfoByOriginalId returns for the item's data id.
     */
    private String mOriginalId;
    /**
     * Overwritten by every bind and every long press, so it holds the dealing kind of whichever
     * item was handled last.
     */
    private Dealing.Kind mDealingKind;

    private FragmentManager mFragmentManger = null;
    /**
     * Refreshed from getAttachedRecyclerView on each tap and read later by the posted scroll task.
     */
    private RecyclerView mRecyclerView;
    private TreeItemAdapterItemLongClickListener mAdapterItemLongClickListener;

    /**
     * Without a long-press callback, long presses on dealing rows still update mDealingKind and
     * mOriginalId but notify no one.
     */
    public TreeItemAdapter(Context context, List<TreeItem> list) {
        super(context, list, REF);
        CHILD_ITEM_HEIGTH = (int)context.getResources().getDimension(R.dimen.dealing_tree_cell_height);
    }

    public TreeItemAdapter(Context context, List<TreeItem> list, TreeItemAdapterItemLongClickListener adapterItemLongClickListener) {
        super(context, list, REF);
        mAdapterItemLongClickListener = adapterItemLongClickListener;
        CHILD_ITEM_HEIGTH = (int)context.getResources().getDimension(R.dimen.dealing_tree_cell_height);
    }

    /**
     * For every entry that getItems returns, this clears the opened flag on each child. It does
     * not call notifyDataSetChanged, so rows already on screen keep their height until they are
     * next bound. The fragment manager is stored only while the field is still null.
     */
    public void closeChildren(FragmentManager fragmentManager) {
        if (mFragmentManger == null) {
            mFragmentManger = fragmentManager;
        }

        for (WrappedItem parentItem : getItems()) {
            for (WrappedItem childItem : parentItem.children) {
                childItem.setOpened(false);
            }
        }
    }

    /**
     * Builds a fresh DataManager and asks local data for the sale that cancels originalId. It
     * returns that sale's id, or an empty string when no sale is found.
     */
    public String fetchCancelInfoByOriginalId(String originalId) {
        DataManager dataManager = new DataManager(getContext());
        Sale sale = dataManager.getLocalDataManager().fetchCancelInfoByOriginalId(originalId);
        if (sale == null) {
            return "";
        } else {
            return sale.getId();
        }
    }

    /**
     * Row kind: 0 when the node has no parent (header), 1 when it has at least one child (dealing
     * row), 2 otherwise (detail row). For example, a node with a parent and an empty children list
     * yields 2. The same numbers select the layout in onCreateViewHolder and the view lookups in
     * ViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        WrappedItem item = getItemAt(position);
        if (item.parent == null) {
            return 0;
        } else if (item.children != null && item.children.size() > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Inflates the layout for the kind and passes the same number to ViewHolder, so only that
     * kind's views are looked up. Header and detail containers get the tap handler, and dealing
     * containers also get the long-press handler. The item view forwards both clicks and long
     * presses to the base adapter's listener. An unknown kind returns null.
     */
    @Override
    public TreeItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TreeItemAdapter.ViewHolder ret;
        switch (viewType) {
            case 0: {
                View cv = LayoutInflater.from(getContext()).inflate(R.layout.dealing_header_listview, parent, false);
                ret = new TreeItemAdapter.ViewHolder(cv, viewType);
                ret.headerLinearLayout.setOnClickListener(mOnClickListener);
                ret.headerLinearLayout.setVisibility(View.VISIBLE);
                ret.itemView.setOnClickListener(getForwardingListener());
                ret.itemView.setOnLongClickListener(getForwardingListener());
                break;
            }
            case 1: {
                View cv = LayoutInflater.from(getContext()).inflate(R.layout.dealing_parent_listview, parent, false);
                ret = new TreeItemAdapter.ViewHolder(cv, viewType);
                ret.parentRelativeLayout.setOnClickListener(mOnClickListener);
                ret.parentRelativeLayout.setOnLongClickListener(mOnLongClickListener);
                ret.parentRelativeLayout.setVisibility(View.VISIBLE);
                ret.itemView.setOnClickListener(getForwardingListener());
                ret.itemView.setOnLongClickListener(getForwardingListener());
                break;
            }
            case 2: {
                View cv = LayoutInflater.from(getContext()).inflate(R.layout.dealing_child_listview, parent, false);
                ret = new TreeItemAdapter.ViewHolder(cv, viewType);
                ret.childRelativeLayout.setOnClickListener(mOnClickListener);
                ret.childRelativeLayout.setVisibility(View.VISIBLE);
                ret.itemView.setOnClickListener(getForwardingListener());
                ret.itemView.setOnLongClickListener(getForwardingListener());
                break;
            }
            default:
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(TreeItemAdapter.ViewHolder holder, int position) {
        // Uses the same parent and children tests as getItemViewType, so the holder fields used in
        // each branch are the ones its constructor filled.
        WrappedItem wrappedItem = getItemAt(position);
        TreeItem dealingItem = wrappedItem.getItem();
        mDealingKind = dealingItem.getDealingKind();
        if (wrappedItem.parent == null) {
            // Header rows show the node's date formatted as yyyy/MM/dd.
            String formattedDate = getStringFromDateYMD(dealingItem.getDate());
            holder.headerLabelText.setText(formattedDate);
        } else if (wrappedItem.children != null && wrappedItem.children.size() > 0) {
            // The dealing-type text set here is cleared again below for SALE rows.
            holder.parentDealingTextView.setText(dealingItem.getDealingKind().getStringFromDealingType());
            int imageId;
            // The dealing kind picks the status background and the name colour. SALE rows turn the
            // name heavy_gray when the customer is flagged deleted, and they pick a drawable by
            // payment code: 1, 2 and 3 each have their own, and any other code falls back to
            // en_transaction.
            switch (dealingItem.getDealingKind()) {
                case SALE: {
                    if (dealingItem.getDeleteCustomer()) {
                        holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.heavy_gray));
                    } else {
                        holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    }

                    if (dealingItem.getPayment() == 1) {
                        imageId = R.drawable.paypal_transaction;
                    } else if (dealingItem.getPayment() == 2) {
                        imageId = R.drawable.orico_transaction;
                    } else if (dealingItem.getPayment() == 3) {
                        imageId = R.drawable.bank_transaction;
                    } else {
                        imageId = R.drawable.en_transaction;
                    }

                    holder.parentDealingTextView.setText("");
                    break;
                }
                case STOCKTAKING: {
                    imageId = R.drawable.background_grass_green;
                    holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    break;
                }
                case PURCHASE: {
                    imageId = R.drawable.background_sky_blue;
                    holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    break;
                }
                case STOCK_ADJUSTMENT: {
                    imageId = R.drawable.background_light_cyan;
                    holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    break;
                }
                default: {
                    imageId = R.drawable.background_light_navy;
                    holder.parentNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    break;
                }
            }

            // setBackground exists only from API 16, so older versions use setBackgroundDrawable
            // with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                holder.parentStatusTextView.setBackground(ResourcesCompat.getDrawable(
                        getContext().getResources(), imageId, null));
            } else {
                holder.parentStatusTextView.setBackgroundDrawable(ResourcesCompat.getDrawable(
                        getContext().getResources(), imageId, null));
            }

            // The arrow bitmap is decoded from resources as ARGB_8888 on every bind and reflects
            // this row's opened flag.
            Bitmap bitmap;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (wrappedItem.isOpened()) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_arrow_open, opt);
            } else {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_arrow, opt);
            }
            holder.parentArrowImageView.setImageBitmap(bitmap);

            holder.parentNameTextView.setText(dealingItem.getName());
            holder.parentPriceTextView.setText(String.valueOf(dealingItem.getTotalPrice()));

            wrappedItem.isOpened();
        } else {
            // Detail rows show category, name, unit price and value, with a background colour
            // chosen by dealing kind; the default case reuses the SALE colour.
            holder.childCategoryNameTextView.setText(dealingItem.getCategoryName());
            holder.childNameTextView.setText(dealingItem.getName());
            holder.childPriceTextView.setText(String.valueOf(dealingItem.getPrice()));
            holder.childValueTextView.setText(String.valueOf(dealingItem.getValue()));

            int backgroundColor;
            switch (dealingItem.getDealingKind()) {
                case SALE: {
                    backgroundColor = Color.parseColor("#838cca");
                    break;
                }
                case STOCKTAKING: {
                    backgroundColor = Color.parseColor("#a2dbce");
                    break;
                }
                case PURCHASE: {
                    backgroundColor = Color.parseColor("#91cbfe");
                    break;
                }
                case STOCK_ADJUSTMENT: {
                    backgroundColor = Color.parseColor("#9adaea");
                    break;
                }
                default: {
                    backgroundColor = Color.parseColor("#838cca");
                    break;
                }
            }
            holder.childRelativeLayout.setBackgroundColor(backgroundColor);

            // Collapsed children are hidden by giving them zero height
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // The height is set on every bind, because recycled holders move between opened and
            // closed rows and would otherwise keep the previous row's height.
            layoutParams.height = wrappedItem.isOpened() ? CHILD_ITEM_HEIGTH : 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds a new formatter with the default locale on each call.
     */
    private String getStringFromDateYMD(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(date);
    }

    /**
     * Tap handler shared by header, dealing and detail containers. It acts only on dealing rows,
     * because a header or detail holder has a non-null headerLinearLayout or childRelativeLayout
     * and returns early.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRecyclerView = getAttachedRecyclerView();
            ViewHolder holder = mRecyclerView != null
                    ? (ViewHolder) mRecyclerView.findContainingViewHolder(v)
                    : null;
            if (holder == null || holder.headerLinearLayout != null || holder.childRelativeLayout != null) {
                return;
            }

            int position = holder.getAdapterPosition();
            WrappedItem wrappedItem = getItemAt(position);
            // A group whose first child has an empty name is treated as having nothing to expand,
            // so the tap is ignored.
            if ("".equals(wrappedItem.children.get(0).item.getName())) {
                return;
            }

            // The children get the new state before the parent, and notifyDataSetChanged then
            // rebinds every row so that detail heights and the arrow both update.
            boolean flgOpen = !wrappedItem.isOpened();
            for (WrappedItem item : wrappedItem.children) {
                item.setOpened(flgOpen);
            }
            wrappedItem.setOpened(flgOpen);

            notifyDataSetChanged();
            // Scroll to the end when the toggled group is the last one in the list
            int endPosition = position + wrappedItem.children.size() + 1;
            // endPosition is the index just past the group's last child. For a group at position 5
            // with 3 children it is 9, which equals getItemCount only when no rows follow that
            // group.
            if (getItemCount() == endPosition) {
                // Posted to the main looper so that the scroll runs after the data change has been
                // handled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(getItemCount() - 1);
                    }
                });
            }
        }
    };

    /**
     * Long-press handler attached to dealing containers only. It returns true to consume the event
     * once a dealing row is found.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView recyclerView = getAttachedRecyclerView();
            ViewHolder holder = recyclerView != null
                    ? (ViewHolder) recyclerView.findContainingViewHolder(v)
                    : null;
            if (holder.parentRelativeLayout == null) {
                return false;
            }

            int position = holder.getAdapterPosition();
            WrappedItem wrappedItem = getItemAt(position);
            mDealingKind = wrappedItem.getItem().getDealingKind();
            // A null original id and an empty one both fall back to looking up a cancelling sale
            // by the item's data id, which yields an empty string when none exists.
            if (wrappedItem.getItem().getOriginalId() == null) {
                mOriginalId = fetchCancelInfoByOriginalId(wrappedItem.getItem().getDataId());
            } else if (wrappedItem.getItem().getOriginalId().length() == 0) {
                mOriginalId = fetchCancelInfoByOriginalId(wrappedItem.getItem().getDataId());
            } else {
                mOriginalId = wrappedItem.getItem().getOriginalId();
            }

            // The callback is optional and receives the underlying TreeItem, not the wrapper.
            if (mAdapterItemLongClickListener != null) {
                mAdapterItemLongClickListener.onLongClick(wrappedItem.getItem());
            }

            return true;
        }
    };

    /**
     * Receives the TreeItem of a long-pressed dealing row.
     */
    public interface TreeItemAdapterItemLongClickListener {
        void onLongClick(TreeItem treeItem);
    }

    /**
     * Holds the views for one row kind; the fields of the other two kinds stay null, and the click
     * handlers rely on that to tell kinds apart.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLinearLayout;
        RelativeLayout parentRelativeLayout;
        RelativeLayout childRelativeLayout;

        TextView headerLabelText;

        TextView parentStatusTextView;
        ImageView parentArrowImageView;
        TextView parentNameTextView;
        TextView parentPriceTextView;
        TextView parentDealingTextView;

        TextView childCategoryNameTextView;
        TextView childNameTextView;
        TextView childPriceTextView;
        TextView childValueTextView;

        /**
         * runtimeType uses the same 0, 1 and 2 numbering as getItemViewType; any other value
         * leaves all fields null.
         */
        public ViewHolder(View itemView, int runtimeType) {
            super(itemView);
            switch (runtimeType) {
                case 0: {
                    headerLinearLayout = (LinearLayout)itemView.findViewById(R.id.dealingTreeHeaderLinearLayout);
                    headerLabelText = (TextView)headerLinearLayout.findViewById(R.id.dealingTreeHeaderTextView);
                    break;
                }
                case 1: {
                    parentRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.dealingTreeParentRelativeLayout);
                    parentStatusTextView = (TextView)parentRelativeLayout.findViewById(R.id.dealingTreeParentStatusTextView);
                    parentArrowImageView = (ImageView) parentRelativeLayout.findViewById(R.id.dealingTreeParentArrowImageView);
                    parentNameTextView = (TextView)parentRelativeLayout.findViewById(R.id.dealingTreeParentNameTextView);
                    parentPriceTextView = (TextView)parentRelativeLayout.findViewById(R.id.dealingTreeParentPriceTextView);
                    parentDealingTextView = (TextView)parentRelativeLayout.findViewById(R.id.dealingTextView);
                    break;
                }
                case 2: {
                    childRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.dealingTreeChildRelativeLayout);
                    childCategoryNameTextView = (TextView)childRelativeLayout.findViewById(R.id.dealingTreeChildCategoryNameTextView);
                    childNameTextView = (TextView)childRelativeLayout.findViewById(R.id.dealingTreeChildNameTextView);
                    childPriceTextView = (TextView)childRelativeLayout.findViewById(R.id.dealingTreeChildPriceTextView);
                    childValueTextView = (TextView)childRelativeLayout.findViewById(R.id.dealingTreeChildValueTextView);
                    break;
                }
            }
        }
    }

    /**
     * Tree node for a TreeItem; the level, parent, children and opened flag all come from the base
     * class.
     */
    public static class WrappedItem extends AbsChoosableTreeItemAdapter.WrappedItem<WrappedItem, TreeItem> {

        public WrappedItem(int level, TreeItem item, WrappedItem parent) {
            super(level, item, parent);
        }
    }
}
