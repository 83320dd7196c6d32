package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cloud stand-in's messages and app lock (part of {@link CloudServer}): the SOS videos a
 * member uploads (member/sendsvideo) become video messages it can list and open, their files
 * served under /upload/; the app-lock password with its e-mail code (the code is printed, as no
 * mail can be sent here); and the feedback members send.
 */
public final class CloudMessages {
    /** One video message. */
    static final class Video {
        final int id;
        final String title;
        final String time;
        final String url;
        final String latitude;
        final String longitude;

        Video(int id, String title, String time, String url, String latitude, String longitude) {
            this.id = id;
            this.title = title;
            this.time = time;
            this.url = url;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Each member's videos, newest last. */
    static final Map<CloudServer.Member, List<Video>> videos = new ConcurrentHashMap<>();
    /** The e-mail code each member was last sent. */
    public static final Map<CloudServer.Member, String> codes = new ConcurrentHashMap<>();
    /** Each feedback as its form. */
    static final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final SecureRandom random = new SecureRandom();

    private CloudMessages() {
    }

    static void register(CloudServer cloud) {
        cloud.api("member/sendsvideo", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            if (CloudServer.empty(f.get("file"))) return CloudServer.fail("file");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            videos.computeIfAbsent(m, k -> new CopyOnWriteArrayList<>()).add(new Video(nextId.getAndIncrement(),
                    "SOS " + f.get("gwid"), time, f.get("file"), nullIfEmpty(f.get("latitude")), nullIfEmpty(f.get("longitude"))));
            return CloudServer.ok(null);
        });
        cloud.api("member/svideolist", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            List<Video> own = new ArrayList<>(videos.getOrDefault(m, List.of()));
            List<Map<String, Object>> page = new ArrayList<>();
            int offset = Integer.parseInt(f.get("offset")), count = Integer.parseInt(f.get("count"));
            for (int i = own.size() - 1 - offset; i >= 0 && page.size() < count; i--) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", own.get(i).id);
                row.put("title", own.get(i).title);
                row.put("time", own.get(i).time);
                page.add(row);
            }
            return CloudServer.ok(page);
        });
        cloud.api("member/svideodetail", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            for (Video v : videos.getOrDefault(m, List.of())) {
                if (String.valueOf(v.id).equals(f.get("vid"))) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("url", v.url);
                    data.put("time", v.time);
                    data.put("latitude", v.latitude);
                    data.put("longitude", v.longitude);
                    return CloudServer.ok(data);
                }
            }
            return CloudServer.fail("no such video");
        });
        cloud.api("member/getVerificationCode", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(m, code);
            System.out.println("cloud stand-in: e-mail code for " + m.phonemac + ": " + code);
            return CloudServer.ok(null);
        });
        cloud.api("member/appRegistered", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            String code = codes.get(m);
            if (code == null || !code.equals(f.get("verificationcode"))) return CloudServer.fail("verification code");
            if (CloudServer.empty(f.get("lockpassword")) || CloudServer.empty(f.get("email"))) return CloudServer.fail("password");
            codes.remove(m);
            m.lockpassword = f.get("lockpassword");
            m.email = f.get("email");
            m.lockpasswordstatus = "1";
            return CloudServer.ok(null);
        });
        cloud.api("member/appPasswordOpen", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            if (m.lockpassword == null) return CloudServer.fail("no password");
            m.lockpasswordstatus = "1".equals(f.get("lockpasswordstatus")) ? "1" : "0";
            return CloudServer.ok(null);
        });
        cloud.api("member/modifyAppPassword", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            if (m.lockpassword == null) return CloudServer.fail("no password");
            if (CloudServer.empty(f.get("newpassword"))) return CloudServer.fail("password");
            m.lockpassword = f.get("newpassword");
            return CloudServer.ok(null);
        });
        cloud.api("member/feedback", f -> {
            if (cloud.session(f) == null) return CloudServer.fail("session");
            if (CloudServer.empty(f.get("content"))) return CloudServer.fail("content");
            feedbacks.add(f);
            return CloudServer.ok(null);
        });
    }

    private static String nullIfEmpty(String s) {
        return CloudServer.empty(s) ? null : s;
    }
}
