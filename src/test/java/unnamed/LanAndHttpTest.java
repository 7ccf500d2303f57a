package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

/** The LAN channel and the HTTP admin page, both on this machine only. */
public class LanAndHttpTest {

    @Test
    public void lanChannelTakesOwnMessagesAndDropsForeignOnes() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port for the channel.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        // an interface-local group: neither the join nor the datagrams leave this machine
        MulticastChannel lan = new MulticastChannel(new PacketCipher(), "ff01::4242", port, 1024);
        try {
            assertFalse(lan.isClosed());
            InetAddress here = InetAddress.getLoopbackAddress();
            try (DatagramSocket raw = new DatagramSocket()) {
                // An unencrypted datagram from another socket must be dropped, not delivered.
                byte[] foreign = "9plain".getBytes();
                raw.send(new DatagramPacket(foreign, foreign.length, here, port));
            }
            // the type/text separator is hidden, so the type is one digit
            lan.send(new Message(9, here, port, "server"));
            Message m = null;
            // Polls every 10 ms for up to 5 s.
            for (long end = System.currentTimeMillis() + 5000; m == null && System.currentTimeMillis() < end; Thread.sleep(10))
                m = lan.poll();
            assertNotNull(m);
            assertEquals(9, m.type);
            assertEquals("server", m.text);
            // After a pause nothing more may arrive: the foreign datagram is dropped and the own
            // one not repeated.
            Thread.sleep(200);
            assertNull(lan.poll());
        } finally {
            lan.shutdown();
        }
    }

    @Test
    public void httpAdminAnswersOnThisMachine() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new AuthHandler(new Constants(), "", port);
        // NO_PROXY keeps a system proxy from answering for localhost.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/status").openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        // Even the unknown-command answer comes with status 200.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        // the login and status commands have hidden names: any path gets the unknown-command
        // answer, the command followed by code 19
        assertEquals("/status19", body.toString("UTF-8"));
    }

    @Test
    public void adminLoginChecksTheConfiguredAccount() throws Exception {
        // no password in the config: no login gets in, the former built-in one neither
        assertFalse(new Constants().checkLogin("", "1234"));
        assertFalse(new Constants().checkLogin("", ""));
        // a session whose account is "op"/"op"; login and parameter names are hidden ("")
        ReplicatedStore store = new ReplicatedStore(true, new Game());
        store.putInts("", new int[0]); // no players
        Session admin = new Session() {
            public ReplicatedStore getStore() { return store; }
            public LogBuffer getLog() { return new LogBuffer(1); }
            public boolean checkLogin(String user, String password) { return user.equals("op") && password.equals("op"); }
            public void runCommand(String command) { }
            public LogBuffer getMessages() { return new LogBuffer(1); }
            public void addLogLine(String line) { }
        };
        Properties query = new Properties();
        // Both hidden parameter names are "", so this one entry gives "op" as user and as
        // password.
        query.setProperty("", "op");
        // Port 0: the handler is called directly, not over a socket.
        Response r = new AuthHandler(admin, "", 0).handle("", "GET", new Properties(), query);
        assertTrue(r.header.getProperty("").length() > 0); // the new token
    }
}
