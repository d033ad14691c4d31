package com.elvinor.scar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elvinor.scar.network.ConnectionStateMonitor;
import com.elvinor.standin.StandInServer;
import com.elvinor.wybase.config.ElvinorApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in server for the tests: started anew from its seed for each test, and the endpoint preference points at it. */
public final class StandIn {
    private static StandInServer server;
    private static NetworkInfo lostNetwork;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        try {
            if (server != null) {
                server.stop();
            }
            server = StandInServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LaunchApp.closeAll();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.TEST_REST_ENDPOINT_PREF, Context.MODE_PRIVATE)
                .edit().putString(Constants.TEST_REST_ENDPOINT_KEY, server.base()).commit();
        ElvinorApplication.getInstance().getConfig().setBase(server.base());
        return server;
    }

    /** Starts the app and signs in through the login screen. */
    public static ActivityController<? extends Activity> signIn(String user, String password) {
        ActivityController<? extends Activity> app = LaunchApp.run(LaunchApp.launch(), 1500);
        Activity main = app.get();
        ((EditText) main.findViewById(R.id.emailText)).setText(user);
        ((EditText) main.findViewById(R.id.passwordText)).setText(password);
        main.findViewById(R.id.registerByEmailBtn).performClick();
        return LaunchApp.run(app, 1500);
    }

    /** Starts the app signed in as the scout, those first-time tips already seen, once the Reports list shows. */
    public static MainActivity scout(String... tipsSeen) {
        SharedPreferences.Editor tips = RuntimeEnvironment.getApplication().getSharedPreferences("FancyShowCaseViewPrefs", Context.MODE_PRIVATE).edit();
        for (String tip : tipsSeen) {
            tips.putBoolean(tip, true);
        }
        tips.commit();
        MainActivity main = (MainActivity) signIn("scout@club.example", "scout-pass").get();
        await(() -> LaunchApp.texts(main).contains("by Sam Scout"));
        return main;
    }

    /** Waits until ScarToast's success toast says that message. */
    public static void awaitSuccess(Activity activity, int message) {
        await(() -> ("✓ " + activity.getString(message)).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the app run that long. */
    public static void pause(long millis) {
        long until = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > until);
    }

    /** Takes the network away or gives it back, as the system tells the app's one network callback (registered at start). */
    public static void network(boolean available) {
        try {
            java.lang.reflect.Field field = ConnectionStateMonitor.class.getDeclaredField("connectivityManager");
            field.setAccessible(true);
            ConnectivityManager connectivity = (ConnectivityManager) field.get(ConnectionStateMonitor.Instance);
            if (!available) {
                lostNetwork = connectivity.getActiveNetworkInfo();
            }
            shadowOf(connectivity).setActiveNetworkInfo(available ? lostNetwork : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (available) {
            ConnectionStateMonitor.Instance.onAvailable(ShadowNetwork.newInstance(1));
        } else {
            ConnectionStateMonitor.Instance.onLost(ShadowNetwork.newInstance(1));
        }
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
