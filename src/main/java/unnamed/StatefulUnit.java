/*
 * Declares the operations of a closable unit that sends and receives Packets on a numbered
 * channel.
 */
package unnamed;

public interface StatefulUnit {
    Packet nextPacket();

    void close();

    void setChannel(int channel);

    int getChannel();

    boolean isClosed();

    void send(Packet packet);

    void receive();
}
