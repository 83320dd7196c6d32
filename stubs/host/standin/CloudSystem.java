package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud stand-in's service paths: the notices (system/notice, system/noticedetail) and the
 * app's newest version (system/update) with its APK file.
 */
public final class CloudSystem {
    public static final String APK = "/download/icareall.apk";
    /** The notices, oldest first: id, title, content, time. */
    public static final List<Map<String, String>> NOTICES = new ArrayList<>();
    /** The newest version's code the server offers. */
    public static volatile String version = "1";

    private CloudSystem() {
    }

    public static Map<String, String> notice(String id, String title, String content) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("title", title);
        n.put("content", content);
        n.put("time", "2026-12-01 08:00:00");
        return n;
    }

    /** The service's notices and version as a fresh server has them. */
    public static void reset(CloudServer cloud) {
        cloud.files.put(APK, "PK placeholder APK of the app's next version".getBytes(StandardCharsets.UTF_8));
        NOTICES.clear();
        NOTICES.add(notice("1", "Welcome to iCareAll", "Add your gateway with the + below."));
        NOTICES.add(notice("2", "Service window", "The service is down on Sunday 02:00-03:00."));
        version = "1";
    }

    static void register(CloudServer cloud) {
        reset(cloud);
        cloud.api("system/notice", f -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> n : NOTICES) {
                list.add(Map.of("id", n.get("id"), "title", n.get("title")));
            }
            return CloudServer.ok(Map.of("data", list));
        });
        cloud.api("system/noticedetail", f -> {
            for (Map<String, String> n : NOTICES) {
                if (n.get("id").equals(f.get("id"))) return CloudServer.ok(n);
            }
            return CloudServer.fail("no such notice");
        });
        cloud.api("system/update", f -> CloudServer.ok(Map.of("url", APK.substring(1), "publish", "2026-12-01",
                "version", version)));
    }
}
