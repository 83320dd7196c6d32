package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The commands a simulated gateway carries out, by function code: each changes the gateway's
 * state and gives the gateway's reply text, or refuses. Other areas add theirs with {@link #put}.
 */
public final class GatewayCommands {

    /** One command as it reached the gateway. */
    public static class Request {
        public String sid;
        public String phonemac;
        public String gwmac;
        public boolean del;
        public boolean clear;
        public Map<String, String> cmddata;
        transient GatewayRelay.Exchange exchange;

        public String get(String key) {
            return cmddata == null ? null : cmddata.get(key);
        }

        /** Tells the phone how far a long command has got. */
        public void progress(int percent) {
            exchange.progress(percent);
        }
    }

    public interface Command {
        /** Carries the command out on the gateway; returns the gateway's reply text. */
        String apply(Gateway gw, Request request);
    }

    /** The gateway refuses the command, with its reason. */
    public static class Refused extends RuntimeException {
        public Refused(String reason) {
            super(reason);
        }
    }

    private static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();

    private GatewayCommands() {
    }

    public static void put(String funcationCode, Command command) {
        COMMANDS.put(funcationCode, command);
    }

    static Command get(String funcationCode) {
        return COMMANDS.get(funcationCode);
    }

    static {
        put("004", (gw, r) -> {
            gw.distributedstate = oneOf(r.get("data"), "0", "1", "2");
            if ("0".equals(gw.distributedstate)) {
                gw.signalsound = "0";
            }
            return "OK";
        });
        put("006", (gw, r) -> {
            gw.signalsound = oneOf(r.get("data"), "0", "1");
            return "OK";
        });
        put("010", (gw, r) -> {
            if (!"1".equals(gw.ejector)) {
                throw new Refused("spray off");
            }
            if (r.get("data") == null || !r.get("data").matches("\\d+")) {
                throw new Refused("user number");
            }
            gw.sprays.add(r.get("data"));
            return "OK";
        });
        for (String code : new String[] {"014", "015", "016", "017", "018", "019", "020", "035", "036", "039"}) {
            put(code, GatewayCommands::slot);
        }
        put("037", GatewayCommands::control);
        put("061", (gw, r) -> {
            device(gw, r).put("alarmLinkage", r.get("data"));
            return "OK";
        });
        put("062", (gw, r) -> {
            device(gw, r).put("armedLinkage", r.get("data"));
            return "OK";
        });
    }

    /** Adds, renames, deletes one slot of the function, or clears them all. */
    private static String slot(Gateway gw, Request r) {
        String code = r.get("funcationCode");
        if (r.clear) {
            gw.slots.values().removeIf(d -> code.equals(d.get("typeno")));
            return "OK";
        }
        String key = code + "/" + r.get("commondno");
        Map<String, String> d = gw.slots.get(key);
        if (r.del) {
            if (gw.slots.remove(key) == null) {
                throw new Refused("no device " + r.get("commondno"));
            }
            return "OK";
        }
        String name = r.get("name") != null ? r.get("name") : r.get("title");
        if (d == null) {
            String data = r.get("data");
            if (data == null || !data.matches("[A-Z]{20}[A-Z0-9]{2}")) {
                throw new Refused("bad code");
            }
            d = gw.addDevice(code, r.get("commondno"), data, name);
        } else if (name != null) {
            d.put("title", name);
        }
        if (r.get("bool") != null) {
            d.put("luishou", r.get("bool"));
        }
        return "OK";
    }

    /** Switches, relay channels, curtains; "9" asks the state. */
    private static String control(Gateway gw, Request r) {
        Map<String, String> d = device(gw, r);
        String data = r.get("data");
        String status = d.get("devicestatus");
        switch (data) {
            case "9":
                return status;
            case "0":
            case "1":
                boolean heating = status != null && status.matches("low|6|7|8");
                d.put("devicestatus", heating ? ("1".equals(data) ? "6" : "7") : ("1".equals(data) ? "open" : "close"));
                break;
            case "2":
                d.put("devicestatus", "9");
                break;
            case "3":
                d.put("devicestatus", "C");
                break;
            case "4":
                d.put("devicestatus", "B");
                break;
            case "5":
                d.put("devicestatus", "A");
                break;
            case "6":
            case "7":
            case "8":
                d.put("devicestatus", "use");
                break;
            default:
                throw new Refused("data " + data);
        }
        return "OK";
    }

    private static Map<String, String> device(Gateway gw, Request r) {
        Map<String, String> d = gw.slots.get("036/" + r.get("commondno"));
        if (d == null) {
            throw new Refused("no device " + r.get("commondno"));
        }
        return d;
    }

    private static String oneOf(String value, String... allowed) {
        for (String a : allowed) {
            if (a.equals(value)) {
                return value;
            }
        }
        throw new Refused("data " + value);
    }
}
