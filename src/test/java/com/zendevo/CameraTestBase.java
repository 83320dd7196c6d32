package com.zendevo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.AppTestBase;
import com.elvavik.icareall.R;
import com.zendevo.activity.MainActivity;
import com.zendevo.util.FList;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.ValueUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.IpCameras;

/** The camera module's tests: fresh simulated cameras, and the way to the camera list. */
public abstract class CameraTestBase extends AppTestBase {
    protected static final String PASSWORD = "pass123";

    @Before
    public void forgetCameras() {
        IpCameras.clear();
        FList.getInstance().setLists(new ArrayList<>());
        ValueUtil.last_time = 0;
    }

    /** A camera with the account admin / PASSWORD, on the member's own list in the cloud. */
    protected IpCameras.Device camera(String uid, String name) {
        return camera("", uid, name);
    }

    /** The same on a gateway's list ("" the phone's own). */
    protected IpCameras.Device camera(String gwmac, String uid, String name) {
        IpCameras.Device device = IpCameras.add(uid);
        device.usrName = "admin";
        device.password = PASSWORD;
        host.presetServer();
        boolean[] added = {false};
        HttpRequest.addZendevoCamera(gwmac, uid, "admin", PASSWORD, name, phone(), (code, json, e) -> added[0] = true);
        host.waitFor(() -> added[0]);
        return device;
    }

    /** The camera button of the gateway list: the phone's camera list, once it shows n rows. */
    protected MainActivity cameraList(int n) {
        View button = home().findViewById(R.id.camera);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        MainActivity screen = host.waitForScreen(MainActivity.class);
        host.waitFor(() -> rows() != null && rows().getAdapter() != null && rows().getAdapter().getItemCount() == n
                && rows().getChildCount() == n);
        return screen;
    }

    /** The list shown on the top screen. */
    protected RecyclerView rows() {
        return find(host.top().getWindow().getDecorView(), RecyclerView.class);
    }

    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this id on the top screen. */
    protected void tap(int id) {
        host.top().findViewById(id).performClick();
        host.pump(30);
    }

    /** Types the text into the field with this id on the top screen. */
    protected void type(int id, String text) {
        ((android.widget.TextView) host.top().findViewById(id)).setText(text);
    }

    protected void assertToast(int text) {
        host.waitFor(() -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    protected MaterialDialog dialog() {
        return host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing()) {
                    return (MaterialDialog) d;
                }
            }
            return null;
        });
    }

    protected <A extends Activity> A screen(Class<A> type) {
        return host.waitForScreen(type);
    }

    protected static void assertText(String expected, View view) {
        assertEquals(expected, ((android.widget.TextView) view).getText().toString());
    }
}
