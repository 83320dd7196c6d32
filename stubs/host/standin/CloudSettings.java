package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;

/**
 * The gateway settings part of the cloud stand-in ({@link CloudServer}) and of the simulated
 * gateways ({@link GatewayCommands}). member/appsync keeps what the app uploads for a gateway and a
 * type, member/getappsyncinfo gives it back ("" while nothing is kept). member/getGwSettingsById
 * gives a gateway's values for one page of the settings tree the app ships (res/raw/config.json),
 * a choice's chosen row first. The gateway carries out the settings commands: 005 parameters, 013
 * language, 020 factory reset, 030 the admin password, 038 a timed reminder (007, the clock, is
 * CloudSetup's).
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
        cloud.api("member/getGwSettingsById", f -> {
            CloudServer.Member m = cloud.session(f);
            Gateway gw = CloudGateways.byId(f.get("gwid"));
            if (m == null || gw == null || !gw.member(m.phonemac)) return CloudServer.fail("session");
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> row : tree()) {
                Map<String, String> cmd = cmddata(row);
                if (cmd == null || !f.get("id").equals(String.valueOf(id(row.get("parentid"))))) continue;
                String value = value(gw, cmd);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", id(row.get("id")));
                entry.put("parentid", id(row.get("parentid")));
                entry.put("data", value);
                if (!"4".equals(row.get("type"))) {
                    page.add(entry);
                } else if (value.equals(cmd.get("data"))) {
                    page.add(0, entry);
                }
            }
            return page.isEmpty() ? CloudServer.fail("no settings") : CloudServer.ok(page);
        });
        GatewayCommands.put("005", (gw, r) -> {
            if (r.get("commondno") == null || r.get("data") == null || r.get("data").isEmpty()) {
                throw new GatewayCommands.Refused("data");
            }
            gw.settings.put(key(r.cmddata), r.get("data"));
            if ("16".equals(r.get("commondno"))) {
                gw.ejector = r.get("data");
            }
            return "OK";
        });
        GatewayCommands.put("013", (gw, r) -> {
            r.progress(50);
            return set(gw, r, "\\d{1,2}");
        });
        GatewayCommands.put("020", (gw, r) -> {
            if (!"RESET".equals(r.get("data"))) throw new GatewayCommands.Refused("data");
            r.progress(50);
            gw.settings.clear();
            gw.ejector = "0";
            return "OK";
        });
        GatewayCommands.put("030", (gw, r) -> "P" + gw.password);
        GatewayCommands.put("038", (gw, r) -> {
            if (!String.valueOf(r.get("commondno")).matches("\\d{2}") || !String.valueOf(r.get("time")).matches("\\d{4}")
                    || !String.valueOf(r.get("week")).matches("[012][01]{7}") || !String.valueOf(r.get("name")).matches("([0-9A-F]{4})+")) {
                throw new GatewayCommands.Refused("data");
            }
            StringBuilder title = new StringBuilder();
            for (int i = 0; i < r.get("name").length(); i += 4) {
                title.append((char) Integer.parseInt(r.get("name").substring(i, i + 4), 16));
            }
            Map<String, String> reminder = new LinkedHashMap<>();
            reminder.put("deviceid", r.get("commondno"));
            reminder.put("typeno", "038");
            reminder.put("title", title.toString());
            reminder.put("time", r.get("time"));
            reminder.put("week", r.get("week"));
            gw.slots.put("038/" + r.get("commondno"), reminder);
            return "OK";
        });
    }

    /** Keeps a setting whose data has the form. */
    private static String set(Gateway gw, GatewayCommands.Request r, String form) {
        if (r.get("data") == null || !r.get("data").matches(form)) throw new GatewayCommands.Refused("data");
        gw.settings.put(key(r.cmddata), r.get("data"));
        return "OK";
    }

    /** The gateway's value of a setting: what was set, else the template's (a choice's marked row). */
    private static String value(Gateway gw, Map<String, String> cmd) {
        String set = gw.settings.get(key(cmd));
        if (set != null) return set;
        for (Map<String, Object> row : tree()) {
            Map<String, String> other = cmddata(row);
            if (other != null && key(cmd).equals(key(other)) && other.get("data") != null
                    && (!"4".equals(row.get("type")) || "1".equals(row.get("status")))) {
                return other.get("data");
            }
        }
        return "";
    }

    /** Where the gateway keeps a setting: "funcationCode/commondno". */
    private static String key(Map<String, String> cmd) {
        return cmd.get("funcationCode") + "/" + (cmd.get("commondno") == null ? "" : cmd.get("commondno"));
    }

    /** The settings tree the app ships. */
    private static List<Map<String, Object>> tree() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        int raw = app.getResources().getIdentifier("config", "raw", app.getPackageName());
        Map<String, List<Map<String, Object>>> file = new Gson().fromJson(new InputStreamReader(
                app.getResources().openRawResource(raw), StandardCharsets.UTF_8), new TypeToken<Map<String, List<Map<String, Object>>>>() {
                }.getType());
        return file.get("config");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cmddata(Map<String, Object> row) {
        return (Map<String, String>) row.get("cmddata");
    }

    /** A number of the tree (Gson reads 3 as 3.0). */
    private static int id(Object number) {
        return ((Number) number).intValue();
    }
}
