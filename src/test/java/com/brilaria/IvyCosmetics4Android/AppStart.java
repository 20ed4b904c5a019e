package com.brilaria.IvyCosmetics4Android;

import android.app.Activity;

import com.brilaria.IvyCosmetics4Android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * The start (see README): the host's part only. Backend stand-in on 127.0.0.1, a push token, the
 * launcher's start; saves and prints the screen; with -Dlogin.id / -Dlogin.password it logs in
 * through the login screen and saves the home screen (login-result.png if it stays on the login
 * screen). Not picked by a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        AppHost.startBackend();
        try {
            AppHost.handPushToken("start-push-token");
            show(AppHost.launch(), "login");
            String id = System.getProperty("login.id", "");
            if (!id.isEmpty()) {
                Activity front = AppHost.login(id, System.getProperty("login.password", ""));
                show(front, front instanceof MainActivity ? "home" : "login-result");
            }
        } finally {
            AppHost.stopBackend();
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHost.screenshot(activity, name));
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
