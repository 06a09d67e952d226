package com.jalbetro.alcaldiadeelcerrito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** What the tests share: the Android host's part of the start, and waiting for the app's background work. */
final class App {

    static final String ERROR = "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.";

    static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start();
        // Each test has a new Application; Firebase keeps its app and its topic store in statics.
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(Class.forName("com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalbetro.alcaldiadeelcerrito.firebaseinitprovider");
        return server;
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A device without the given radio (Wi-Fi or mobile), connected through the other one. */
    static void sinRadio(int tipo) {
        int otro = tipo == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager red = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo conectada = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, otro, 0, true, NetworkInfo.State.CONNECTED);
        red.setNetworkInfo(otro, conectada);
        red.setNetworkInfo(tipo, null);
        red.setActiveNetworkInfo(conectada);
    }

    /** A network failure: the app's requests go to a port where nothing listens, until ApiServer.start() again. */
    static void sinServidor() throws IOException {
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(libre.getLocalPort()));
        }
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next activity that the given one started, checked to be of the expected class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The next activity that the given one started, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }
}
