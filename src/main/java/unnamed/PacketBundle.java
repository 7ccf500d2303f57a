/*
 * Packs the packets of one channel into a byte buffer of entries, each holding a 2-byte length, a
 * type byte and a payload. A bundle stops before it would pass 8192 bytes. pack takes the packets
 * it uses out of the caller's list. packAll calls it per channel until nothing is left and wraps
 * each bundle as a type-22 Packet. unpack reads the buffer back into Packets that carry the
 * bundle's channel and sequence.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class PacketBundle
{
    private int sequence;
    private int channel;
    private byte[] data;

    public PacketBundle(final int channel, final int seq, final byte[] data) {
        this.data = new byte[0];
        this.channel = channel;
        this.sequence = seq;
        this.data = data;
    }

    public static PacketBundle pack(final int channel, final int seq, final List<Packet> packets) {
        byte[] res = new byte[0];
        // i is not advanced after a removal because the list shifts the next packet into position
        // i.
        for (int i = 0; i < packets.size(); ) {
            Packet x = packets.get(i);
            // Packets on other channels stay in the list for their own bundle
            if (x.x != channel) {
                i++;
                continue;
            }
            // The size cap applies only when the buffer already holds data, so a single packet
            // larger than 8192 bytes still forms a bundle on its own.
            if (res.length > 0 && res.length + x.data.length > 8192) {
                Clock.log(Localizer.get(""));
                return new PacketBundle(channel, seq, res);
            }
            // The length counts the type byte too: a 10-byte payload writes length 11 and adds 13
            // bytes to the buffer.
            res = Clock.concat(res, ByteCodec.writeShort((short)(x.data.length + 1)));
            res = Clock.concat(res, new byte[] { x.type });
            res = Clock.concat(res, x.data);
            packets.remove(i);
        }
        if (res.length != 0) {
            return new PacketBundle(channel, seq, res);
        }
        // null means no packet of this channel was left in the list; packAll uses this to stop its
        // loop.
        return null;
    }

    public int getSequence() {
        return this.sequence;
    }

    public byte[] getData() {
        // A copy is returned, so callers cannot change the bundle's bytes.
        return this.data.clone();
    }

    public int getChannel() {
        return this.channel;
    }

    public List<Packet> unpack() {
        byte[] data = this.data.clone();
        byte[] x = data.clone();
        byte[] lst = new byte[0];
        byte typ = 0;
        short len = 0;
        List<Packet> ret = new LinkedList<Packet>();
        // Each entry: 2-byte length (type byte + payload), type byte, payload
        while (x.length > 0) {
            // Fewer than 3 bytes cannot hold a length and a type, so any such trailing bytes are
            // dropped.
            if (data.length < 3) {
                break;
            }
            len = ByteCodec.readShort(data);
            x = Clock.skipBytes(data, 2);
            // A length of 0 or one past the remaining bytes stops parsing, returning only the
            // entries decoded so far.
            if (len < 1 || len > x.length) {
                break;
            }
            typ = x[0];
            // len includes the type byte, so len 3 yields a 2-byte payload.
            lst = new byte[len - 1];
            System.arraycopy(x, 1, lst, 0, len - 1);
            data = Clock.skipBytes(x, len);
            x = data.clone();
            ret.add(new Packet(typ, this.channel, this.sequence, lst));
        }
        return ret;
    }

    public int getPacketCount() {
        // Parses the whole buffer on every call.
        return this.unpack().size();
    }

    public static List<Packet> packAll(final int sequence, final List<Packet> packets) {
        // Counts packets per channel, so every Packet's channel must lie in 0 to 15 or indexing
        // throws.
        final int[] array = new int[16];
        final List<Packet> lst = new LinkedList<Packet>();
        for (final Packet x : packets) {
            ++array[x.x];
        }
        for (int i = 0; i < array.length; ++i) {
            // Only channels with at least one packet are packed; each pack call consumes up to
            // 8192 bytes' worth of them from the input list.
            if (array[i] != 0) {
                PacketBundle p;
                while ((p = pack(i, sequence, packets)) != null) {
                    lst.add(new Packet((byte)22, p.getChannel(), p.getSequence(), p.getData()));
                }
            }
        }
        return lst;
    }
}
