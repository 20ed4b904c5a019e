/*
 * Shows one sales target's progress as a summary cell plus a chart with two lines, the target and
 * the accumulated sales. The target arrives serialized in the arguments and is re-read from local
 * storage by reload on every onStart. reload then fetches the target's product, and its callback
 * chooses between a quantity view for that product and an amount view over all sales when no
 * product comes back. updateLineChartData must run before setLineChart, because setLineChart only
 * styles the chart and redraws the data already set.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.listitem.SalesTargetListItem;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import io.realm.Realm;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view, chart and unit label fields are set in onCreateView and read by the reload callback.
 * onStart runs after the view exists, so they are filled by the time reload uses them.
 */
public class TargetAchievementDetailFragment extends FragmentBase {

    public static final String TAG = "TargetAchievementDetailFragment";

    /**
     * newInstance stores the SalesTarget under this key and onCreate reads it back, so both must
     * use the same key.
     */
    public static final String ARGS_SALE_TARGET_DETAIL = "ARGS_SALE_TARGET_DETAIL";

    private Context mContext;
    private SalesTarget mSalesTarget;
    private SalesTargetListItem mSalesTargetListItem;

    private View view = null;
    private Typeface defaultTypeface = null;
    private TextView chartUnitTextView;
    private CombinedChart mChart;

    public TargetAchievementDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The target travels in the argument Bundle, stored with putSerializable, so it is still there
     * when the framework recreates the fragment through the empty constructor.
     */
    public static TargetAchievementDetailFragment newInstance(SalesTarget salesTarget) {
        TargetAchievementDetailFragment fragment = new TargetAchievementDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_SALE_TARGET_DETAIL, salesTarget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // reload reads mSalesTarget.getId(), so creating the fragment through newInstance with a
        // target is a precondition.
        if (getArguments() != null) {
            mSalesTarget = (SalesTarget) getArguments().getSerializable(ARGS_SALE_TARGET_DETAIL);
        }

        // The application context is used later by SalesTargetListItem and for the color lookups
        // in updateLineChartData.
        mContext = getActivity().getApplicationContext();
        DataManager dataManager = getDataManager();
        defaultTypeface = dataManager.getLocalDataManager().getFont();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.fragment_target_achievement_detail, container, false);
        // The whole fragment layout is wrapped as the list item's view, so configurateCell fills
        // this screen's summary rows. The row arrow is hidden here.
        mSalesTargetListItem = new SalesTargetListItem(mContext, view, null, 0);
        mSalesTargetListItem.itemView.findViewById(R.id.arrow_image_view).setVisibility(View.INVISIBLE);
        mChart = (CombinedChart)view.findViewById(R.id.combined_chart);
        chartUnitTextView = (TextView) view.findViewById(R.id.unit);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setToolBarTitle(getToolBarTitle(mainActivity));

        // reload runs on every start, so returning to this fragment re-reads the target and
        // rebuilds the chart.
        reload();
    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "売上目標";
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void reload() {
        showLoadingDialog();
        // Today's start of day, passed through DateUtils.gmtDate before the query. Only targets
        // whose period contains this date come back.
        Date currentDate = DateUtils.gmtDate(DateUtils.startOfDay(Calendar.getInstance().getTime()));
        List<SalesTarget> list = getDataManager().getLocalDataManager().getSalesTargetContainsDate(currentDate);
        // The argument copy is replaced with the stored record that has the same id. If no target
        // in today's list matches, the argument copy is kept.
        for (SalesTarget salesTarget : list) {
            if (salesTarget.getId().equals(mSalesTarget.getId())) {
                mSalesTarget = salesTarget;
            }
        }

        // The callback always hides the loading dialog first. A null product takes the amount
        // branch whatever success says, so the error alerts are reached only when a product came
        // back and success is false.
        getDataManager().fetchProduct(mSalesTarget.getProductId(), new DataManager.OnCompleteListener<Product>(this) {

            @Override
            public void onComplete(boolean success, final Product retRecord, final Throwable error) {
                hideLoadingDialog();

                if (retRecord == null) {

                    // endDate becomes the last second of the end day. For example, an end of the
                    // 10th at 00:00, plus one day and minus one second, gives the 10th at
                    // 23:59:59, which keeps that day's sales inside the range.
                    Calendar c = Calendar.getInstance();
                    Date startDate = mSalesTarget.realmGet$startDate();
                    c.setTime(mSalesTarget.realmGet$endDate());
                    c.add(Calendar.DATE, 1);
                    c.add(Calendar.SECOND, -1);
                    Date endDate = c.getTime();

                    // Without a product, all sales in the period are counted and the cell is
                    // configured with a null product.
                    RealmResults<Sale> salesResult = getDataManager().getLocalDataManager().getSalesByDate(startDate, endDate);
                    mSalesTargetListItem.configurateCell(mSalesTarget, null, salesResult);
                    List<Sale> salesData = getDataManager().getSalesTargetGraphData(mSalesTarget, retRecord);
                    updateLineChartData(mSalesTarget, salesData, retRecord);
                    setLineChart(mSalesTarget);

                } else if (success) {
                    Calendar c = Calendar.getInstance();
                    Date startDate = mSalesTarget.realmGet$startDate();
                    c.setTime(mSalesTarget.realmGet$endDate());
                    c.add(Calendar.DATE, 1);
                    c.add(Calendar.SECOND, -1);
                    Date endDate = c.getTime();

                    // data procession
                    RealmResults<Sale> results = getDataManager().getLocalDataManager().getSalesByDate_ProductId(startDate, endDate, retRecord.getId());
                    Realm realm = getDataManager().getLocalDataManager().currentRealm();
                    List<Sale> newResults;
                    try {
                        // copyFromRealm detaches the results into plain objects, so they stay
                        // usable after the realm is closed in the finally block.
                        newResults = realm.copyFromRealm(results);
                    } finally {
                        realm.close();
                    }

                    mSalesTargetListItem.configurateCell(mSalesTarget, retRecord, newResults);
                    List<Sale> salesData = getDataManager().getSalesTargetGraphData(mSalesTarget, retRecord);
                    updateLineChartData(mSalesTarget, salesData, retRecord);
                    setLineChart(mSalesTarget);

                } else if (error == null) {
                    showAlert("", "データの取得に失敗しました。");
                } else {
                    showAlert("", error.getMessage());
                }
            }
        });

    }

    private void setLineChart(SalesTarget salesTarget) {

        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);

        mChart.setPinchZoom(true);
        mChart.setBackgroundColor(Color.WHITE);

        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");

        mChart.setExtraOffsets(20f, 20f, 20f, 20f);

        // get the legend
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.BLACK);
        l.setTypeface(this.defaultTypeface);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTypeface(this.defaultTypeface);
        xAxis.setDrawGridLines(true);
        // integer division by 7 sets label thinning. A getDiff result of 30 gives 4, and
        // setLabelsToSkip(4) draws every fifth label. Results below 14 give 0 or 1, which leaves
        // the library's default label spacing.
        int range = DateUtils.getDiff(salesTarget.realmGet$startDate(), salesTarget.realmGet$endDate()) / 7;
        if (range > 1) {
            xAxis.setLabelsToSkip(range);
        }

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setTypeface(this.defaultTypeface);
        // Zero is the left axis's start, giving the target and the running total one baseline. The
        // right axis is disabled, so only one scale is shown.
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // This runs after updateLineChartData has set the data. notifyDataSetChanged recomputes
        // the axis ranges and invalidate redraws with the styling above.
        mChart.animateY(500);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Each day gets one x label and one point on each of the two lines, and the unit label text is
     * set here too. With a product, values are the quantities on that product's detail rows.
     * Without one, values are the amounts on all detail rows.
     */
    private void updateLineChartData(SalesTarget salesTarget, List<Sale> searchedSales, Product product) {

        ArrayList<String> chartXValues = new ArrayList<String>();
        // CombinedData and, later, LineData are built on this same chartXValues list, which the
        // loop fills, so labels and points stay aligned.
        CombinedData data = new CombinedData(chartXValues);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(salesTarget.getStartDate());
        // Both ends are cut to the beginning of the day, so the loop steps in whole days and can
        // match each sale's normalized date exactly.
        startDateCalendar.setTime(DateUtils.dateBeginningOfTheDay(startDateCalendar.getTime()));

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(salesTarget.getEndDate());
        endDateCalendar.setTime(DateUtils.dateBeginningOfTheDay(endDateCalendar.getTime()));

        Date startDate = DateUtils.dateBeginningOfTheDay(startDateCalendar.getTime());
        Date endDate = DateUtils.dateBeginningOfTheDay(endDateCalendar.getTime());

        // A one-day target gives a single point per line, which draws no segment. Circles are
        // therefore turned on, and an empty x label is appended after the loop.
        Boolean isShowCircle = false;
        if (startDate.compareTo(endDate) == 0) {
            isShowCircle = true;
        }

        ArrayList<com.github.mikephil.charting.data.Entry> lineEntries1 = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.data.Entry> lineEntries2 = new ArrayList<>();
        // salesTotal is never reset in the loop, so the sales line is cumulative. Daily sums of 3,
        // 0 and 5 plot as 3, 3 and 8.
        BigDecimal salesTotal = new BigDecimal(0);
        int chartId = 0;
        // The calendar is advanced before the label and the sale comparison. With a start on the
        // 1st and an end on the 3rd, there are three iterations, and the points use the calendar
        // at the 2nd, 3rd and 4th.
        while(startDateCalendar.getTimeInMillis() <= endDateCalendar.getTimeInMillis()) {
            startDateCalendar.add(Calendar.DATE, 1);

            chartXValues.add(DateUtils.stringMDFormat(DateUtils.jstTimeDate(startDateCalendar.getTime())));
            // Every sale is scanned for every day. Sales with a null date are skipped, and a sale
            // counts only when its beginning-of-day date equals the calendar time exactly.
            for (Sale sale : searchedSales) {

                if (product != null) {
                    if (sale.getDate() != null) {
                        Date currentDate = DateUtils.dateBeginningOfTheDay(sale.getDate());
                        if (currentDate.compareTo(startDateCalendar.getTime()) == 0) {
                            for (SaleDetail saleDetail : sale.getSaleDetails()) {
                                if (saleDetail.getProductId().equals(product.getId())) {
                                    salesTotal = salesTotal.add(saleDetail.getQuantity());
                                }
                            }
                        }
                    }
                } else {
                    if (sale.getDate() != null) {
                        Date currentDate = DateUtils.dateBeginningOfTheDay(sale.getDate());
                        if (currentDate.compareTo(startDateCalendar.getTime()) == 0) {
                            for (SaleDetail saleDetail : sale.getSaleDetails()) {
                                salesTotal = salesTotal.add(saleDetail.getAmount());
                            }
                        }
                    }
                }
            }

            if (product != null) {
                // The target line is flat: each point carries the whole target, not a daily share.
                // chartId is the x index that pairs each point with its chartXValues label.
                lineEntries1.add(new com.github.mikephil.charting.data.Entry(mSalesTarget.getQuantity().intValue(), chartId));
                lineEntries2.add(new com.github.mikephil.charting.data.Entry(salesTotal.intValue(), chartId));
            } else {
                // intValue truncates first, then integer division by 1000 follows, matching the
                // thousand-yen unit label. For example, 12,345 plots as 12.
                lineEntries1.add(new com.github.mikephil.charting.data.Entry(mSalesTarget.getAmount().intValue() / 1000, chartId));
                lineEntries2.add(new com.github.mikephil.charting.data.Entry(salesTotal.intValue() / 1000, chartId));
            }

            chartId++;
        }

        if (isShowCircle) {
            chartXValues.add("");
        }

        // The unit label defaults to the amount text and switches to the count text when a product
        // is given.
        String unit = "(金額：千円)";
        if (product != null) {
            unit = "  (個数)  ";
        }
        chartUnitTextView.setText(unit);

        int skyBlue = ResourcesCompat.getColor(mContext.getResources(), R.color.sky_blue, null);
        int magenta = ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null);

        LineDataSet lineDataSet1 = new LineDataSet(lineEntries1, "目標");
        lineDataSet1.setColor(skyBlue);
        lineDataSet1.setCircleColor(skyBlue);
        lineDataSet1.setCircleColorHole(skyBlue);
        if (isShowCircle) {
            lineDataSet1.setCircleSize(4.0f);
            lineDataSet1.setDrawCircles(true);
        } else {
            lineDataSet1.setCircleSize(0.0f);
            lineDataSet1.setDrawCircles(false);
        }
        lineDataSet1.setLineWidth(2f);
        lineDataSet1.setFillColor(skyBlue);
        dataSets.add(lineDataSet1);

        LineDataSet lineDataSet2 = new LineDataSet(lineEntries2, "現状");
        lineDataSet2.setColor(magenta);
        lineDataSet2.setCircleColor(magenta);
        lineDataSet2.setCircleColorHole(magenta);
        if (isShowCircle) {
            lineDataSet2.setCircleSize(4.0f);
            lineDataSet2.setDrawCircles(true);
        } else {
            lineDataSet2.setCircleSize(0.0f);
            lineDataSet2.setDrawCircles(false);
        }
        lineDataSet2.setLineWidth(2f);
        dataSets.add(lineDataSet2);

        LineData lineData = new LineData(chartXValues, dataSets);
        // Per-point value labels are hidden, so only the lines and the legend show.
        lineData.setValueTextSize(0);
        lineData.setDrawValues(false);

        data.setData(lineData);

        mChart.setData(data);
    }
}
