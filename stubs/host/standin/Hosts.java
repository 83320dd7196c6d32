package standin;

/**
 * Where the stand-ins listen, and the settings that point this JVM's app at them. The loopback
 * address is 127.0.0.1 unless the system property standin.ip names another one (two builds on one
 * machine then keep their fixed ports apart).
 */
public final class Hosts {
    private Hosts() {
    }

    public static String ip() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    /**
     * Starts the cloud stand-in and routes every plain-http request of this JVM to it, so that the
     * fixed region addresses of the server choice reach it too.
     */
    public static CloudServer cloud() {
        CloudServer cloud = CloudServer.get();
        System.setProperty("http.proxyHost", ip());
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        return cloud;
    }
}
