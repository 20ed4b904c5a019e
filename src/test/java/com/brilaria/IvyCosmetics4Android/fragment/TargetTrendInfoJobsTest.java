/*
 * Drives the app's target, trend, announcement, document and link screens the way a user would,
 * checking what they show against the records on the backend server. Each test starts its own
 * backend, launches the app and logs in member AB1234, then stops the backend afterwards. The
 * static helpers (`click`, `drawerItem`, `typeOnKeyboard`, `postFromElsewhere`, `postSale`) carry
 * every interaction: taps go through Robolectric shadows and let the main looper settle, and sales
 * or targets reach the server over HTTP with the logged-in access token. Because those helpers are
 * public and static, other tests can reuse them.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SettingsSyncJobsTest;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.printer.TestPrinter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import backend.BackendServer;

/** Targets, trends, announcements and documents through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class TargetTrendInfoJobsTest {

    /**
     * Reassigned by every `logIn`, so tests can query the stored data of the backend that serves
     * the current test.
     */
    private static BackendServer server;
    private Activity main;

    /**
     * Runs after each test so that the next test's `logIn` starts a fresh backend.
     */
    @After
    public void stopBackend() {
        AppHost.stopBackend();
    }

    /**
     * Order matters: the backend must be up before the app launches, and the push token is handed
     * over before login so that login can register it.
     */
    @Before
    public void logIn() throws Exception {
        server = AppHost.startBackend();
        AppHost.handPushToken("push-token-16");
        AppHost.launch();
        main = AppHost.login("AB1234", "pass1234");
    }

    /**
     * `checkedPerformClick` fails the test when the view cannot take a click, so a disabled button
     * shows up as a failure rather than a silent no-op. The front activity is returned because the
     * tap may have opened a new one.
     */
    public static Activity click(Activity a, int id) {
        shadowOf((View) a.findViewById(id)).checkedPerformClick();
        AppHost.idle();
        return AppHost.front();
    }

    /** Opens the drawer through the toolbar's menu button (drawing its slide as Android's frames would) and taps an item. */
    public static Activity drawerItem(Activity main, int id) {
        // Opening the drawer only starts its slide animation.
        shadowOf(main).clickMenuItem(R.id.right_side_menu_button);
        View decor = main.getWindow().getDecorView();
        // An offscreen canvas the size of the window, so the decor view can be drawn frame by
        // frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames at 16 ms advance about 960 ms of main-looper time, so the drawer is fully open
        // before its item is tapped.
        for (int frame = 0; frame < 60; frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return click(main, id);
    }

    /** Clears the app's number keyboard in front, types digits and taps its enter key. */
    public static void typeOnKeyboard(String digits) {
        // Indexed by digit value, so `keys[3]` is the "3" key.
        int[] keys = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3, R.id.number_key_4,
                R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8, R.id.number_key_9};
        // Clearing first means the typed digits replace the current value rather than being
        // appended to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.number_key_c).performClick();
        for (char c : digits.toCharArray()) {
            // For example, '5' - '0' = 5 picks `number_key_5`. Any character other than a digit
            // falls outside the array.
            ShadowDialog.getLatestDialog().findViewById(keys[c - '0']).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.number_key_enter).performClick();
        AppHost.idle();
    }

    /** Another device of the member registers a record (body JSON) on the server. */
    public static void postFromElsewhere(String path, String body) throws Exception {
        // The base address comes from the `backend.url` system property, so this posts to
        // whichever server the app itself is using.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + "/v1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The access token of the member logged in on this device, so the server files the
            // record under the same member.
            String token = Application.self().getDataManager().getLocalDataManager().getAccessToken();
            // The body is spliced in as raw text, so callers must pass well-formed JSON.
            out.write(("{\"header\":{\"access_token\":\"" + token + "\"},\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the calling test at once.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /**
     * The date-time layout used for every date sent to the server.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A cash sale to the guest of qty × 化粧水 (5,000 + 10 % tax), at the given time. */
    public static void postSale(String id, LocalDateTime at, int qty) throws Exception {
        // With qty 2, amount = 10,000 and tax = 1,000, so the sale totals 11,000 and is all paid
        // in cash.
        int amount = 5000 * qty, tax = amount / 10;
        postFromElsewhere("/register-sale", "{\"sale\":{\"id\":\"" + id + "\",\"customer_id\":\"00000000-0000-0000-0000-000000000000\",\"date\":\""
                + at.format(TIME) + "\",\"total_tax\":" + tax + ",\"total_amount\":" + (amount + tax) + ",\"original_sale_id\":\"\","
                + "\"sale_details\":[{\"id\":\"" + id + "-d\",\"row_index\":0,\"product_id\":\"p-0001\",\"product_name\":\"化粧水\","
                + "\"product_category_name\":\"スキンケア\",\"product_code\":\"1001\",\"product_price\":5000,\"quantity\":" + qty
                + ",\"unit_cost\":5000,\"sale_rate\":1,\"amount\":" + amount + ",\"product_taxation_type\":1,\"product_tax_rate\":0.1,\"tax\":" + tax + "}],"
                + "\"receipts\":[{\"id\":\"" + id + "-r\",\"number\":1,\"published_at\":\"" + at.format(TIME) + "\",\"customer_id\":\"00000000-0000-0000-0000-000000000000\","
                + "\"sale_id\":\"" + id + "\",\"subtotal_amount\":" + amount + ",\"tax_8percent\":0,\"amount_8percent\":0,\"tax_10percent\":" + tax
                + ",\"amount_10percent\":" + amount + ",\"cash_payments\":" + (amount + tax) + ",\"paypal_payments\":0,\"orico_payments\":0,"
                + "\"bank_transfer_payments\":0,\"payment_type\":0,\"total_quantity\":" + qty + ",\"current_payable\":0}]}}");
    }

    /** Home menu button (its tag is the tab) opens the tab. */
    private Activity tab(int homeButton) {
        return click(main, homeButton);
    }

    /**
     * Returns the text of the view; `findViewById` is not null-checked, so an id missing from the
     * screen fails the test.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A sales target goes through its whole life: created, edited, then deleted, with the count
     * label, the list and the server record checked after each step.
     */
    @Test
    public void setEditAndDeleteASalesTarget() {
        Activity targets = drawerItem(main, R.id.sale_targets_drawer_item);
        assertTrue(targets instanceof SubActivity);
        assertEquals("(0)", text(targets, R.id.textview_number_of_sales_target));

        // new target: no amount yet, so it can't be saved
        click(targets, R.id.relative_layout_target_list);
        // The save button only becomes enabled once an amount has been entered.
        assertFalse(targets.findViewById(R.id.button_sales_target_edit_update).isEnabled());
        click(targets, R.id.edittext_sales_target_edit_amount);
        typeOnKeyboard("50000");
        click(targets, R.id.button_sales_target_edit_update);

        assertEquals("(1)", text(targets, R.id.textview_number_of_sales_target));
        // The new target must also reach the server, carrying exactly the typed amount.
        List<JsonObject> stored = server.data("AB1234").list("sale_targets");
        assertEquals(1, stored.size());
        assertEquals(50000, stored.get(0).get("amount").getAsInt());
        assertTrue(AppHost.visibleTexts(targets).contains("50,000"));

        // edit: the row opens it, the amount changes
        RecyclerView list = targets.findViewById(R.id.recyclerview_target_list);
        list.getChildAt(0).performClick();
        AppHost.idle();
        click(targets, R.id.edittext_sales_target_edit_amount);
        typeOnKeyboard("0");
        // Zero is not a valid amount: the update button turns disabled until a nonzero value is
        // typed.
        assertFalse(targets.findViewById(R.id.update_button).isEnabled());
        click(targets, R.id.edittext_sales_target_edit_amount);
        typeOnKeyboard("80000");
        click(targets, R.id.update_button);
        assertEquals(80000, server.data("AB1234").list("sale_targets").get(0).get("amount").getAsInt());
        assertTrue(AppHost.visibleTexts(targets).contains("80,000"));

        // delete: soft on the server, gone here
        list.getChildAt(0).performClick();
        AppHost.idle();
        click(targets, R.id.delete_button);
        assertEquals("(0)", text(targets, R.id.textview_number_of_sales_target));
        // After deletion the row is still stored on the server, marked with `soft_deleted_at`,
        // even though the list here shows none.
        assertTrue(server.data("AB1234").list("sale_targets").get(0).has("soft_deleted_at"));
    }

    /**
     * The printer shadow records what the app sends, so the printed text can be checked.
     */
    @Test
    @Config(shadows = TestPrinter.Device.class)
    public void todaysSettlementReportIsPrinted() throws Exception {
        TestPrinter printer = TestPrinter.pair("Star Micronics", "SM-S210i");
        SettingsSyncJobsTest.choosePrinter(main);
        // The sale from today totals 11,000 and the one from three days ago totals 5,500.
        postSale("s16-7", LocalDateTime.now(), 2);
        postSale("s16-8", LocalDateTime.now().minusDays(3), 1);
        click(main, R.id.button_dealing);
        click(main, R.id.left_button_image_view);

        Activity targets = drawerItem(main, R.id.sale_targets_drawer_item);
        click(targets, R.id.relative_layout_settlement_report);
        // Confirms the print dialog that the settlement-report row opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHost.idle();

        String printed = printer.receivedText();
        assertTrue(printed, printed.contains("精算レポート") && printed.contains("スキンケア") && printed.contains("山田花子"));
        // 11,000 must be printed while 16,500 (11,000 + 5,500) must not, so the report covers only
        // today's sale.
        assertTrue(printed, printed.contains("11,000") && !printed.contains("16,500"));
    }

    /**
     * One sale this year (qty 2) and one a year ago (qty 1) are checked in the yearly list, in the
     * bar chart and after switching years.
     */
    @Test
    public void monthlySalesTrendAsListAndBarChartPerYear() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        postSale("s16-1", now, 2);
        postSale("s16-2", now.minusYears(1), 1);

        tab(R.id.button_sale_trend);
        assertEquals(now.getYear() + "年", text(main, R.id.sale_trend_year_text_view));
        // Qty 2 gives 10,000 without tax, shown in the upper total, and 11,000 with tax, shown in
        // the lower total.
        assertEquals("10,000", text(main, R.id.higher_sales_totol_amount_text_view));
        assertEquals("11,000", text(main, R.id.lower_sales_totol_amount_text_view));
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("1月") && texts.contains("10,000"));

        click(main, R.id.segment_graph);
        BarChart chart = main.findViewById(R.id.sale_trend_bar_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<BarEntry> bars = chart.getData().getDataSets().get(0).getYVals();
        // One bar per month.
        assertEquals(12, bars.size());
        // amounts in units of 100,000 yen, in the month of the sale (Japan time)
        int month = now.plusHours(9).getMonthValue() - 1;
        // 10,000 yen / 100,000 = 0.1 in the month of the sale.
        assertEquals(0.1f, bars.get(month).getVal(), 0.0001f);

        click(main, R.id.sale_trend_year_parent_view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing any date in last year switches the view to that year. Its single sale of qty 1
        // then shows 5,000 without tax and 5,500 with tax.
        picker.updateDate(now.getYear() - 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals((now.getYear() - 1) + "年", text(main, R.id.sale_trend_year_text_view));
        assertEquals("5,000", text(main, R.id.higher_sales_totol_amount_text_view));
        assertEquals("5,500", text(main, R.id.lower_sales_totol_amount_text_view));
    }

    /**
     * A changed year and graph mode must not survive logging out and in again.
     */
    @Test
    public void logOutResetsTheSalesTrendTab() {
        int year = LocalDate.now().getYear();
        tab(R.id.button_sale_trend);
        click(main, R.id.segment_graph);
        click(main, R.id.sale_trend_year_parent_view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year - 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        drawerItem(main, R.id.log_out_drawer_item);
        // Logging in again replaces `main`, because later lookups must go to the new activity.
        main = AppHost.login("AB1234", "pass1234");
        tab(R.id.button_sale_trend);

        // After the new login the tab is back to the current year and to the list view, with the
        // chart hidden.
        assertEquals(year + "年", text(main, R.id.sale_trend_year_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sale_trend_recycler_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sale_trend_bar_chart).getVisibility());
    }

    /**
     * Both sales are summed, including the one forty days back: quantity 2 + 1 = 3, totals 11,000
     * + 5,500 = 16,500 with tax and 10,000 + 5,000 = 15,000 without.
     */
    @Test
    public void productSalesSummary() throws Exception {
        postSale("s16-3", LocalDateTime.now(), 2);
        postSale("s16-4", LocalDateTime.now().minusDays(40), 1);

        tab(R.id.button_sale_trend);
        click(main, R.id.segment_product);

        View row = ((RecyclerView) main.findViewById(R.id.product_summary_recycler_view)).getChildAt(0);
        assertEquals("化粧水", ((TextView) row.findViewById(R.id.textview_product_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.textview_product_quantity)).getText().toString());
        assertEquals("16,500 円", ((TextView) row.findViewById(R.id.textview_sales_total_amount)).getText().toString());
        assertEquals("15,000", text(main, R.id.textView_total_ancient_times_value));
        assertEquals("16,500", text(main, R.id.textView_total_wholesale_price_value));
    }

    @Test
    public void targetAchievementListAndDetailChart() throws Exception {
        // Local midnight moved back nine hours. The target runs seven days from there and covers
        // today's sale.
        LocalDateTime start = LocalDate.now().atStartOfDay().minusHours(9);
        postFromElsewhere("/register-sales-target", "{\"sales_target\":{\"id\":\"t16-1\",\"product_id\":\"\",\"start_date\":\"" + start.format(TIME)
                + "\",\"end_date\":\"" + start.plusDays(6).format(TIME) + "\",\"quantity\":0,\"amount\":20000}}");
        postSale("s16-5", LocalDateTime.now(), 2);

        tab(R.id.button_sale_trend);
        click(main, R.id.segment_sales_target);
        List<String> texts = AppHost.visibleTexts(main);
        // A target of 20,000 against 10,000 of sales without tax leaves a shortfall of 10,000, and
        // the target is shown as not reached.
        assertTrue(texts.toString(), texts.contains("未達成") && texts.contains("-10,000円") && texts.contains("20,000"));

        RecyclerView list = main.findViewById(R.id.target_list_recycler_view);
        list.getChildAt(0).performClick();
        AppHost.idle();
        CombinedChart chart = main.findViewById(R.id.combined_chart);
        List<LineDataSet> lines = chart.getData().getLineData().getDataSets();
        assertEquals("目標", lines.get(0).getLabel());
        // One target point per day of the seven-day period. The last point is 20,000 shown in
        // thousands.
        assertEquals(7, lines.get(0).getYVals().size());
        // The second line holds cumulative sales; by the last day it reaches 10,000 without tax,
        // shown as 10.
        assertEquals(20f, lines.get(0).getYVals().get(6).getVal(), 0f);
        // cumulative sales, in thousands of yen
        assertEquals(10f, lines.get(1).getYVals().get(6).getVal(), 0f);
        assertEquals("(金額：千円)", text(main, R.id.unit));
    }

    @Test
    public void homeListsTheStoredAnnouncementsWhenTheServerCannotBeReached() {
        // With the backend stopped, the announcement list has to come from what the app stored
        // earlier.
        AppHost.stopBackend();
        tab(R.id.button_announce_list);
        click(main, R.id.left_button_image_view);

        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("【重要】登録情報をご確認ください。"));
    }

    @Test
    public void announcementsAreListedAndMarkedRead() {
        // The home badge shows two unread announcements right after login.
        assertEquals("2", text(main, R.id.new_message_num_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_num_text_view).getVisibility());

        tab(R.id.button_announce_list);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("【重要】登録情報をご確認ください。") && texts.contains("5月のお知らせ：新商品の美容液を発売しました。"));
        // Opening the list marks both announcements read on the server through
        // `/update-announces-read`.
        assertTrue(server.data("AB1234").readAnnounces.containsAll(java.util.Arrays.asList("a-0001", "a-0002")));
        assertTrue(server.lastRequest("/update-announces-read") != null);

        click(main, R.id.left_button_image_view);
        // Back on home, the badge is hidden (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, main.findViewById(R.id.new_message_num_text_view).getVisibility());
    }

    /**
     * Opens the first document, taps its image, and expects a pager with several pages whose first
     * image has been loaded.
     */
    @Test
    public void catalogueAndNewsViewer() {
        Activity docs = click(main, R.id.product_info_relative_layout);
        assertTrue(docs instanceof SubActivity);
        RecyclerView list = docs.findViewById(R.id.document_recycler_view);
        list.getChildAt(0).performClick();
        AppHost.idle();
        click(docs, R.id.image_view);

        ViewPager pager = docs.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() > 1);
        // The pager itself is a ViewGroup, so the search walks into its page views.
        ImageView page = findImageView(pager);
        assertTrue(page.getDrawable() != null);
    }

    /**
     * Depth-first, parent before children: returns the first ImageView found in tree order, or
     * null when the subtree holds none.
     */
    private static ImageView findImageView(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImageView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void imRegistrationQrAndFormLink() throws Exception {
        Activity qr = drawerItem(main, R.id.im_register_drawer_item);
        // The form URL carries the member's login id as `introduce_person_code`. The QR code and
        // the link must both point to exactly this address.
        String form = Application.getImRegisterFormUrl() + "?introduce_person_code=AB1234";
        assertEquals(form, AppHost.scanQr(qr.findViewById(R.id.imageView_QRCode)));

        click(qr, R.id.base_view_link);
        assertEquals(Uri.parse(form), AppHost.outsideIntents().get(0).getData());
    }

    /**
     * Each of the three drawer items hands a view intent to the browser, recorded in the order
     * they were tapped.
     */
    @Test
    public void externalLinksOpenTheBrowser() {
        drawerItem(main, R.id.paypal_inquiry_drawer_item);
        drawerItem(main, R.id.ivy_web_drawer_item);
        drawerItem(main, R.id.ivys_eye_drawer_item);
        // Only the third item asks for confirmation before leaving the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHost.idle();

        List<Intent> opened = AppHost.outsideIntents();
        assertEquals(3, opened.size());
        assertEquals("https://support-blog.example", opened.get(0).getDataString());
        assertEquals("https://cosmetics-web.example/web", opened.get(1).getDataString());
        assertEquals(main.getString(R.string.url_skin_analytics_production), opened.get(2).getDataString());
        for (Intent i : opened) assertEquals(Intent.ACTION_VIEW, i.getAction());
    }
}
