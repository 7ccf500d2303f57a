/*
 * Frames, encrypts and exchanges typed packets over one TCP socket, opened either by connecting
 * out or by wrapping an accepted socket with a channel number. Outgoing packets become a type byte
 * plus data, are encrypted, prefixed with a 4-byte length and handed to a background AsyncWriter
 * thread. Incoming bytes are pulled by repeated receive() calls, which parse headers and bodies
 * only when enough bytes are buffered, decrypt them and queue the packets for nextPacket().
 * Statistics gathered along the way are logged by close(), which also nulls the socket so every
 * later call returns early.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class PacketConnection implements StatefulUnit {
  private int channel = 0;
  private Socket socket;

  private BufferedInputStream input;

  private AsyncWriter writer;


  private PacketCipher cipher;

  /**
   * Length of the body still awaited, or -1 while no header has been read; it survives between
   * receive() calls so a body arriving in pieces is waited for.
   */
  private int pendingLength = -1;

  /**
   * Filled by receive() and drained by nextPacket() in arrival order.
   */
  private LinkedList<Packet> packetQueue = new LinkedList<Packet>();


  /**
   * Only picks which closing message close() logs.
   */
  private boolean clientSide = false;

  private long errorCount;
  private long receivedPacketCount;
  private long sentPacketCount;


  private long sentBytes;
  private long receivedBytes;

  /**
   * Set at construction and then only when a type-16 packet arrives; getIdleTime() measures from
   * it.
   */
  private long lastActivityTime;
  /**
   * close() overwrites this with the elapsed time in whole seconds.
   */
  private long startTime;

  /**
   * Largest byte count ever seen waiting in the input buffer.
   */
  private int peakAvailable;

  /**
   * Count only type-22 packets; packedBytes actually sums how many packets each bundle holds.
   */
  private long reliablePacketCount, reliableBytes, packedBytes;

  private boolean joined = false;

  public PacketConnection(PacketCipher cipher, String ip, int port) throws ConnectException, SocketTimeoutException {
    try {
      this.cipher = cipher;
      this.socket = new Socket();
      // Connect waits at most 1000 ms; the read timeout below is also 1000 ms.
      socket.connect(new InetSocketAddress(ip, port), 1000);
      socket.setSoTimeout(1000);
      socket.setKeepAlive(true);

      this.clientSide = true;

      Clock.log(Localizer.localize(""));
      Clock.log(Localizer.localize("") + socket.getReceiveBufferSize() + Localizer.localize(""));
      Clock.log(Localizer.localize("") + socket.getSendBufferSize() + Localizer.localize(""));

      this.writer = new AsyncWriter(new BufferedOutputStream(socket.getOutputStream()));
      writer.setDaemon(true);
      writer.setPriority(Thread.MAX_PRIORITY);
      writer.start();

      this.input = new BufferedInputStream(socket.getInputStream());

      this.startTime = Clock.currentTimeMillis();
      this.lastActivityTime = Clock.currentTimeMillis();
    } catch (SocketTimeoutException e) {
      // Caught before IOException because it is a subclass; it is rethrown unchanged while other
      // failures become ConnectException.
      try { socket.close(); } catch (IOException e2) { }
      throw e;
    } catch (IOException e) {
      try { socket.close(); } catch (IOException e2) { }
      throw new ConnectException();
    }
  }

  /**
   * Server-side constructor for an already accepted socket; failures are logged, not thrown.
   */
  public PacketConnection(PacketCipher kp, Socket sk, int channel) {
    try {
      this.cipher = kp;
      this.socket = sk;
      this.channel = channel;

      socket.setSoTimeout(1000);
      socket.setKeepAlive(true);

      Clock.log(Localizer.localize("") + channel);
      Clock.log(Localizer.localize("") + socket.getReceiveBufferSize() + Localizer.localize(""));
      Clock.log(Localizer.localize("") + socket.getSendBufferSize() + Localizer.localize(""));

      this.input = new BufferedInputStream(socket.getInputStream());

      this.writer = new AsyncWriter(new BufferedOutputStream(socket.getOutputStream()));
      writer.setDaemon(true);
      writer.setPriority(Thread.MAX_PRIORITY);
      writer.start();


      this.startTime = Clock.currentTimeMillis();
      this.lastActivityTime = Clock.currentTimeMillis();
    } catch (IOException e) {
      Clock.logError(e);
      try { sk.close(); } catch (IOException e2) { }
      this.socket = null; // closed: later calls return at once
    }
  }

  // true once the connection is closed or was never opened (as ClientAcceptor.isClosed)
  public boolean isClosed() {
    if (socket == null)
      return true;

    return socket.isClosed();
  }


  // logs the connection statistics and closes the connection
  public void close() {
    if(socket == null)
      return;
    if(clientSide) {
      Clock.log(Localizer.localize(""));
    } else {
      Clock.log(Localizer.localize("") + channel + Localizer.localize(""));
    }
    Clock.log(Localizer.localize("") + errorCount + Localizer.localize(""));
    Clock.log(Localizer.localize("") + peakAvailable + Localizer.localize(""));
    Clock.log(Localizer.localize("") + sentPacketCount);
    Clock.log(Localizer.localize("") + receivedPacketCount);
    Clock.log(Localizer.localize("") + sentBytes / 1024 + Localizer.localize(""));
    Clock.log(Localizer.localize("") + receivedBytes / 1024 + Localizer.localize(""));
    Clock.log(Localizer.localize("") + reliablePacketCount);
    if(reliablePacketCount > 0) {
      Clock.log(Localizer.localize("") + reliableBytes / reliablePacketCount);
      Clock.log(Localizer.localize("") + (double)packedBytes / (double)reliablePacketCount);
    }
    // wahre startzeit korrigieren
    startTime = (Clock.currentTimeMillis() - startTime) / 1000;
    Clock.log(Localizer.localize("") + startTime + Localizer.localize(""));
    // Guards the division; bytes are truncated to whole KiB first, so 5120 bytes over 2 s logs
    // 2.5.
    if(startTime > 0) {
      Clock.log(Localizer.localize("") + ((double)(sentBytes / 1024) / (double)startTime) + Localizer.localize(""));
      Clock.log(Localizer.localize("") + ((double)(receivedBytes / 1024) / (double)startTime) + Localizer.localize(""));
    }
    Clock.log(Localizer.localize(""));

    try {
      // Shutting down both directions before closing; the writer is interrupted so its thread
      // stops waiting.
      if(!socket.isClosed()) {
        socket.shutdownInput();
        socket.shutdownOutput();
      }
      writer.interrupt();

      input.close();
      socket.close();

      socket = null;
    } catch (IOException e1) {
      Clock.logError(e1);
    }
  }

  public void send(Packet mess) {
    if(socket == null)
      return;
    if(!socket.isClosed() && socket.isConnected() && writer.isAlive()) {
      // An empty array lets concat and the byte statistics below work on null data.
      if(mess.data == null || mess.data.length == 0)
        mess.data = new byte[0];
      byte[]temp;

      // Frame plaintext is one type byte followed by the data.
      temp = Clock.concat(ByteCodec.writeByte(mess.type), mess.data);// needs to be encrypted



      byte[] encrypted = cipher.encrypt(temp);


    // prefix the length
    temp = Clock.concat(ByteCodec.writeInt(encrypted.length), encrypted);

    writer.enqueue(temp);

    // stats
    sentPacketCount++;
    if(mess.type == 22) {
      reliablePacketCount++;
      reliableBytes += mess.data.length;
      PacketBundle lst = new PacketBundle(mess.x,mess.y,mess.data);

      packedBytes += lst.getPacketCount();
    }
    // The 4 counts the length prefix.
    sentBytes += encrypted.length + 4;
    } else {
      // Reached when the socket is closed or the writer thread has died.
      close();
      Clock.log(Localizer.localize(""));
    }
  }

  public Packet nextPacket() {
    if(packetQueue.isEmpty())
      return null;

    return packetQueue.removeFirst();
  }

  public void setChannel(int channel) {
    if(socket == null)
      return;
    this.channel = channel;
  }

  public int getChannel() {
    return channel;
  }

  /**
   * Milliseconds since the last type-16 packet, or since construction.
   */
  public long getIdleTime() {
    return Clock.currentTimeMillis() - lastActivityTime;
  }

  public void markJoined() {
    this.joined = true;
  }

  public boolean isJoined() {
    return joined;
  }

  // reads all complete packets that are available and queues them
  @Override
  public void receive() {
    if(socket == null)
      return;
    if(socket.isClosed() && !socket.isConnected()) {
      close();// to make sure
      Clock.log(Localizer.localize(""));
      return;
    }

    try {
      boolean flag = true;
      // Loops until neither a header nor a complete body can be read from what is buffered.
      while(flag) {

        if(input.available() > peakAvailable)
          peakAvailable = input.available();

        // A header is read only when all 4 bytes are available, so it is never split.
        if(pendingLength == -1 && input.available() >= 4) {
          byte[]temp = new byte[4];

          input.read(temp);
          pendingLength = ByteCodec.readLength(temp);
          // A negative length is logged and discarded; the loop then ends because no body is
          // pending.
          if(pendingLength < 0) {
            Clock.log(Localizer.localize("") + pendingLength);
            pendingLength = -1;
          }
        }

        if(pendingLength > 0 && input.available() >= pendingLength) {

          if(pendingLength >= 8192)
            Clock.log(Localizer.localize(""));
          byte[] temp = new byte[pendingLength];
          input.read(temp);

        // On decryption failure the consumed body is dropped and the counters are not updated.
        if((temp = cipher.decrypt(temp)) == null) {
          // packet couldn't get decrypted correctly
          pendingLength = -1;
          continue;
        }



          if(temp.length > 0) {
            byte type = temp[0];

            // The packet is stamped with this connection's channel and carries the plaintext minus
            // its type byte.
            Packet packet = new Packet(type, 0, channel, Clock.skipBytes(temp, 1));
            // Type 22 is a bundle: its contained packets are queued individually in place of the
            // bundle.
            if(packet.type == 22) {
              // we need to add all packed packets
              PacketBundle lst = new PacketBundle(packet.x,packet.y,packet.data);
              for(Packet pt : lst.unpack())
                packetQueue.addLast(pt);
            } else
              packetQueue.addLast(packet);


            if(packet.getType() == 16)
              lastActivityTime = Clock.currentTimeMillis();
          }
          receivedPacketCount++;
          // Counts the body plus its 4-byte header.
          receivedBytes += pendingLength + 4;
          pendingLength = -1;
        } else {
          flag = false;
        }

      }
    } catch(SocketException exc) {
      Clock.logError(exc);
      close();
    } catch(IOException e) {
      Clock.logError(e);
    }
  }

  public InetAddress getRemoteAddress() {
    if(socket == null)
      return null;
    return socket.getInetAddress();
  }
}
