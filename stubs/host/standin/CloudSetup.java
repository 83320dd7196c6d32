package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud stand-in's paths for adding a gateway (part of {@link CloudServer}): member/create
 * registers a set-up gateway to the phone that set it up, member/getaddinfo names the gateway an
 * invitation code belongs to, gw/addtogw adds the invited phone to it. The gateway commands of
 * set-up: 027 gives the gateway's password, 007 sets its clock.
 */
final class CloudSetup {
    private CloudSetup() {
    }

    static void register(CloudServer cloud) {
        cloud.api("member/create", f -> {
            String phone = f.get("phonemac");
            String mac = f.get("gwmac");
            if (CloudServer.empty(phone) || CloudServer.empty(mac)) return CloudServer.fail("gwmac");
            Gateway gw = CloudGateways.byMac(mac);
            if (gw == null) {
                gw = CloudGateways.add(phone, mac, f.get("gwname"));
            } else if (gw.owner != null && !gw.owner.equals(phone)) {
                return CloudServer.fail("registered to another member");
            }
            gw.owner = phone;
            gw.name = f.get("gwname");
            return CloudServer.ok(null);
        });
        cloud.api("member/getaddinfo", f -> {
            Gateway gw = CloudGateways.byCode(f.get("addcode"));
            if (gw == null) return CloudServer.fail("invitation code");
            Map<String, String> data = new LinkedHashMap<>();
            data.put("gwid", gw.id);
            data.put("gwmac", gw.mac);
            data.put("devicename", gw.name);
            data.put("no", String.valueOf(gw.guests.size() + 2));
            return CloudServer.ok(data);
        });
        cloud.api("gw/addtogw", f -> {
            Gateway gw = CloudGateways.byCode(f.get("code"));
            if (gw == null) return CloudServer.fail("invitation code");
            if (CloudServer.empty(f.get("phonemac")) || gw.member(f.get("phonemac"))) return CloudServer.fail("member already");
            gw.guests.add(f.get("phonemac"));
            return CloudServer.ok(null);
        });
        GatewayCommands.put("027", (gw, r) -> "P" + gw.password);
        GatewayCommands.put("007", (gw, r) -> {
            if (r.get("data") == null || !r.get("data").matches("\\d{14}")) {
                throw new GatewayCommands.Refused("time " + r.get("data"));
            }
            gw.clock = r.get("data");
            return "OK";
        });
    }
}
