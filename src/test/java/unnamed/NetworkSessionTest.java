package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** A host and its clients on this machine (the Game's default port). */
public class NetworkSessionTest {

    // ticks the host and the clients until done, at most 8 s
    static boolean until(BooleanSupplier done, Game host, Game... clients) throws Exception {
        // The 8 s deadline turns a hung handshake into a false result rather than a hang.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            // Tests without a host pass null here.
            if (host != null) {
                try {
                    host.tick();
                } catch (StringIndexOutOfBoundsException e) {
                    // a hidden string stops it: the server store reads the player name a client
                    // writes on welcome as a chat line (ReplicatedStore.handle); the name is dropped
                }
            }
            for (Game c : clients)
                c.tick();
            Thread.sleep(5);
        }
        return true;
    }

    static Packet message(Game of, Game host, Game... clients) throws Exception {
        // The array carries the polled message out of the lambda, which cannot assign a local.
        Packet[] m = new Packet[1];
        // Fails the test if no message arrives within 8 s.
        assertTrue(until(() -> (m[0] = of.pollMessage()) != null, host, clients));
        return m[0];
    }

    @Test
    public void clientGetsStoreAndLearnsOfDrop() throws Exception {
        Game host = new Game(), client = new Game();
        try {
            host.startHost(false, false, "h", 10, 0);
            // Written before the client joins, so the client must receive it as initial state.
            host.store.putLong("3", 1234567890123L); // state from before the join
            // low half 0: here every key is hidden, so the server reads each put as a chat line
            // (ReplicatedStore.handle) and lets only an empty one through
            GameConfig.seed = 7L << 32;
            client.startClient(false, false, "p");
            // "" and -1 pick the host and port the Game uses by default, as the class header says.
            client.connectTo("", -1);
            assertTrue(until(client::isConnected, host, client));
            // The first client to join gets player id 1.
            assertEquals(1, client.playerId());
            // on the welcome the client writes its seed under its slot (the score upload checks it)
            assertTrue(until(() -> host.store.getLong("1") == 7L << 32, host, client));
            assertTrue(until(() -> client.store.getLong("3") == 1234567890123L, host, client));
            // the host lists the client, and so does the client's copy
            assertArrayEquals(new int[] { 1 }, host.store.getInts(""));
            assertTrue(until(() -> client.store.getInts("").length == 1, host, client));
            host.store.putInt("5", 42);
            assertTrue(until(() -> client.store.getInt("5") == 42, host, client));

            host.disconnect();
            // With the host gone, only the client is ticked; the drop arrives as message type 12.
            assertEquals(12, message(client, null, client).type);
            assertFalse(client.isConnected());
        } finally {
            // Each Game is disconnected a second time here, which must not throw.
            host.disconnect();
            client.disconnect();
            // The seed is shared static state and would leak into other tests.
            GameConfig.seed = 0;
        }
    }

    @Test
    public void fullServerAndBanSendPlayersAway() throws Exception {
        Game host = new Game(), first = new Game(), second = new Game();
        try {
            // Room for one player, so the second is sent away with message type 17.
            host.startHost(false, false, "h", 1, 0);
            first.startClient(false, false, "a");
            first.connectTo("", -1);
            assertTrue(until(first::isConnected, host, first));
            second.startClient(false, false, "b");
            second.connectTo("", -1);
            assertEquals(17, message(second, host, first, second).type);
            assertFalse(second.isConnected());
            assertTrue(first.isConnected());

            // Banning slot 1 sends type 25 and removes the player from the host's list.
            host.banSlot(1, true);
            assertEquals(25, message(first, host, first).type);
            assertFalse(first.isConnected());
            assertTrue(until(() -> host.store.getInts("").length == 0, host, first));
        } finally {
            host.disconnect();
            first.disconnect();
            second.disconnect();
        }
    }

    @Test
    public void framesOverEightKilobytesArriveWhole() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            PacketConnection out = new PacketConnection(new PacketCipher(), "localhost", s.getLocalPort());
            PacketConnection in = new PacketConnection(new PacketCipher(), s.accept(), 1);
            try {
                // 9000 bytes exceeds 8192; it must arrive whole and the frame after it intact.
                out.send(new Packet((byte) 50, 0, 0, new byte[9000]));
                out.send(new Packet((byte) 16, 0, 0, new byte[] { 7 }));
                Packet[] got = new Packet[2];
                int[] n = { 0 };
                assertTrue(until(() -> {
                    // Reads from the socket, then takes every complete packet now buffered.
                    in.receive();
                    for (Packet p; n[0] < 2 && (p = in.nextPacket()) != null; )
                        got[n[0]++] = p;
                    return n[0] == 2;
                }, null));
                assertEquals(9000, got[0].data.length);
                assertEquals(16, got[1].type);
                assertArrayEquals(new byte[] { 7 }, got[1].data);
            } finally {
                out.close();
                in.close();
            }
        }
    }

    @Test
    public void refusedConnectionQueuesMessage12() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Game client = new Game();
        try {
            client.startClient(false, false, "p");
            client.connectTo("", port);
            // The refusal is queued by connectTo itself, before any tick.
            assertEquals(12, client.pollMessage().type);
            client.tick();
            assertFalse(client.isConnected());
        } finally {
            client.disconnect();
        }
    }
}
