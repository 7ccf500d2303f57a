package unnamed;

/**
 *
 * A packet carrying a type, a location and a data block
 */

public class Packet {

    /** Packet type */
    public byte type;

    /** X location */
    public int  x;

    /** Y location */
    public int  y;

    /** Packet data block */
    public byte[] data;

    /**
     * Create a copy of another packet, sharing its data block
     *
     * @param that the packet to copy
     */
    public               Packet (Packet that) {
        type = that.type;
        x    = that.x;
        y    = that.y;
        // The data array is shared, not copied, so a change through either packet shows in both.
        data = that.data;
    }

    /**
     * Create an empty packet
     */
    public Packet       () {
        // x and y stay 0 and data stays null, so asText throws until data is set.
        type = 0;
    }

    /**
     * Get the Y location
     * @return the y location of the object described by this packet
     */
    public int          getY    () {
        return y;
    }

    /**
     * Get the X location
     * @return the X location of the object described by this packet
     */

    public int          getX    ()   {
        return x;
    }

    /**
     * Create a new packet
     * @param t the type of packet this is
     * @param xc the x location for the packet
     * @param yc the y location for the packet
     * @param payload the data for the packet
     */
    public               Packet (byte t, int xc, int yc, byte[] payload) {
        type = t;
        x    = xc;
        y    = yc;
        data = payload;
    }

    /**
     * Get the type of this packet
     * @return the packet's type
     */
    public int           getType () {
        // The stored byte is sign-extended: a type of (byte) 200 reads back as -56.
        return type;
    }

    /**
     * Construct a packet
     *
     * @param t the type of packet to content
     * @param xc the x location associated with the object described by the packet
     * @param yc the y location associated with the object described by the packet
     * @param text payload for the packet
     */
    public               Packet (byte t, int xc, int yc, String text) {
        type = t;
        x    = xc;
        y    = yc;
        // Encoded with the platform default charset, the same one asText decodes with.
        data = text.getBytes();
    }

    /**
     * Get the textual interpretation of this packet
     *
     * @return the text payload interpreted and returned
     */
    public String asText () {
        return new String (data);
    }

    /**
     * Compute the checksum of this packet's data
     *
     * @return the checksum of the packet
     */
    public int checksum                  ()        {
        return ByteCodec.sum (data);
    }
}
