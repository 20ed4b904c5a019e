/*
 * Displays home-menu announcements, one row per Announce in the list passed to the constructor.
 * Every row uses the same layout and the AnnounceListItem holder. Its configurateCell shows a
 * priority icon for non-zero priority, the message with literal backslash-n pairs removed, and the
 * date as year-month-day.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.model.Announce;

import java.util.ArrayList;

/**
 * ホームメニューのアナウンス欄のAdapter
 */
public class HomeMenuAnnounceRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentBase mSender;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Announce> mAnnounces;


    // Constructor
    public <T extends FragmentBase> HomeMenuAnnounceRecyclerViewAdapter(T sender, ArrayList<Announce> announces) {
        this.mSender = sender;
        // The fragment must be attached, since its activity supplies the inflater's context.
        this.mContext = sender.getActivity();
        this.mInflater = LayoutInflater.from(mContext);
        // The list is kept by reference and must be non-null, because getItemCount calls size on
        // it directly.
        this.mAnnounces = announces;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = new AnnounceListItem(mInflater.inflate(
                R.layout.list_item_announce_home_menu,
                parent,
                false));
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as an AnnounceListItem, which is what the
        // cast below relies on.
        Announce announce = mAnnounces.get(position);
        ((AnnounceListItem)holder).configurateCell(announce);
    }

    @Override
    public int getItemCount() {
        return mAnnounces.size();
    }

    static class AnnounceListItem extends RecyclerView.ViewHolder {
        public TextView priorityIcon;
        public TextView messageTextView;
        public TextView dateTextView;

        public AnnounceListItem(View view) {
            super(view);
            priorityIcon = (TextView) view.findViewById(R.id.textView_announce_priority);
            messageTextView = (TextView) view.findViewById(R.id.textview_announce_message);
            dateTextView = (TextView) view.findViewById(R.id.textView_announce_date);
        }
        public void configurateCell(Announce announce) {
            // A null message, date or view is caught and logged. The icon and text fields are
            // set or cleared first, so a recycled row does not keep its previous bind.
            try {
                // Priority 0 counts as a general notice and hides the icon; any other value shows
                // it.
                boolean isGeneral = announce.getPriority() == 0;
                // 重要なお知らせのみアイコンを表示
                priorityIcon.setVisibility(isGeneral ? View.GONE: View.VISIBLE);
                messageTextView.setText("");
                dateTextView.setText("");
                // メッセージ中の文字列"\n"を除去
                String messageStr = announce.realmGet$message().replaceAll("\\\\n", "");
                messageTextView.setText(messageStr);
                // The message is set before the date is converted and formatted. If this step
                // throws NullPointerException, the message still shows and the date stays blank.
                dateTextView.setText(DateUtils.stringYMDFormat(DateUtils.jstTimeDate(announce.getDate())));
            } catch(NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

}
