package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the IP cameras themselves (devices, not rebuilt): cameras simulated in this
 * process, reached through the vendor SDK stand-ins com.ivyio.sdk.IvyIoSdkJni and
 * com.p2p.core.P2PHandler. Each camera has its uid, account and password (none: the factory state,
 * whose login answers 15 until an account is set), its Wi-Fi and the networks it sees, PTZ presets
 * and cruise, a live video stream, a clock, a motion area of ten 10-bit row masks, an SD card with recordings made of
 * frames, and alarms: motion in the area records a clip and a snapshot and raises an alarm event
 * to every session logged in. Runs and tests add cameras with {@link #add}.
 */
public final class IpCameras {
    public static final int FRAME_W = 64, FRAME_H = 36, FPS = 15;
    private static final Gson GSON = new Gson();
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private IpCameras() {
    }

    /** A network a camera sees. */
    public static final class Network {
        public String ssid;
        public boolean encryption;
        public int quality;
        public int encryType;
        transient String psk;
    }

    /** A recording on a camera's SD card: from sTime to eTime (epoch seconds), type 0 plan, 1 alarm. */
    public static final class Record {
        public int sTime, eTime, recordType;
        public String recordPath;

        int frames() {
            return Math.max(1, (eTime - sTime) * FPS);
        }
    }

    /** One simulated camera. */
    public static final class Device {
        public final String uid;
        public String devName, mac, ip = "127.0.0.1";
        /** Null while the camera is in its factory state. */
        public volatile String usrName, password;
        public volatile boolean online = true, onLan = true, smart = true, sdExist = true;
        public volatile String ssid = "", cruise;
        public volatile int presets;
        public volatile long clockOffsetMs;
        public final long[] area = new long[10];
        public final List<Network> networks = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();
        public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
        public volatile long sdTotal = 32_000_000_000L;
        /** Whether this phone is still bound to receive the camera's alarms. */
        public volatile boolean alarmBound = true;

        Device(String uid) {
            this.uid = uid;
            this.devName = "IPC-" + uid.substring(Math.max(0, uid.length() - 4));
            this.mac = String.format("00:62:6E:%02X:%02X:%02X", uid.hashCode() & 0xff, (uid.hashCode() >> 8) & 0xff,
                    (uid.hashCode() >> 16) & 0xff);
        }

        /** Adds a network the camera sees; the camera joins it when its psk is given. */
        public Device network(String ssid, String psk, int quality) {
            Network n = new Network();
            n.ssid = ssid;
            n.psk = psk;
            n.encryption = psk != null && !psk.isEmpty();
            n.encryType = n.encryption ? 4 : 0;
            n.quality = quality;
            synchronized (this) {
                networks.add(n);
            }
            return this;
        }

        /** Records a clip of the given length (seconds) that ended at the camera's clock now. */
        public synchronized Record record(int type, int seconds) {
            Record r = new Record();
            r.eTime = (int) (now() / 1000);
            r.sTime = r.eTime - seconds;
            r.recordType = type;
            r.recordPath = "/mnt/sd/record/" + r.sTime + "_" + type + ".mp4";
            records.add(r);
            return r;
        }

        public long now() {
            return System.currentTimeMillis() + clockOffsetMs;
        }

        /** Recordings take 64 KB a second. */
        synchronized long sdUsed() {
            long used = 0;
            for (Record r : records) used += (r.eTime - r.sTime) * 65536L;
            return used;
        }

        /**
         * Motion seen in the cell (column x, row y) of the 10 by 10 grid: inside the motion area the
         * camera records an alarm clip and a snapshot and raises an alarm. Returns whether it did.
         */
        public boolean motion(int x, int y) {
            if ((area[y] & (1L << x)) == 0 || !online) return false;
            record(1, 10);
            long time = now();
            String picture = "/mnt/sd/alarm/" + time + "_";
            pictures.put(picture + "01.jpg", snapshot((int) (time / 1000)));
            if (!alarmBound) return true;
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("type", "motion");
            event.put("uid", uid);
            event.put("time", time);
            event.put("picture", picture);
            event.put("imageCounts", 1);
            String json = GSON.toJson(event);
            for (Session s : SESSIONS.values()) {
                if (s.device() == this && s.loggedIn) s.events.add(json);
            }
            return true;
        }
    }

    /** Adds (or replaces) a camera with this uid, in its factory state, on the LAN. */
    public static Device add(String uid) {
        Device d = new Device(uid);
        DEVICES.put(uid, d);
        return d;
    }

    public static Device get(String uid) {
        return uid == null ? null : DEVICES.get(uid);
    }

    /** Forgets every camera and session. */
    public static void clear() {
        DEVICES.clear();
        SESSIONS.clear();
    }

    public static List<Device> onLan() {
        List<Device> lan = new ArrayList<>();
        for (Device d : DEVICES.values()) if (d.onLan && d.online) lan.add(d);
        return lan;
    }

    // ---------------------------------------------------------------- sessions (SDK handles)

    /** An SDK handle: a connection to one camera, and its playback. */
    public static final class Session {
        final String uid;
        public volatile boolean loggedIn, setup, paused;
        final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<>();
        Record playing;
        public long first, frame, frames;
        /** The pause and resume requests the playback received. */
        public volatile int pauseRequests;
        /** When the live stream was opened (0: closed) and how many of its frames were sent. */
        volatile long liveSince;
        long liveFrames;
        int audioChunk;

        Session(String uid) {
            this.uid = uid;
        }

        public Device device() {
            return get(uid);
        }
    }

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static int nextHandle = 1;

    public static synchronized int open(String uid) {
        int handle = nextHandle++;
        SESSIONS.put(handle, new Session(uid));
        return handle;
    }

    public static Session session(int handle) {
        return SESSIONS.get(handle);
    }

    public static void close(int handle) {
        SESSIONS.remove(handle);
    }

    /** 0, 3 wrong account or password, 14 offline or unknown, 15 factory state (account to set). */
    public static int login(int handle, String usrName, String password) {
        Session s = session(handle);
        Device d = s == null ? null : s.device();
        if (d == null || !d.online) return 14;
        if (d.password == null) {
            s.setup = true;
            return 15;
        }
        if (!d.usrName.equals(usrName) || !d.password.equals(password)) return 3;
        s.loggedIn = true;
        return 0;
    }

    /** A CGI command ("cmd=name&key=value...") on a session; the JSON reply, result in out[0]. */
    public static String cgi(int handle, String cgi, int[] out) {
        Session s = session(handle);
        Device d = s == null ? null : s.device();
        Map<String, String> q = query(cgi);
        String cmd = q.get("cmd");
        out[0] = 0;
        if (d == null || !d.online) {
            out[0] = 14;
            return "";
        }
        boolean setup = "changeUserNameAndPwd".equals(cmd) && s.setup;
        if (!s.loggedIn && !setup) {
            out[0] = 6;
            return "";
        }
        synchronized (d) {
            switch (cmd == null ? "" : cmd) {
                case "getDevInfo": {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("uid", d.uid);
                    m.put("mac", d.mac);
                    m.put("devName", d.devName);
                    return GSON.toJson(m);
                }
                case "changeUserNameAndPwd":
                    if (empty(q.get("newUsrName")) || empty(q.get("newPwd"))) break;
                    d.usrName = q.get("newUsrName");
                    d.password = q.get("newPwd");
                    s.loggedIn = false;
                    s.setup = false;
                    return "{}";
                case "getWiFiSetting":
                    for (Network n : d.networks) if (n.ssid.equals(d.ssid)) return GSON.toJson(n);
                    return "{\"ssid\":\"\"}";
                case "getWiFiList":
                    return GSON.toJson(d.networks);
                case "setWiFiSetting":
                    for (Network n : d.networks) {
                        if (n.ssid.equals(q.get("ssid"))) {
                            if (n.encryption && !n.psk.equals(q.get("psk"))) break;
                            d.ssid = n.ssid;
                            return GSON.toJson(n);
                        }
                    }
                    out[0] = 1;
                    return "";
                case "getSystemTime": {
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTimeInMillis(d.now());
                    return String.format("{\"year\":%d,\"mon\":%d,\"day\":%d,\"hour\":%d,\"minute\":%d,\"sec\":%d}",
                            c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                            c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
                            c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
                }
                case "getPBList": {
                    if (!d.sdExist) break;
                    int from = Integer.parseInt(q.get("sTime")), to = Integer.parseInt(q.get("eTime"));
                    int type = Integer.parseInt(q.get("type"));
                    List<Record> found = new ArrayList<>();
                    for (Record r : d.records) {
                        if (r.sTime <= to && r.eTime >= from && (type == 2 || r.recordType == type)) found.add(r);
                    }
                    return GSON.toJson(found);
                }
                case "getSDInfo": {
                    long used = d.sdUsed();
                    return "{\"isExist\":" + d.sdExist + ",\"totalSpace\":" + (d.sdExist ? d.sdTotal : 0)
                            + ",\"freeSpace\":" + (d.sdExist ? d.sdTotal - used : 0) + "}";
                }
                case "formatSD":
                    if (!d.sdExist) break;
                    d.records.clear();
                    return "{}";
                case "getMotionDetectConfig":
                    return "{\"areaHisi\":" + GSON.toJson(d.area) + "}";
                case "setMotionDetectConfig":
                    for (int i = 0; i < 10; i++) {
                        long row = Long.parseLong(q.get("area" + i));
                        if (row < 0 || row > 1023) {
                            out[0] = 4;
                            return "";
                        }
                        d.area[i] = row;
                    }
                    return "{}";
                case "getPTZPresetList":
                    return "{\"pointCnt\":" + d.presets + "}";
                case "ptzStartCruise":
                    if ("AllPresetPoint".equals(q.get("mapName")) && d.presets < 2) break;
                    d.cruise = q.get("mapName");
                    return "{}";
                case "ptzStopCruise":
                    d.cruise = null;
                    return "{}";
                default:
                    out[0] = 12;
                    return "";
            }
        }
        out[0] = out[0] == 0 ? 1 : out[0];
        return "";
    }

    // ---------------------------------------------------------------- live video

    /** Opens the live stream of a logged-in session: 0, or 6 not logged in, 14 offline. */
    public static int openVideo(int handle) {
        Session s = session(handle);
        if (s == null || s.device() == null || !s.device().online) return 14;
        if (!s.loggedIn) return 6;
        s.liveFrames = 0;
        s.liveSince = System.currentTimeMillis();
        return 0;
    }

    public static int closeVideo(int handle) {
        Session s = session(handle);
        if (s == null || s.liveSince == 0) return 1;
        s.liveSince = 0;
        return 0;
    }

    /**
     * The next live frame as RGBA bytes, once it is due (FPS a second): 0, 1 when none is due yet,
     * 14 when the stream is closed or the camera offline.
     */
    public static int nextLiveFrame(int handle, long[] pts, byte[][] data) {
        Session s = session(handle);
        Device d = s == null ? null : s.device();
        if (d == null || !d.online || s.liveSince == 0) return 14;
        if (s.liveFrames >= (System.currentTimeMillis() - s.liveSince) * FPS / 1000 + 1) return 1;
        pts[0] = d.now();
        data[0] = picture((int) (pts[0] / 1000), (int) s.liveFrames++);
        return 0;
    }

    // ---------------------------------------------------------------- playback

    /** Opens the recording that covers sTime..eTime (smart cameras) or has this path (others). */
    public static int openPlayback(int handle, int sTime, int eTime, String path) {
        Session s = session(handle);
        Device d = s == null ? null : s.device();
        if (d == null || !s.loggedIn) return 6;
        synchronized (d) {
            for (Record r : d.records) {
                if (path != null ? path.equals(r.recordPath) : r.sTime <= sTime && r.eTime >= eTime - 1) {
                    s.playing = r;
                    s.first = s.frame = path != null ? 0 : (long) (sTime - r.sTime) * FPS;
                    s.frames = s.first + (path != null ? r.frames() : (long) (eTime - sTime) * FPS);
                    s.audioChunk = 0;
                    s.paused = false;
                    return 0;
                }
            }
        }
        return 1;
    }

    public static int closePlayback(int handle) {
        Session s = session(handle);
        if (s == null || s.playing == null) return 1;
        s.playing = null;
        return 0;
    }

    public static int pause(int handle, boolean pause) {
        Session s = session(handle);
        if (s == null || s.playing == null) return 1;
        s.pauseRequests++;
        s.paused = pause;
        return 0;
    }

    /** seekTime: ms from the start of the playback. */
    public static int seek(int handle, int seekTime) {
        Session s = session(handle);
        if (s == null || s.playing == null || seekTime < 0) return 1;
        s.frame = Math.min(s.first + (long) seekTime * FPS / 1000, s.frames - 1);
        s.audioChunk = (int) (s.frame - s.first);
        return 0;
    }

    /**
     * The next frame of the open playback: the picture as RGBA bytes (this stand-in has no video
     * encoder, so its raw stream carries the same picture), its pts in ms and, on the last frame,
     * the end tag. Returns false while paused or when the playback has ended.
     */
    public static boolean nextFrame(int handle, int[] info, long[] pts, byte[][] data) {
        Session s = session(handle);
        Record r = s == null ? null : s.playing;
        if (r == null || s.paused || s.frame >= s.frames) return false;
        long n = s.frame++;
        long ms = n * 1000 / FPS;
        pts[0] = s.device() != null && s.device().smart ? r.sTime * 1000L + ms : ms;
        info[0] = s.frame >= s.frames ? 1 : 0;
        data[0] = picture((int) (r.sTime + ms / 1000), (int) n);
        return true;
    }

    /** One fifteenth of a second of 8 kHz 16-bit mono sound of the open playback: a 440 Hz tone. */
    public static byte[] nextAudio(int handle) {
        Session s = session(handle);
        if (s == null || s.playing == null || s.paused || s.audioChunk >= s.frames - s.first) return null;
        int samples = 8000 / FPS, start = s.audioChunk++ * samples;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * (start + i) / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /** The camera's picture at a time: a band that moves with each frame over a colour of the time. */
    static byte[] picture(int seconds, int frame) {
        byte[] rgba = new byte[FRAME_W * FRAME_H * 4];
        int x0 = frame % FRAME_W;
        for (int y = 0; y < FRAME_H; y++) {
            for (int x = 0; x < FRAME_W; x++) {
                int i = (y * FRAME_W + x) * 4;
                boolean band = Math.abs(x - x0) < 4;
                rgba[i] = (byte) (band ? 255 : 40 + seconds % 60 * 3);
                rgba[i + 1] = (byte) (band ? 255 : 90);
                rgba[i + 2] = (byte) (band ? 255 : 140);
                rgba[i + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    /** A snapshot as a 24-bit BMP image (the stand-in has no JPEG encoder; decoders read both). */
    static byte[] snapshot(int seconds) {
        int w = FRAME_W, h = FRAME_H * 2, size = 54 + w * h * 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        out.write('B');
        out.write('M');
        for (int v : new int[] {size, 0, 54, 40, w, h}) le32(out, v);
        le32(out, 1 | 24 << 16);
        for (int v : new int[] {0, w * h * 3, 2835, 2835, 0, 0}) le32(out, v);
        byte[] pic = picture(seconds, seconds);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = ((y / 2) * w + x) * 4;
                out.write(pic[i + 2]);
                out.write(pic[i + 1]);
                out.write(pic[i]);
            }
        }
        return out.toByteArray();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        for (int b = 0; b < 4; b++) out.write(v >> (8 * b));
    }

    public static String nextEvent(int handle) {
        Session s = session(handle);
        return s == null ? null : s.events.poll();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> query(String cgi) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : cgi.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
