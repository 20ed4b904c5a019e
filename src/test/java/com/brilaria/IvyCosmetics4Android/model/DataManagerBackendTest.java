/*
 * Calls the app's DataManager directly against a local backend server, checking incremental
 * customer fetches, refusal of a bad access token, and failure on a reply that is not the server's
 * JSON. The backend starts once per class on a free port and is published through the
 * `backend.url` system property, which the app reads. Each test logs in through `login`. Every
 * asynchronous call reports to an `Outcome`, whose `await` runs the main looper until the answer
 * arrives.
 */
package com.brilaria.IvyCosmetics4Android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.HashUtils;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The app's DataManager / RemoteDataManager against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerBackendTest {

    /**
     * Shared by all tests in the class, so records one test registers stay on the server for later
     * tests.
     */
    private static BackendServer server;

    private DataManager dataManager;
    private Fragment host;

    /**
     * Port 0 lets the system choose a free port; `server.url()` then gives the actual address.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
        System.setProperty("backend.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The device token must already be in preferences when login runs.
     */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Google Play services' part: the FCM token that login registers.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("device_token", "fcm-token-1").commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new Fragment();
        // `commitNow` attaches the fragment before any call can report back to a listener built on
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        dataManager = ((Application) context).getDataManager();
    }

    /**
     * The second fetch sends `last_updated_at` and gets back only newer changes. A customer
     * already delivered is therefore not sent again.
     */
    @Test
    public void aRegisteredCustomerComesBackOnTheNextFetchOnlyOnce() {
        assertTrue(login("pass1234").success);
        Customer customer = dataManager.createCustomer();
        customer.setName("佐藤 一郎");
        customer.setNameRuby("サトウ イチロウ");
        Outcome registered = new Outcome(host);
        dataManager.registerCustomer(customer, registered);
        assertTrue(String.valueOf(registered.await().error), registered.success);

        Outcome first = new Outcome(host);
        dataManager.fetchAllCustomers(first);
        Outcome second = new Outcome(host);
        first.await();
        // Issued only after the first fetch completes, so it sends the timestamp from that reply.
        dataManager.fetchAllCustomers(second);
        second.await();

        List<?> firstList = (List<?>) first.entity;
        assertEquals(1, firstList.size());
        assertEquals(customer.getId(), ((Customer) firstList.get(0)).getId());
        // `lastRequest` returns the latest `/fetch-customers` call, which is the second one.
        assertTrue(server.lastRequest("/fetch-customers").getAsJsonObject("body").has("last_updated_at"));
        assertTrue(second.success);
        assertTrue(((List<?>) second.entity).isEmpty());
    }

    @Test
    public void anInvalidAccessTokenIsRefusedWithMinus1002() {
        assertTrue(login("pass1234").success);
        // Replaces the token saved at login, so the next request carries one the server does not
        // know.
        dataManager.getLocalDataManager().setAccessToken("no-such-token");

        Outcome o = new Outcome(host);
        dataManager.fetchAllCustomers(o);
        o.await();

        assertFalse(o.success);
        assertEquals(RemoteDataManager.RESULT_CODE_UNAUTHORIXED, ((APIException) o.error).errorCode);
    }

    /**
     * A 502 with an HTML page in place of JSON must end as a failed call carrying an APIException.
     */
    @Test
    public void aReplyThatIsNotTheServersJsonIsAFailure() throws Exception {
        // a proxy's error page in place of the server's reply
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // Points the app at the proxy. The finally block restores the real server so later tests
        // are unaffected.
        System.setProperty("backend.url", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            Outcome o = login("pass1234");
            assertFalse(o.success);
            assertTrue(o.error instanceof APIException);
        } finally {
            proxy.stop(0);
            System.setProperty("backend.url", server.url());
        }
    }

    private Outcome login(String password) {
        LoginCondition condition = new LoginCondition();
        condition.loginId = "AB1234";
        // The password is hashed with a salt derived from the login id before it is sent.
        condition.password = HashUtils.getHash(HashUtils.getHashSalt(condition.loginId), password);
        Outcome o = new Outcome(host);
        dataManager.login(condition, o);
        return o.await();
    }

    /** Keeps what a DataManager call reported, and runs the main looper until it has. */
    private static final class Outcome extends DataManager.OnCompleteListener<Object> {
        volatile boolean done;
        volatile boolean success;
        volatile Object entity;
        volatile Throwable error;

        Outcome(Fragment fragment) {
            super(fragment);
        }

        @Override
        public void onComplete(boolean success, Object entity, Throwable error) {
            this.success = success;
            this.entity = entity;
            this.error = error;
            done = true;
        }

        /**
         * Gives up after 20 seconds, fails with a message if no answer came, and returns itself so
         * calls can be chained.
         */
        Outcome await() {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                // Runs any queued main-looper work, then sleeps 10 ms before checking again.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            assertTrue("no answer from the DataManager call", done);
            return this;
        }
    }
}
