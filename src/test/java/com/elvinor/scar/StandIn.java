package com.elvinor.scar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvinor.standin.StandInServer;
import com.elvinor.wybase.config.ElvinorApplication;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in server for the tests: started once, and the endpoint preference points at it. */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.TEST_REST_ENDPOINT_PREF, Context.MODE_PRIVATE)
                .edit().putString(Constants.TEST_REST_ENDPOINT_KEY, server.base()).commit();
        ElvinorApplication.getInstance().getConfig().setBase(server.base());
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
