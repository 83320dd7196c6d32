/*
 * Exercises the messaging side of the app end to end: recording and uploading the SOS video,
 * listing and playing video messages, alarm pushes with their notifications and full-screen alarm
 * screen, and the settings screen's app-lock password and feedback form. Tests reach screens
 * through the gateway list's bottom bar or by launching activities directly, and read results from
 * the cloud server's recorded requests and files, from shared values and from Robolectric shadows.
 * The helpers supply what Robolectric does not do by itself: touch taps on the bar, a usable
 * drawing surface for the recorder, and push messages built like the ones the service receives.
 * The toast helper resets the toast state after each match, so every later check needs a fresh
 * toast.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvavik.icareall.entity.GWList;
import com.elvavik.icareall.entity.Hint;
import com.elvavik.icareall.http.HttpMultipartPost;
import com.elvavik.icareall.service.AlarmMessagingService;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.NormalInputDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Camcorder;
import standin.CloudMessages;
import standin.CloudServer;
import standin.Gateway;

/** Video messages, alarm pushes and the alarm screen, the SOS video, the app settings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {
    /**
     * The SOS sound's resource URI; an "015" alarm's notification channel id must equal it, and it
     * is the sound_uri of the launched alarm screen.
     */
    private static final String SOS = "android.resource://com.elvavik.icareall/raw/sos";

    private String str(int id) {
        return host.app.getString(id);
    }

    /**
     * Waits until the latest toast has exactly this text, then resets so the next call cannot
     * match the same toast again.
     */
    private void toast(String text) {
        host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps a tab of the gateway list's bottom bar. */
    private void tab(ActivityDevices home, int id) {
        // The bar is driven by a touch down and up at the same instant at point (1,1) inside the
        // view, rather than by performClick.
        View view = home.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The window's surface appears, as the host gives a SurfaceView one. */
    private void surface(SurfaceView view) {
        // getSurface on the proxy returns a real Surface made from a SurfaceTexture; every other
        // call goes to the view's own holder, and each callback the shadow registered gets
        // surfaceCreated with the proxy, as when a window provides the surface.
        SurfaceHolder fake = view.getHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Builds a push with the data keys the alarm service reads: typeno repeats deviceno, the
     * device is always "001", and trigger "Home 001" is what the alarm screen shows.
     */
    private RemoteMessage alarm(Gateway gw, String deviceno, String title) {
        return new RemoteMessage.Builder("icareall@fcm.googleapis.com").addData("gwid", gw.id).addData("deviceno", deviceno)
                .addData("deviceid", "001").addData("typeno", deviceno).addData("title", title)
                .addData("time", "2026-12-17 10:00:00").addData("trigger", "Home 001").build();
    }

    @Test
    @Config(shadows = Camcorder.class)
    public void theSosVideoIsRecordedForAboutSixSecondsAndUploadedAsAMessage() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gatewayStatus().findViewById(R.id.yaoyiyao).performClick();
        SosActivity sos = host.waitForScreen(SosActivity.class);
        ((HeaderViewListAdapter) sos.list.getAdapter()).getView(0, null, sos.list).performClick();
        MediaRecorderActivity recorder = host.waitForScreen(MediaRecorderActivity.class);
        // Recording only begins once the preview surface exists.
        surface(recorder.findViewById(R.id.mrvideo));
        long start = System.currentTimeMillis();
        host.waitFor(() -> host.cloud.lastRequest("member/sendsvideo"));
        host.waitForScreen(SosActivity.class);
        // From the surface appearing to the upload and the return to the SOS screen, more than
        // 6000 ms must pass, for a recording of about six seconds.
        assertTrue(System.currentTimeMillis() - start > 6000);
        String upload = host.cloud.lastRequest("member/sendsvideo");
        assertTrue(upload.contains("gwid=" + gw.id) && upload.contains("sid=" + host.app.getShareVlues("SID")));
        // Pulls the uploaded path, /upload/ followed by digits and .mp4, out of the recorded
        // request, so its stored bytes can be read back.
        String file = upload.replaceAll(".*file=(/upload/[0-9]+\\.mp4).*", "$1");
        assertTrue(new String(host.cloud.files.get(file), StandardCharsets.UTF_8).startsWith("recorded "));
        MsgActivity messages = (MsgActivity) host.launch(new Intent(host.app, MsgActivity.class));
        host.waitFor(() -> messages.rows.size() == 1);
        // The uploaded video becomes the only message, titled "SOS " plus the gateway id.
        assertEquals("SOS " + gw.id, messages.rows.get(0).get("title"));
    }

    /** A short video sent as a message from the phone, its copy on the phone gone. */
    private File sentVideo() throws Exception {
        // A small temporary file is posted to the send-message URL with a no-op callback; the
        // caller deletes the returned file.
        File video = File.createTempFile("sos", ".mp4");
        Files.write(video.toPath(), "a short video".getBytes(StandardCharsets.UTF_8));
        new HttpMultipartPost(host.app, video.getPath(), ValueUtil.SENDMSG_URL, null, null, "101", () -> {
        }).execute();
        host.waitFor(() -> host.cloud.lastRequest("member/sendsvideo"));
        // Deleting the phone's copy under the upload folder forces the detail screen to fetch the
        // video from the server.
        new File("sdcard/ZkSmart/file/upload/" + video.getName()).delete();
        return video;
    }

    /** The detail of the only message, opened from the message list. */
    private MsgDetailActivity onlyMessage(ActivityDevices home) {
        tab(home, R.id.msgs);
        MsgActivity messages = host.waitForScreen(MsgActivity.class);
        // Exactly one row is required before the first child is clicked.
        host.waitFor(() -> messages.rows.size() == 1);
        messages.list.performItemClick(messages.list.getChildAt(0), 0, 0);
        return host.waitForScreen(MsgDetailActivity.class);
    }

    @Test
    public void aVideoMessageOpensItsDetailWhichFetchesAndPlaysTheVideo() throws Exception {
        ActivityDevices home = home();
        File video = sentVideo();
        File local = new File("sdcard/ZkSmart/file/upload/" + video.getName());
        MsgDetailActivity detail = onlyMessage(home);
        VideoView view = detail.findViewById(R.id.vv);
        // waitFor returns the URI once one is set; it must be the local upload path, whose content
        // then matches the sent bytes.
        host.waitFor(() -> shadowOf(view).getVideoURIString());
        assertEquals("sdcard/ZkSmart/file/upload/" + video.getName(), shadowOf(view).getVideoURIString());
        assertEquals("a short video", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // Reporting the video as prepared is what makes the play button visible.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        View play = detail.findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        // Waits until no thread's stack mentions MsgDetailActivity, so its background work has
        // ended before the next steps.
        host.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.toString(trace).contains("MsgDetailActivity")));
        detail.findViewById(R.id.location).performClick();
        toast(str(R.string.MsgDetailActivity_get_location));
        local.delete();
        video.delete();
        // A message with id 999 has no video on the server, so the screen toasts "no such video"
        // and its location button still answers.
        Hint gone = new Gson().fromJson("{\"id\":999,\"title\":\"Gone\"}", Hint.class);
        host.launch(new Intent(host.app, MsgDetailActivity.class).putExtra("msg", gone));
        toast("no such video");
        host.top().findViewById(R.id.location).performClick();
        toast(str(R.string.MsgDetailActivity_get_location));
    }

    @Test
    public void aVideoThatCanNotBeFetchedIsToldAndTheWaitingEnds() throws Exception {
        ActivityDevices home = home();
        File video = sentVideo();
        // Removing every uploaded file from the server makes the fetch fail.
        host.cloud.files.keySet().removeIf(name -> name.startsWith("/upload/"));
        MsgDetailActivity detail = onlyMessage(home);
        toast(str(R.string.SettingActivity_download_fail));
        // The waiting dialog is found by its base context being the detail screen; a failed fetch
        // must have closed it.
        Dialog waiting = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == detail)
                .findFirst().get();
        assertFalse(waiting.isShowing());
        video.delete();
    }

    @Test
    public void anAlarmPushIsStoredNotifiedToldAndShownOnTheAlarmScreen() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices home = home();
        ListView gateways = home.findViewById(R.id.pullrefresh);
        host.waitFor(() -> gateways.getChildCount() == 1);
        // The service is built through Robolectric and fed pushes directly, as the messaging
        // library would.
        AlarmMessagingService service = Robolectric.buildService(AlarmMessagingService.class).create().get();
        service.onMessageReceived(alarm(gw, "015", "Emergency alarm"));
        toast("Emergency alarm");
        // Each push raises the gateway row's alarm count by one, from "1" here to "2" after the
        // fire alarm.
        host.waitFor(() -> "1".equals(((GWList) gateways.getAdapter().getItem(0)).getAlarmnum()));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(SOS, notice.getChannelId());
        assertEquals("Emergency alarm", shadowOf(notice).getContentTitle().toString());
        LockActivity lock = host.waitForScreen(LockActivity.class);
        assertEquals("Emergency alarm", ((TextView) lock.findViewById(R.id.title)).getText().toString());
        assertEquals("Home 001", ((TextView) lock.findViewById(R.id.trigger)).getText().toString());
        service.onMessageReceived(alarm(gw, "06", "Fire alarm"));
        host.waitFor(() -> "Fire alarm".equals(((TextView) lock.findViewById(R.id.title)).getText().toString()));
        host.pump(100);
        // A second alarm updates the alarm screen already open instead of opening another, and its
        // notification uses the fire sound's channel.
        assertTrue("the open alarm screen shows the new alarm", host.top() == lock);
        assertEquals("android.resource://com.elvavik.icareall/raw/fire", shadowOf(manager).getAllNotifications().get(1).getChannelId());
        host.waitFor(() -> "2".equals(((GWList) gateways.getAdapter().getItem(0)).getAlarmnum()));
    }

    @Test
    public void theAlarmScreenPlaysItsSoundUntilClosedAndItsHistoryOpensTheMessages() {
        home();
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so its playing state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent alarm = new Intent(host.app, LockActivity.class).putExtra("title", "Emergency alarm").putExtra("time", "10:00")
                .putExtra("trigger", "Home 001").putExtra("sound_uri", SOS);
        LockActivity lock = (LockActivity) host.launch(alarm);
        assertTrue(players.get(0).isPlaying());
        lock.findViewById(R.id.close).performClick();
        assertFalse(players.get(0).isPlaying());
        host.waitFor(() -> host.top() != lock);
        LockActivity silent = (LockActivity) host.launch(new Intent(host.app, LockActivity.class).putExtra("title", "Door open"));
        assertEquals("Door open", ((TextView) silent.findViewById(R.id.title)).getText().toString());
        // With no sound_uri, the last player created, or the stopped first one if none was
        // created, must not be playing.
        assertFalse("no sound, nothing plays", players.get(players.size() - 1).isPlaying());
        silent.findViewById(R.id.history).performClick();
        host.waitForScreen(MsgActivity.class);
    }

    @Test
    public void theAppLockPasswordIsCreatedWithTheMailedCodeSwitchedChangedAndFollowed() {
        // The member record for this phone holds the lock password and status stored on the
        // server.
        CloudServer.Member member = host.cloud.member(phone());
        ActivityDevices home = home();
        tab(home, R.id.setting_navs);
        SettingActivity settings = host.waitForScreen(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_create_layout).getVisibility());
        ((EditText) settings.findViewById(R.id.setting_password)).setText("2468");
        ((EditText) settings.findViewById(R.id.setting_email)).setText("a@example.org");
        settings.findViewById(R.id.setting_create).performClick();
        // Creating without a code is refused with the empty-input toast.
        toast(str(R.string.InputDialog_empty));
        settings.findViewById(R.id.setting_get_code).performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        ((EditText) settings.findViewById(R.id.setting_code)).setText("000000".equals(CloudMessages.codes.get(member)) ? "111111" : "000000");
        settings.findViewById(R.id.setting_create).performClick();
        toast("verification code");
        ((EditText) settings.findViewById(R.id.setting_code)).setText(CloudMessages.codes.get(member));
        settings.findViewById(R.id.setting_create).performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        // A successful create sets the password on the server and in the shared values "password",
        // "pw_status" = "1" and "pw_email".
        assertEquals("2468", member.lockpassword);
        assertEquals("2468", host.app.getShareVlues("password"));
        assertEquals("1", host.app.getShareVlues("pw_status"));
        assertEquals("a@example.org", host.app.getShareVlues("pw_email"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_lock_layout).getVisibility());
        CheckBox status = settings.findViewById(R.id.setting_pw_status);
        assertTrue(status.isChecked());
        // Unchecking turns the lock off on both sides ("0"); the second click turns it back on so
        // the lock screen appears later.
        status.performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        assertEquals("0", member.lockpasswordstatus);
        assertEquals("0", host.app.getShareVlues("pw_status"));
        status.performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        settings.findViewById(R.id.setting_change).performClick();
        // waitFor returns the dialog once the latest shown dialog is a NormalInputDialog.
        NormalInputDialog input = host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalInputDialog
                ? (NormalInputDialog) ShadowDialog.getLatestDialog() : null);
        input.getEditText().setText("1357");
        input.findViewById(R.id.normal_input_ok).performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        assertEquals("1357", member.lockpassword);
        assertEquals("1357", host.app.getShareVlues("password"));
        // With the lock on, coming back to the foreground asks for the password, and the new one
        // returns to the settings screen.
        host.background();
        host.foreground();
        CheckLocalPwActivity lock = host.waitForScreen(CheckLocalPwActivity.class);
        ((EditText) lock.findViewById(R.id.local_pw)).setText("1357");
        lock.findViewById(R.id.local_pw_ok).performClick();
        host.waitForScreen(SettingActivity.class);
    }

    @Test
    public void feedbackIsSentWithTheNameAndPhone() {
        ActivityDevices home = home();
        tab(home, R.id.setting_navs);
        SettingActivity settings = host.waitForScreen(SettingActivity.class);
        settings.findViewById(R.id.setting_fb_send).performClick();
        // Sending with empty fields is refused with the empty-input toast.
        toast(str(R.string.InputDialog_empty));
        ((EditText) settings.findViewById(R.id.setting_fb_name)).setText("Ann");
        ((EditText) settings.findViewById(R.id.setting_fb_tel)).setText("5550101");
        ((EditText) settings.findViewById(R.id.setting_fb_content)).setText("Works well");
        settings.findViewById(R.id.setting_fb_send).performClick();
        toast(str(R.string.ConfigActivity_Execute_successfully));
        String sent = host.cloud.lastRequest("member/feedback");
        // The request is form-encoded, so the space in the content arrives as "+"; after sending,
        // the content field is emptied and no member/savedelete request is made.
        assertTrue(sent.contains("name=Ann") && sent.contains("tel=5550101") && sent.contains("content=Works+well"));
        assertEquals("", ((EditText) settings.findViewById(R.id.setting_fb_content)).getText().toString());
        assertNull(host.cloud.lastRequest("member/savedelete"));
    }
}
