/*
 * Drives the customer, current-stock and dealing-history screens through Robolectric, with taps,
 * dialogs and the number keypad, against the BackendServer started once for the class. Each test
 * logs in as the same member and then checks three things: what the screens show, the last request
 * body the server received for an endpoint, and the records in the app's local data manager.
 * postFromElsewhere puts records on the server directly, so screens must show data that the app
 * did not enter itself. The helpers find views only among rows that are laid out, which is why the
 * tall screen qualifier matters.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustmentDetail;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Customers, stock and the dealing history through the real
 * screens, against the backend stand-in. A tall screen, so that the rows are laid out at once.
 */
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class CustomerStockJobsTest {

    /**
     * Shared by every test of the class, so records posted by earlier tests stay on it.
     */
    private static BackendServer server;
    private Activity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopBackend();
    }

    @Before
    public void logIn() {
        // The member code has the two-letter, four-digit form that checkManagerId accepts.
        AppHost.handPushToken("push-token-15");
        AppHost.launch();
        main = AppHost.login("AB1234", "pass1234");
    }

    private static DataManager dm() {
        return Application.self().getDataManager();
    }

    /** Another device of the member registers a record (body JSON) on the server. */
    private static void postFromElsewhere(String path, String body) throws Exception {
        // Posts to the versioned API path with the same header and body envelope the app sends.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The access token is the one the app stored at login, so the server files the record
            // under the logged-in member.
            out.write(("{\"header\":{\"access_token\":\"" + dm().getLocalDataManager().getAccessToken() + "\"},\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test at once if the server refuses the record, instead of at a later screen
        // check.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static String customerJson(String id, String name, String ruby, String birthday) {
        // The birthday gets a midnight time so that it matches the "yyyy-MM-dd HH:mm:ss" form. The
        // values are pasted in without escaping, so they must not contain quotes or backslashes.
        return "{\"customer\":{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"name_ruby\":\"" + ruby + "\",\"birthday\":\"" + birthday
                + " 00:00:00\",\"member_position_code\":\"\",\"parent_sales_person_code\":\"AB1234\",\"advanced_sales_person_code\":\"AB1234\",\"payable\":0}}";
    }

    /** Opens the right drawer from the toolbar menu and taps one of its items. */
    private static Activity drawerItem(Activity a, int id) {
        click(a, R.id.right_side_menu_button);
        // the slide's last frame: Robolectric draws no frames, which drive the drawer's animation
        ((DrawerLayout) a.findViewById(R.id.drawer)).openDrawer(Gravity.RIGHT, false);
        AppHost.idle();
        // The item's click may start another activity, which the returned front activity reflects.
        return click(a, id);
    }

    private static Activity click(Activity a, int id) {
        // checkedPerformClick fails on a view that is not shown or not enabled, so a hidden or
        // disabled button makes the test fail instead of being clicked silently.
        shadowOf((View) a.findViewById(id)).checkedPerformClick();
        AppHost.idle();
        return AppHost.front();
    }

    /** Taps item i of the list dialog in front. */
    private static void chooseItem(int i) {
        // The index is the item's position in the list dialog last built.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        AppHost.idle();
    }

    /** Taps a view of the front-most shown dialog that has it. */
    private static void tapInDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog down, so that with stacked dialogs the one on top gets
        // the tap. Dialogs already dismissed are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                shadowOf(v).checkedPerformClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** On the stock list: taps the product, the kind in its menu, types the quantity on the keypad, registers. */
    private static void stockEntry(Activity a, String product, int kindButton, int... keys) {
        tapRow(a, R.id.current_stock_recycler_view, product);
        tapInDialog(kindButton);
        enterQuantity(keys);
        tapInDialog(R.id.register_button);
    }

    private static void enterQuantity(int... keys) {
        // The field is tapped first, then C clears any earlier figure, so the keys typed form the
        // whole quantity.
        tapInDialog(R.id.quantity_edit_text);
        tapInDialog(R.id.number_key_c);
        for (int k : keys) {
            tapInDialog(k);
        }
        // Enter commits the typed figure to the field before register is tapped.
        tapInDialog(R.id.number_key_enter);
    }

    /** The stock figure shown on the product's row. */
    private static int stockOf(Activity a, String product) {
        RecyclerView list = a.findViewById(R.id.current_stock_recycler_view);
        // Only laid-out children are searched, so a product off screen is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.product_name_text_view)).getText().toString().equals(product)) {
                // The stock text must be a plain integer, or parseInt throws.
                return Integer.parseInt(((TextView) row.findViewById(R.id.current_stock_text_view)).getText().toString());
            }
        }
        throw new AssertionError("no row " + product);
    }

    /** Taps the row at a position of a list on screen. */
    private static void tapRow(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // The list is scrolled first so that a holder exists at the position. Without it
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.scrollToPosition(position);
        AppHost.idle();
        shadowOf(list.findViewHolderForAdapterPosition(position).itemView).checkedPerformClick();
        AppHost.idle();
    }

    /** Taps the row of a list that shows the text. */
    private static void tapRow(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text contained in a view, case-insensitively, so the first
            // laid-out row containing the text is tapped.
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                shadowOf(row).checkedPerformClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a date in the date picker dialog in front and confirms it. */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence month - 1.
        picker.updateDate(year, month - 1, day);
        shadowOf(picker.getButton(DialogInterface.BUTTON_POSITIVE)).checkedPerformClick();
        AppHost.idle();
    }

    /** Long-presses the first dealing row showing the text below the day header. */
    private static void longPressDealing(Activity a, String day, String text) {
        RecyclerView tree = a.findViewById(R.id.dealing_recycler_view);
        boolean below = false;
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
            // The flag stays set once the day's header row has been met, so any later row can
            // qualify, including rows under later days.
            below |= !found.isEmpty();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Only rows that have the parent layout are long-pressed, since that layout is what
            // opens the edit dialog.
            if (below && row.findViewById(R.id.dealingTreeParentRelativeLayout) != null && !found.isEmpty()) {
                row.findViewById(R.id.dealingTreeParentRelativeLayout).performLongClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " on " + day);
    }

    private static JsonObject sent(String path, String key) {
        return server.lastRequest(path).getAsJsonObject("body").getAsJsonObject(key);
    }

    private static int indexOf(List<String> texts, String text) {
        // The assert message lists every visible text, so a missing label shows what the screen
        // held instead.
        int i = texts.indexOf(text);
        assertTrue(text + " not in " + texts, i >= 0);
        return i;
    }

    @Test
    public void browseSearchAndSortCustomers() throws Exception {
        // Three customers are put on the server before the list is opened, and the list is
        // expected to show them.
        postFromElsewhere("/register-customer", customerJson("c15-1", "山田 太郎", "ヤマダ タロウ", "1985-03-05"));
        postFromElsewhere("/register-customer", customerJson("c15-2", "伊藤 次郎", "イトウ ジロウ", "1970-12-07"));
        postFromElsewhere("/register-customer", customerJson("c15-3", "佐藤 花子", "サトウ ハナコ", "1990-01-20"));

        Activity list = drawerItem(main, R.id.customer_list_drawer_item);
        assertTrue(list instanceof SubActivity);
        List<String> texts = AppHost.visibleTexts(list);
        // sections by kana initial, in kana order
        assertTrue(texts.toString(), indexOf(texts, "い") < indexOf(texts, "伊藤 次郎"));
        assertTrue(indexOf(texts, "伊藤 次郎") < indexOf(texts, "さ"));
        assertTrue(indexOf(texts, "さ") < indexOf(texts, "佐藤 花子"));
        assertTrue(indexOf(texts, "佐藤 花子") < indexOf(texts, "や"));
        assertTrue(indexOf(texts, "や") < indexOf(texts, "山田 太郎"));

        // hiragana search finds the katakana reading
        ((EditText) list.findViewById(R.id.search_customer_edit_text)).setText("やまだ");
        AppHost.idle();
        texts = AppHost.visibleTexts(list);
        assertTrue(texts.contains("山田 太郎"));
        assertFalse(texts.contains("佐藤 花子"));

        // sort by birthday: day of year, no section headers
        ((EditText) list.findViewById(R.id.search_customer_edit_text)).setText("");
        click(list, R.id.toolbar_title);
        // Item 1 of the title menu sorts by birthday.
        chooseItem(1);
        texts = AppHost.visibleTexts(list);
        assertFalse(texts.contains("さ"));
        // Only month and day count, so January 20th comes before March 5th and then December 7th,
        // whatever the birth years.
        assertTrue(indexOf(texts, "佐藤 花子") < indexOf(texts, "山田 太郎"));
        assertTrue(indexOf(texts, "山田 太郎") < indexOf(texts, "伊藤 次郎"));

        // a name search sorted by kana: the match once, under its own initial
        ((EditText) list.findViewById(R.id.search_customer_edit_text)).setText("山田");
        click(list, R.id.toolbar_title);
        chooseItem(0);
        texts = AppHost.visibleTexts(list);
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "山田 太郎"));
        assertTrue(indexOf(texts, "や") < indexOf(texts, "山田 太郎"));
    }

    @Test
    public void registerEditAndDeleteACustomer() throws Exception {
        Activity sub = drawerItem(main, R.id.customer_list_drawer_item);
        // The right toolbar button opens an empty customer editor.
        click(sub, R.id.right_button_image_view);
        // required fields missing: the app's own message, and nothing is sent
        click(sub, R.id.left_button_image_view);
        assertTrue(AppHost.visibleTexts(sub).contains("名前、仕入先、紹介者は必須項目です。\n現在の編集を破棄して戻りますか？"));
        tapInDialog(R.id.button_cancle);
        // A null last request shows that no register-customer call was made at all.
        assertEquals(null, server.lastRequest("/register-customer"));

        // Row 0 is the name. It has family and given fields, which the list later shows joined by
        // a space.
        tapRow(sub, R.id.customer_edit_recycler_view, 0);
        type(sub, R.id.first_edit_text, "鈴木");
        type(sub, R.id.second_edit_text, "一郎");
        click(sub, R.id.customerRegisterEditorSaveButton);
        // The management segment holds the introducer and memo rows; row 2 is the introducer code.
        click(sub, R.id.segment_management);
        tapRow(sub, R.id.customer_edit_recycler_view, 2);
        type(sub, R.id.cell_value_edit_text, "ZZ9999");
        click(sub, R.id.customerRegisterEditorSaveButton);
        assertTrue(AppHost.visibleTexts(sub).contains("紹介者コードが存在しません。"));
        // The code is checked on the server through validate-introducer, and an unknown code is
        // expected to keep the editor open with a message.
        assertEquals("ZZ9999", server.lastRequest("/validate-introducer").getAsJsonObject("body").get("sales_person_code").getAsString());
        tapInDialog(R.id.ok_button);
        type(sub, R.id.cell_value_edit_text, "AB1234");
        click(sub, R.id.customerRegisterEditorSaveButton);
        // Leaving the editor with every required field set registers the customer.
        click(sub, R.id.left_button_image_view);

        assertTrue(AppHost.visibleTexts(sub).contains("鈴木 一郎"));
        // The customer is looked up locally by the joined name, and the same id is then checked on
        // the server.
        Customer stored = dm().getLocalDataManager().getCustomerByPredicate("鈴木 一郎", "");
        assertEquals("AB1234", stored.getAdvancedSalesPersonCode());
        assertEquals("鈴木 一郎", serverCustomer(stored.getId()).get("name").getAsString());

        // edit the memo
        tapRow(sub, R.id.customers_list_view, "鈴木 一郎");
        click(sub, R.id.segment_management);
        // Row 5 of the management segment is the memo.
        tapRow(sub, R.id.customer_edit_recycler_view, 5);
        type(sub, R.id.cell_value_edit_text, "毎月15日に来店");
        click(sub, R.id.customerRegisterEditorSaveButton);
        click(sub, R.id.left_button_image_view);
        assertEquals("毎月15日に来店", dm().getLocalDataManager().getCustomerById(stored.getId()).getNote());
        assertEquals("毎月15日に来店", serverCustomer(stored.getId()).get("note").getAsString());

        // delete: soft, on both sides
        tapRow(sub, R.id.customers_list_view, "鈴木 一郎");
        // The deletion asks for confirmation first. After OK the customer leaves the list, but the
        // record stays on both sides with a soft deletion time.
        click(sub, R.id.delete_button_relative_layout);
        tapInDialog(R.id.ok_button);
        assertFalse(AppHost.visibleTexts(sub).contains("鈴木 一郎"));
        assertNotNull(dm().getLocalDataManager().getCustomerById(stored.getId()).getSoftDeletedAt());
        assertTrue(serverCustomer(stored.getId()).has("soft_deleted_at"));
    }

    private static JsonObject serverCustomer(String id) {
        // Reads the member's customers straight from the server's data, not through the app.
        for (JsonObject c : server.data("AB1234").list("customers")) {
            if (c.get("id").getAsString().equals(id)) return c;
        }
        throw new AssertionError("not on the server: " + id);
    }

    @Test
    public void currentStockSearchAndTheSortOrders() {
        // The products listed here are the ones the server offers to this member.
        Activity a = click(main, R.id.button_current_stock);
        assertTrue(AppHost.visibleTexts(a).containsAll(Arrays.asList("化粧水", "美容液", "ファンデーション", "青汁")));
        // Buying 100 gives that product the largest stock value, so it heads the default
        // value-descending order.
        stockEntry(a, "美容液", R.id.purchase_button, R.id.number_key_1, R.id.number_key_0, R.id.number_key_0);

        // value descending (the default), ascending, by category
        List<String> texts = AppHost.visibleTexts(a);
        assertTrue(indexOf(texts, "美容液") < indexOf(texts, "化粧水"));
        click(a, R.id.toolbar_title);
        // Title menu items 1 to 4 are value ascending, product code ascending and descending, and
        // by category.
        chooseItem(1);
        texts = AppHost.visibleTexts(a);
        assertTrue(indexOf(texts, "化粧水") < indexOf(texts, "美容液"));
        // product code ascending, descending
        click(a, R.id.toolbar_title);
        chooseItem(2);
        texts = AppHost.visibleTexts(a);
        // Code ascending puts the code 1001 product before the code 3001 one; item 3 reverses
        // that.
        assertTrue(indexOf(texts, "化粧水") < indexOf(texts, "青汁"));
        click(a, R.id.toolbar_title);
        chooseItem(3);
        texts = AppHost.visibleTexts(a);
        assertTrue(indexOf(texts, "青汁") < indexOf(texts, "化粧水"));
        click(a, R.id.toolbar_title);
        chooseItem(4);
        // The category order shows category names, and the test expects product names to stay
        // hidden.
        assertTrue(AppHost.visibleTexts(a).containsAll(Arrays.asList("化粧品", "健康食品")));
        assertFalse(AppHost.visibleTexts(a).contains("美容液"));

        // search by code, by name or category
        type(a, R.id.search_product_edit_text, "2001");
        AppHost.idle();
        texts = AppHost.visibleTexts(a);
        assertTrue(texts.contains("ファンデーション"));
        assertFalse(texts.contains("化粧水"));
        // A fragment of a category name matches all products in that category.
        type(a, R.id.search_product_edit_text, "スキン");
        AppHost.idle();
        texts = AppHost.visibleTexts(a);
        assertTrue(texts.containsAll(Arrays.asList("化粧水", "美容液")));
        assertFalse(texts.contains("青汁"));
        type(a, R.id.search_product_edit_text, "青汁");
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(a).contains("青汁"));
        assertFalse(AppHost.visibleTexts(a).contains("化粧水"));
    }

    @Test
    public void registerAPurchase() {
        Activity a = click(main, R.id.button_current_stock);
        int before = stockOf(a, "美容液");
        // Buying 3 is expected to raise the row's figure by exactly 3 and to send one purchase
        // detail.
        stockEntry(a, "美容液", R.id.purchase_button, R.id.number_key_3);

        assertEquals(before + 3, stockOf(a, "美容液"));
        JsonObject sent = server.lastRequest("/register-purchase").getAsJsonObject("body").getAsJsonObject("purchase");
        JsonObject detail = sent.getAsJsonArray("purchase_details").get(0).getAsJsonObject();
        assertEquals("p-0002", detail.get("product_id").getAsString());
        assertEquals(3, detail.get("quantity").getAsInt());
        // The local detail is picked by the purchase id the server received, because earlier tests
        // add other purchases of the same product.
        assertEquals(3, dm().getLocalDataManager().getPurchaseDetail("p-0002").stream()
                .filter(d -> d.getPurchaseId().equals(sent.get("id").getAsString())).findFirst().get().getQuantity().intValue());
    }

    @Test
    public void adjustStockForASampleAndForOwnUse() {
        Activity a = click(main, R.id.button_current_stock);
        // 9 are bought first, so the two adjustments after it have stock to take from.
        stockEntry(a, "美容液", R.id.purchase_button, R.id.number_key_9);
        int before = stockOf(a, "美容液");
        stockEntry(a, "美容液", R.id.sample_button, R.id.number_key_2);
        assertEquals(before - 2, stockOf(a, "美容液"));
        JsonObject sample = server.lastRequest("/register-stock-adjustment").getAsJsonObject("body").getAsJsonObject("stock_adjustment");
        stockEntry(a, "美容液", R.id.for_ones_own_use_button, R.id.number_key_1);
        assertEquals(before - 3, stockOf(a, "美容液"));
        JsonObject ownUse = server.lastRequest("/register-stock-adjustment").getAsJsonObject("body").getAsJsonObject("stock_adjustment");

        // The kind goes on the wire as the enum ordinal, so reordering StockAdjustmentKind would
        // change the values the server stores.
        assertEquals(StockAdjustmentDetail.StockAdjustmentKind.サンプル提供入力.ordinal(), sample.getAsJsonArray("stock_adjustment_details").get(0).getAsJsonObject().get("kind").getAsInt());
        assertEquals(StockAdjustmentDetail.StockAdjustmentKind.自己使用分入力.ordinal(), ownUse.getAsJsonArray("stock_adjustment_details").get(0).getAsJsonObject().get("kind").getAsInt());
        // The local adjustment is found by the id the server received, and its first detail holds
        // the 2 sent.
        assertEquals(2, dm().getLocalDataManager().getStockAdjustmentsByProductId("p-0002").where().equalTo("id", sample.get("id").getAsString())
                .findFirst().getStockAdjustmentDetail().first().getQuantity().intValue());
    }

    @Test
    public void stocktakingReplacesTheStockFigure() {
        Activity a = click(main, R.id.button_current_stock);
        tapRow(a, R.id.current_stock_recycler_view, "ファンデーション");
        // The first stocktaking of a product with no purchase shows a warning. After OK it still
        // goes ahead.
        tapInDialog(R.id.stocktaking_button);
        // no purchase of it yet: the app warns first
        assertTrue(AppHost.visibleTexts(a).contains("まずは「仕入」を入力してください。仕入登録後、在庫数が合わない時のみ「棚卸」をご利用ください"));
        tapInDialog(R.id.ok_button);
        enterQuantity(R.id.number_key_7);
        tapInDialog(R.id.register_button);
        // A stocktaking sets the stock to the counted figure instead of adding to it.
        assertEquals(7, stockOf(a, "ファンデーション"));
        JsonObject first = server.lastRequest("/register-stocktaking").getAsJsonObject("body").getAsJsonObject("stocktaking");
        assertEquals(7, first.get("quantity").getAsInt());

        // a second count the same day updates that record
        tapRow(a, R.id.current_stock_recycler_view, "ファンデーション");
        tapInDialog(R.id.stocktaking_button);
        tapInDialog(R.id.ok_button);
        enterQuantity(R.id.number_key_5);
        tapInDialog(R.id.register_button);
        assertEquals(5, stockOf(a, "ファンデーション"));
        JsonObject second = server.lastRequest("/register-stocktaking").getAsJsonObject("body").getAsJsonObject("stocktaking");
        // A second count on the same day is sent with the first record's id, and the local record
        // then holds the new 5.
        assertEquals(first.get("id"), second.get("id"));
        assertEquals(5, dm().getLocalDataManager().getStocktakingDetailsByProductId("p-0003").where().equalTo("id", first.get("id").getAsString())
                .findFirst().getQuantity().intValue());
    }

    @Test
    public void refreshTheProductImageCache() {
        Activity a = click(main, R.id.button_current_stock);
        // a product image shown once comes from the cache afterwards
        tapRow(a, R.id.current_stock_recycler_view, "美容液");
        // Cancel closes the product dialog, and the image fetched for it is kept.
        tapInDialog(R.id.cancel_button);
        JsonObject lastFetch = server.lastRequest("/fetch-product-image");
        tapRow(a, R.id.current_stock_recycler_view, "美容液");
        tapInDialog(R.id.cancel_button);
        // Identity comparison: with no new fetch, lastRequest still returns the very same object.
        assertTrue(server.lastRequest("/fetch-product-image") == lastFetch);

        click(a, R.id.left_button_image_view);
        click(a, R.id.button_register);
        Activity categories = click(a, R.id.add_product_view);
        // The right button on the category screen asks to refresh all product images. After OK the
        // image directory is gone.
        click(categories, R.id.right_button_image_view);
        assertTrue(AppHost.visibleTexts(categories).contains("全商品画像更新確認"));
        tapInDialog(R.id.ok_button);
        // Images are kept in the app's files directory, one file per product id.
        File images = new File(a.getFilesDir(), "product_image");
        assertFalse(images.exists());

        // the next screen that shows the image fetches it from the server again and stores it
        click(categories, R.id.left_button_image_view);
        click(a, R.id.left_button_image_view);
        click(a, R.id.button_current_stock);
        tapRow(a, R.id.current_stock_recycler_view, "美容液");
        // A different request object shows that the image was fetched again, and the file named by
        // the product id was written anew.
        assertTrue(server.lastRequest("/fetch-product-image") != lastFetch);
        assertTrue(new File(images, "p-0002").exists());
    }

    @Test
    public void browseAndFilterTheDealingHistory() throws Exception {
        postFromElsewhere("/register-customer", customerJson("c15-h", "高橋 三郎", "タカハシ サブロウ", "1980-02-02"));
        // Times are stored in UTC: 03:00 is noon in Japan on the same day, so the sale and the
        // purchase fall on the dates their history headers show.
        postFromElsewhere("/register-sale", "{\"sale\":{\"id\":\"s15-1\",\"customer_id\":\"c15-h\",\"date\":\"2026-11-03 03:00:00\",\"total_tax\":1000,"
                + "\"total_amount\":11000,\"original_sale_id\":\"\",\"sale_details\":[{\"id\":\"sd15-1\",\"sale_id\":\"s15-1\",\"row_index\":0,"
                + "\"product_id\":\"p-0001\",\"product_name\":\"化粧水\",\"product_category_name\":\"スキンケア\",\"product_code\":\"1001\",\"product_price\":5000,"
                + "\"quantity\":2,\"unit_cost\":5000,\"sale_rate\":1.0,\"amount\":10000,\"product_taxation_type\":1,\"product_tax_rate\":0.1,\"tax\":1000}],"
                + "\"receipts\":[{\"id\":\"r15-1\",\"number\":1,\"published_at\":\"2026-11-03 03:00:00\",\"customer_id\":\"c15-h\",\"sale_id\":\"s15-1\","
                + "\"subtotal_amount\":10000,\"tax_10percent\":1000,\"amount_10percent\":10000,\"cash_payments\":11000,\"paypal_payments\":0,"
                + "\"orico_payments\":0,\"bank_transfer_payments\":0,\"payment_type\":0,\"total_quantity\":2,\"current_payable\":0}]}}");
        // 4 × 3240 = 12960 with 8% tax, recorded by another device under the same member.
        postFromElsewhere("/register-purchase", "{\"purchase\":{\"id\":\"pu15-1\",\"date\":\"2026-11-05 03:00:00\",\"supplier_id\":\"AB0001\",\"supplier_name\":\"本部\","
                + "\"original_purchase_id\":\"\",\"total_tax\":1036,\"total_amount\":12960,\"purchase_details\":[{\"id\":\"pd15-1\",\"purchase_id\":\"pu15-1\","
                + "\"row_index\":0,\"product_id\":\"p-0004\",\"product_name\":\"青汁\",\"product_code\":\"3001\",\"product_category_name\":\"サプリメント\","
                + "\"product_taxation_type\":1,\"product_valuation_type\":\"C\",\"product_tax_rate\":0.08,\"product_price\":3240,\"purchase_rate\":1,"
                + "\"unit_cost\":3240,\"quantity\":4,\"amount\":12960,\"tax\":1036}]}}");
        // Opens the customer list from the drawer and leaves it again at once.
        click(drawerItem(main, R.id.customer_list_drawer_item), R.id.left_button_image_view);

        Activity a = click(main, R.id.button_dealing);
        // refine by dates
        Activity menu = click(a, R.id.refine_search_button);
        Activity range = click(menu, R.id.search_date_range_layout);
        // Each date field opens a picker, which pickDate fills and confirms. The settings button
        // accepts the range, and the conditions button applies it to the history.
        click(range, R.id.date_from_text_view);
        pickDate(2026, 11, 1);
        click(range, R.id.date_to_text_view);
        pickDate(2026, 11, 10);
        click(range, R.id.settings_button);
        click(menu, R.id.conditions_setting_button);
        List<String> texts = AppHost.visibleTexts(a);
        // a tree by day, the newest first, and only that period
        assertTrue(texts.contains("2026年11月01日〜2026年11月10日"));
        // Days come newest first, each header followed by its dealings: the purchase of the 5th,
        // then the sale of the 3rd, which shows the customer's name.
        assertTrue(indexOf(texts, "2026/11/05") < indexOf(texts, "仕入入力"));
        assertTrue(indexOf(texts, "仕入入力") < indexOf(texts, "2026/11/03"));
        assertTrue(indexOf(texts, "2026/11/03") < indexOf(texts, "高橋 三郎"));
        // Today's date header must be absent, since the range excludes today.
        assertFalse(texts.contains(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));

        // the segments
        click(a, R.id.segmentSale);
        assertFalse(AppHost.visibleTexts(a).contains("仕入入力"));
        assertTrue(AppHost.visibleTexts(a).contains("高橋 三郎"));
        click(a, R.id.segmentPurchase);
        assertTrue(AppHost.visibleTexts(a).contains("仕入入力"));
        assertFalse(AppHost.visibleTexts(a).contains("高橋 三郎"));
        click(a, R.id.segmentAll);

        // refine by customer as well
        menu = click(a, R.id.refine_search_button);
        // The customer picker adds a customer condition on top of the date range, so only that
        // customer's sale stays.
        Activity picker = click(menu, R.id.customer_layout);
        tapRow(picker, R.id.customers_list_view, "高橋 三郎");
        click(menu, R.id.conditions_setting_button);
        texts = AppHost.visibleTexts(a);
        assertTrue(texts.contains("2026/11/03"));
        assertFalse(texts.contains("仕入入力"));

        // drop the customer condition, refine by product
        ListView conditions = a.findViewById(R.id.conditions_list_view);
        // Row 1 of the conditions list is the customer condition, after the date range. Its delete
        // icon removes only that condition.
        shadowOf((View) conditions.getChildAt(1).findViewById(R.id.delete_image_view)).checkedPerformClick();
        AppHost.idle();
        menu = click(a, R.id.refine_search_button);
        Activity categories = click(menu, R.id.product_layout);
        ExpandableListView kinds = categories.findViewById(R.id.product_category_selecting_expandable_listview);
        // Group 1 is expanded, and the flat position of its first child is tapped. This indexes
        // getChildAt, which holds only while every row is laid out.
        kinds.expandGroup(1);
        AppHost.idle();
        int child = kinds.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        kinds.performItemClick(kinds.getChildAt(child), child, 0);
        AppHost.idle();
        // Choosing the product adds a product condition, and only dealings with that product
        // remain.
        tapRow(categories, R.id.product_listview, "青汁");
        click(menu, R.id.conditions_setting_button);
        texts = AppHost.visibleTexts(a);
        assertTrue(texts.contains("青汁"));
        assertTrue(texts.contains("仕入入力"));
        assertFalse(texts.contains("高橋 三郎"));
    }

    @Test
    public void editOrCancelAPurchaseAnAdjustmentAndAStocktakingFromTheHistory() throws Exception {
        // Fields shared by the purchase and the adjustment: a price of 8000 at a rate of 0.8 gives
        // a unit cost of 6400. So 3 cost 19200 with 1920 tax, and 2 cost 12800 with 1280 tax.
        String product = "\"product_name\":\"美容液\",\"product_code\":\"1002\",\"product_category_name\":\"スキンケア\",\"product_taxation_type\":1,"
                + "\"product_tax_rate\":0.1,\"product_price\":8000,\"purchase_rate\":0.8,\"unit_cost\":6400";
        // 03:00, 04:00 and 05:59:59 UTC are 12:00, 13:00 and 14:59:59 in Japan, so all three
        // dealings fall under the same day's header.
        postFromElsewhere("/register-purchase", "{\"purchase\":{\"id\":\"pu15-2\",\"date\":\"2026-10-07 03:00:00\",\"original_purchase_id\":\"\",\"total_tax\":1920,"
                + "\"total_amount\":19200,\"purchase_details\":[{\"id\":\"pd15-2\",\"purchase_id\":\"pu15-2\",\"row_index\":0,\"product_id\":\"p-0002\","
                + product + ",\"product_valuation_type\":\"\",\"quantity\":3,\"amount\":19200,\"tax\":1920}]}}");
        postFromElsewhere("/register-stock-adjustment", "{\"stock_adjustment\":{\"id\":\"sa15-2\",\"date\":\"2026-10-07 04:00:00\",\"original_stock_adjustment_id\":\"\","
                + "\"total_tax\":1280,\"total_amount\":12800,\"stock_adjustment_details\":[{\"id\":\"sad15-2\",\"stock_adjustment_id\":\"sa15-2\",\"row_index\":0,"
                + "\"kind\":0,\"product_id\":\"p-0002\"," + product + ",\"quantity\":2,\"amount\":12800,\"tax\":1280}]}}");
        // Stocktaking of 6 at 5000 gives 30000, for the other product.
        postFromElsewhere("/register-stocktaking", "{\"stocktaking\":{\"id\":\"st15-2\",\"date\":\"2026-10-07 05:59:59\",\"original_stocktaking_detail_id\":\"\","
                + "\"product_id\":\"p-0001\",\"product_name\":\"化粧水\",\"product_code\":\"1001\",\"product_category_name\":\"スキンケア\",\"product_taxation_type\":1,"
                + "\"product_price\":5000,\"quantity\":6,\"unit_cost\":5000,\"amount\":30000,\"product_tax_rate\":0.1,\"tax\":3000}}");
        Activity a = click(main, R.id.button_dealing);

        // the purchase of 3 becomes 5: a reversal of the original plus the new record
        longPressDealing(a, "2026/10/07", "仕入入力");
        assertTrue(AppHost.visibleTexts(a).contains("選択した仕入を編集しますか？"));
        tapInDialog(R.id.ok_button);
        enterQuantity(R.id.number_key_5);
        tapInDialog(R.id.register_button);
        JsonObject reversal = sent("/register-purchase", "purchase");
        assertEquals("pu15-2", reversal.get("original_purchase_id").getAsString());
        // The edit is sent as a reversal that cites the original id, with the original quantity
        // negated: 3 becomes -3.
        assertEquals(-3, reversal.getAsJsonArray("purchase_details").get(0).getAsJsonObject().get("quantity").getAsInt());
        // The new purchase of 5 is a separate record on the same day, found on the server by its
        // quantity and an id other than the original.
        assertTrue(server.data("AB1234").list("purchases").stream().anyMatch(p -> !p.get("id").getAsString().equals("pu15-2")
                && p.get("date").getAsString().startsWith("2026-10-07") && p.getAsJsonArray("purchase_details").get(0).getAsJsonObject().get("quantity").getAsInt() == 5));
        assertTrue(dm().getLocalDataManager().getPurchasesByProductId("p-0002").stream().anyMatch(p -> "pu15-2".equals(p.getOriginalId())));

        // the sample of 2 is cancelled with a quantity of 0
        longPressDealing(a, "2026/10/07", "サンプル提供入力");
        tapInDialog(R.id.ok_button);
        // A quantity of 0 gives a warning. After OK it cancels the adjustment: a reversal of -2
        // citing the original id is sent, and the row leaves the history.
        enterQuantity(R.id.number_key_0);
        tapInDialog(R.id.register_button);
        assertTrue(AppHost.visibleTexts(a).contains("個数が0です"));
        tapInDialog(R.id.ok_button);
        reversal = sent("/register-stock-adjustment", "stock_adjustment");
        assertEquals("sa15-2", reversal.get("original_stock_adjustment_id").getAsString());
        assertEquals(-2, reversal.getAsJsonArray("stock_adjustment_details").get(0).getAsJsonObject().get("quantity").getAsInt());
        assertFalse(AppHost.visibleTexts(a).contains("サンプル提供入力"));

        // the stocktaking of 6 is corrected to 8 in place
        longPressDealing(a, "2026/10/07", "棚卸入力");
        tapInDialog(R.id.ok_button);
        enterQuantity(R.id.number_key_8);
        tapInDialog(R.id.register_button);
        // Unlike purchases and adjustments, a stocktaking is corrected in place: the same id is
        // sent with the new quantity, and the local record now holds 8.
        assertEquals("st15-2", sent("/register-stocktaking", "stocktaking").get("id").getAsString());
        assertEquals(8, sent("/register-stocktaking", "stocktaking").get("quantity").getAsInt());
        assertEquals(8, dm().getLocalDataManager().getStocktakingDetailsByProductId("p-0001").where().equalTo("id", "st15-2").findFirst().getQuantity().intValue());
    }
}
