package unnamed;

import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;

/**
 * The network end of one game: a server (ClientAcceptor, a slot id per connection) or a client
 * (PacketConnection), the ReplicatedStore on top of it, the messages for the menus and the LAN list.
 * Packets 50/51 go to the store, 52 is the server's welcome (slot id and clock), 16 keeps the
 * connection alive, all others are messages (pollMessage).
 */
public class Game implements Updatable
{
	public static final int DEFAULT_PORT = 23232;
	// LAN announcements: multicast group and port
	private static final String LAN_GROUP = "239.255.23.23";
	private static final int LAN_PORT = 23233;
	private static final long KEEP_ALIVE_MILLIS = 1000;
	private static final long ANNOUNCE_MILLIS = 2000;
	
	public ReplicatedStore store; // null until started
	
	private PacketCipher cipher = new PacketCipher();
	private ClientAcceptor acceptor; // server side
	private PacketConnection connection; // client side
	private MulticastChannel lan; // server: announces itself, client: lists the servers
	private InetAddress group;
	private LinkedList<Packet> messages = new LinkedList<Packet>();
	
	private int id = 0; // own slot; 0 on the server
	private boolean welcomed; // a client got its slot id
	private long clockOffset; // server clock - own clock
	private String name = ""; // server name or player name
	private int maxClients;
	private int threshold;
	private Session owner;
	private boolean framed; // registered with the client's frame loop
	private long lastKeepAlive;
	private long lastAnnounce;
	/**
	 * Indexed by slot 1..15, slot 0 being the server; 0 means no close is pending, otherwise it
	 * holds the Clock time after which the slot is removed.
	 */
	private long[] closeAt = new long[16]; // slots to close once their last message is out
	
	public Game()
	{
	}
	
	public int playerId()
	{
		return this.id;
	}
	
	// the game clock, the same on the server and all its clients
	public long elapsedMs()
	{
		return Clock.now() + this.clockOffset;
	}
	
	// lan: announce the server on the LAN (the first flag is not used); a server without an owner
	// is kept pumped by the client's frame loop, the dedicated server (owner) pumps it itself
	public void startServer(boolean flag, boolean lan, String name, int maxClients, Session owner, int scoreThreshold) throws BindException, ConditionException
	{
		Startup.initialize();
		this.acceptor = new ClientAcceptor(this.cipher, DEFAULT_PORT);
		this.store = new ReplicatedStore(true, this);
		this.name = name;
		this.maxClients = maxClients;
		this.owner = owner;
		this.threshold = scoreThreshold;
		// Starts the store with an empty int list before any client can join.
		this.store.putInts(Localizer.get(""), new int[0]);
		this.store.flush();
		if(lan)
			this.openLan();
		if(owner == null)
			this.frame();
	}
	
	public void startHost(boolean flag, boolean lan, String name, int maxClients, int threshold) throws BindException, ConditionException
	{
		this.startServer(flag, lan, name, maxClients, null, threshold);
	}
	
	// lan: list the servers on the LAN (messages 9; the first flag is not used); the client's frame
	// loop keeps this game pumped
	public void startClient(boolean flag, boolean lan, String playerName)
	{
		Startup.initialize();
		this.store = new ReplicatedStore(false, this);
		this.name = playerName;
		if(lan)
		{
			try
			{
				this.openLan();
			}
			catch(BindException e)
			{
				Clock.logError(e);
			}
		}
		this.frame();
	}
	
	// port -1 is the default port, "" is this machine
	public void connectTo(String host, int port)
	{
		// Drops any previous connection; id stays 0 and isConnected stays false until the new
		// server's welcome arrives.
		if(this.connection != null)
			this.connection.close();
		this.connection = null;
		this.welcomed = false;
		this.id = 0;
		try
		{
			this.connection = new PacketConnection(this.cipher, host, port == -1 ? DEFAULT_PORT : port);
		}
		catch(ConnectException | SocketTimeoutException e)
		{
			Clock.logError(e);
			// Type 12 is also queued when a live connection is lost, so the menus treat both cases
			// alike.
			this.messages.addLast(new Packet((byte) 12, 0, 0, ""));
		}
	}
	
	private void openLan() throws BindException
	{
		try
		{
			this.group = InetAddress.getByName(LAN_GROUP);
		}
		catch(UnknownHostException e)
		{
			Clock.logError(e);
			// Without the group, lan stays null: there is no announcing, no server list and no
			// exception.
			return;
		}
		this.lan = new MulticastChannel(new PacketCipher(), LAN_GROUP, LAN_PORT, 1024);
	}
	
	private void frame()
	{
		// The flag keeps the game from being registered twice.
		if(!this.framed)
			Textures.addUpdatable(this);
		this.framed = true;
	}
	
	// called by the client's frame loop
	public void poll()
	{
		try
		{
			this.tick();
		}
		catch(ConditionException e)
		{
			// Only logged, so the frame loop keeps running after a failed tick.
			Clock.logError(e);
		}
	}
	
	// reads the connections into the store and the messages, sends what the store has to send
	public synchronized void tick() throws ConditionException
	{
		if(this.store == null)
			return;
		long now = Clock.now();
		
		if(this.acceptor != null)
		{
			this.acceptor.receive();
			Packet packet;
			while((packet = this.acceptor.nextPacket()) != null)
				this.receive(packet);
			
			// closed connections leave
			PacketConnection pc;
			// Connections that closed by themselves leave before the pending closes are checked.
			while((pc = this.acceptor.pollClosedClient()) != null)
				this.leave(pc.getChannel());
			for(int slot = 1; slot < 16; slot++)
			{
				// The delay set by join and banSlot lets the 17 or 25 packet go out before the
				// slot is removed.
				if(this.closeAt[slot] != 0 && now > this.closeAt[slot])
				{
					this.acceptor.removeClient(slot);
					this.leave(slot);
				}
			}
			
			// new connections join
			for(int slot = 1; slot < 16; slot++)
			{
				pc = this.acceptor.getClient(slot);
				// A slot with a close pending is never joined, even while its connection is still
				// open.
				if(pc != null && !pc.isJoined() && !pc.isClosed() && this.closeAt[slot] == 0)
					this.join(pc);
			}
		}
		
		if(this.connection != null)
		{
			this.connection.receive();
			Packet packet;
			// Checked again each round because receive drops the connection on packets 17 and 25.
			while(this.connection != null && (packet = this.connection.nextPacket()) != null)
				this.receive(packet);
			if(this.connection != null && this.connection.isClosed())
			{
				// the connection was lost
				this.connection = null;
				this.welcomed = false;
				this.messages.addLast(new Packet((byte) 12, 0, 0, ""));
			}
		}
		
		// At most one keep-alive per second; on a server it goes out through the acceptor.
		if(now - this.lastKeepAlive > KEEP_ALIVE_MILLIS)
		{
			this.lastKeepAlive = now;
			this.send(new Packet((byte) 16, 0, 0, new byte[0]));
		}
		
		if(this.lan != null)
		{
			Message m;
			while((m = this.lan.poll()) != null)
			{
				// Only a client lists servers; a server drops every LAN message, its own
				// announcements included.
				if(this.acceptor == null)
				{
					// a server on the LAN: its address is the entry's id
					SaveEntry entry = new SaveEntry(m.text);
					entry.comment = m.address.getHostAddress();
					this.messages.addLast(new Packet((byte) m.type, 0, 0, entry.toString()));
				}
			}
			if(this.acceptor != null && now - this.lastAnnounce > ANNOUNCE_MILLIS)
			{
				this.lastAnnounce = now;
				this.announce(9);
			}
		}
		
		// One flush per tick, so the joins, leaves and welcome puts of this tick go out together.
		this.store.flush();
	}
	
	private void receive(Packet packet) throws ConditionException
	{
		switch(packet.type)
		{
			case ReplicatedStore.TYPE_PUT:
			case ReplicatedStore.TYPE_REMOVE:
				this.store.handle(packet);
				break;
			case ReplicatedStore.TYPE_SYNC:
				// the server's welcome: own slot id and the server's clock
				if(this.acceptor == null && packet.data.length >= 12)
				{
					// Welcome layout: int slot at byte 0, long server clock at byte 4, so at least
					// 12 bytes. A server, and shorter packets, ignore it.
					this.id = ByteCodec.readInt(packet.data, 0);
					// For example, server clock 10000 and own clock 9000 give an offset of 1000;
					// transit time is not accounted for.
					this.clockOffset = ByteCodec.readLong(packet.data, 4) - Clock.now();
					this.welcomed = true;
					// Own name and seed go out under keys that contain the slot id.
					this.store.putString(Localizer.get("") + this.id + Localizer.get(""), this.name);
					this.store.putLong(Localizer.get("") + this.id + Localizer.get(""), GameConfig.seed);
				}
				break;
			case 16:
				break;
			case 17:
			case 25:
				// sent away by the server
				this.messages.addLast(packet);
				if(this.connection != null)
					this.connection.close();
				this.connection = null;
				this.welcomed = false;
				break;
			default:
				this.messages.addLast(packet);
		}
	}
	
	private void join(PacketConnection pc) throws ConditionException
	{
		int slot = pc.getChannel();
		// pc is not marked joined yet, so the count covers only the players already in.
		if(this.maxClients > 0 && this.acceptor.getConnectedIds().length >= this.maxClients)
		{
			// full (0 = no limit): tell the client, close the connection once the message is out
			pc.send(new Packet((byte) 17, slot, 0, ""));
			// Allows 500 ms for the refusal to be sent; tick removes the slot after that.
			this.closeAt[slot] = Clock.now() + 500;
			return;
		}
		pc.markJoined(); // the slot is taken (getConnectedIds)
		this.store.resync(slot);
		this.store.flush(); // the slot's copy goes out before the new player list
		this.store.putInts(Localizer.get(""), this.acceptor.getConnectedIds());
		this.store.flush();
		// The welcome is sent last, after the store copy and the player list.
		pc.send(new Packet(ReplicatedStore.TYPE_SYNC, slot, 0, Clock.concat(ByteCodec.writeInt(slot), ByteCodec.writeLong(this.elapsedMs()))));
		Clock.log(Localizer.get("") + slot + " " + pc.getRemoteAddress());
	}
	
	private void leave(int slot) throws ConditionException
	{
		// Clears the pending close so the slot can be taken again.
		this.closeAt[slot] = 0;
		this.store.putInts(Localizer.get(""), this.acceptor.getConnectedIds());
	}
	
	// the server's entry in the LAN list (messages 9 and 10)
	private void announce(int type)
	{
		SaveEntry entry = new SaveEntry();
		entry.name = this.name;
		// SaveEntry fields are reused here: score is the player count, rank the limit, extra the
		// score threshold.
		entry.score = this.acceptor.getConnectedIds().length;
		entry.rank = this.maxClients;
		entry.extra = this.threshold;
		entry.timestamp = this.elapsedMs();
		this.lan.send(new Message(type, this.group, LAN_PORT, entry.toString()));
	}
	
	public boolean isConnected()
	{
		if(this.acceptor != null)
			return !this.acceptor.isClosed();
		// A client counts as connected only after the welcome.
		return this.connection != null && !this.connection.isClosed() && this.welcomed;
	}
	
	public synchronized Packet pollMessage()
	{
		if(this.messages.isEmpty())
			return null;
		return this.messages.removeFirst();
	}
	
	// sends the player of the slot away (25 after warnings, else 17) and closes the connection
	public synchronized void banSlot(int slot, boolean warned) throws ConditionException
	{
		// Only a server can send players away.
		if(this.acceptor == null)
			throw new ConditionException();
		PacketConnection pc = this.acceptor.getClient(slot);
		if(pc == null)
			return;
		pc.send(new Packet((byte) (warned ? 25 : 17), slot, 0, ""));
		this.closeAt[slot] = Clock.now() + 500;
	}
	
	public synchronized void disconnect()
	{
		if(this.framed)
			Textures.removeUpdatable(this);
		this.framed = false;
		// Must come before the LAN shutdown below, because unregisterServer needs both lan and
		// acceptor to send message 10.
		this.unregisterServer();
		if(this.lan != null)
			this.lan.shutdown();
		this.lan = null;
		if(this.acceptor != null)
			this.acceptor.close();
		this.acceptor = null;
		if(this.connection != null)
			this.connection.close();
		this.connection = null;
		this.welcomed = false;
	}
	
	// takes the server off the LAN list
	public void unregisterServer()
	{
		if(this.acceptor == null || this.lan == null)
			return;
		this.announce(10);
		this.lan.shutdown();
		this.lan = null;
	}
	
	// sends a packet of the store: the server to the slot p.x (0 = all), a client to its server
	public void send(Packet p) throws ConditionException
	{
		if(this.acceptor != null)
			this.acceptor.send(p);
		else if(this.connection != null)
			this.connection.send(p);
	}
	
	// chat commands reach a server that has an owner
	public boolean acceptsChat()
	{
		return this.owner != null;
	}
	
	/**
	 * Only valid when acceptsChat is true; owner is null otherwise.
	 */
	public void onChat(int sender, String msg)
	{
		this.owner.addLogLine(sender + " " + msg);
	}
}
