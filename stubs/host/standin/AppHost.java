package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavik.icareall.MainActivity;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.utils.ValueUtil;
import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the Android host's part for a run of the app under Robolectric, and no more: it starts
 * FirebaseApp as Android's init provider would, launches the app's launcher, and hands every
 * Activity the app starts to Robolectric as Android's activity manager would (the lifecycle of
 * the screen below, results back to the screen that asked, a singleTop screen on top given the new
 * intent, finished screens destroyed) and plays the media the app gives it. Time on
 * the main thread runs along with the real time the app's timers and servers use.
 */
public final class AppHost {
    public final CloudServer cloud = Hosts.cloud();
    public final Zksmart app = (Zksmart) RuntimeEnvironment.getApplication();
    /** Intents for screens outside the app (system settings, the installer), oldest first. */
    public final List<Intent> external = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    private Activity any;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** A fresh start: the servers as new, the app's first run. */
    public AppHost() {
        cloud.reset();
        CloudGateways.reset();
        CloudSystem.reset(cloud);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        GatewayRelay.get();
        // the host's player plays whatever the app gives it, for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The server chosen before: the prefs point the app at the stand-ins, as a run that skips the choice. */
    public AppHost presetServer() {
        app.editShare("PROJECT_URL", cloud.url());
        app.editShare("PUSH_IP", Hosts.ip());
        ValueUtil.init(app);
        return this;
    }

    /** The user taps the app's icon. */
    public Activity launch() {
        return launch(new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN));
    }

    /** A screen started with the intent, as the app would start it. */
    public Activity launch(Intent intent) {
        open(intent, -1);
        pump(50);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app for about ms milliseconds of real and main-thread time. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition gives a value other than null or false; fails after 30 s. */
    public <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            step();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("the app did not get there in time; top screen: " + top());
    }

    /** Runs the app until the top screen is of the class. */
    public <A extends Activity> A waitForScreen(Class<A> type) {
        return type.cast(waitFor(() -> type.isInstance(top()) ? top() : null));
    }

    /** The user leaves the app (home button). */
    public void background() {
        Screen s = stack.get(stack.size() - 1);
        s.controller.pause().stop();
        s.resumed = false;
    }

    /** The user comes back to the app. */
    public void foreground() {
        Screen s = stack.get(stack.size() - 1);
        s.controller.restart().resume();
        s.resumed = true;
        pump(50);
    }

    /** The end of the run: every screen closes, as when the process ends, so no timer of it goes on. */
    public void close() {
        while (!stack.isEmpty()) {
            Screen s = stack.remove(stack.size() - 1);
            if (s.resumed) {
                s.controller.pause().stop();
            }
            s.controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowActivity.IntentForResult next;
        while (any != null && (next = shadowOf(any).getNextStartedActivityForResult()) != null) {
            open(next.intent, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.controller.get().isFinishing()) {
                close(i);
            }
        }
        markRoot();
    }

    /** As on Android, the task's root is its bottom screen that is not finishing. */
    private void markRoot() {
        boolean found = false;
        for (Screen s : stack) {
            boolean root = !found && !s.controller.get().isFinishing();
            shadowOf(s.controller.get()).setIsTaskRoot(root);
            found |= root;
        }
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()
                && below.controller.get().getComponentName().equals(intent.getComponent()) && singleTop(intent)) {
            below.controller.newIntent(intent);
            return;
        }
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen s = new Screen(Robolectric.buildActivity(type, intent), requestCode);
        stack.add(s);
        any = s.controller.get();
        markRoot();
        s.controller.setup();
        if (below != null && below.resumed) {
            below.controller.stop();
            below.resumed = false;
        }
    }

    /** Whether the screen is started at most once on top (launchMode singleTop, or the intent's flag). */
    private boolean singleTop(Intent intent) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app.getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void close(int index) {
        Screen s = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (s.resumed) {
            s.controller.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            below.controller.restart();
            if (s.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(s.controller.get());
                shadowOf(below.controller.get()).callOnActivityResult(s.requestCode, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            below.controller.resume();
            below.resumed = true;
        }
        if (s.resumed) {
            s.controller.stop();
        }
        s.controller.destroy();
    }

    /** The top screen as a user reads it: its class and the texts shown. */
    public String describe() {
        StringBuilder out = new StringBuilder(String.valueOf(top() == null ? null : top().getClass().getName()));
        if (top() != null) {
            texts(top().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
