/*
 * Home screen of the main activity: a grid of shortcut buttons plus an announcement list with an
 * unread badge. Button taps either open a SubActivity for product documents or, for every other
 * button, turn the view's string tag into an index passed to MainActivity.setIndex. fetchAnnouces
 * loads announcements and starts sync preparation. Both DataManager callbacks post to a
 * main-looper handler before touching views or dialogs, so they are safe whatever thread delivers
 * them. Sync runs only after the user confirms a popup. fetchAnnouces reads views set in
 * onCreateView, so it must be called after that.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.HomeMenuAnnounceRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.model.Announce;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

import java.util.ArrayList;
import java.util.Collections;

public class HomeMenuFragment extends FragmentBase {

    private RecyclerView mAnnouncesRecyclerView;
    private TextView mNoAnnounceTextView;
    private TextView mNewAnnounceNumTextView;
    private RelativeLayout productInfoView;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Button announceListButton;

    /**
     * These views and announceListButton all take the tag branch of the click listener, so each
     * needs a numeric string tag in the layout.
     */
    private View registerButton, currentStockButton, dealingButton, saleTrendButton;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compared by identity, so only this exact view opens the document list, which is
            // named to SubActivity by a layout id extra.
            if (view == productInfoView) {
                Intent intent = new Intent(getContext(), SubActivity.class);
                intent.putExtra("type", R.layout.fragment_document_list_view);
                startActivity(intent);
            } else {
                // The tag must be a string holding an integer, such as "2", which becomes
                // setIndex(2). Any other tag makes Integer.valueOf throw, and the cast assumes the
                // host is MainActivity.
                int tag = Integer.valueOf((String)view.getTag());
                ((MainActivity)getActivity()).setIndex(tag);
            }
        }
    };

    public HomeMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);

        registerButton = view.findViewById(R.id.button_register);
        currentStockButton = view.findViewById(R.id.button_current_stock);
        dealingButton = view.findViewById(R.id.button_dealing);
        saleTrendButton = view.findViewById(R.id.button_sale_trend);
        announceListButton = (Button) view.findViewById(R.id.button_announce_list);
        mNoAnnounceTextView = (TextView) view.findViewById(R.id.textView_no_announce_label);
        mNewAnnounceNumTextView = (TextView) view.findViewById(R.id.new_message_num_text_view);
        mAnnouncesRecyclerView = (RecyclerView) view.findViewById(R.id.announce_recycler_view);
        // A layout manager must be set before the adapter's rows can be laid out.
        mAnnouncesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        productInfoView = (RelativeLayout) view.findViewById(R.id.product_info_relative_layout);

        registerButton.setOnClickListener(buttonClickListener);
        currentStockButton.setOnClickListener(buttonClickListener);
        dealingButton.setOnClickListener(buttonClickListener);
        saleTrendButton.setOnClickListener(buttonClickListener);
        announceListButton.setOnClickListener(buttonClickListener);
        productInfoView.setOnClickListener(buttonClickListener);

        return view;
    }

    public void fetchAnnouces() {
        getDataManager().fetchAllAnnounces(new DataManager.OnCompleteListener<ArrayList<Announce>>(this) {
            @Override
            public void onComplete (final boolean succeeded,
                                    final ArrayList<Announce> announces,
                                    final Throwable error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load and a null list both show the no-announcement label. An
                        // empty non-null list still shows the empty recycler and keeps the badge
                        // hidden.
                        boolean hasAnnounce = succeeded && (announces != null);

                        updateUILayout(hasAnnounce, announces);
                    }
                });
            }
        });

        // DataManager decides whether a sync is due and hands back the runnable that performs it.
        // That runnable runs only after the user confirms in showSyncConfirm.
        getDataManager().prepareSynchronizing(this, new DataManager.Synchronization() {
            @Override
            public void synchronizable(boolean synchronizable, Runnable runnable) {
                if (synchronizable) {
                    showSyncConfirm(runnable);
                }
            }

            @Override
            public void performSynchronized(boolean succeeded) {
                showSyncResult(succeeded);
            }
        });

    }

    /**
     * Only the positive button shows the loading dialog and runs the sync. Any other button leaves
     * nothing running and nothing to hide.
     */
    private void showSyncConfirm(final Runnable synchronizeTarget) {
        PopupAlertDialogFragment.newInstance("未同期データの送信",
                "未同期データが１０件以上あります。同期しますか？",
                false,
                new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                    @Override
                    public void onAlertButtonClick(int which, int caller) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The spinner goes up before the sync starts, and showSyncResult later
                            // takes it down.
                            showLoadingDialog();
                            synchronizeTarget.run();
                        }
                    }
                }).show(getFragmentManager());
    }

    /**
     * Posted to the main thread because it dismisses and shows dialogs. The flag picks both the
     * title and the message, and failure asks the user to log in again.
     */
    private void showSyncResult(final boolean finishSynchronizing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                PopupAlertDialogFragment.newInstance (
                        finishSynchronizing ? "完了" : "エラー",
                        finishSynchronizing ? "同期処理が完了しました。" : "同期処理に失敗しました。\n再度ログインしてください。")
                        .show(getFragmentManager());

            }
        });
    }

    private void updateUILayout(boolean hasAnnounce, ArrayList<Announce> announces) {
        // INVISIBLE rather than GONE keeps each view's space in the layout when it is swapped.
        mAnnouncesRecyclerView.setVisibility(hasAnnounce ? View.VISIBLE : View.INVISIBLE);
        mNoAnnounceTextView.setVisibility(hasAnnounce ? View.INVISIBLE : View.VISIBLE);
        // Hidden first, so the badge appears only when at least one unread announcement is counted
        // below.
        mNewAnnounceNumTextView.setVisibility(View.INVISIBLE);
        if (hasAnnounce) {
            // Collections.sort reorders the passed list in place, so the list from DataManager
            // keeps this order.
            Collections.sort(announces, new AnnounceListViewFragment.AnnounceComparator());
            HomeMenuAnnounceRecyclerViewAdapter adapter = new HomeMenuAnnounceRecyclerViewAdapter (
                    this, announces);
            mAnnouncesRecyclerView.setAdapter(adapter);
            // For example, five announcements with two unread set the badge to "2" and make it
            // visible, while zero unread leaves it hidden.
            int numberOfNewAnnounces = 0;
            for (Announce a : announces) {
                if (!a.isRead()) numberOfNewAnnounces++;
            }
            mNewAnnounceNumTextView.setText(String.valueOf(numberOfNewAnnounces));
            mNewAnnounceNumTextView.setVisibility(numberOfNewAnnounces > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
