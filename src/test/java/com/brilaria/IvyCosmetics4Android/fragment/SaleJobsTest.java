/*
 * Drives the app under Robolectric through the sale workflows. These are registering a sale with
 * cash, keeping a sale while selling another, postage, registering a guest at checkout, recreating
 * the screen, printing and reprinting, cancelling, editing an unpaid sale, the rules on unpaid
 * amounts and paying from a customer's deposit. Each test logs in through logIn against a freshly
 * started backend and checks the visible texts, the sales in the local store and the JSON the
 * backend received. The helpers compose: startSale opens the register and picks the guest and one
 * product, searchAndPick finds and adds that product, checkout moves to the summary, and pay types
 * the cash with the app's number keys through keys, then registers and confirms. Printing runs
 * against the TestPrinter device shadow named in @Config, which records the text it was sent.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import static com.brilaria.IvyCosmetics4Android.AppHost.find;
import static com.brilaria.IvyCosmetics4Android.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.printer.Printer;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;
import com.brilaria.IvyCosmetics4Android.printer.TestPrinter;
import com.google.gson.JsonObject;
import com.starmicronics.stario.PortInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Register, keep, print, reprint, cancel and edit a sale through the real screens,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinter.Device.class)
public class SaleJobsTest {

    /**
     * Maps a digit to its key: KEYS[d] is the view id of the key for digit d.
     */
    private static final int[] KEYS = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3,
            R.id.number_key_4, R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8, R.id.number_key_9};
    private static BackendServer server;
    private Activity main;

    @After
    public void stopBackend() {
        // Cleared so the real spinner selection does not carry over into other test classes run in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppHost.stopBackend();
    }

    @Before
    public void logIn() throws Exception {
        // Android selects a spinner item without calling its listener again for the same item
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = AppHost.startBackend();
        AppHost.handPushToken("push-token-13");
        AppHost.launch();
        main = AppHost.login("AB1234", "pass1234");
    }

    private static LocalDataManager ldm() {
        return Application.self().getDataManager().getLocalDataManager();
    }

    /** A first tap on a field focuses it (and takes no click), as Android does. */
    private static void focus(int id) {
        find(id).requestFocus();
        AppHost.idle();
    }

    /** Clears the app's number keyboard, types the digits and its enter key. */
    private static void keys(String digits) {
        tap(R.id.number_key_c);
        for (char c : digits.toCharArray()) {
            // Each character minus '0' indexes KEYS, so "15000" taps 1, 5, 0, 0, 0; a non-digit
            // falls outside 0..9 and throws ArrayIndexOutOfBoundsException.
            tap(KEYS[c - '0']);
        }
        tap(R.id.number_key_enter);
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static void searchAndPick(String keyword, String quantity) {
        ((TextView) find(R.id.search_product_editText)).setText(keyword);
        AppHost.idle();
        // The results list is laid out so its first row exists as a child to tap; the quantity is
        // then typed into its field with the number keys.
        layout(R.id.search_product_result_recycler_view);
        tap(((RecyclerView) find(R.id.search_product_result_recycler_view)).getChildAt(0));
        tap(R.id.quantity_edit_text);
        keys(quantity);
        tap(R.id.add_product_button);
    }

    private static void pickDate(int field, int year, int month, int day) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month - 1 lets callers pass calendar months, with 6
        // meaning June.
        picker.updateDate(year, month - 1, day);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void layout(int id) {
        View v = find(id);
        // Exact 1080 by 6000 specs let a list bind enough rows for getChildAt, find and tap to
        // reach them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    private static List<String> shown() {
        return AppHost.visibleTexts(AppHost.front());
    }

    /** From the home menu: a new sale for the guest with one product found by name. */
    private void startSale(String product, String quantity) {
        tap(main.findViewById(R.id.button_register));
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        tap(R.id.add_product_view);
        searchAndPick(product, quantity);
    }

    /** To the summary, the amount paid in cash, register and confirm. */
    private static void checkout(String cash) {
        // The register button leads from the basket to the summary, where pay takes over.
        tap(R.id.register_button);
        pay(cash);
    }

    /** On the summary: the amount paid in cash, register and confirm. */
    private static void pay(String cash) {
        // The order matters: the cash field is focused and its amount typed and entered, then the
        // sale is registered and the confirmation accepted with ok.
        focus(R.id.editText_cash);
        keys(cash);
        tap(R.id.register_sale_button);
        tap(R.id.ok_button);
    }

    /** On the summary: the guest registered at checkout under this name becomes the sale's customer. */
    private static void registerGuestAs(String lastName, String firstName) {
        tap(R.id.guest_view_group);
        ((TextView) find(R.id.last_name_edit_text)).setText(lastName);
        ((TextView) find(R.id.first_name_edit_text)).setText(firstName);
        // The form list is laid out so the decide button exists and can be tapped.
        layout(R.id.register_customer_list_view);
        tap(R.id.register_decide_button);
    }

    /** The history tab from the home menu, and a long press on its newest sale. */
    private void openNewestInHistory() {
        tap(main.findViewById(R.id.left_button_image_view));
        tap(main.findViewById(R.id.button_dealing));
        layout(R.id.dealing_recycler_view);
        RecyclerView list = (RecyclerView) find(R.id.dealing_recycler_view);
        // Takes the first laid-out parent row that accepts long presses; if none does, the method
        // returns without pressing anything.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.dealingTreeParentRelativeLayout);
            if (row != null && row.isLongClickable()) {
                row.performLongClick();
                AppHost.idle();
                return;
            }
        }
    }

    @Test
    public void registerSale() {
        tap(main.findViewById(R.id.button_register));
        pickDate(R.id.date_view, 2024, 6, 3);
        assertEquals("2024年06月03日", text(R.id.today_text_view));
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        assertEquals("ゲスト", text(R.id.select_customer_button));

        tap(R.id.add_product_view);
        searchAndPick("化粧水", "2");
        tap(R.id.add_product_view);
        // Products can be found by code as well as by name; the basket then counts (2) distinct
        // products, not three units.
        searchAndPick("3001", "1"); // 青汁, by its code
        assertEquals("(2)", text(R.id.sum_product_in_basket_text_view));

        tap(R.id.register_button);
        // 化粧水 5,000 x 2 + 10 %, 青汁 3,240 with 8 % included
        assertEquals("14,240", text(R.id.total_amount_text_view));
        // The tax is 1,000 on 10,000 plus the 240 included in 3,240; the total is 11,000 + 3,240 =
        // 14,240.
        assertEquals("1,240", text(R.id.tax_text_view));
        focus(R.id.editText_cash);
        keys("15000");
        // Change for 15,000 in cash: 15,000 - 14,240 = 760.
        assertEquals("760", text(R.id.balance_text_view));
        tap(R.id.register_sale_button);
        tap(R.id.ok_button);

        assertTrue(shown().toString(), shown().contains("14,240"));
        Sale stored = ldm().fetchAllSales().first();
        assertEquals(2, stored.getSaleDetails().size());
        // The receipt keeps the 15,000 handed over, not the 14,240 total.
        assertEquals(0, new BigDecimal("15000").compareTo(stored.getReceipts().first().getCashPayments()));
        JsonObject sent = server.data("AB1234").list("sales").get(0);
        // The backend receives the sale under the same id as the local copy.
        assertEquals(stored.getId(), sent.get("id").getAsString());
        assertEquals(2, sent.getAsJsonArray("sale_details").size());
    }

    @Test
    public void keepSaleAndSellInParallel() {
        startSale("化粧水", "1");
        tap(R.id.keep_button);
        tap(R.id.ok_button);
        // After keep and ok the front activity is a SubActivity with keep disabled; the parallel
        // sale is made in it, while the home activity holds the kept basket.
        Activity kept = AppHost.front();
        assertTrue(kept instanceof SubActivity);
        assertFalse(kept.findViewById(R.id.keep_button).isEnabled());

        // the parallel sale: the products of a category, several at once
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        tap(R.id.add_product_view);
        ExpandableListView categories = (ExpandableListView) find(R.id.product_category_selecting_expandable_listview);
        categories.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and 1 is its first child, so this
        // picks the first category inside the first group.
        categories.performItemClick(null, 1, 0);
        AppHost.idle();
        tap(R.id.select_mulptiple_products_text_view);
        layout(R.id.products_recycler_view);
        focus(R.id.stock_num_edit_text);
        // Three units are set before adding, yet the basket still counts (1) product.
        keys("3");
        tap(R.id.add_button);
        assertEquals("(1)", text(R.id.sum_product_in_basket_text_view));
        checkout("16500");
        // Closing returns to the home activity, whose kept basket still shows (1); only the
        // parallel sale has been stored and sent.
        tap(R.id.close_button);

        assertTrue(AppHost.front() == main);
        assertEquals("(1)", text(R.id.sum_product_in_basket_text_view));
        assertEquals(1, server.data("AB1234").list("sales").size());
        assertEquals(1, ldm().fetchAllSales().size());
    }

    @Test
    public void postageLine() {
        tap(main.findViewById(R.id.button_register));
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        tap(R.id.add_product_view);
        ExpandableListView categories = (ExpandableListView) find(R.id.product_category_selecting_expandable_listview);
        // The last group's flat position equals the group count minus 1 only while no earlier
        // group is expanded, as is the case here.
        categories.performItemClick(null, categories.getExpandableListAdapter().getGroupCount() - 1, 0);
        AppHost.idle();
        focus(R.id.cell_value_edit_text);
        keys("550");
        layout(R.id.add_other_prodcut_listview);
        tap(R.id.register_decide_button);
        assertTrue(shown().contains("その他商品"));
        // The basket shows 500 for the 550 entered, while the stored total checked below is 550.
        assertEquals("500", text(R.id.total_amount_text_view));

        checkout("550");
        JsonObject detail = server.data("AB1234").list("sales").get(0).getAsJsonArray("sale_details").get(0).getAsJsonObject();
        assertEquals("送料", detail.get("product_name").getAsString());
        // The postage line is sent under the name 送料 with this fixed product id rather than a
        // catalogue product.
        assertEquals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF", detail.get("product_id").getAsString());
        assertEquals(0, new BigDecimal("550").compareTo(ldm().fetchAllSales().first().getTotalAmount()));
    }

    @Test
    public void registerGuestAsCustomerAtCheckout() {
        startSale("化粧水", "1");
        tap(R.id.register_button);
        tap(R.id.guest_view_group);
        ((TextView) find(R.id.last_name_edit_text)).setText("佐藤");
        ((TextView) find(R.id.first_name_edit_text)).setText("花子");
        layout(R.id.register_customer_list_view);
        // her birthday, picked and then changed in the picker opened on it
        pickDate(R.id.textView_birthday, 1990, 5, 5);
        // The second pick replaces the first; the backend check below expects the second date.
        pickDate(R.id.textView_birthday, 1990, 5, 6);
        tap(R.id.register_decide_button);
        assertEquals("佐藤 花子", text(R.id.customer_name_text_view));

        pay("5500");
        Sale stored = ldm().fetchAllSales().first();
        assertEquals("佐藤 花子", ldm().getCustomerById(stored.getCustomerId()).getName());
        // The customer made at checkout is stored locally as the sale's customer and is also sent
        // to the backend.
        assertEquals("佐藤 花子", server.data("AB1234").list("customers").get(0).get("name").getAsString());

        // the next customer registered without a birthday gets the default one, not hers
        tap(R.id.close_button);
        tap(main.findViewById(R.id.left_button_image_view));
        startSale("化粧水", "1");
        tap(R.id.register_button);
        // This customer is registered without picking a birthday; the backend must receive the
        // form's default rather than the previous customer's date.
        registerGuestAs("田中", "次郎");
        pay("5500");
        List<JsonObject> customers = server.data("AB1234").list("customers");
        assertEquals("1990-05-06 00:00:00", customers.get(0).get("birthday").getAsString());
        assertEquals("田中 次郎", customers.get(1).get("name").getAsString());
        assertEquals("1980-01-01 00:00:00", customers.get(1).get("birthday").getAsString());
    }

    @Test
    public void theSummaryKeepsTheSaleWhenTheScreenIsRecreated() {
        startSale("化粧水", "1");
        tap(R.id.register_button);
        // the screen turned: the home menu is back, and the sale tab still holds the summary
        main = AppHost.recreate();
        tap(main.findViewById(R.id.button_register));
        assertEquals("5,500", text(R.id.total_amount_text_view));
        pay("5500");
        assertEquals(1, server.data("AB1234").list("sales").size());
    }

    /** The paired test printer chosen in the app's printer settings. */
    private static void savePairedPrinter() {
        Printer saved = new Printer();
        // Saving a Printer whose model matches the paired TestPrinter makes the print buttons send
        // to it.
        saved.init(new PortInfo("BT:Star Micronics", "00:11:62:00:00:01", "", ""), "SM-S210i");
        Application.self().getDataManager().getPrinterManager().savePrinter(saved);
    }

    @Test
    public void printReceipt() {
        TestPrinter printer = TestPrinter.pair("Star Micronics", "SM-S210i");
        startSale("化粧水", "1");
        checkout("6000");
        tap(R.id.button_print_receipt_2);
        // Before a printer is saved, printing only warns; the positive button dismisses the alert.
        assertTrue(shown().toString(), shown().contains("プリンターが設定されていません"));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        savePairedPrinter();
        tap(R.id.button_print_receipt_2);
        String printed = printer.receivedText();
        assertTrue(printed, printed.contains("領収書"));
        assertTrue(printed, printed.contains("5,500"));

        // a job that ends without a printer error tells its caller so
        Boolean[] reported = new Boolean[1];
        Application.self().getDataManager().getPrinterManager().printReceipt(ldm().fetchAllSales().first(),
                PrinterManager.ReceiptMode.Reciept.getId(), (success, error) -> reported[0] = success);
        AppHost.idle();
        assertEquals(Boolean.TRUE, reported[0]);
    }

    @Test
    public void reprintFromHistory() {
        TestPrinter printer = TestPrinter.pair("Star Micronics", "SM-S210i");
        savePairedPrinter();
        startSale("美容液", "1");
        checkout("8800");
        tap(R.id.close_button);
        openNewestInHistory();
        tap(R.id.receipt_button);
        assertTrue(shown().contains("8,800"));
        // From history, this button prints the sale as a sales slip, so the printed text carries
        // お買上げ伝票 and the 8,800 amount.
        tap(R.id.button_print_receipt_1);
        String printed = printer.receivedText();
        assertTrue(printed, printed.contains("お買上げ伝票"));
        assertTrue(printed, printed.contains("8,800"));
    }

    @Test
    public void cancelSale() {
        startSale("化粧水", "1");
        checkout("5500");
        tap(R.id.close_button);
        openNewestInHistory();
        // Read before cancelling, so this is the id of the original sale that the cancel must
        // reference.
        String original = ldm().fetchAllSales().first().getId();
        tap(R.id.delete_button);
        tap(R.id.ok_button);

        assertEquals("-5,500", text(R.id.total_amount_text_view));
        tap(R.id.close_button);
        // with the default display setting a cancelled sale and its cancel are both hidden
        assertTrue(shown().toString(), shown().contains("データがありません"));
        List<Sale> stored = ldm().fetchAllSales();
        // Cancelling adds a second, negative sale rather than deleting one: there are two sales
        // both locally and on the backend, and the second points at the original with quantity -1
        // and cash -5,500.
        assertEquals(2, stored.size());
        List<JsonObject> sent = server.data("AB1234").list("sales");
        assertEquals(2, sent.size());
        assertEquals(original, sent.get(1).get("original_sale_id").getAsString());
        assertEquals(-1, sent.get(1).getAsJsonArray("sale_details").get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(-5500, sent.get(1).getAsJsonArray("receipts").get(0).getAsJsonObject().get("cash_payments").getAsInt());
    }

    @Test
    public void editUnpaidSale() {
        // a customer registered at checkout who pays 1,000 of 5,500 + 3,240 (青汁, 8 % included)
        startSale("化粧水", "1");
        tap(R.id.add_product_view);
        searchAndPick("3001", "1");
        tap(R.id.register_button);
        registerGuestAs("鈴木", "一郎");
        // 5,500 + 3,240 = 8,740 is due and 1,000 is paid; the extra ok accepts the further dialog
        // this partial payment raises.
        pay("1000");
        tap(R.id.ok_button);
        tap(R.id.close_button);
        openNewestInHistory();

        tap(R.id.sale_editing_button);
        focus(R.id.rate_edit_text);
        // A rate of 80 takes the 5,000 product to 4,000 before tax.
        keys("80");
        tap(R.id.register_button);

        Sale stored = ldm().fetchAllSales().first();
        // 4,000 + 10 % = 4,400 and 青汁 still 3,240 (its price is kept), of which 1,000 paid
        assertEquals(0, new BigDecimal("7640").compareTo(stored.getTotalAmount()));
        // The customer's payable is 1,000 - 7,640 = -6,640, with the unpaid part negative.
        assertEquals(0, new BigDecimal("-6640").compareTo(ldm().getCustomerById(stored.getCustomerId()).getPayable()));
        JsonObject sent = server.data("AB1234").list("sales").get(0);
        // The edit replaces the sale's total on the backend without adding a receipt.
        assertEquals(1, sent.getAsJsonArray("receipts").size());
        assertEquals("7640", sent.get("total_amount").getAsString());
    }

    @Test
    public void paidAmountRules() throws Exception {
        tap(main.findViewById(R.id.button_register));
        tap(R.id.add_product_view);
        searchAndPick("化粧水", "1");
        tap(R.id.register_button);
        // Without a customer, moving to the summary is refused with a prompt, which its positive
        // button dismisses.
        assertTrue(shown().contains("顧客を選択してください"));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // a guest may leave nothing unpaid: the paid amount left empty
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        tap(R.id.register_button);
        // With nothing typed in the cash field, the whole 5,500 remains as the balance.
        assertEquals("5,500", text(R.id.balance_text_view));
        tap(R.id.register_sale_button);
        assertTrue(shown().contains("未入金が発生します。"));
        // Accepting the unpaid warning leads to a second message, and nothing is stored locally or
        // sent to the backend.
        tap(R.id.ok_button);
        tap(R.id.ok_button);
        assertTrue(shown().contains("未入金額が発生しています"));
        assertEquals(0, ldm().fetchAllSales().size());
        assertTrue(server.data("AB1234").list("sales").isEmpty());
    }

    @Test
    public void depositPaysTheSale() throws Exception {
        // a customer with 10,000 deposited, registered from another device
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/register-customer").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"header\":{\"access_token\":\"" + ldm().getAccessToken() + "\"},\"body\":{\"customer\":{\"id\":\"c13-1\",\"name\":\"高橋 三郎\","
                    + "\"name_ruby\":\"タカハシ サブロウ\",\"member_position_code\":\"\",\"payable\":10000}}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        saleTo("高橋 三郎");
        // the deposit pays the whole 5,500: nothing owed, no change
        assertTrue(shown().contains("過入金がある顧客です"));
        assertEquals("0", text(R.id.balance_text_view));
        tap(R.id.register_sale_button);
        tap(R.id.ok_button);
        // 10,000 - 5,500 leaves 4,500 payable; the receipt records the 5,500 it covered as cash.
        assertEquals(0, new BigDecimal("4500").compareTo(ldm().getCustomerById("c13-1").getPayable()));
        assertEquals(5500, server.data("AB1234").list("sales").get(0).getAsJsonArray("receipts").get(0).getAsJsonObject().get("cash_payments").getAsInt());

        // the 4,500 left pays part of the next 5,500 by bank transfer; the other 1,000 stays owed
        tap(R.id.close_button);
        tap(main.findViewById(R.id.left_button_image_view));
        saleTo("高橋 三郎");
        ((Spinner) find(R.id.select_payment_spinner)).setSelection(3);
        AppHost.idle();
        assertEquals("1,000", text(R.id.balance_text_view));
        tap(R.id.register_sale_button);
        assertTrue(shown().toString(), shown().contains("登録確認"));
        tap(R.id.ok_button);
        tap(R.id.ok_button);
        // 4,500 - 5,500 = -1,000 stays owed, and the receipt records 4,500 as bank transfer.
        assertEquals(0, new BigDecimal("-1000").compareTo(ldm().getCustomerById("c13-1").getPayable()));
        assertEquals(4500, server.data("AB1234").list("sales").get(1).getAsJsonArray("receipts").get(0).getAsJsonObject().get("bank_transfer_payments").getAsInt());
    }

    /** From the home menu: a sale of one 化粧水 to the customer of that name, on to its summary. */
    private void saleTo(String customer) {
        tap(main.findViewById(R.id.button_register));
        tap(R.id.select_customer_button);
        layout(R.id.customers_list_view);
        RecyclerView customers = (RecyclerView) find(R.id.customers_list_view);
        // Only laid-out children are searched; the first row with a view showing the name is
        // tapped, and with no match the method goes on without choosing a customer.
        for (int i = 0; i < customers.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            customers.getChildAt(i).findViewsWithText(found, customer, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                tap(customers.getChildAt(i));
                break;
            }
        }
        tap(R.id.add_product_view);
        searchAndPick("化粧水", "1");
        tap(R.id.register_button);
    }
}
