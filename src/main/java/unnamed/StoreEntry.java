/*
 * Holds a named, versioned byte payload and converts it to and from bytes laid out as a two-byte
 * key id, one version byte, then the payload.
 */
package unnamed;

public class StoreEntry {
    public byte[] payload;
    public byte version;
    public String keyName;

    /**
     * Expects at least three bytes; the id in the first two is mapped back to a name through
     * KeyResolver.
     */
    public StoreEntry(byte[] data) {
        this.keyName = KeyResolver.getName(ByteCodec.readShort(data));
        this.version = data[2];
        this.payload = Clock.skipBytes(data, 3);
    }

    public byte[] encode() {
        // A name without an id yields null; when logging is on, the process exits after logging
        // the name.
        if (KeyResolver.getId(this.keyName) == -1) {
            if (Clock.logEnabled) {
                Clock.log(Strings.text(""));
                Clock.log(Strings.text("") + KeyResolver.getId(this.keyName) + " " + this.keyName);
                System.exit(0);
            }
            return null;
        }
        return Clock.concat(Clock.concat(ByteCodec.writeShort(KeyResolver.getId(this.keyName)), ByteCodec.writeByte(this.version)), this.payload);
    }

    public StoreEntry(String key, byte[] payload, byte version) {
        this.keyName = key;
        this.version = version;
        this.payload = payload;
    }
}
