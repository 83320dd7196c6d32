package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud stand-in's cameras (part of CloudServer): each member's cameras, on the phone's own list
 * (gwmac "") or on a gateway's; a camera (uid) is added once until it is deleted. A camera's
 * onLineState is 1 while the simulated camera (IpCameras) is online. Cameras of a member the
 * server has forgotten (CloudServer.reset) are gone too.
 */
final class CloudCameras {
    /** One camera as the server keeps it; the fields are those of the app's entity.Camera. */
    static final class Camera {
        String uid, account, password, name, gwmac;
        int onLineState;
        transient CloudServer.Member owner;
    }

    private final CloudServer cloud;
    private final Map<String, Camera> cameras = new LinkedHashMap<>();

    private CloudCameras(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        CloudCameras c = new CloudCameras(cloud);
        cloud.api("member/addZendevoCamera", c::add);
        cloud.api("member/getZendevoCameraList", c::list);
        cloud.api("member/modifyZendevoCameraName", c::rename);
        cloud.api("member/modifyZendevoCameraAccount", c::modifyAccount);
        cloud.api("member/deleteZendevoCamera", c::delete);
    }

    private synchronized Object add(Map<String, String> f) {
        if (CloudServer.empty(f.get("uid")) || CloudServer.empty(f.get("phonemac")) || f.get("gwmac") == null) {
            return CloudServer.fail("uid, phonemac and gwmac");
        }
        if (find(f.get("uid")) != null) return CloudServer.fail("added");
        Camera c = new Camera();
        c.uid = f.get("uid");
        c.account = f.get("account");
        c.password = f.get("password");
        c.name = f.get("name");
        c.gwmac = f.get("gwmac");
        c.owner = cloud.member(f.get("phonemac"));
        cameras.put(c.uid, c);
        return CloudServer.ok(null);
    }

    /** The page pagenum (from 0) of range cameras: the gateway's, or the member's own for gwmac "". */
    private synchronized Object list(Map<String, String> f) {
        String gwmac = f.get("gwmac");
        if (gwmac == null || (gwmac.isEmpty() && CloudServer.empty(f.get("phonemac")))) return CloudServer.fail("gwmac");
        List<Camera> all = new ArrayList<>();
        for (Camera c : cameras.values()) {
            if (alive(c) && inList(c, f)) {
                IpCameras.Device d = IpCameras.get(c.uid);
                c.onLineState = d != null && d.online ? 1 : 0;
                all.add(c);
            }
        }
        int range = Integer.parseInt(f.get("range")), from = Integer.parseInt(f.get("pagenum")) * range;
        return CloudServer.ok(all.subList(Math.min(from, all.size()), Math.min(from + range, all.size())));
    }

    private synchronized Object rename(Map<String, String> f) {
        Camera c = find(f.get("uid"));
        if (c == null || CloudServer.empty(f.get("name"))) return CloudServer.fail("uid");
        c.name = f.get("name");
        return CloudServer.ok(null);
    }

    /** Only with the camera's current account and password. */
    private synchronized Object modifyAccount(Map<String, String> f) {
        Camera c = find(f.get("uid"));
        if (c == null || !String.valueOf(c.account).equals(f.get("account"))
                || !String.valueOf(c.password).equals(f.get("password"))) {
            return CloudServer.fail("account");
        }
        c.account = f.get("newAccount");
        c.password = f.get("newPassword");
        return CloudServer.ok(null);
    }

    private synchronized Object delete(Map<String, String> f) {
        Camera c = find(f.get("uid"));
        if (c == null || !inList(c, f)) return CloudServer.fail("uid");
        cameras.remove(c.uid);
        return CloudServer.ok(null);
    }

    private Camera find(String uid) {
        Camera c = uid == null ? null : cameras.get(uid);
        return c != null && alive(c) ? c : null;
    }

    /** Whether the camera is on the list the form names: the gateway's, or the member's own. */
    private static boolean inList(Camera c, Map<String, String> f) {
        String gwmac = f.get("gwmac");
        return c.gwmac.equals(gwmac) && (!gwmac.isEmpty() || c.owner.phonemac.equals(f.get("phonemac")));
    }

    private boolean alive(Camera c) {
        return cloud.members.get(c.owner.phonemac) == c.owner;
    }
}
