package com.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.soloader.SoLoader;
import com.smarthome.base.Talk99Application;
import com.smarthome.media.MediaHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's Application as Robolectric hosts it (named in robolectric.properties): what a device
 * does and Robolectric does not is done here, the app's own start-up runs unchanged.
 * <ul>
 * <li>SoLoader in test mode before Fresco starts (Robolectric has no native library dir);</li>
 * <li>the manifest's permissions granted, as at install time (targetSdkVersion 22);</li>
 * <li>the device's media provider ("media": {@link MediaHost.Gallery}), which a device has;</li>
 * <li>services started and bound when the app asks: {@link TestHost.Device};</li>
 * <li>the process end of {@link #exit()} is the host's: the activities finish, the test JVM goes on.</li>
 * </ul>
 */
public class TestTalk99Application extends Talk99Application {

    /** Set when the app asked to end its process (ExceptionHandler after a crash). */
    public boolean exited;

    @Override
    public void onCreate() {
        TestHost.newProcess();
        SoLoader.setInTestMode();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(this).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the device's media provider; its gallery is empty until a test adds pictures
        MediaHost.gallery.clear();
        Robolectric.setupContentProvider(MediaHost.Gallery.class, "media");
        super.onCreate();
    }

    /**
     * The app's next start after its process ended (e.g. after {@link #exit()}): a new Application
     * on the same data (preferences, database, files) runs its onCreate.
     */
    public static TestTalk99Application startAgain() {
        TestTalk99Application next = new TestTalk99Application();
        next.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        next.onCreate();
        return next;
    }

    @Override
    public void exit() {
        exited = true;
        finishAllActivity();
    }
}
