package unnamed;

public interface PacketEndpoint {
    Packet2 nextPacket();

    void close();

    void setChannel(int channel);

    int getChannel();

    boolean isClosed();

    void send(Packet2 packet);

    void receive();
}
