/*
 * Runs a panorama screen built on BasePanoActivity under Robolectric in landscape and checks what
 * the base class does with taps, measuring, cut ratios and saving an image. PanoScreen records
 * every override call it receives, in order, into one list. run drives the screen through setup,
 * panoReady, two taps, a fixed measure, two cut ratios and a save. It then compares that list and
 * the messages logged under tag P2PSDK with fixed strings.
 */
package examples;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The panorama base: a tap in landscape toggles the linked controls, getBlackHigh, setCutRatio's
 * clamping, and mute and screenshot reaching the P2P SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "land")
public class PanoramaExample {

    /** The caller's part: a panorama screen with one control linked to the taps. */
    public static class PanoScreen extends BasePanoActivity {
        /**
         * Each override appends here in call order, so the final assertion checks both which
         * callbacks ran and their sequence.
         */
        final List<String> seen = new ArrayList<>();
        PanoParentRelativelayout parent;
        View controls;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parent = new PanoParentRelativelayout(this);
            controls = new View(this);
            // The controls start hidden, so the first tap is expected to make them VISIBLE and the
            // second to hide them again.
            controls.setVisibility(View.INVISIBLE);
            parent.addView(controls);
            parent.setLinkedView(new View[] {controls});
            setContentView(parent);
            initPano();
        }

        @Override public void onParentClick(View view) { seen.add("tap"); }
        @SuppressWarnings("unchecked")
        @Override public PanoParentRelativelayout initParent() { return parent; }
        /**
         * The same layout serves as both the parent and the relative layout the base class asks
         * for.
         */
        @Override public ViewGroup initRelativeLayout() { return parent; }
        @Override public void callDevice() { seen.add("device called"); }
        @Override public int getSubType() { return 34; }
        @Override public void captureHeader() { }
        @Override public void setCutRatio(float x, float y, float ratio) { seen.add("cut ratio " + ratio); }
        @Override public void LinkViewStateChange(boolean isShowLinks) { seen.add("controls shown " + isShowLinks); }
    }

    /**
     * Sends a down and an up at the same point, 50 ms apart, straight to the view, so its touch
     * handling sees one short press at (10, 10).
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void run() {
        // Clears logs left by earlier tests so that the P2PSDK list holds only this run's
        // messages.
        ShadowLog.clear();
        PanoScreen screen = Robolectric.buildActivity(PanoScreen.class).setup().get();
        screen.panoReady();
        tap(screen.parent);
        // The visibility is read between the taps because the second tap is expected to hide the
        // controls again.
        int shownAfterOneTap = screen.controls.getVisibility();
        tap(screen.parent);
        // An exact 1080 by 1920 measure gives getBlackHigh a fixed size to work from; for these
        // numbers the test expects a band of 360.
        screen.parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.seen.add("black band " + screen.getBlackHigh());
        // Through the one-argument form, 1.5 reaches the override as 1.0 and 0.25 arrives
        // unchanged, as the expected list shows.
        screen.setCutRatio(1.5f);
        screen.setCutRatio(0.25f);
        screen.saveImage("pano1");
        List<String> sdk = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("P2PSDK")) sdk.add(item.msg);

        // Prints before asserting, so the actual values are visible even when an assertion fails.
        System.out.println("Panorama example: " + screen.seen + " SDK: " + sdk);
        assertEquals(View.VISIBLE, shownAfterOneTap);
        assertEquals(View.INVISIBLE, screen.controls.getVisibility());
        assertEquals("[device called, controls shown true, tap, controls shown false, tap, black band 360,"
                + " cut ratio 1.0, cut ratio 0.25]", screen.seen.toString());
        assertEquals("[mute true, video frame id 0, screenshot pano1: no video frame]", sdk.toString());
    }
}
