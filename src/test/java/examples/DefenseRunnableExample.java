/*
 * Runs DefenseRunnable twice, each time on its own thread, against a gateway registered in the
 * test cloud. A Handler on the main looper records each message's what and obj. The first run sets
 * DEFENSE_IP to the test host and sends function code 004 with data 1. The second run sets it to
 * ::1 and gets no answer. After the main looper is idled, the recorded messages must be a 2
 * carrying the reply and then a bare 0, and the gateway's distributedstate must be 1.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.GateWayData;
import com.elvavik.icareall.utils.DefenseRunnable;
import com.elvavik.icareall.utils.MACTools;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.CloudGateways;
import standin.Gateway;
import standin.Hosts;

/** DefenseRunnable: one command to a gateway through the command relay at the address of the
 * DEFENSE_IP setting; message 2 brings the reply, message 0 tells that nothing answered. */
@RunWith(RobolectricTestRunner.class)
public class DefenseRunnableExample {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        try {
            String phone = MACTools.getMacAddress(host.app);
            Gateway gw = CloudGateways.add(phone, "0A0B0C0D0E0F", "Home");
            // The member's sid is stored under SID in the app's shared settings before either run.
            host.app.editShare("SID", host.cloud.member(phone).sid);
            List<String> seen = new ArrayList<>();
            // Each message becomes "what" or "what obj"; the handler runs only when the main
            // looper is idled below.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    seen.add(msg.what + (msg.obj == null ? "" : " " + msg.obj));
                }
            };
            CmdData arm = new CmdData();
            arm.setFuncationCode("004");
            arm.setData("1");

            host.app.editShare("DEFENSE_IP", Hosts.ip());
            DefenseRunnable arming = new DefenseRunnable(host.app, handler, new GateWayData(gw.mac, arm, false, false));
            Thread command = new Thread(arming);
            command.start();
            // join waits for the run to end, so the socket is read only after the exchange is
            // over.
            command.join();
            // The socket field is private, so it is read through reflection; the first run must
            // leave it closed.
            Field socket = DefenseRunnable.class.getDeclaredField("socket");
            socket.setAccessible(true);
            assertTrue("the connection is closed after the exchange", ((Socket) socket.get(arming)).isClosed());
            // The second run points at the IPv6 loopback, where nothing answers, so it ends with
            // message 0.
            host.app.editShare("DEFENSE_IP", "::1");
            command = new Thread(new DefenseRunnable(host.app, handler, new GateWayData(gw.mac, arm, false, false)));
            command.start();
            command.join();
            // Both threads posted their messages to the main looper, and idling delivers them in
            // order before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("DefenseRunnable example: " + seen + ", the gateway's state: " + gw.distributedstate);
            // Expected: what 2 with the JSON reply line, including its trailing newline, and then
            // what 0 with no obj.
            assertEquals("[2 {\"result\":1,\"data\":\"OK\"}\n, 0]", seen.toString());
            // The gateway's distributedstate becomes "1", the data the command carried.
            assertEquals("1", gw.distributedstate);
        } finally {
            host.close();
        }
    }
}
