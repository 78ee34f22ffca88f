package com.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.smarthome.manager.XNotificationManager;
import com.smarthome.stub.ChatServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a device for the tests: idling the main looper, the replacement server the
 * app is pointed at, and the services the app starts and binds (Robolectric only records
 * startService/bindService; {@link Device}, named in robolectric.properties, runs them as a device
 * would: the app's own service classes, created, started and bound on the main thread).
 */
public final class TestHost {

    private static final Map<String, Running> services = new HashMap<>();
    private static int startId;
    private static ChatServer server;

    private TestHost() {
    }

    /**
     * Idles the main looper (with short sleeps, so background threads and HTTP replies can land)
     * until the condition holds or timeoutMs has passed; returns the condition's last value.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }

    /** Idles the main looper for ms milliseconds, e.g. to let something that must not happen show. */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /**
     * Starts a fresh replacement server and points the app at it (preference lastLinkedServer, and the settings
     * that stand for the fixed hosts the code names).
     * The server is stopped when the next test's application starts, or by its stop().
     */
    public static ChatServer startServer() {
        if (server != null) {
            server.stop();
        }
        server = ChatServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastLinkedServer", server.url())
                .putString("loginServerUrl", server.url() + "/login")
                .putString("firstLoginUrl", server.url() + "/login")
                .putString("versionCheckUrl", server.url() + "/download/version.json")
                .putString("upload_file_host", server.url())
                .putString("mallServer", server.url()).commit();
        return server;
    }

    /**
     * A new process: the previous test's app threads end (as a process end ends them), its services
     * and server are forgotten. Called by TestTalk99Application before the app starts.
     */
    static void newProcess() {
        synchronized (services) {
            services.clear();
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        // the statics a new process starts without (the notification manager keeps its first context)
        ReflectionHelpers.setStaticField(XNotificationManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(XNotificationManager.class, "NOTIFICATION_ID", 0x1000);
        ReflectionHelpers.setStaticField(XNotificationManager.class, "xNotificationViews", new HashMap<String, Integer>());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && thread.getClass().getName().startsWith("com.smarthome.")) {
                stopThread(thread);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void stopThread(Thread thread) {
        // the end of the process is no crash of the app: keep it from the app's crash handler
        thread.setUncaughtExceptionHandler((t, e) -> { });
        try {
            thread.stop();
        } catch (UnsupportedOperationException e) {
            thread.interrupt();
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static boolean isApps(ComponentName component) {
        return component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Running running(Intent intent) {
        String name = intent.getComponent().getClassName();
        synchronized (services) {
            Running running = services.get(name);
            if (running == null) {
                try {
                    Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(name);
                    running = new Running(Robolectric.buildService(serviceClass, intent), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // listed before onCreate: create() idles the main looper, which may run a bind
                services.put(name, running);
                running.controller.create();
            }
            return running;
        }
    }

    private static void destroyIfUnused(String name, Running running) {
        synchronized (services) {
            if (!running.started && running.connections.isEmpty() && services.get(name) == running) {
                services.remove(name);
                running.controller.destroy();
            }
        }
    }

    private static final class Running {
        final ServiceController<? extends Service> controller;
        final List<ServiceConnection> connections = new ArrayList<>();
        final Intent intent;
        IBinder binder;
        boolean bound;
        boolean started;

        Running(ServiceController<? extends Service> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    /** The device's service manager for every Context of the app (activities, services, the application). */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Device extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ComponentName recorded = super.startService(service);
            if (isApps(service.getComponent())) {
                final Intent intent = new Intent(service);
                onMain(() -> {
                    Running running = running(intent);
                    running.started = true;
                    running.controller.withIntent(intent).startCommand(0, ++startId);
                });
            }
            return recorded;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            super.stopService(service);
            if (!isApps(service.getComponent())) {
                return false;
            }
            final String name = service.getComponent().getClassName();
            final Running running;
            synchronized (services) {
                running = services.get(name);
            }
            if (running == null) {
                return false;
            }
            onMain(() -> {
                running.started = false;
                destroyIfUnused(name, running);
            });
            return true;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            if (!isApps(service.getComponent())) {
                return super.bindService(service, connection, flags);
            }
            final Intent intent = new Intent(service);
            onMain(() -> {
                Running running = running(intent);
                if (!running.bound) {
                    running.binder = running.controller.get().onBind(intent);
                    running.bound = true;
                }
                running.connections.add(connection);
                connection.onServiceConnected(intent.getComponent(), running.binder);
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            onMain(() -> {
                synchronized (services) {
                    for (Map.Entry<String, Running> entry : new ArrayList<>(services.entrySet())) {
                        Running running = entry.getValue();
                        if (running.connections.remove(connection) && running.connections.isEmpty()) {
                            running.controller.get().onUnbind(running.intent);
                            running.bound = false;
                            destroyIfUnused(entry.getKey(), running);
                        }
                    }
                }
            });
        }
    }
}
