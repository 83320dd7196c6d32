/*
 * Drives a login through ConnetionTools against a given project address and checks what reaches
 * its listener. Each call stores the address and push IP in the "vcare_app" preferences,
 * initialises ValueUtil from them, logs in, then waits for the listener's status, data and method.
 * One test expects a 200 reply naming the member's sid and a pushtype field in the form; the other
 * expects a non-200 status from a server that is down.
 */
package com.elvavik.icareall.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvavik.icareall.utils.ValueUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CloudServer;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnetionToolsTest {
    /**
     * Each listener callback lands here as {status, data, method}.
     */
    private final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(4);

    private Object[] call(String projectUrl) throws InterruptedException {
        // The preferences are committed before ValueUtil.init so that init sees this address.
        RuntimeEnvironment.getApplication().getSharedPreferences("vcare_app", 0).edit()
                .putString("PROJECT_URL", projectUrl).putString("PUSH_IP", Hosts.ip()).commit();
        ValueUtil.init(RuntimeEnvironment.getApplication());
        ConnetionTools.instean(RuntimeEnvironment.getApplication())
                .setListener((status, data, method) -> replies.add(new Object[] {status, data, method}))
                .login("A1B2C3D4E5F6", RuntimeEnvironment.getApplication());
        // Gives null if no reply comes within ten seconds.
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aSignedFormReachesTheServerAndItsReplyTheListener() throws Exception {
        CloudServer cloud = Hosts.cloud();
        cloud.reset();
        Object[] reply = call(cloud.url());
        assertEquals(200, reply[0]);
        // The third listener argument, the method, is 2 for this login.
        assertEquals(2, reply[2]);
        assertTrue((String) reply[1], ((String) reply[1]).contains("\"sid\":\"" + cloud.members.get("A1B2C3D4E5F6").sid));
        assertTrue(cloud.lastRequest("member/login").contains("pushtype=com.elvavik.icareall"));
    }

    @Test
    public void aServerThatIsDownGivesANon200Status() throws Exception {
        // Port 9 on the test host stands for a server that is down.
        Object[] reply = call("http://" + Hosts.ip() + ":9");
        assertNotEquals(200, reply[0]);
    }
}
