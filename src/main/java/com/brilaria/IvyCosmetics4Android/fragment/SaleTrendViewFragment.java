/*
 * Switches the content area of the sales trend screen among a monthly trend, a product summary and
 * a sales target achievement list, chosen through a control made of radio buttons. A radio click
 * or a tab change calls onSegmentChanged, which checks the button, records the segment, creates a
 * new child fragment and replaces the content synchronously. currentSegment persists between tab
 * changes, so coming back to the tab shows the last segment again. A tap in the achievement list
 * pushes a detail fragment on top.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.common.SegmentButton;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;

public class SaleTrendViewFragment extends FragmentBase implements ActivityBase.OnTabChangedListener, SaleAchievementListViewFragment.SaleAchievementListViewFragmentListener {

    /**
     * Starts on the monthly segment; onTabChanged rebuilds whichever segment is stored here.
     */
    private int currentSegment = R.id.segment_month;
    private Fragment currentFragment = null;
    private SegmentButton segmentButton;

    private View.OnClickListener radioButtonClickingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSegmentChanged(v.getId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_trend_view, container, false);

        segmentButton = rootView.findViewById(R.id.sale_trend_segment_button);

        // Every direct child is cast to RadioButton, so the segment control in the layout may
        // contain only radio buttons.
        for (int i = 0; i < segmentButton.getChildCount(); i++) {
            RadioButton rb = (RadioButton) segmentButton.getChildAt(i);
            rb.setOnClickListener(radioButtonClickingListener);
        }

        return rootView;
    }

    /**
     * Resets to the monthly segment, drops the current content and selects the monthly segment button.
     */
    public void initializeMainView(ActivityBase activity) {
        // Only resets state and the checked marks. The content fragment is not replaced, so the
        // old content stays visible until the next onSegmentChanged, e.g. from onTabChanged.
        currentSegment = R.id.segment_month;
        currentFragment = null;
        for (int i = 0; i < segmentButton.getChildCount(); i++) {
            RadioButton rb = (RadioButton) segmentButton.getChildAt(i);
            rb.setChecked(rb.getId() == currentSegment);
        }
    }

    /**
     * Ignores tabIndex and rebuilds the stored segment, so each tab change creates a new child
     * fragment.
     */
    public void onTabChanged(int tabIndex) {
        onSegmentChanged(currentSegment);
    }

    private void onSegmentChanged(int segmentId) {
        // Segment Buttonの表示を更新
        for (int i = 0; i < segmentButton.getChildCount(); i++) {
            RadioButton rb = (RadioButton) segmentButton.getChildAt(i);
            // Only the matching button is checked here; this loop does not uncheck the others.
            if (rb.getId() == segmentId) {
                rb.setChecked(true);
            }
        }

        currentSegment = segmentId;

        // An id outside the three cases leaves currentFragment unchanged, and the replace below
        // then uses the previous fragment.
        switch (segmentId) {
            case R.id.segment_month:
                currentFragment = new MonthlySaleTrendViewFragment();
                break;
            case R.id.segment_product:
                currentFragment = new SaleProductSummaryViewFragment();
                break;
            case R.id.segment_sales_target:
                // Passes this fragment as the listener so that taps in the achievement list reach
                // onItemClick below.
                currentFragment = SaleAchievementListViewFragment.newInstance(this);
                break;
        }
        replaceContentFragment(currentFragment);

        // タブへの通知なので、3を送ります
        if (currentFragment instanceof ActivityBase.OnTabChangedListener) {
            ((ActivityBase.OnTabChangedListener) currentFragment).onTabChanged(3);
        }
        Log.d("", "");
    }

    private void replaceContentFragment(Fragment f) {
        // commitNowAllowingStateLoss runs the replace immediately, so the new child exists before
        // the tab notification that follows, and it does not throw after state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.sale_trend_content, f).commitNowAllowingStateLoss();
    }

    @Override
    public void onItemClick(SalesTarget salesTarget) {
        // Opens the target detail for the tapped item on top of this view.
        pushFragment(TargetAchievementDetailFragment.newInstance(salesTarget));
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "売上推移";
    }


}
