package com.brilaria.IvyCosmetics4Android;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.ImageDownloadManager;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;

/**
 * The application Robolectric runs in tests. Android creates the manifest's content providers
 * before Application.onCreate, Robolectric does not (robolectric#8461): this does it, so that
 * FirebaseInitProvider brings up Firebase as on a device.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        // Static fields live on between the tests of one sandbox: drop the previous test's app.
        FirebaseApp.clearInstancesForTest();
        // ... and the app's own singletons and the in-memory Realm, as a new process has them.
        _dataManager = null;
        try {
            for (Field f : DataManager.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            Field stores = Class.forName("io.realm.RealmStore").getDeclaredField("STORES");
            stores.setAccessible(true);
            ((Map<?, ?>) stores.get(null)).clear();
            Field images = ImageDownloadManager.ImageCacheBundle.class.getDeclaredField("sInstance");
            images.setAccessible(true);
            if (images.get(null) != null) ((ImageDownloadManager.ImageCacheBundle) images.get(null)).clearBundle();
            images.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
                for (ProviderInfo info : providers) {
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                    provider.attachInfo(this, info);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
