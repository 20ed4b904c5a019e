/*
 * Drives the app under Robolectric through linking a PayPal account, paying a sale by PayPal,
 * refunding it, and two refusal paths. Each check covers what the screens show, what the local
 * store keeps and which requests the local backend received. Each test starts a seeded backend and
 * logs in through logIn, and stopBackend shuts it down afterwards. The helpers build on each
 * other: tapPaypalRow opens the account row, linkPaypal plays the consent page and its redirect,
 * startPaypalSale optionally links and then builds a one-item guest sale up to the PayPal button,
 * and payByPaypalQr completes that sale by QR. The browser's part is played with plain HTTP
 * requests whose 302 Location answers are handed to the app's WebViewClient.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import static com.brilaria.IvyCosmetics4Android.AppHost.find;
import static com.brilaria.IvyCosmetics4Android.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.UserInfoEditListAdapter;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Link a PayPal account, pay with PayPal at checkout and refund it, through the real
 * screens against the backend stand-in; the test gives the PayPal payer's approval itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PaypalJobsTest {

    /**
     * Static so the helpers reach the backend of the current test; it is reassigned in every
     * logIn.
     */
    private static BackendServer server;
    private Activity main;

    /** One port for all: the app keeps its PayPal return URL from its first payment (PaymentManager). */
    private static int port;

    /**
     * Starts a backend from the seed file on the remembered port, keeps that port for later tests,
     * hands over a push token, launches the app and logs in; every helper expects this done and
     * main to be the home activity.
     */
    @Before
    public void logIn() throws Exception {
        server = AppHost.startBackend(port, Paths.get("stubs/backend/seed.json"));
        // In the first test port is still 0; from then on each backend starts on the port read
        // back here, so the return URL the app kept stays reachable.
        port = new URL(server.url()).getPort();
        AppHost.handPushToken("push-token-14");
        AppHost.launch();
        main = AppHost.login("AB1234", "pass1234");
    }

    /**
     * Stops the backend after each test, before the next logIn starts another one on the same
     * port.
     */
    @After
    public void stopBackend() {
        AppHost.stopBackend();
    }

    private static LocalDataManager ldm() {
        return Application.self().getDataManager().getLocalDataManager();
    }

    private static boolean shows(String text) {
        return AppHost.visibleTexts(AppHost.front()).contains(text);
    }

    /** PayPal's redirect answer to a GET of this page (the browser's part). */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here; that
        // header is the URL PayPal would send the browser back to.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Drawer アカウント情報 (the drawer item's own click), then the row PayPal認証. */
    private void tapPaypalRow() {
        main.findViewById(R.id.account_info_drawer_item).performClick();
        AppHost.idle();
        RecyclerView rows = AppHost.front().findViewById(R.id.listView_user_info);
        // A RecyclerView only creates view holders once it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // The row is looked up by the ordinal of the enum constant, so this works only while the
        // adapter lists its rows in the enum's order.
        tap(rows.findViewHolderForAdapterPosition(UserInfoEditListAdapter.UserInfo.PayPal認証.ordinal()).itemView.findViewById(R.id.register_decide_button));
    }

    /** Account info → PayPal認証 → consent on PayPal's page as the given PayPal account. */
    private void linkPaypal(String paypalEmail) throws Exception {
        tapPaypalRow();
        tap(R.id.ok_button);
        WebView web = AppHost.front().findViewById(R.id.webView_paypal_auth);
        String page = shadowOf(web).getLastLoadData().data;
        // loadData reads an unencoded page up to its first '#'
        assertFalse(page, page.contains("#"));
        // The greedy leading .* makes the capture the last href on the page; its entity escapes
        // are then undone, so for instance a&amp;b becomes a&b.
        String link = page.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&").replace("&percnt;", "%");
        // the WebView asks the app's client before it follows the tapped link; the app lets it load
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // The email query parameter chooses which PayPal account gives consent; the answer is the
        // app's return URL.
        String back = redirectOf(link + "&email=" + paypalEmail);
        // true means the app handles the return URL itself instead of loading it; idle then lets
        // it finish the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        AppHost.idle();
    }

    /** The URL in the QR code on screen, as the payer's phone reads it. */
    private static String scanQr() throws Exception {
        return AppHost.scanQr(find(R.id.qr_image_view));
    }

    /** The member sells one 化粧水 (5,500 incl. tax) to a guest, picks PayPal and taps its button. */
    private void startPaypalSale(boolean linked) throws Exception {
        // Linking first and leaving through the ok and left buttons returns to the home activity
        // before the sale starts; with linked false the member has no PayPal permission.
        if (linked) {
            linkPaypal("hanako@example.com");
            tap(R.id.ok_button);
            tap(R.id.left_button_image_view);
        }
        tap(main.findViewById(R.id.button_register));
        tap(R.id.select_customer_button);
        tap(R.id.guest_linear_layout);
        tap(R.id.add_product_view);
        ((TextView) find(R.id.search_product_editText)).setText("化粧水");
        AppHost.idle();
        RecyclerView results = (RecyclerView) find(R.id.search_product_result_recycler_view);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        tap(results.getChildAt(0));
        tap(R.id.add_product_button);
        tap(R.id.register_button);
        ((Spinner) find(R.id.select_payment_spinner)).setSelection(2);
        AppHost.idle();
        assertFalse(find(R.id.register_sale_button).isEnabled());
        tap(R.id.button_card_info);
    }

    /** PayPal by QR; the payer scans it and approves as 佐藤 花; the member confirms twice, then executes. */
    private void payByPaypalQr() throws Exception {
        startPaypalSale(true);
        tap(R.id.button_qr);

        // Scanning the QR gives the approval page, and the payer's email, name and postal code go
        // as query parameters. The Japanese names are URL-encoded as UTF-8, and the 302 back must
        // report success.
        String approval = redirectOf(scanQr() + "&email=kaori@example.com&last_name="
                + URLEncoder.encode("佐藤", "UTF-8") + "&first_name=" + URLEncoder.encode("花", "UTF-8") + "&postal_code=150-0002");
        assertTrue(approval.contains("success=true"));
        // Three confirm taps: the first brings up the 決済内容確認 screen, the second shows the 5,500
        // total and the third executes the payment; ok then closes the result.
        tap(R.id.button_confirm);
        assertTrue(shows("決済内容確認"));
        tap(R.id.button_confirm);
        assertEquals("5,500", ((TextView) find(R.id.total_amount_text_view)).getText().toString());
        tap(R.id.button_confirm);
        tap(R.id.ok_button);
    }

    @Test
    public void linkPaypalAccount() throws Exception {
        linkPaypal("buyer@example.com");

        assertTrue(shows("認証に成功しました"));
        Member member = ldm().getCurrentMember();
        assertEquals("buyer@example.com", member.getEmail());
        assertTrue(member.checkPaypalPermission());
        // The scope must be both recorded by the backend for the member and present in the
        // register-member request the app sent.
        assertTrue(server.data("AB1234").paypalScopes.contains(PaymentManager.PAYPAL_PERMISSION_SCOPE));
        assertTrue(server.lastRequest("/register-member").toString().contains(PaymentManager.PAYPAL_PERMISSION_SCOPE));
    }

    @Test
    public void payWithPaypalAtCheckout() throws Exception {
        payByPaypalQr();

        assertEquals(View.VISIBLE, find(R.id.print_layout).getVisibility());
        Sale stored = ldm().fetchAllSales().first();
        Receipt receipt = stored.getReceipts().first();
        // compareTo rather than equals, so a BigDecimal with another scale, such as 5500.00, still
        // matches.
        assertEquals(0, new BigDecimal("5500").compareTo(receipt.getPaypalPayments()));
        // The payer's name from the approval becomes the name of the sale's customer.
        assertEquals("佐藤 花", ldm().getCopyCustomerById(stored.getCustomerId()).getName());
        JsonObject sent = server.data("AB1234").list("sales").get(0);
        // The PayPal sale id stored on the receipt must be the same one sent to the backend with
        // the sale.
        assertEquals(receipt.getPaypalSaleId(), sent.getAsJsonArray("receipts").get(0).getAsJsonObject().get("paypal_sale_id").getAsString());

        tap(R.id.left_button_image_view);
        // The left button leads back to the very same home activity, checked by identity.
        assertTrue(AppHost.front() == main);
    }

    @Test
    public void refundWhenAPaypalSaleIsCancelled() throws Exception {
        payByPaypalQr();
        String paypalSaleId = ldm().fetchAllSales().first().getReceipts().first().getPaypalSaleId();
        tap(R.id.left_button_image_view);
        tap(R.id.button_dealing);
        View history = find(R.id.dealing_recycler_view);
        // Exact measure specs give the history list room to bind its rows before the long press.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 6000);
        // The long press opens the sale's actions; delete and then ok cancel it.
        find(R.id.dealingTreeParentRelativeLayout).performLongClick();
        AppHost.idle();
        tap(R.id.delete_button);
        tap(R.id.ok_button);

        assertTrue(shows("-5,500"));
        // The refund request must name the PayPal sale id saved at payment and the full 5,500
        // total.
        JsonObject refund = server.lastRequest("/refund-paypal-sale").getAsJsonObject("body");
        assertEquals(paypalSaleId, refund.get("sale_id").getAsString());
        assertEquals(5500, refund.getAsJsonObject("amount").get("total").getAsInt());
        // The backend holds two sales: the original and the one that cancels it.
        assertEquals(2, server.data("AB1234").list("sales").size());
    }

    @Test
    public void aWebApprovalCancelledBeforeConfirmingIsNotExecutedWhenCashPaysInstead() throws Exception {
        startPaypalSale(true);
        tap(R.id.button_web);
        WebView web = AppHost.front().findViewById(R.id.webview_paypal_payment);
        // The payment page's URL plus a payer email gives PayPal's 302 back to the app, which the
        // app's client must intercept.
        String back = redirectOf(shadowOf(web).getLastLoadedUrl() + "&email=kaori@example.com");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        AppHost.idle();
        tap(R.id.ok_button);
        assertTrue(shows("決済内容確認"));
        // Backing out of the confirmation screen without confirming abandons the approved payment.
        tap(R.id.left_button_image_view);
        tap(R.id.ok_button);

        ((Spinner) find(R.id.select_payment_spinner)).setSelection(0);
        AppHost.idle();
        find(R.id.editText_cash).requestFocus();
        AppHost.idle();
        for (int key : new int[]{R.id.number_key_5, R.id.number_key_5, R.id.number_key_0, R.id.number_key_0, R.id.number_key_enter}) {
            tap(key);
        }
        tap(R.id.register_sale_button);
        tap(R.id.ok_button);

        // Because the approval was never confirmed, no execute request may reach the backend, and
        // the receipt holds 0 paid by PayPal and 5,500 in cash.
        assertNull(server.lastRequest("/execute-paypal-payment"));
        Receipt receipt = ldm().fetchAllSales().first().getReceipts().first();
        assertEquals(0, BigDecimal.ZERO.compareTo(receipt.getPaypalPayments()));
        assertEquals(0, new BigDecimal("5500").compareTo(receipt.getCashPayments()));
    }

    @Test
    public void withoutThePermissionScopeCheckoutSendsTheMemberToAccountInfo() throws Exception {
        // Without linking, the member lacks the permission scope, so checkout must stop before
        // asking the backend about the PayPal user, and ok must lead to account info.
        startPaypalSale(false);

        assertTrue(shows("PayPal認証を行なってください。"));
        assertNull(server.lastRequest("/check-paypal-user"));
        tap(R.id.ok_button);
        assertTrue(AppHost.front().findViewById(R.id.listView_user_info) != null);
    }

    @Test
    public void withoutAnEmailAccountInfoPromptsForOneBeforeLinking() {
        Member member = ldm().getCurrentMember();
        // copyFromRealm gives an unmanaged copy that can be changed outside a Realm write
        // transaction; saveMember then stores the emptied email.
        Member copy = ldm().currentRealm().copyFromRealm(member);
        copy.setEmail("");
        Application.self().getDataManager().saveMember(copy, null);
        AppHost.idle();

        tapPaypalRow();

        assertTrue(shows("PayPal認証には、メールアドレスの登録が必要です！"));
        // Only the prompt appears; no permission URI is requested from the backend.
        assertNull(server.lastRequest("/fetch-uri-for-paypal-permission"));
    }
}
