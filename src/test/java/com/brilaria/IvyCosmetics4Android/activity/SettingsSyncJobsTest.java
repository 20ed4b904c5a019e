package com.brilaria.IvyCosmetics4Android.activity;

import static com.brilaria.IvyCosmetics4Android.fragment.TargetTrendInfoJobsTest.click;
import static com.brilaria.IvyCosmetics4Android.fragment.TargetTrendInfoJobsTest.drawerItem;
import static com.brilaria.IvyCosmetics4Android.fragment.TargetTrendInfoJobsTest.postSale;
import static com.brilaria.IvyCosmetics4Android.fragment.TargetTrendInfoJobsTest.typeOnKeyboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;
import com.brilaria.IvyCosmetics4Android.printer.TestPrinter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import io.realm.Realm;

/** Printer and other settings, data synchronisation and the first master-data download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncJobsTest {

    private BackendServer server;
    private Activity main;

    @Before
    public void logIn() throws Exception {
        server = AppHost.startBackend();
        AppHost.handPushToken("push-token-16");
        AppHost.launch();
        main = AppHost.login("AB1234", "pass1234");
    }

    @After
    public void stopBackend() {
        AppHost.stopBackend();
    }

    private static LocalDataManager local() {
        return Application.self().getDataManager().getLocalDataManager();
    }

    /** Drawer プリンター設定: the search lists the paired printer, a tap saves it and closes the screen. */
    public static void choosePrinter(Activity main) {
        Activity settings = drawerItem(main, R.id.printer_setting_drawer_item);
        ListView printers = settings.findViewById(R.id.listView_printers);
        // The first entry is the paired model's name followed by a space, and later assertions
        // compare against that same padded string.
        assertEquals("SM-S210i ", printers.getAdapter().getItem(0));
        // A click with a null view and id 0 still reaches the list's item listener; idle lets the
        // save and the closing of the screen finish.
        printers.performItemClick(null, 0, 0);
        AppHost.idle();
    }

    @Test
    @Config(shadows = TestPrinter.Device.class)
    public void leavingPrinterSettingsBeforeTheSearchEndsSavesNothing() {
        TestPrinter printer = TestPrinter.pair("Star Micronics", "SM-S210i");
        // The latch holds the printer's wake-up, so the search is still running while the activity
        // is paused, stopped and destroyed. Counting down only afterwards delivers the result to a
        // screen that is already gone.
        printer.wakeUp = new CountDownLatch(1);
        Robolectric.buildActivity(SubActivity.class, new Intent(main, SubActivity.class).putExtra("type", R.id.printer_setting_drawer_item))
                .setup().pause().stop().destroy();
        printer.wakeUp.countDown();
        AppHost.idle();
        assertNull(Application.self().getDataManager().getPrinterManager().getmCurrentPrinter());
    }

    @Test
    @Config(shadows = TestPrinter.Device.class)
    public void printerSettingsSaveTheFoundPrinterAndTheDrawerShowsIt() {
        TestPrinter.pair("Star Micronics", "SM-S210i");
        // Before any choice, the drawer shows the placeholder label.
        assertEquals("なし", ((TextView) main.findViewById(R.id.printer_setting_name_text_view)).getText().toString());

        choosePrinter(main);

        // Closing settings returns to the same main activity instance, and its drawer label
        // updates without recreating it.
        assertSame(main, AppHost.front());
        assertEquals("SM-S210i ", ((TextView) main.findViewById(R.id.printer_setting_name_text_view)).getText().toString());
        assertEquals("SM-S210i ", Application.self().getDataManager().getPrinterManager().getmCurrentPrinter().getmModelName());
    }

    @Test
    public void otherSettingsSwitchTheHistoryToRetailPrices() throws Exception {
        // The history shows this sale as 11,000 before the switch and 10,000 after it, so the
        // setting changes which price the rows use.
        postSale("s16-6", LocalDateTime.now(), 2);
        click(main, R.id.button_dealing);
        assertTrue(AppHost.visibleTexts(main).contains("11,000"));

        Activity settings = drawerItem(main, R.id.other_setting_drawer_item);
        click(settings, R.id.dealing_setting_sale_button);
        assertEquals("上代 ", ((TextView) settings.findViewById(R.id.dealing_setting_sale_button)).getText().toString());
        // Leaving through the back arrow must refresh the history on the existing main activity.
        click(settings, R.id.left_button_image_view);

        assertSame(main, AppHost.front());
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("10,000"));
    }

    /** Saves n amount targets while the server can't be reached, so each stays flagged unsent. */
    private void saveTargetsOffline(int n) {
        // The original URL is kept so it can be restored. Port 9 on localhost makes every upload
        // fail, so each saved target keeps its localUpdateTime.
        String url = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:9");
        Activity targets = drawerItem(main, R.id.sale_targets_drawer_item);
        for (int i = 1; i <= n; i++) {
            click(targets, R.id.relative_layout_target_list);
            click(targets, R.id.edittext_sales_target_edit_amount);
            // Round i types i followed by three zeros, so the amounts are 1000, 2000 and so on.
            typeOnKeyboard(i + "000");
            click(targets, R.id.button_sales_target_edit_update);
        }
        // The count label shows n in parentheses, for example "(3)" for three targets.
        assertEquals("(" + n + ")", ((TextView) targets.findViewById(R.id.textview_number_of_sales_target)).getText().toString());
        assertEquals(n, unsentTargets());
        System.setProperty("backend.url", url);
        click(targets, R.id.left_button_image_view);
    }

    private static long unsentTargets() {
        // A target counts as unsent while localUpdateTime is set; the Realm is closed in finally
        // so the count never leaves it open.
        Realm realm = local().currentRealm();
        try {
            return realm.where(SalesTarget.class).isNotNull("localUpdateTime").count();
        } finally {
            realm.close();
        }
    }

    @Test
    public void synchronisationUploadsEveryUnsentRecord() {
        saveTargetsOffline(3);
        // Nothing reached the server while it was unreachable.
        assertEquals(0, server.data("AB1234").list("sale_targets").size());

        drawerItem(main, R.id.synchronization_drawer_item);
        // The synchronisation item first asks for confirmation; OK starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHost.idle();

        assertTrue(AppHost.visibleTexts(main).contains("同期処理が完了しました。"));
        assertEquals(3, server.data("AB1234").list("sale_targets").size());
        assertEquals(0, unsentTargets());
    }

    @Test
    public void tenUnsentRecordsPromptASynchronisation() {
        // Ten unsent records reach the count at which opening the announcement list asks to
        // synchronise.
        saveTargetsOffline(10);

        click(main, R.id.button_announce_list);
        assertTrue(AppHost.visibleTexts(main).contains("未同期データが１０件以上あります。同期しますか？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHost.idle();

        assertTrue(AppHost.visibleTexts(main).contains("同期処理が完了しました。"));
        assertEquals(10, server.data("AB1234").list("sale_targets").size());
        assertEquals(0, unsentTargets());
    }

    @Test
    public void firstLoginDownloadsTheMasterDataOnce() {
        // The master data was downloaded by the login in @Before, so this product and customer are
        // already in Realm.
        Product product = local().getProductWherePrimaryId("p-0004");
        assertEquals("青汁", product.getName());
        assertNotNull(local().getCustomerById("00000000-0000-0000-0000-000000000000"));
        JsonObject firstFetch = server.lastRequest("/fetch-products");
        assertNotNull(firstFetch);

        drawerItem(main, R.id.log_out_drawer_item);
        AppHost.login("AB1234", "pass1234");

        // assertSame on the recorded request shows the second login sent no new fetch-products
        // request.
        assertSame(firstFetch, server.lastRequest("/fetch-products"));
    }
}
