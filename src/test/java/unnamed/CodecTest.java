/*
 * Round-trips the wire formats: each value is encoded, decoded again and compared with the input.
 * This covers board packing, text, store entries and key ids, bundles that group packets, and the
 * packet cipher, which must also reject data it did not seal.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The wire formats: board packing, strings, store entries, key ids, bundles and the cipher. */
public class CodecTest {

    @Test
    public void boardSurvivesPacking() {
        // A 26 by 10 board of 260 cells, with loose cells, garbage rows with one hole, a full
        // coloured row and a full garbage row, must pack into fewer than 60 bytes and come back
        // cell for cell.
        byte[][] board = new byte[26][10];
        board[20] = new byte[] { 0, 1, 0, 0, 2, 3, 0, 0, 0, 7 };
        board[21] = new byte[] { 0, 0, 0, 0, 0, 4, 4, 0, 0, 0 };
        Arrays.fill(board[22], (byte) 8);
        board[22][4] = 0; // garbage row with one hole
        Arrays.fill(board[23], (byte) 8);
        board[23][0] = 0;
        board[24] = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 1, 2 }; // full
        Arrays.fill(board[25], (byte) 8); // full garbage
        byte[] packed = ByteCodec.packBoard(board);
        assertTrue(packed.length < 60);
        assertArrayEquals(board, ByteCodec.unpackBoard(packed));
    }

    @Test
    public void stringsKeepNonAsciiText() {
        // A string with a non-ASCII letter must survive, and so must an array that holds an empty
        // string.
        assertEquals("Zürich", ByteCodec.readString(ByteCodec.writeString("Zürich")));
        String[] names = { "Zürich", "", "b" };
        assertArrayEquals(names, ByteCodec.readStringArray(ByteCodec.writeStringArray(names)));
    }

    @Test
    public void storeEntryAndKeyIdsSurviveTheWire() {
        // Calling registerDefaults again after Startup.initialize must leave both the id of "5"
        // and the number of names unchanged.
        Startup.initialize();
        short id = KeyResolver.getId("5");
        int count = KeyResolver.getNames().length;
        KeyResolver.registerDefaults(); // a second start must not move the ids
        assertEquals(id, KeyResolver.getId("5"));
        assertEquals(count, KeyResolver.getNames().length);

        // Encodes key name, payload and version 4, and the byte constructor must give all three
        // back.
        byte[] wire = new StoreEntry("5", new byte[] { 1, 2, 3 }, (byte) 4).encode();
        StoreEntry back = new StoreEntry(wire);
        assertEquals("5", back.keyName);
        assertEquals(4, back.version);
        assertArrayEquals(new byte[] { 1, 2, 3 }, back.payload);
    }

    @Test(timeout = 5000)
    public void bundlesKeepEveryChannel() {
        List<Packet> out = new ArrayList<Packet>();
        out.add(new Packet((byte) 50, 3, 0, new byte[] { 9 }));
        out.add(new Packet((byte) 50, 0, 0, new byte[] { 1, 2 }));
        out.add(new Packet((byte) 16, 0, 0, new byte[0]));
        // Two packets use x = 0 and one uses x = 3, so packAll empties the input list and returns
        // two bundles of type 22, one for each x value. Inside a bundle the packets keep their
        // order, and the empty payload stays empty.
        List<Packet> bundles = PacketBundle.packAll(7, out);
        assertTrue(out.isEmpty());
        assertEquals(2, bundles.size());
        for (Packet b : bundles) {
            assertEquals(22, b.type);
            List<Packet> in = new PacketBundle(b.x, b.y, b.data).unpack();
            if (b.x == 3) {
                assertEquals(1, in.size());
                assertArrayEquals(new byte[] { 9 }, in.get(0).data);
            } else {
                assertEquals(0, b.x);
                assertEquals(2, in.size());
                assertEquals(50, in.get(0).type);
                assertArrayEquals(new byte[] { 1, 2 }, in.get(0).data);
                assertEquals(16, in.get(1).type);
                assertEquals(0, in.get(1).data.length);
            }
        }
        // a packet over the bundle size goes out alone in its own bundle
        out.add(new Packet((byte) 50, 0, 0, new byte[9000]));
        out.add(new Packet((byte) 50, 0, 0, new byte[] { 1 }));
        bundles = PacketBundle.packAll(7, out);
        assertTrue(out.isEmpty());
        assertEquals(2, bundles.size());
        // The first bundle unpacks to the whole 9000-byte packet, so the 1-byte packet that
        // follows it goes in the second bundle.
        assertEquals(9000, new PacketBundle(0, 7, bundles.get(0).data).unpack().get(0).data.length);
    }

    @Test
    public void cipherRejectsTamperedAndForeignData() {
        PacketCipher k = new PacketCipher();
        byte[] plain = { 5, 6, 7, 8 };
        byte[] sealed = k.encrypt(plain);
        // A second, separately built cipher opens what the first one sealed.
        assertArrayEquals(plain, new PacketCipher().decrypt(sealed));
        // Flipping one bit of the sealed data makes decrypt return null, and so do 40 zero bytes
        // and the unsealed plain bytes.
        sealed[sealed.length - 1] ^= 1;
        assertNull(k.decrypt(sealed));
        assertNull(k.decrypt(new byte[40]));
        assertNull(k.decrypt(plain));
    }
}
