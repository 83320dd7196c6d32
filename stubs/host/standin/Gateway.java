package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simulated alarm gateway (a device, not rebuilt): the state its status calls report, its
 * accessories and smart devices by slot, its members and alarms. Commands through the relay change
 * it (GatewayCommands).
 */
public class Gateway {
    public final String id;
    public final String mac;
    public String name;
    /** The owner's phone id; guests' phone ids. */
    public String owner;
    public final Set<String> guests = new LinkedHashSet<>();
    public String effectivedata = "2030-12-31";
    /** An offline gateway never answers a command. */
    public volatile boolean online = true;

    public String hardware = "GWALARMHOST018170100";
    public String wifi = "4";
    public String gsm = "3";
    public String source = "1";
    public String power = "80";
    public String temp = "25.0°";
    public String humidity = "45";
    public String distributedstate = "0";
    public String ishaveman = "0";
    public String signalsound = "0";
    public String ejector = "0";
    /** The gateway's own password (027 and 030 tell it), and its clock as 007 set it (yyyyMMddHHmmss). */
    public String password = "1234";
    public String clock;
    /** Its settings by "funcationCode/commondno" as the settings commands set them (CloudSettings). */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** The user numbers the spray was fired for. */
    public final List<String> sprays = new ArrayList<>();

    /** The device types the gateway offers (gw/stdtype), in its order. */
    public final List<String> types = new ArrayList<>(List.of("015", "09", "06", "018", "019", "05", "03", "0D", "038", "036", "014"));
    /** Accessories and smart devices by slot "funcationCode/commondno": their fields as gw/std sends them. */
    public final Map<String, Map<String, String>> slots = new LinkedHashMap<>();
    /** The alarms the gateway reported: deviceno (type), deviceid, title, time. */
    public final List<Map<String, String>> alarms = new ArrayList<>();

    Gateway(String id, String mac, String name, String owner) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.owner = owner;
        if (mac.length() == 12) {
            hardware = "GW" + mac.substring(1) + "8170100";
        }
    }

    /** Puts a device in a slot as adding it through the gateway would; returns its fields. */
    public Map<String, String> addDevice(String typeno, String commondno, String code, String title) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("deviceid", commondno);
        d.put("typeno", typeno);
        d.put("sensorcode", code.substring(0, 20));
        d.put("type", code.substring(20));
        d.put("title", title);
        d.put("luishou", "0");
        if ("036".equals(typeno)) {
            d.put("devicestatus", "13".equals(d.get("type")) ? "A" : "close");
            d.put("alarmLinkage", "13".equals(d.get("type")) ? "2" : "0");
            d.put("armedLinkage", "13".equals(d.get("type")) ? "3" : "0");
            d.put("voltage", "220.0");
            d.put("current", "0.0");
            d.put("power", "0.0");
            d.put("temperature", "24.5");
            d.put("humidity", "50");
        }
        slots.put(typeno + "/" + commondno, d);
        return d;
    }

    /** The devices gw/std lists for a type: a two-character sub-type, a function code, or all for "". */
    public List<Map<String, String>> devices(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> d : slots.values()) {
            boolean match = type == null || type.isEmpty()
                    || (type.length() == 2 ? type.equals(d.get("type")) && !"036".equals(d.get("typeno")) : type.equals(d.get("typeno")));
            if (match) {
                list.add(d);
            }
        }
        return list;
    }

    public boolean member(String phonemac) {
        return phonemac != null && (phonemac.equals(owner) || guests.contains(phonemac));
    }
}
