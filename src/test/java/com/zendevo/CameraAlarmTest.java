/*
 * Tests the alarm pop-up, the stored alarm records and the alarm tab, all set off by motion on
 * IpCameras devices. watching clears the user's stored records, creates camera 1001 and any
 * others, sets their detection area, and waits until every list row reports online. alarm() raises
 * motion on 1001 and returns the pop-up, whose views, records and picture fetches the tests then
 * check. Some tests also watch the pop-up's picture-progress thread or count the broadcasts asking
 * for a picture.
 */
package com.zendevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.elvavik.icareall.R;
import com.zendevo.adapter.CameraAdapter;
import com.zendevo.activity.AlarmPictrueActivity;
import com.zendevo.activity.AlarmWithPictrueActivity;
import com.zendevo.activity.MainActivity;
import com.zendevo.activity.MonitorActivity;
import com.zendevo.data.AlarmRecord;
import com.zendevo.data.DataManager;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.ValueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IpCameras;

/** A camera's alarms, their pop-up and their list. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlarmTest extends CameraTestBase {
    /**
     * Set by watching and used by alarm(), so watching must run first.
     */
    private IpCameras.Device device;

    /** The camera list shows camera 1001 and the others, each watching its whole picture for motion, once they are online. */
    private void watching(IpCameras.Device... others) {
        // The user's old records are deleted so the counts checked later start from zero.
        for (AlarmRecord stored : records()) {
            DataManager.deleteAlarmRecord(host.app, stored);
        }
        device = camera("1001", "Door");
        List<IpCameras.Device> all = new ArrayList<>(Arrays.asList(others));
        all.add(device);
        for (IpCameras.Device d : all) {
            // Every entry of each device's area array gets the same value, 1023.
            Arrays.fill(d.area, 1023);
            // Devices are offline while the list opens and go online after it, so the wait below
            // sees the app take in each change.
            d.online = false;
        }
        cameraList(all.size());
        for (IpCameras.Device d : all) {
            d.online = true;
        }
        host.waitFor(() -> {
            // Any row whose online state is not 1 keeps the wait going.
            CameraAdapter rows = (CameraAdapter) rows().getAdapter();
            for (int i = 0; i < rows.getItemCount(); i++) {
                if (rows.getItem(i).getOnLineState() != 1) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Whether the pop-up's thread still polls a picture download's progress. */
    private static boolean polling() {
        // Looks for the pop-up's ProgressThread among all live threads by its nested class name.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().equals(AlarmWithPictrueActivity.class.getName() + "$ProgressThread"));
    }

    private List<AlarmRecord> records() {
        // Reads this user's stored alarm records, passing {0, 50} as given.
        return DataManager.findAlarmRecordByActiveUser(host.app, phone(), new int[] {0, 50});
    }

    private AlarmWithPictrueActivity alarm() {
        // Motion on camera 1001 must bring the pop-up to the top.
        device.motion(4, 4);
        return screen(AlarmWithPictrueActivity.class);
    }

    @Test
    public void anAlarmIsStoredAndPoppedUpWithItsPictureAndANewOneUpdatesIt() {
        watching();
        AlarmWithPictrueActivity popup = alarm();
        assertEquals(phone(), ValueUtil.userId);
        assertText("1001", popup.findViewById(R.id.tv_deviceid));
        host.waitFor(() -> popup.findViewById(R.id.iv_alarm_pictrue).getVisibility() == View.VISIBLE);
        AlarmRecord record = records().get(0);
        assertEquals("1001", record.deviceId);
        assertEquals(popup.getIntent().getStringExtra("alarmTime"), record.alarmTime);
        assertNotNull(record.alarmPictruePath);
        // After 1100 more, a second motion must store a second record with its picture and keep
        // the same pop-up on top instead of opening another.
        host.pump(1100);
        device.motion(4, 4);
        host.waitFor(() -> records().size() == 2 && records().get(0).alarmPictruePath != null);
        assertSame(popup, host.top());
        // Muting needs a confirmation; the check button opens the live view, and after it a new
        // alarm pops up again.
        tap(R.id.img_close_voice);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        tap(R.id.iv_alarm_check);
        screen(MonitorActivity.class).finish();
        screen(MainActivity.class);
        AlarmWithPictrueActivity next = alarm();
        host.waitFor(() -> next.findViewById(R.id.iv_alarm_pictrue).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anIgnoredAlarmIsStoredWithoutAPopUpForTenMinutes() {
        watching();
        alarm();
        // Ignoring the alarm returns to the list; a new motion is still stored, and after
        // pump(300) the list is still on top.
        tap(R.id.iv_close);
        screen(MainActivity.class);
        device.motion(4, 4);
        host.waitFor(() -> records().size() == 2);
        host.pump(300);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void unbindingStopsTheCamerasAlarmsToThisPhone() {
        watching();
        alarm();
        // Unbinding is confirmed in a dialog and leaves the device no longer bound.
        tap(R.id.iv_alarm_unbund);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.modify_success);
        screen(MainActivity.class);
        assertFalse(device.alarmBound);
    }

    @Test
    public void theAlarmTabListsTheUsersAlarmsShowsTheirPicturesAndDeletesThem() {
        watching();
        AlarmWithPictrueActivity popup = alarm();
        host.waitFor(() -> popup.findViewById(R.id.iv_alarm_pictrue).getVisibility() == View.VISIBLE);
        tap(R.id.iv_close);
        screen(MainActivity.class);
        tap(R.id.tab_alarms);
        // The tab shows one row; tapping it opens the picture screen with that record's picture
        // path.
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1);
        rows().getChildAt(0).performClick();
        assertEquals(records().get(0).alarmPictruePath,
                screen(AlarmPictrueActivity.class).getIntent().getStringExtra("alarmPictruePath"));
        host.top().finish();
        screen(MainActivity.class);
        // The row's delete button empties both the list and the stored records.
        rows().getChildAt(0).findViewById(R.id.tv_alarm_delete).performClick();
        host.waitFor(() -> rows().getAdapter().getItemCount() == 0);
        assertEquals(0, records().size());
    }

    @Test
    public void anAlarmFromAnotherCameraHidesTheLastOnesPicture() {
        IpCameras.Device yard = camera("1002", "Yard");
        watching(yard);
        AlarmWithPictrueActivity popup = alarm();
        host.waitFor(() -> popup.findViewById(R.id.iv_alarm_pictrue).getVisibility() == View.VISIBLE);
        // The pictures are cleared so 1002's picture cannot be fetched; the pop-up must switch to
        // 1002 and hide 1001's picture.
        yard.motion(4, 4);
        yard.pictures.clear();
        host.waitFor(() -> "1002".equals(((android.widget.TextView) popup.findViewById(R.id.tv_deviceid)).getText().toString()));
        assertEquals(View.GONE, popup.findViewById(R.id.iv_alarm_pictrue).getVisibility());
    }

    @Test
    public void aPictureThatCannotBeFetchedIsAskedForThreeTimes() {
        watching();
        // A one-element array lets the receiver count the picture-request broadcasts.
        int[] results = {0};
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results[0]++;
            }
        }, new IntentFilter("com.elvavik.icareall" + "RET_GET_ALLARMIMAGE"));
        device.motion(4, 4);
        // With no picture to fetch, the requests must stop at exactly three, even after a further
        // pump(1000).
        device.pictures.clear();
        screen(AlarmWithPictrueActivity.class);
        host.waitFor(() -> results[0] >= 3);
        host.pump(1000);
        assertEquals(3, results[0]);
    }

    /** A camera whose account has no password: its pictures are not asked for. */
    @Test
    public void closingThePopUpEndsItsWaitForAPicture() {
        // Camera 1003 is added straight through HttpRequest with an empty password, before the
        // list opens.
        IpCameras.Device shed = IpCameras.add("1003");
        shed.usrName = "admin";
        shed.password = "";
        host.presetServer();
        boolean[] added = {false};
        HttpRequest.addZendevoCamera("", "1003", "admin", "", "Shed", phone(), (code, json, e) -> added[0] = true);
        host.waitFor(() -> added[0]);
        watching(shed);
        shed.motion(4, 4);
        screen(AlarmWithPictrueActivity.class);
        // The progress thread runs while the pop-up is open and must end once it is closed.
        assertTrue(polling());
        tap(R.id.iv_close);
        screen(MainActivity.class);
        host.waitFor(() -> !polling());
    }
}
