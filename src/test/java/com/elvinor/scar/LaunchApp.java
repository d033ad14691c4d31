package com.elvinor.scar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host: Robolectric stands in for the phone. It starts the stand-in server,
 * points the app at it, launches the manifest's launcher activity, starts each activity the app
 * asks for (as Android would), keeps the main looper (its clock following real time) and the
 * app's threads running for launch.seconds, then prints the texts on screen and writes
 * target/screenshots/launch.png where Robolectric's native graphics load.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Closes every activity started here, as when the app's process ends. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> started : STARTED) {
            try {
                started.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        STARTED.clear();
    }

    /** Runs the app for that long, starting the activities it asks for; returns the one on top. */
    public static ActivityController<? extends Activity> run(ActivityController<? extends Activity> top, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(top.get()).getNextStartedActivity();
            if (next != null) {
                top = start(top, next);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    private static ActivityController<? extends Activity> start(ActivityController<? extends Activity> from, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (from != null && type == from.get().getClass() && !from.get().isFinishing()) {
                return from.newIntent(intent);
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(started);
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity. */
    public static ActivityController<? extends Activity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        return start(null, main);
    }

    /** Taps the shown view with that text, or the nearest clickable view holding it, as a finger would. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row at that position of the list, scrolled into sight. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        StandIn.await(() -> list.findViewHolderForAdapterPosition(position) != null && list.findViewHolderForAdapterPosition(position).itemView.isShown());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen or dialog of that kind, once its view is there (the last one added). */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        StandIn.await(() -> {
            found.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(0, type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees on that view, a dialog's say. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startTheApp() throws Exception {
        StandIn.server();
        Activity top = run(launch(), Long.getLong("launch.seconds", 3) * 1000).get();
        System.out.println("=== " + top.getClass().getSimpleName());
        for (String text : texts(top)) {
            System.out.println(text);
        }
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/launch.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }
}
