package com.brilaria.IvyCosmetics4Android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.AppHost;
import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.BackendServer;

/** The account and session jobs, from the launcher's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set in setUp and replaced by launchAgainstVersion; tests ask it for the record stored per
     * account code and for the last request sent to a path.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Android selects a spinner item without calling its listener again for the same item
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The backend is up before the push token is handed over, and tearDown stops it even after
        // a failed test, so each test starts against a fresh server.
        server = AppHost.startBackend();
        AppHost.handPushToken("push-token-1");
    }

    @After
    public void tearDown() {
        // Cleared so the property set in setUp does not leak into other test classes running in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppHost.stopBackend();
    }

    @Test
    public void logInOpensTheHomeMenuAndRegistersThePushToken() {
        Activity auth = AppHost.launch();
        assertTrue(auth instanceof AuthActivity);
        // the app's font on its texts
        assertSame(TypefaceUtils.load(auth.getAssets(), auth.getString(R.string.app_font)),
                ((TextView) auth.findViewById(R.id.log_in_button)).getTypeface());

        // AppHost.login returns whichever activity is in front after the attempt, so a refused
        // login yields the AuthActivity, which the next test relies on.
        Activity home = AppHost.login("AB1234", "pass1234");

        assertTrue(home instanceof MainActivity);
        assertEquals(View.GONE, home.findViewById(R.id.drawer_container_include_tabview).getVisibility());
        assertEquals("山田花子", text(home, R.id.account_name_text_view));
        // The token handed over in setUp must reach this account's server record during login.
        assertTrue(server.data("AB1234").deviceTokens.contains("push-token-1"));
        assertNotNull(server.lastRequest("/fetch-product-purchase-prices"));
        // The member id stored locally must equal the server's id for the account, which shows the
        // session was saved on the device.
        assertEquals(server.data("AB1234").id, local().getCurrentMemberId());
    }

    @Test
    public void logInRefusesAWrongPasswordAndAnEmptyOrMalformedCode() {
        AppHost.launch();

        assertTrue(AppHost.login("AB1234", "wrong") instanceof AuthActivity);
        assertEquals("登録番号またはパスワードが正しくありません。", ShadowToast.getTextOfLatestToast());
        // The three codes cover empty input, lower-case letters and one character too many. Each
        // must raise the input-error dialog, which is dismissed so the next round starts with no
        // dialog on screen.
        for (String code : new String[]{"", "ab1234", "AB12345"}) {
            Activity auth = AppHost.login(code, "pass1234");
            assertTrue(AppHost.visibleTexts(auth).contains("入力エラー"));
            dismissDialogs();
        }
        assertFalse(local().isLoggedIn());
    }

    @Test
    public void signUpRegistersTheTemporaryMemberThenTheUserAndLogsIn() {
        Activity auth = AppHost.launch();
        click(auth, R.id.sign_up_button);
        // A three-digit first part passes validation, and the OK in the following dialog moves on
        // to the password step.
        temporaryMember(auth, "150");
        clickInDialog(R.id.ok_button);

        type(auth, R.id.password1_edit_text, "secret99");
        // The passwords differ on purpose so the first confirm fails with the mismatch dialog;
        // only the second field is retyped afterwards.
        type(auth, R.id.password2_edit_text, "secret98");
        type(auth, R.id.keycode_edit_text, server.sentCode("CD5678"));
        click(auth, R.id.confirm_button);
        assertTrue(AppHost.visibleTexts(auth).contains("入力項目が正しくありません"));
        clickInDialog(R.id.ok_button);

        type(auth, R.id.password2_edit_text, "secret99");
        click(auth, R.id.confirm_button);

        Activity home = AppHost.front();
        assertTrue(home instanceof MainActivity);
        assertEquals("鈴木一美", text(home, R.id.account_name_text_view));
        // The landline typed on the first screen must reach the server profile unchanged.
        assertEquals("0311112222", server.data("CD5678").profile.get("phone_number").getAsString());
        assertTrue(server.data("CD5678").deviceTokens.contains("push-token-1"));
    }

    @Test
    public void signUpRefusesAMalformedPostalCodeAndAWrongKeyCode() {
        Activity auth = AppHost.launch();
        click(auth, R.id.sign_up_button);
        // A two-digit first part is malformed, so the flow stops on the device and no register
        // request reaches the server.
        temporaryMember(auth, "15");
        assertTrue(AppHost.visibleTexts(auth).contains("郵便番号が不正です"));
        assertNull(server.lastRequest("/register-temporary-member"));
        dismissDialogs();

        temporaryMember(auth, "150");
        clickInDialog(R.id.ok_button);
        type(auth, R.id.password1_edit_text, "secret99");
        type(auth, R.id.password2_edit_text, "secret99");
        // Appending a digit makes the code wrong; the account must then not exist on the server at
        // all.
        type(auth, R.id.keycode_edit_text, server.sentCode("CD5678") + "9");
        click(auth, R.id.confirm_button);

        assertEquals("認証コードが正しくありません。", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.front() instanceof AuthActivity);
        assertNull(server.data("CD5678"));
    }

    @Test
    public void resetPasswordWithTheSmsPinLetsTheNewPasswordLogIn() {
        Activity auth = AppHost.launch();
        click(auth, R.id.textView_forget_password);
        type(auth, R.id.sales_person_code_edit_text, "AB1234");
        type(auth, R.id.sales_person_name_edit_text, "山田花子");
        type(auth, R.id.sales_person_phone_number_edit_text, "09012345678");
        click(auth, R.id.send_reset_button);
        clickInDialog(R.id.ok_button);
        // the screen turned before the PIN is typed
        auth = AppHost.recreate();

        // Typing goes into the recreated activity, so the PIN step must still be open after the
        // configuration change.
        type(auth, R.id.pin_code_edit_text, server.sentCode("AB1234"));
        type(auth, R.id.password_edit_text, "newpass99");
        type(auth, R.id.password_confirm_edit_text, "newpass99");
        click(auth, R.id.reset_button);

        assertEquals("パスワードを再設定しました。", ShadowToast.getTextOfLatestToast());
        // A login with the new password succeeding is what proves the server stored it.
        assertTrue(AppHost.login("AB1234", "newpass99") instanceof MainActivity);
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndTheNextLoginWorks() {
        AppHost.launch();
        Activity home = AppHost.login("AB1234", "pass1234");
        // Opening the sale trend screen first means logout is tested from a screen other than the
        // home menu.
        click(home, R.id.button_sale_trend);

        click(home, R.id.log_out_drawer_item);

        assertTrue(AppHost.front() instanceof AuthActivity);
        // The logged-in flag clears on logout and is set again by the next login.
        assertFalse(local().isLoggedIn());
        assertTrue(AppHost.login("AB1234", "pass1234") instanceof MainActivity);
        assertTrue(local().isLoggedIn());
    }

    @Test
    public void accountInfoSavesAnEditedPostalCodeLocallyAndOnTheServer() {
        AppHost.launch();
        click(AppHost.login("AB1234", "pass1234"), R.id.account_info_drawer_item);
        Activity sub = AppHost.front();
        RecyclerView rows = sub.findViewById(R.id.listView_user_info);
        // Tapping the row at adapter position 5 opens the editor with the two postal fields; idle
        // lets it appear before typing.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        AppHost.idle();

        type(sub, R.id.editText_postal_1, "100");
        type(sub, R.id.editText_postal_2, "0005");
        click(sub, R.id.customerRegisterEditorSaveButton);

        // The two parts join with no separator: "100" and "0005" give "1000005", both locally and
        // on the server, while the screen shows the first part back.
        assertEquals("1000005", local().getCurrentMember().getPostalCode());
        assertEquals("1000005", server.data("AB1234").profile.get("postal_code").getAsString());
        assertEquals("100", text(sub, R.id.zipCodeLeftTextView));
    }

    @Test
    public void aNewerRequiredVersionShowsTheStorePrompt() throws Exception {
        // Judging by the cases in the next test, the installed version is 3.2.1, so 3.3.0 with
        // required "1" is newer and forces the store prompt.
        Activity auth = launchAgainstVersion("3.3.0", "1");

        assertTrue(AppHost.visibleTexts(auth).toString().contains("最新版 Ver.3.3.0が見つかりました。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // OK must start a market-scheme view intent for this app's own package.
        assertEquals("market://details?id=" + auth.getPackageName(),
                shadowOf(auth).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEqualOrOlderVersionOrAnOptionalUpdateShowsNothing() throws Exception {
        // "3.2.1" is equal and "3.1.9" older, so neither prompts even though required; "4.0.0" is
        // newer but required "0" makes it optional, so nothing shows either.
        String[][] cases = {{"3.2.1", "1"}, {"3.1.9", "1"}, {"4.0.0", "0"}};
        for (String[] c : cases) {
            Activity auth = launchAgainstVersion(c[0], c[1]);
            // The version is the assertion message, so a failing case names itself.
            assertFalse(c[0], AppHost.visibleTexts(auth).toString().contains("最新版"));
        }
    }

    @Test
    public void aPushMessageToTheAppsMessagingServicePostsANotificationOpeningMainActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The service class is found by resolving the messaging event against the manifest rather
        // than by naming it.
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), event).create().get();
        Bundle data = new Bundle();
        // The gcm.n.* keys make the RemoteMessage carry a notification with this title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "お知らせ");
        data.putString("gcm.n.body", "新しいカタログが届きました");

        service.onMessageReceived(new RemoteMessage(data));

        // Takes the first notification posted through the shadowed NotificationManager.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("お知らせ", shadowOf(n).getContentTitle());
        assertEquals("新しいカタログが届きました", shadowOf(n).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private Activity launchAgainstVersion(String version, String required) throws Exception {
        // The seed path is relative, so tests run from the project root; only the two vender_info
        // fields are overwritten.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("vender_info").addProperty("android_version", version);
        seed.getAsJsonObject("vender_info").addProperty("upgrade_required", required);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running backend is stopped first so the one started on the temporary seed takes its
        // place.
        AppHost.stopBackend();
        server = AppHost.startBackend(file);
        // Launching after the restart makes the app's version check read the edited seed.
        return AppHost.launch();
    }

    /** Fills the first sign-up screen (with the given first part of the postal code) and confirms it. */
    private static void temporaryMember(Activity auth, String postalCode1) {
        type(auth, R.id.sales_person_code_edit_text, "CD5678");
        type(auth, R.id.name_edit_text, "鈴木 一美");
        type(auth, R.id.register_phone_number_edit_text, "09011112222");
        type(auth, R.id.postal_code1_edit_text, postalCode1);
        type(auth, R.id.postal_code2_edit_text, "0001");
        type(auth, R.id.address1_edit_text, "渋谷区神宮前");
        // This field holds the landline that the sign-up test later finds in the server profile.
        type(auth, R.id.phone_number_edit_text, "0311112222");
        click(auth, R.id.confirm_button);
    }

    private static LocalDataManager local() {
        // Reads through the running Application, so it sees the same data manager the activities
        // use.
        return ((Application) RuntimeEnvironment.getApplication()).getDataManager().getLocalDataManager();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * No idle here; the next click's idle runs whatever the typing queued.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs queued tasks and background results, so the following assertion sees the click's
        // outcome.
        AppHost.idle();
    }

    private static void clickInDialog(int id) {
        // Clicks inside the most recent dialog only; earlier dialogs are left as they are.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle();
    }

    private static void dismissDialogs() {
        // Dismisses each dialog shown so far, so an error dialog from one round does not stay up
        // for the next.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        AppHost.idle();
    }
}
