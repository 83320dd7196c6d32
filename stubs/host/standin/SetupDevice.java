package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a gateway's LAN side while it is being set up (a device, not rebuilt), on
 * {@link Hosts#ip()}. UDP 48899: the discovery text "HF-A11ASSISTHREAD" is answered "ip,mac",
 * "+ok" (command mode) gets no answer, and each AT command is answered "+ok". TCP 25000: a bare
 * connection is the app's probe; a packet ("command,mac,value in hex", as TcpPacket builds it) is
 * answered "000DD" for the server address (001) and the phone (002), and "000OK" for the firmware
 * question (003) and the end of set-up (004). It keeps what it was told. Nothing is broadcast.
 */
public class SetupDevice {
    public final String mac;
    /** What the app told it: its server address, the phone it reports to, the Wi-Fi to join. */
    public volatile String server, phone, ssid, key, mode;
    /** Whether AT+Z restarted it, and whether it was told to leave set-up. */
    public volatile boolean restarted, exited;
    private final DatagramSocket udp;
    private final ServerSocket tcp;

    public SetupDevice(String mac) throws IOException {
        this.mac = mac;
        InetAddress host = InetAddress.getByName(Hosts.ip());
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, 48899));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, 25000));
        daemon(this::serveUdp);
        daemon(this::serveTcp);
    }

    public void stop() throws IOException {
        udp.close();
        tcp.close();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "setup-device");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveUdp() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                String reply = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim());
                if (reply != null) {
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private String answer(String text) {
        if (text.equals("HF-A11ASSISTHREAD")) return Hosts.ip() + "," + mac;
        if (!text.startsWith("AT+")) return null;
        String value = text.substring(text.indexOf('=') + 1);
        if (text.startsWith("AT+WSSSID=")) ssid = value;
        else if (text.startsWith("AT+WSKEY=")) key = value;
        else if (text.startsWith("AT+WMODE=")) mode = value;
        else if (text.equals("AT+Z")) restarted = true;
        return "+ok\r\n\r\n";
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket client = tcp.accept();
                daemon(() -> answer(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (Socket connection = client) {
            connection.setSoTimeout(10000);
            byte[] buffer = new byte[1024];
            int length = connection.getInputStream().read(buffer);
            if (length <= 0) return;
            String[] packet = new String(buffer, 0, length, StandardCharsets.US_ASCII).split(",", -1);
            byte[] value = new byte[packet[2].length() / 2];
            for (int i = 0; i < value.length; i++) {
                value[i] = (byte) Integer.parseInt(packet[2].substring(2 * i, 2 * i + 2), 16);
            }
            String reply = "000OK";
            switch (packet[0]) {
                case "001": server = new String(value, StandardCharsets.UTF_8); reply = "000DD"; break;
                case "002": phone = new String(value, StandardCharsets.UTF_8); reply = "000DD"; break;
                case "004": exited = true; break;
                default: break;
            }
            connection.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException | RuntimeException e) {
            // a broken packet closes the connection unanswered
        }
    }
}
