package standin;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the cloud server's gateway command relay (part of a server that commands other
 * machines): TCP on Hosts.ip():25001, one JSON line in (the session, the phone, the gateway's MAC,
 * the command data, delete/clear), JSON lines out: {"progress":N} while a command runs, then
 * {"result":1,"data":reply}, {"result":2} while the gateway is busy with another command, or
 * {"result":0,"error":reason}. The simulated gateway (CloudGateways) carries the command out
 * (GatewayCommands); an offline gateway never answers.
 */
public final class GatewayRelay {
    public static final int PORT = 25001;
    private static GatewayRelay instance;
    private final Gson gson = new Gson();
    private final Map<String, ReentrantLock> busy = new LinkedHashMap<>();

    /** One connection: writes the relay's reply lines. */
    static final class Exchange {
        private final OutputStream out;
        private final Gson gson = new Gson();

        Exchange(OutputStream out) {
            this.out = out;
        }

        void send(Object reply) {
            try {
                out.write((gson.toJson(reply) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void progress(int percent) {
            send(Map.of("progress", percent));
        }
    }

    /** The relay of this JVM, started on first use. */
    public static synchronized GatewayRelay get() {
        if (instance == null) {
            try {
                instance = new GatewayRelay();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private GatewayRelay() throws IOException {
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName(Hosts.ip()));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "gateway-relay");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway-relay");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            GatewayCommands.Request request = gson.fromJson(line, GatewayCommands.Request.class);
            request.exchange = new Exchange(s.getOutputStream());
            Object reply = handle(request);
            if (reply != null) {
                request.exchange.send(reply);
            } else {
                s.setSoTimeout(60000);
                s.getInputStream().read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply, or null when the gateway does not answer. */
    private Object handle(GatewayCommands.Request request) {
        CloudServer.Member member = CloudServer.get().session(Map.of("sid", String.valueOf(request.sid)));
        Gateway gw = CloudGateways.byMac(request.gwmac);
        if (gw == null) {
            return CloudServer.fail("unknown gateway");
        }
        // A gateway being set up (no owner yet) takes commands addressed by its MAC alone.
        if (gw.owner != null && (member == null || !gw.member(member.phonemac))) {
            return CloudServer.fail("session");
        }
        if (!gw.online) {
            return null;
        }
        String code = request.get("funcationCode");
        GatewayCommands.Command command = code == null ? null : GatewayCommands.get(code);
        if (command == null) {
            return CloudServer.fail("function " + code);
        }
        ReentrantLock lock;
        synchronized (busy) {
            lock = busy.computeIfAbsent(gw.mac, k -> new ReentrantLock());
        }
        if (!lock.tryLock()) {
            return Map.of("result", 2);
        }
        try {
            synchronized (gw) {
                return CloudServer.ok(command.apply(gw, request));
            }
        } catch (GatewayCommands.Refused e) {
            return CloudServer.fail(e.getMessage());
        } finally {
            lock.unlock();
        }
    }
}
