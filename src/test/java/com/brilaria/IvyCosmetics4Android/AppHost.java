package com.brilaria.IvyCosmetics4Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.firebase.InstanceIDService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The host's part for the start and the tests: the backend stand-in, Google Play services' push token,
 * the launcher and Android's activity stack (starts, finishes, results), and what a person sees.
 */
public final class AppHost {

    /** An activity on the back stack, the one it returns its result to, and results waiting for it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry resultTo;
        final int requestCode;
        final List<Object[]> results = new ArrayList<>();

        Entry(ActivityController<? extends Activity> controller, Entry resultTo, int requestCode) {
            this.controller = controller;
            this.resultTo = resultTo;
            this.requestCode = requestCode;
        }
    }

    private static final List<Entry> stack = new ArrayList<>();
    private static BackendServer server;
    private static final List<Intent> outside = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the backend stand-in on 127.0.0.1 with its seed data and points the app at it. */
    public static BackendServer startBackend() throws IOException {
        return startBackend(Paths.get("stubs/backend/seed.json"));
    }

    /** The same with other seed data (for instance another app version in vender_info). */
    public static BackendServer startBackend(java.nio.file.Path seed) throws IOException {
        return startBackend(0, seed);
    }

    /** The same on a given port (0: a free one), for tests that need one URL on every start. */
    public static BackendServer startBackend(int port, java.nio.file.Path seed) throws IOException {
        server = BackendServer.start(port, seed);
        System.setProperty("backend.url", server.url());
        System.setProperty("paypal.identity.url", server.url());
        return server;
    }

    public static void stopBackend() {
        if (server != null) server.stop();
        server = null;
    }

    /** Google Play services' part: a new push token, through the app's declared messaging service. */
    public static void handPushToken(String token) {
        Robolectric.setupService(InstanceIDService.class).onNewToken(token);
        idle();
    }

    /** Starts the manifest's launcher activity as the launcher does; returns the activity in front. */
    public static Activity launch() {
        stack.clear();
        outside.clear();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.add(new Entry(Robolectric.buildActivity(activityClass(intent.getComponent()), intent).setup(), null, -1));
        idle();
        return front();
    }

    /** Android's part on a rotation: the activity in front is recreated from its saved state; returns the new one. */
    public static Activity recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        idle();
        return front();
    }

    /** The intents the app started that no activity of the app answers (browser, store), oldest first. */
    public static List<Intent> outsideIntents() {
        return outside;
    }

    /** The activity in front (null before launch). */
    public static Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper (its clock too) and waits for the app's background work until all is quiet
     * for a while, at most 30 s; follows the activities the app starts and finishes as Android would.
     */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            main.idleFor(Duration.ofMillis(100));
            follow();
            quiet = main.isIdle() && !backgroundBusy() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text in the QR code this ImageView shows, as a phone's camera reads it. */
    public static String scanQr(View imageView) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The view with this id in the dialog in front, else in the activity in front. */
    public static View find(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        return AppHost.front().findViewById(id);
    }

    public static void tap(View v) {
        shadowOf(v).checkedPerformClick();
        AppHost.idle();
    }

    public static void tap(int id) {
        tap(find(id));
    }

    /** Types the login id and password into the login screen, taps its button; returns the front activity. */
    public static Activity login(String code, String password) {
        Activity a = front();
        ((EditText) a.findViewById(R.id.sales_person_code_edit_text)).setText(code);
        ((EditText) a.findViewById(R.id.password_edit_text)).setText(password);
        shadowOf((View) a.findViewById(R.id.log_in_button)).checkedPerformClick();
        idle();
        return front();
    }

    /** A PNG of the activity's window and its shown dialogs, drawn by native graphics, under target/screens/. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : dialogs(activity)) {
            View v = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        // target/ is the build directory, the parent of test-classes
        File dir = new File(new File(AppHost.class.getResource("/robolectric.properties").getPath()).getParentFile().getParentFile(), "screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts (or hints) of the TextViews, Buttons and fields on screen, window first, then its dialogs. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog d : dialogs(activity)) {
            collectTexts(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && t.getText().length() > 0 && t.getTransformationMethod() != null) {
                s = t.getTransformationMethod().getTransformation(s, t);
            }
            if (s != null && s.length() > 0) texts.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getOwnerActivity() == activity) shown.add(d);
        }
        return shown;
    }

    /** Some thread other than this one is running the app's code or an AsyncTask (loaders). */
    private static boolean backgroundBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // a printer played by a test serves its socket until the test ends: not the app's work
            if (t.getKey() == Thread.currentThread() || t.getKey().getName().equals("test-printer")) continue;
            for (StackTraceElement e : t.getValue()) {
                String c = e.getClassName();
                if (c.startsWith("com.brilaria.") || c.startsWith("androidx.loader.content.ModernAsyncTask") || c.startsWith("android.os.AsyncTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Android's part on the back stack: starts what the app started, removes what finished, returns results. */
    private static void follow() {
        for (boolean changed = !stack.isEmpty(); changed; ) {
            changed = false;
            ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
            if (started != null) {
                start(started);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    changed = !stack.isEmpty();
                    break;
                }
            }
        }
    }

    private static void start(ShadowActivity.IntentForResult started) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName c = started.intent.resolveActivity(app.getPackageManager());
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("(host) not an activity of the app, not opened here: " + started.intent);
            outside.add(started.intent);
            return;
        }
        Entry below = stack.get(stack.size() - 1);
        below.controller.pause();
        stack.add(new Entry(Robolectric.buildActivity(activityClass(c), started.intent).setup(),
                started.requestCode >= 0 ? below : null, started.requestCode));
        below.controller.stop();
    }

    private static void finish(int i) {
        Entry e = stack.remove(i);
        Activity a = e.controller.get();
        if (e.resultTo != null) {
            e.resultTo.results.add(new Object[]{e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()});
        }
        boolean wasFront = i == stack.size();
        if (wasFront) e.controller.pause();
        if (wasFront && !stack.isEmpty()) {
            Entry next = stack.get(stack.size() - 1);
            next.controller.restart();
            for (Object[] r : next.results) {
                shadowOf(next.controller.get()).internalCallDispatchActivityResult(null, (Integer) r[0], (Integer) r[1], (Intent) r[2]);
            }
            next.results.clear();
            next.controller.resume();
        }
        if (wasFront) e.controller.stop();
        e.controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName c) {
        try {
            return (Class<? extends Activity>) Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
