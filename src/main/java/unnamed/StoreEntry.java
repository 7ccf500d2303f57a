package unnamed;

public class StoreEntry {
    public byte[] payload;
    public byte flags;
    public String keyName;

    public StoreEntry(byte[] bArr) {
        this.keyName = KeyResolver.getName(ByteCodec.readShort(bArr));
        this.flags = bArr[2];
        this.payload = Clock.skipBytes(bArr, 3);
    }

    public byte[] encode() {
        if (KeyResolver.getId(this.keyName) == -1) {
            if (Clock.logEnabled) {
                Clock.log(Strings.text(""));
                Clock.log(Strings.text("") + KeyResolver.getId(this.keyName) + " " + this.keyName);
                System.exit(0);
            }
            return null;
        }
        return Clock.concat(Clock.concat(ByteCodec.writeShort(KeyResolver.getId(this.keyName)), ByteCodec.writeByte(this.flags)), this.payload);
    }

    public StoreEntry(String str, byte[] bArr, byte b) {
        this.keyName = str;
        this.flags = b;
        this.payload = bArr;
    }
}
