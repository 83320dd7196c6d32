package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cloud stand-in's gateway paths: the member's gateways (member/gwlist, gw/del), a gateway's
 * status, types and devices (gw/detail, gw/stdtype, gw/std), its alarms (gw/alarm,
 * gw/alarmbytype) and members (gw/members, gw/delmember, gw/code). The gateways are simulated
 * (Gateway); the command relay changes them.
 */
public final class CloudGateways {
    private static final Map<String, Gateway> GATEWAYS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(100);

    private CloudGateways() {
    }

    /** A gateway the owner (a phone id) has added. */
    public static Gateway add(String owner, String mac, String name) {
        Gateway gw = new Gateway(String.valueOf(IDS.incrementAndGet()), mac, name, owner);
        GATEWAYS.put(mac, gw);
        return gw;
    }

    public static Gateway byMac(String mac) {
        return mac == null ? null : GATEWAYS.get(mac);
    }

    public static Gateway byId(String id) {
        for (Gateway gw : GATEWAYS.values()) {
            if (gw.id.equals(id)) {
                return gw;
            }
        }
        return null;
    }

    /** The gateway's invitation code. */
    public static String code(Gateway gw) {
        return CloudServer.md5("invite:" + gw.mac).replaceAll("[^0-9]", "").substring(0, 6);
    }

    /** The gateway whose invitation code this is, or null. */
    static Gateway byCode(String code) {
        for (Gateway gw : GATEWAYS.values()) {
            if (code(gw).equals(code)) {
                return gw;
            }
        }
        return null;
    }

    /** Forgets every gateway. */
    public static void reset() {
        GATEWAYS.clear();
    }

    /** The gateway the form names (gwid) if the session's member may see it. */
    private static Gateway gateway(CloudServer cloud, Map<String, String> form) {
        CloudServer.Member m = cloud.session(form);
        Gateway gw = byId(form.get("gwid"));
        return m != null && gw != null && gw.member(m.phonemac) ? gw : null;
    }

    static void register(CloudServer cloud) {
        cloud.api("member/gwlist", f -> {
            CloudServer.Member m = cloud.session(f);
            if (m == null) return CloudServer.fail("session");
            List<Map<String, String>> list = new ArrayList<>();
            for (Gateway gw : GATEWAYS.values()) {
                if (gw.member(m.phonemac)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("id", gw.id);
                    row.put("gwmac", gw.mac);
                    row.put("isHost", m.phonemac.equals(gw.owner) ? "1" : "2");
                    row.put("devicename", gw.name);
                    row.put("effectivedata", gw.effectivedata);
                    list.add(row);
                }
            }
            return CloudServer.ok(list);
        });
        cloud.api("gw/del", f -> {
            CloudServer.Member m = cloud.session(f);
            Gateway gw = byMac(f.get("gwmac"));
            if (m == null || gw == null || !m.phonemac.equals(gw.owner)) return CloudServer.fail("not the owner");
            GATEWAYS.remove(gw.mac);
            return CloudServer.ok(null);
        });
        cloud.api("gw/detail", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            Map<String, String> s = new LinkedHashMap<>();
            s.put("hardware", gw.hardware);
            s.put("ejector", gw.ejector);
            s.put("wifi", gw.wifi);
            s.put("GSM", gw.gsm);
            s.put("source", gw.source);
            s.put("power", gw.power);
            s.put("temp", gw.temp);
            s.put("humidity", gw.humidity);
            s.put("distributedstate", gw.distributedstate);
            s.put("ishaveman", gw.ishaveman);
            s.put("signalsound", gw.signalsound);
            return CloudServer.ok(s);
        });
        cloud.api("gw/stdtype", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            List<Map<String, String>> list = new ArrayList<>();
            for (String type : gw.types) {
                list.add(Map.of("deviceno", type));
            }
            return CloudServer.ok(list);
        });
        cloud.api("gw/std", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            synchronized (gw) {
                return CloudServer.ok(gw.devices(f.get("type")));
            }
        });
        CloudServer.Api alarms = f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = gw.alarms.size() - 1; i >= 0; i--) {
                if (f.get("type") == null || f.get("type").equals(gw.alarms.get(i).get("deviceno"))) {
                    list.add(gw.alarms.get(i));
                }
            }
            int offset = Integer.parseInt(f.get("offset"));
            int count = Integer.parseInt(f.get("count"));
            return CloudServer.ok(list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())));
        };
        cloud.api("gw/alarm", alarms);
        cloud.api("gw/alarmbytype", alarms);
        cloud.api("gw/members", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            List<Map<String, String>> list = new ArrayList<>();
            list.add(Map.of("memberid", gw.owner, "isHost", "1"));
            for (String guest : gw.guests) {
                list.add(Map.of("memberid", guest, "isHost", "2"));
            }
            return CloudServer.ok(list);
        });
        cloud.api("gw/delmember", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null || !cloud.session(f).phonemac.equals(gw.owner)) return CloudServer.fail("not the owner");
            return gw.guests.remove(f.get("memberid")) ? CloudServer.ok(null) : CloudServer.fail("no such member");
        });
        cloud.api("gw/code", f -> {
            Gateway gw = gateway(cloud, f);
            if (gw == null) return CloudServer.fail("session");
            return CloudServer.ok(code(gw));
        });
    }
}
