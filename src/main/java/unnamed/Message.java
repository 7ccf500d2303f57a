/*
 * A holder for a type number, text, and peer address and port: MulticastChannel sends to that
 * address and fills it from received packets.
 */
package unnamed;

import java.net.InetAddress;

public class Message
{
    public int type;
    public InetAddress address;
    public int port;
    public String text;
    
    public Message( int type, InetAddress address, int port, String text )
    {
        this.type = type;
        this.address = address;
        this.port = port;
        this.text = text;
    }
}
