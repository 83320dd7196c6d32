/*
 * Shows how DHProgressSubscriber is driven from a screen. The screen implements
 * DHSubscriberListener and records what reaches it, together with whether the latest dialog is
 * showing at that moment. One subscriber with progress is started and fed two values, and the test
 * records the dispose callback and the dialog state afterwards. A second subscriber, built with
 * false, receives an error. The printed and compared lists show that only the first value arrives,
 * while progress shows, and that the dialog is gone after the dispose.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callavex.http.DHProgressSubscriber;
import com.callavex.http.DHSubscriberListener;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** DHProgressSubscriber: the first value reaches the listener while the progress shows, then the
 * subscription is disposed and the progress dismissed; an error reaches onError. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DHProgressSubscriberExample {

    /** The caller's part: a screen that listens. */
    public static class Screen extends Activity implements DHSubscriberListener<String> {
        /**
         * Records each callback in arrival order; the comparison at the end reads it as one
         * string.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onNext(String value) {
            // Reads the dialog state inside the callback, so the entry captures whether progress
            // was showing when the value arrived.
            seen.add(value + " (progress shown: " + ShadowDialog.getLatestDialog().isShowing() + ")");
        }

        @Override
        public void onError(Throwable e) {
            seen.add("error: " + e.getMessage());
        }
    }

    @Test
    public void run() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<String> disposed = new ArrayList<>();

        DHProgressSubscriber<String> subscriber = new DHProgressSubscriber<>(screen, true);
        // onSubscriberStart is called by hand before subscribing. The looper is idled so that the
        // progress dialog is really shown before the values arrive.
        subscriber.onSubscriberStart();
        shadowOf(Looper.getMainLooper()).idle();
        // doOnDispose records the upstream being disposed after the first value; "second" never
        // reaches onNext.
        Observable.just("first", "second").doOnDispose(() -> disposed.add("disposed"))
                .subscribe(subscriber);
        // Idling runs the main-thread work the dispose left, so the dialog state read next is the
        // final one.
        shadowOf(Looper.getMainLooper()).idle();
        disposed.add("progress shown: " + ShadowDialog.getLatestDialog().isShowing());
        // The second subscriber gets an immediate error, and its message reaches onError as
        // "error: no network".
        Observable.<String>error(new IOException("no network"))
                .subscribe(new DHProgressSubscriber<>(screen, false));

        System.out.println("DHProgressSubscriber example: " + screen.seen + " " + disposed);
        assertEquals("[first (progress shown: true), error: no network]", screen.seen.toString());
        assertEquals("[disposed, progress shown: false]", disposed.toString());
    }
}
