/*
 * Shows one year's monthly sales figures either as a list or as a bar chart, with the year's
 * totals for three amounts shown alongside. A year picker and tab changes both call
 * fetchSaleTrendWhereYear. Its callback stores the result container, fills the totals, feeds the
 * list adapter and redraws the chart on the main thread. The spinner chooses which amount the
 * chart plots and which graph icon is visible, and the segment button switches between list and
 * chart. onPause saves this view state to shared preferences and onTabChanged reads it back, so
 * onCreateView must have run before a tab change arrives.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.MonthlySaleTrendRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.MonthlySaleTrendRecyclerViewAdapter.ItemViewHolderType.SaleTrendInfoType;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.SegmentButton;
import com.brilaria.IvyCosmetics4Android.container.SaleTrendMonthlyFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 *  月毎の売上推移グラフ
 *
 */
public class MonthlySaleTrendViewFragment extends FragmentBase implements ActivityBase.OnTabChangedListener {

    private View mSaleTrendYearParentView;
    private TextView mSaleTrendYearTextView; //　yyyy年

    private SegmentButton mChangeChartSegmentButton; // リストorグラフ　表示
    private RecyclerView mSaleTrendRecyclerView; // リスト表示
    private BarChart mSaleTrendBarChart; // グラフ表示
    private TextView mBarCharXdescritionTextView;
    private Spinner mBarCharSpinner; //棒グラフのSalestrendInfoType

    //合計
    private TextView mHigherSalesTotalAmountTextView; //売上高
    private TextView mLowerSalesTotalAmountTextView; //値引額
    private TextView mProfitTotalAmountTextView; //粗利額
    private ImageView mHigherSalesGraphIconImageView;
    private ImageView mLowerSalesGraphIconImageView;
    private ImageView mProfitGraphIconImageView;

    /**
     * Only the year of this date is ever read. It starts as the current date and is replaced by
     * the picker or by the value restored in onTabChanged.
     */
    private Date mCurrentYearDate = new Date();
    private DatePickerDialogFragment mDatePickerDialogFragment;
    private MonthlySaleTrendRecyclerViewAdapter recyclerViewAdapter; // リスト表示
    /**
     * Stays null until the first successful fetch, and drawBarChart returns early while it is
     * null. A failed fetch leaves the previous result in place.
     */
    private SaleTrendMonthlyFetchResultContainer mSaleTrendFetchResultContainer;

    private Typeface defaultTypeface = null;
    /**
     * Holds the checked segment ID. It is saved in onPause, and drawBarChart and
     * setRadioButtonCheck read it to decide whether the chart side is active.
     */
    private int mCurrentChartSegment = R.id.segment_list;
    private SaleTrendInfoType mSaleTrendInfoType = SaleTrendInfoType.Higher;

    /**
     * Mirrors mCurrentChartSegment as a flag, true for the list, and is saved under its own
     * preference key.
     */
    private Boolean showList = true;
    /**
     * Fetch callbacks post through this handler so that view updates run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once so the chart axes and legend get the same typeface each time they are
        // configured.
        defaultTypeface = getDataManager().getLocalDataManager().getFont();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_sale_trend_view, container, false);

        // View をバインド
        mSaleTrendYearParentView = view.findViewById(R.id.sale_trend_year_parent_view);
        mSaleTrendYearTextView = (TextView) view.findViewById(R.id.sale_trend_year_text_view);
        //リスト Or グラフ
        mChangeChartSegmentButton = (SegmentButton) view.findViewById(R.id.change_chart_segment_button);
        mSaleTrendRecyclerView = (RecyclerView) view.findViewById(R.id.sale_trend_recycler_view);
        mSaleTrendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSaleTrendBarChart = (BarChart) view.findViewById(R.id.sale_trend_bar_chart);

        mBarCharXdescritionTextView = (TextView) view.findViewById(R.id.sale_trend_bar_chart_x_description_text_view);

        mBarCharSpinner = (Spinner) view.findViewById(R.id.bar_char_spinner);
        // 合計
        mHigherSalesTotalAmountTextView = (TextView) view.findViewById(R.id.higher_sales_totol_amount_text_view);
        mHigherSalesGraphIconImageView = (ImageView) view.findViewById(R.id.higher_sales_graph_icon_image_view);
        mLowerSalesTotalAmountTextView = (TextView) view.findViewById(R.id.lower_sales_totol_amount_text_view);
        mLowerSalesGraphIconImageView = (ImageView) view.findViewById(R.id.lower_sales_graph_icon_image_view);
        mProfitTotalAmountTextView = (TextView) view.findViewById(R.id.total_profit_text_view);
        mProfitGraphIconImageView = (ImageView) view.findViewById(R.id.sale_profit_graph_icon_image_view);

        // デリゲート
        mChangeChartSegmentButton.setOnCheckedChangeListener(checkedChangeListener);
        mChangeChartSegmentButton.check(mCurrentChartSegment);
        mSaleTrendYearParentView.setOnClickListener(viewClickListener);

        //adapter作成
        ArrayAdapter<String> adapter;
        // Spinner positions are later used as indexes into SaleTrendInfoType.values(), so these
        // titles must come in the same order as the enum constants.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_selected_sale_trend, MonthlySaleTrendRecyclerViewAdapter.ItemViewHolderType.SaleTrendInfoType.titles());
        adapter.setDropDownViewResource(R.layout.spinner_un_select_sale_trend);
        mBarCharSpinner.setAdapter(adapter);
        mBarCharSpinner.setOnItemSelectedListener(barcharSpinnerItemSelectedListener);
        return view;
    }

    // 選択されたtypeからグラフ表示
    private AdapterView.OnItemSelectedListener barcharSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Acts only when the spinner supplies a row view. The position then selects the enum
            // constant, e.g. position 2 gives the third declared type, and both the icon and the
            // chart follow it.
            if (view != null) {
                mSaleTrendInfoType = SaleTrendInfoType.values()[position];
                refreshGraphIcon();
                drawBarChart();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    // リスト/グラフ切り替え
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any ID is recorded here, but only the list and graph segment IDs change what is
            // shown.
            mCurrentChartSegment = checkedId;
            switch (checkedId) {
                case R.id.segment_list:
                    showListOrGraph(true);
                    showList = true;
                    break;
                case R.id.segment_graph:
                    showListOrGraph(false);
                    showList = false;
                    break;
                default:
                    break;
            }
        }
    };


    // 選択された年度毎の集計データ取得
    private DatePickerDialogFragment.OnDatePickerSetListener onDatePickerSetListener = new DatePickerDialogFragment.OnDatePickerSetListener() {
        @Override
        public void onDateSet(Date newDate) {
            // One Calendar is reused to read the year of the picked date and then of the current
            // date. Nothing is refetched when the years match, e.g. picking the year already shown
            // leaves the data and label untouched.
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(newDate);
            int selectedYear = selectedCalendar.get(Calendar.YEAR);
            selectedCalendar.setTime(mCurrentYearDate);
            int currentYear = selectedCalendar.get(Calendar.YEAR);
            if (selectedYear != currentYear) {
                mCurrentYearDate = newDate;
                fetchSaleTrendWhereYear(mCurrentYearDate);
                refreshDateTextView(mCurrentYearDate);
            }
        }
    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSaleTrendYearParentView) {
                // The dialog opens at the currently shown date and allows only a year to be
                // picked. Its result goes to onDatePickerSetListener.
                DatePickerDialogFragment.DateType dateType = DatePickerDialogFragment.DateType.SELECT_DATE;
                dateType.setDate(mCurrentYearDate);
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(dateType, DatePickerDialogFragment.SelectType.ONLY_YEAR, onDatePickerSetListener);
                mDatePickerDialogFragment.show(getActivity().getSupportFragmentManager());
            }
        }

    };

    // 保存された表示状態を復元して集計データ取得
    @Override
    public void onTabChanged(int currentTab) {
        // Reads the same "pref" keys that onPause writes. When nothing has been saved yet, the
        // defaults apply: list view, list segment, no date and the first spinner item.
        SharedPreferences prefs = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        //保存されてるか確認

        //showList
        this.showList = prefs.getBoolean("listVisible", true);
        //segmentId
        this.mCurrentChartSegment = prefs.getInt("segmentId", R.id.segment_list);
        //mCurrentYearDate
        String currentYearDateString = prefs.getString("currentYearDate", "");
        //barChartSpinnerItemSelection
        int barChartSpinnerItemSelection = prefs.getInt("barChartSpinner", 0);
        // An empty string means no saved date. A string that fails to parse is only logged, and
        // the previous mCurrentYearDate is kept.
        if(!currentYearDateString.equals("")){
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            try {
                mCurrentYearDate = df.parse(currentYearDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //BarCharSpinner
        mBarCharSpinner.setSelection(barChartSpinnerItemSelection);

        // The segment check and visibility are restored before the fetch, so the list or chart is
        // already shown when the asynchronous result arrives.
        setRadioButtonCheck();
        showListOrGraph(this.showList);
        fetchSaleTrendWhereYear(mCurrentYearDate);
        refreshDateTextView(mCurrentYearDate);
        refreshGraphIcon();
    }
    @Override
    public void onPause(){
        super.onPause();

        //SharedPreferencesに保存する
        Context context = this.getActivity();
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        //値保存
        editor.putBoolean("listVisible", showList);
        editor.putInt("segmentId", mCurrentChartSegment);

        // mCurrentYearDate
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String dateString = df.format(this.mCurrentYearDate);
        editor.putString("currentYearDate", dateString);
        //barChartSpinner
        int positionInt = mBarCharSpinner.getSelectedItemPosition();
        editor.putInt("barChartSpinner", positionInt);

        // commit writes synchronously, so the values are stored before the method returns.
        editor.commit();
    }

    private void refreshDateTextView(Date newDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        // Shows only the year number followed by the 年 suffix.
        mSaleTrendYearTextView.setText(calendar.get(Calendar.YEAR) + "年");
    }

    // 選択されたtypeのグラフアイコン
    private void refreshGraphIcon() {
        // All three icons are hidden first, so exactly one ends up visible: the one matching
        // mSaleTrendInfoType.
        mHigherSalesGraphIconImageView.setVisibility(View.GONE);
        mLowerSalesGraphIconImageView.setVisibility(View.GONE);
        mProfitGraphIconImageView.setVisibility(View.GONE);
        switch (mSaleTrendInfoType) {
            case Higher:
                mHigherSalesGraphIconImageView.setVisibility(View.VISIBLE);
                break;
            case Lower:
                mLowerSalesGraphIconImageView.setVisibility(View.VISIBLE);
                break;
            case Profit:
                mProfitGraphIconImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    // 選択された年の集計データ取得
    private void fetchSaleTrendWhereYear(Date newDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        int year = calendar.get(Calendar.YEAR);
        // The loading dialog shown here is hidden in the posted callback on both the success and
        // the failure path.
        showLoadingDialog();
        DataManager dataManager = getDataManager();
        dataManager.fetchSaleTrendMonthlyListData(year, new DataManager.OnCompleteListener<SaleTrendMonthlyFetchResultContainer>(this) {
            @Override
            public void onComplete(boolean success, final SaleTrendMonthlyFetchResultContainer fetchResultContainer, Throwable e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        // On failure or a null container, the totals, list and chart keep their
                        // previous contents.
                        if (!success || fetchResultContainer == null) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        mSaleTrendFetchResultContainer = fetchResultContainer;
                        mHigherSalesTotalAmountTextView.setText(NumberUtils.commaNonUnit(fetchResultContainer.getYearlySaleTrend().higherSalesTotalAmount));
                        mLowerSalesTotalAmountTextView.setText(NumberUtils.commaNonUnit(fetchResultContainer.getYearlySaleTrend().lowerSalesTotalAmount));
                        mProfitTotalAmountTextView.setText(NumberUtils.commaNonUnit(fetchResultContainer.getYearlySaleTrend().profitTotalAmount));
                        // The adapter is created once and afterwards only given the new container,
                        // then attached to the list again.
                        if (recyclerViewAdapter == null) {
                            recyclerViewAdapter = new MonthlySaleTrendRecyclerViewAdapter(getActivity(), fetchResultContainer);
                        } else {
                            recyclerViewAdapter.updateResultContainer(fetchResultContainer);
                        }
                        mSaleTrendRecyclerView.setAdapter(recyclerViewAdapter);
                        // The chart is redrawn even in list mode, so it is current when the user
                        // switches to the graph segment.
                        drawBarChart();
                    }
                });
            }
        });
    }

    private void drawBarChart() {
        // Returns when no fetch has succeeded yet, e.g. when the spinner fires before the first
        // result arrives.
        if (mSaleTrendFetchResultContainer == null) {
            return;
        }
        // The chart is made visible only in graph mode. In list mode it is updated but stays
        // hidden, as showListOrGraph left it.
        if(mCurrentChartSegment == R.id.segment_graph){
            mSaleTrendBarChart.setVisibility(View.VISIBLE);
        }

        // Configuration runs again before setData on every redraw. The legend position, size and
        // typeface set afterwards do not re-enable the legend that initConfigration turns off.
        initConfigration(mSaleTrendBarChart);
        mSaleTrendBarChart.setData(prepareBarChartData());
        mSaleTrendBarChart.getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        mSaleTrendBarChart.getLegend().setTextSize(10f);
        mSaleTrendBarChart.getLegend().setTypeface(defaultTypeface);
        mSaleTrendBarChart.getBarData().setDrawValues(false); // 値を非表示
        mSaleTrendBarChart.invalidate();
        // Each redraw replays a one-second vertical animation.
        mSaleTrendBarChart.animateY(1000, Easing.EasingOption.EaseInBack);
    }






    /**
     * Sets up the chart's look and interaction: white background, left axis only, no bar shadows,
     * and pinch, double-tap and scale zoom. It also turns the legend off and puts the x labels at
     * the bottom in the cached typeface.
     */
    private void initConfigration(BarChart barChart) {

        barChart.setDescription(null);
        // 非表示にすると薄いグレーがchartを包みます
        barChart.setBackgroundColor(Color.WHITE);

        // 左軸を書くだけで グリッドは書かれる
        barChart.setDrawGridBackground(false);

        // 右軸を消す
        barChart.getAxisRight().setEnabled(false);

        // 左軸を表示する
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisLeft().setTypeface(defaultTypeface);

        // バーの影を消す
        barChart.setDrawBarShadow(false);

        barChart.setEnabled(true);

        barChart.setTouchEnabled(true);
        // タッチで縦横拡大
        barChart.setPinchZoom(true);

        barChart.setDoubleTapToZoomEnabled(true);
        barChart.setScaleEnabled(true);


        // 凡例のプロパティを設定
        barChart.getLegend().setEnabled(false);
        barChart.getLegend().setTypeface(defaultTypeface);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawLabels(true); // draw labels
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // Xのラベル表示位置について
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTypeface(defaultTypeface);


    }

    /**
     * Builds one bar per section of the result container, labelled with that section's key and
     * indexed by its position, e.g. the third section becomes x index 2.
     */
    private BarData prepareBarChartData() {

        List<String> xVals = new ArrayList<>();
        List<BarEntry> yVals = new ArrayList<>();
        List<BarDataSet> dataSets = new ArrayList<>();

        for (int i = 0; i < mSaleTrendFetchResultContainer.numberOfSections(); i++) {
            String monthKey = mSaleTrendFetchResultContainer.keyInSection(i);
            SaleTrendMonthlyFetchResultContainer.SaleTrend saleTrend = mSaleTrendFetchResultContainer.saleTrendInSection(i);
            BarEntry barEntry = null;
            switch (mSaleTrendInfoType) {

                case Higher:
                    // Amounts are divided by 100,000 before plotting, e.g. a month total of
                    // 2,500,000 is drawn as a bar of height 25.
                    barEntry = new BarEntry(saleTrend.higherSalesTotalAmount.floatValue() / 100_000f, i);
                    break;
                case Lower:
                    barEntry = new BarEntry(saleTrend.lowerSalesTotalAmount.floatValue() / 100_000f, i);
                    break;
                case Profit:
                    barEntry = new BarEntry(saleTrend.profitTotalAmount.floatValue() / 100_000f, i);
                    break;
            }
            xVals.add(monthKey);
            yVals.add(barEntry);
        }
        // create a dataset and give it a type
        BarDataSet set = new BarDataSet(yVals, "SaleTrend");
        set.setColor(mSaleTrendInfoType.color(getActivity()));

        dataSets.add(set);

        // Labels and entries are filled in the same loop, so label i belongs to entry i.
        return new BarData(xVals, dataSets);
    }



    // リスト/グラフ表示切り替え
    private void showListOrGraph(Boolean radioButton) {
        // True shows only the list. False shows the spinner, the chart and the x-axis description,
        // and hides the list.
        if(radioButton){
            mBarCharSpinner.setVisibility(View.GONE);
            mSaleTrendBarChart.setVisibility(View.GONE);
            mBarCharXdescritionTextView.setVisibility(View.GONE);
            mSaleTrendRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mBarCharSpinner.setVisibility(View.VISIBLE);
            mSaleTrendBarChart.setVisibility(View.VISIBLE);
            mBarCharXdescritionTextView.setVisibility(View.VISIBLE);
            mSaleTrendRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the radio button matching mCurrentChartSegment by child position. Any ID other than
     * the list segment selects the second child, the graph.
     */
    private void setRadioButtonCheck(){
        // 子Viewの0番目がリスト、1番目がグラフ
        if(mCurrentChartSegment == R.id.segment_list){
            //選択された要素Viewの一つ目
            RadioButton radioButton = (RadioButton)mChangeChartSegmentButton.getChildAt(0);
            radioButton.setChecked(true);
        }else{
            RadioButton radioButton = (RadioButton)mChangeChartSegmentButton.getChildAt(1);
            radioButton.setChecked(true);
        }
    }



}
