/*
 * Shows the announcement tab. Each time the tab is selected, onTabChanged loads all announcements
 * from the data manager and sorts them newest first. It then flags which rows start a new day and
 * so show a date header, hands both to the adapter, and afterwards marks the announcements read.
 * The same call asks the data manager whether pending data can be synchronized, asks the user to
 * confirm, runs the sync behind a loading dialog and reports the outcome.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Announce;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AnnounceListViewFragment extends FragmentBase implements ActivityBase.OnTabChangedListener, ActivityBase.ToolBarItemClickListener {

    /**
     * The sorted list shown on screen; the adapter wraps this same list object.
     */
    ArrayList<Announce> announceList;
    AnnounceListAdapter mAnnounceListAdapter;
    ListView mListView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announce_list_view, container, false);
        mListView = (ListView) view.findViewById(R.id.announce_list_view);

        return view;
    }

    @Override
    public void onTabChanged(int currentTab) {

        getDataManager().fetchAllAnnounces(new DataManager.OnCompleteListener<ArrayList<Announce>>(this) {

            @Override
            public void onComplete(boolean success, ArrayList<Announce> announces, Throwable e) {
                // On failure or a null result the previous list stays on screen and nothing is
                // marked read.
                if (success && announces != null) {
                    announceList = announces;

                    FragmentActivity activity = getActivity();
                    // Sorting must come before searchAddDateTitle, because the header flags are
                    // computed by position and only group announcements of one day when they are
                    // adjacent.
                    Collections.sort(announceList, new AnnounceComparator());
                    mAnnounceListAdapter = new AnnounceListAdapter(activity, R.layout.list_item_announce, announceList);
                    mAnnounceListAdapter.setAddDateTitleList(searchAddDateTitle(announceList));
                    mListView.setAdapter(mAnnounceListAdapter);

                    // Read state is updated only after the adapter has been set, and this listener
                    // ignores the outcome.
                    DataManager.OnCompleteListener listener = new DataManager.OnCompleteListener<String>(AnnounceListViewFragment.this);
                    getDataManager().makeAnnounceRead(listener);
                }
            }

        });

        getDataManager().prepareSynchronizing(this, new DataManager.Synchronization() {

            @Override
            public void synchronizable(boolean synchronizable, final Runnable sync) {
                // sync runs only when the user confirms with the positive button; any other button
                // leaves the data unsent.
                if (synchronizable) {
                    PopupAlertDialogFragment alertDialog = PopupAlertDialogFragment.<AnnounceListViewFragment>newInstance("未同期データの送信", "未同期データが１０件以上あります。同期しますか？",
                            false,
                            new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                @Override
                                public void onAlertButtonClick(int alertButton, int tag) {
                                    if (alertButton == AlertDialog.BUTTON_POSITIVE) {
                                        showLoadingDialog();
                                        sync.run();
                                    }
                                }
                            });
                    alertDialog.show(getFragmentManager());
                }
            }

            @Override
            public void performSynchronized(final boolean finishSynchronizing) {
                // Posting to the main looper keeps the loading dialog and the result popup on the
                // UI thread, whatever thread reports completion. A false result shows an error
                // asking the user to log in again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        PopupAlertDialogFragment.newInstance(finishSynchronizing ? "完了" : "エラー",
                                finishSynchronizing ? "同期処理が完了しました。" : "同期処理に失敗しました。\n再度ログインしてください。")
                                .show(getFragmentManager());
                    }
                });

            }

        });
    }

    /**
     * Returns one flag per announcement, true when its day differs from the previous row's. Each
     * date is cut to its day by formatting and reparsing with yyyy/MM/dd in the default time zone.
     * Example: 3 Mar 10:00, 3 Mar 08:00 and 2 Mar 23:00 give true, false, true. A parse failure
     * ends the loop and returns the flags gathered so far.
     */
    private ArrayList<Boolean> searchAddDateTitle(ArrayList<Announce> list) {
        ArrayList<Boolean> ret = new ArrayList<>();
        try {
            Date befDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            for (Announce announce : list) {
                if (befDate == null) {
                    // 最初の要素は、必ずタイトルを出す
                    ret.add(true);
                    befDate = sdf.parse(sdf.format(announce.getDate()));
                } else {
                    Date date = sdf.parse(sdf.format(announce.getDate()));
                    if (date.compareTo(befDate) == 0) {
                        ret.add(false);
                    } else {
                        ret.add(true);
                        befDate = sdf.parse(sdf.format(announce.getDate()));
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void initializeMainView(ActivityBase activity) {
        // Clearing the adapter also empties announceList, since ArrayAdapter removes items from
        // the list it was given. Before the first load the adapter is null and nothing happens.
        if (mAnnounceListAdapter != null) {
            mAnnounceListAdapter.clear();
            mAnnounceListAdapter.notifyDataSetChanged();
        }
        return;
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "お知らせ";
    }

    /**
     * The toolbar buttons and title do nothing on this screen.
     */
    @Override
    public void onToolBarLeftItemClick() {
        return;
    }

    @Override
    public void onToolBarTitleViewClick() {
        return;
    }

    @Override
    public void onToolBarRightItemClick() {
        return;
    }

    /**
     * Sorts by date descending, newest first, because it compares o2 with o1.
     */
    public static class AnnounceComparator implements Comparator<Announce> {

        @Override
        public int compare(Announce o1, Announce o2) {
            return o2.getDate().compareTo(o1.getDate());
        }

    }

    public class AnnounceListAdapter extends ArrayAdapter<Announce> {

        private LayoutInflater mLayoutInflater;
        private ArrayList<Boolean> addDateTitleList;

        /**
         * The list is kept as given and lines up index by index with the adapter's items, so it
         * must be set before the ListView asks for rows.
         */
        public void setAddDateTitleList(ArrayList<Boolean> list) {
            addDateTitleList = new ArrayList<>();
            addDateTitleList = list;
        }

        public AnnounceListAdapter(Context context, int layoutId, List<Announce> announces) {
            super(context, layoutId, announces);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Announce announce = getItem(position);
            View view;
            // Row views are recycled, so every check below sets visibility in both branches;
            // otherwise a reused row would keep another row's state.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mLayoutInflater.inflate(R.layout.list_item_announce, null);
            }

            TextView dateTextView = view.findViewById(R.id.date_text_view);
            SimpleDateFormat mFormatterJp = new SimpleDateFormat("yyyy/MM/dd");
            // Only the first row of each day shows the date. The other rows hide the header with
            // GONE, so it takes no space.
            if (addDateTitleList.get(position)) {
                dateTextView.setText(mFormatterJp.format(DateUtils.jstTimeDate(announce.getDate())));
                dateTextView.setVisibility(View.VISIBLE);
            } else {
                dateTextView.setVisibility(View.GONE);
            }

            ImageView readImageView = view.findViewById(R.id.read_image_view);
            if (announce.isRead()) {
                // INVISIBLE keeps the unread marker's space, so the message text stays aligned
                // whether the row is read or not.
                readImageView.setVisibility(View.INVISIBLE);
            } else {
                readImageView.setVisibility(View.VISIBLE);
            }

            TextView priorityTextView = view.findViewById(R.id.priority_text_view);
            if (announce.isImportant()) {
                priorityTextView.setVisibility(View.VISIBLE);
            } else {
                priorityTextView.setVisibility(View.INVISIBLE);
            }

            TextView messageTextView = view.findViewById(R.id.message_text_view);
            // The pattern matches a literal backslash followed by n in the stored text and
            // replaces it with a real line break.
            messageTextView.setText(announce.getMessage().replaceAll("\\\\n", "\n"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                messageTextView.setTextIsSelectable(true);
            }

            return view;
        }

    }
}
