package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud stand-in's copy of each gateway's settings file (part of {@link CloudServer}):
 * member/appsync keeps what the app uploads for a gateway and a type, member/getappsyncinfo gives
 * it back ("" while nothing is kept).
 */
final class CloudSettings {
    private CloudSettings() {
    }

    static void register(CloudServer cloud) {
        Map<String, String> kept = new ConcurrentHashMap<>();
        cloud.api("member/appsync", f -> {
            if (cloud.session(f) == null) return CloudServer.fail("session");
            kept.put(f.get("gwid") + "|" + f.get("type"), f.get("data") == null ? "" : f.get("data"));
            return CloudServer.ok(null);
        });
        cloud.api("member/getappsyncinfo", f -> {
            if (cloud.session(f) == null) return CloudServer.fail("session");
            return CloudServer.ok(Map.of("data", kept.getOrDefault(f.get("gwid") + "|" + f.get("type"), "")));
        });
    }
}
