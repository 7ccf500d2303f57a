/*
 * Joins a multicast group on a port and, from the constructor, starts a thread that receives
 * datagrams, decrypts them with the cipher and queues the parsed Message objects. Other threads
 * take them in arrival order with poll, while send encrypts a type and text and sends them to the
 * message's address. The inbox is shared between the receive thread and callers under this
 * object's monitor. shutdown clears the thread field, which stops the receive loop, then leaves
 * the group and closes the socket.
 */
package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class MulticastChannel
    implements Runnable
{

    /**
     * Can run from the receive thread or a caller, and more than once: clearing thread first ends
     * the loop, and a second leaveGroup on the closed socket fails into the ignored IOException.
     */
    public void shutdown()
    {
    	Clock.log(Strings.decode("") + this.thread);
        thread = null;
        if(socket == null)
            return;
        try
        {
            socket.leaveGroup(group);
        }
        catch(IOException ioexception) { }
        socket.close();
    }

    /**
     * The thread is started only after every field is set, so run sees them all. A BindException
     * reaches the caller, while other failures are logged and shut the channel down, leaving an
     * object whose isClosed reports true.
     */
    public MulticastChannel(PacketCipher cipher, String group, int port, int maxpacketsize)
        throws BindException
    {
        inbox = new LinkedList<Message>();
        this.cipher = cipher;
        bufferSize = maxpacketsize;
        try
        {
            this.group = InetAddress.getByName(group);
            socket = new MulticastSocket(port);
            // The one-second timeout wakes receive regularly so run can re-check whether shutdown
            // cleared its thread.
            socket.setSoTimeout(1000);
            socket.joinGroup(this.group);
            thread = new Thread(this);
            thread.start();
            Clock.log(Strings.decode("") + thread);
        }
        catch(BindException bindexception)
        {
            throw bindexception;
        }
        catch(SocketException socketexception)
        {
            Clock.logError(socketexception);
            Clock.log(Strings.decode(""));
            shutdown();
        }
        catch(IOException ioexception)
        {
            Clock.logError(ioexception);
            shutdown();
        }
    }


    public boolean isClosed()
    {
        if(socket == null)
            return true;
        else
            return socket.isClosed();
    }

    /**
     * Returns the oldest queued message, or null when none has arrived.
     */
    public synchronized Message poll()
    {
        if(inbox.isEmpty())
            return null;
        else
            return inbox.removeFirst();
    }

    public void send(Message message)
    {
        if(socket == null)
            return;
        try
        {
            if(!socket.isClosed())
            {
                // A null or empty text is replaced by a space in the caller's own Message; the
                // payload is the decimal type followed by the text, e.g. type 3 and "hi" become
                // "3hi".
                if(message.text == null || message.text.equals(""))
                    message.text = " ";
                byte bytes[] = cipher.encrypt((message.type + "" + message.text).getBytes());
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length, message.address, message.port);
                socket.send(packet);
            }
        }
        catch(SocketException socketexception)
        {
            Clock.logError(socketexception);
            shutdown();
        }
        catch(IOException ioexception)
        {
            Clock.logError(ioexception);
            shutdown();
        }
    }

    @Override
    public void run()
    {
        if(socket == null)
            return;
        for (Thread _thread = Thread.currentThread(); this.thread == _thread; ) {
        	if (socket.isClosed())
        		break;
        	
            try
            {
                // A datagram longer than bufferSize is cut to it, and the copy trims the array to
                // the received length before decrypting.
                byte buffer[] = new byte[bufferSize];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte temp[] = packet.getData();
                byte newbuffer[] = new byte[packet.getLength()];
                System.arraycopy(temp, 0, newbuffer, 0, packet.getLength());
                if((newbuffer = cipher.decrypt(newbuffer)) != null)
                {
                    String message = new String(newbuffer);
                    if(!message.equals(""))
                    {
                        // Packets whose first part is not an int are dropped through the
                        // NumberFormatException; the second part becomes the message text.
                        String parts[] = message.split("", 2);
                        if(parts.length == 2)
                            synchronized(this) { inbox.addLast(new Message(Integer.parseInt(parts[0]), packet.getAddress(), packet.getPort(), parts[1])); }
                    }
                }
            }
            catch(NumberFormatException ex) { }
            catch(SocketTimeoutException ex) { }
            catch(SocketException socketexception)
            {
                shutdown();
            }
            catch(IOException ioexception)
            {
                Clock.logError(ioexception);
                shutdown();
            }
        }
    }

    private int bufferSize;
    private LinkedList<Message> inbox;
    private InetAddress group;
    private MulticastSocket socket;
    private PacketCipher cipher;
    /**
     * volatile so the receive loop sees shutdown's null without locking.
     */
    private volatile Thread thread;
}
