package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.utils.MACTools;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.CloudGateways;
import standin.Gateway;
import standin.Hosts;

/** A fresh app and fresh stand-ins for each test; the member's gateways and the way home. */
public abstract class AppTestBase {
    protected AppHost host;

    @Before
    public void setUpHost() {
        host = new AppHost();
    }

    @After
    public void tearDownHost() {
        host.close();
        Hosts.cloud();
    }

    /** The phone's id, as the server knows the member. */
    protected String phone() {
        return MACTools.getMacAddress(host.app);
    }

    /** A gateway the member owns. */
    protected Gateway gateway(String mac, String name) {
        return CloudGateways.add(phone(), mac, name);
    }

    /** The app started from its icon, past its first run, on to the gateway list. */
    protected ActivityDevices home() {
        host.presetServer();
        host.app.editShare("isfirst", "1");
        host.launch();
        return host.waitForScreen(ActivityDevices.class);
    }

    /** The status screen of the member's only gateway, opened from its row of the list. */
    protected HomeDeviceStatuActivity gatewayStatus() {
        ListView gateways = home().findViewById(R.id.pullrefresh);
        host.waitFor(() -> gateways.getChildCount() == 1);
        gateways.performItemClick(gateways.getChildAt(0), 0, 0);
        return host.waitForScreen(HomeDeviceStatuActivity.class);
    }

    /** An alarm the phone received, as the alarm pushes store it. */
    protected void alarm(String gwid, String deviceno, String deviceid) {
        new DBManager(host.app);
        SQLiteDatabase db = host.app.openOrCreateDatabase("zksmart.db", 0, null);
        db.execSQL("INSERT INTO warning_list (gwid, deviceno, deviceid) VALUES (?, ?, ?)", new Object[] {gwid, deviceno, deviceid});
        db.close();
    }

    /** The showing dialog of the type, once it shows. */
    protected <D extends Dialog> D dialog(Class<D> type) {
        return host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    return type.cast(d);
                }
            }
            return null;
        });
    }

    /** Runs the app until the text shows as a toast. */
    protected void toast(int text) {
        host.waitFor(() -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the app until Zksmart.cancel() ends the process (System.exit, stopped here). */
    @SuppressWarnings("removal")
    protected void untilExit(Runnable action) {
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            host.waitFor(() -> false);
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }
}
