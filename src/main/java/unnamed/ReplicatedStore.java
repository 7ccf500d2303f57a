/*
 * A key-to-bytes store kept in sync between peers by packets. Typed put/get wrappers encode values
 * with ByteCodec and call store(), which queues a TYPE_PUT packet in the outbox and writes into
 * entries only on the server or when local is set. handle() applies incoming put and remove
 * packets, and the server re-queues them to forward them on. flush() bundles the outbox through
 * PacketBundle and sends each packet via the Game listener. pollKey() drains the pending list of
 * entries changed on the server or received.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReplicatedStore
{
	/**
	 * Packet type tags; handle() acts only on TYPE_PUT and TYPE_REMOVE and ignores every other
	 * type.
	 */
	public static final byte TYPE_REMOVE = 0x33;
	public static final byte TYPE_PUT = 0x32;
	public static final byte TYPE_SYNC = 0x34;
	private boolean server; // if true --> keep a copy and forward incoming packets
	
	// fields for broadcast/synchronization
	private int version; // version of this store
	/**
	 * Only the key set matters; store adds to it and flush clears it.
	 */
	private HashMap<String, String> keys; // keys written since the last flush
	
	/**
	 * On the server this holds every entry. A client holds only its local puts and whatever
	 * arrives through handle().
	 */
	private StringMap entries = new StringMap();
	
	// keys of entries that changed and have not been polled yet
	private List<StoreEntry> pending;
	
	/**
	 * Clients start at version -1 and servers at 0. An existing entry is writable only if its
	 * version is -1 or equals this value.
	 */
	public ReplicatedStore(boolean server, Game game)
	{
		this.pending = Collections.synchronizedList(new LinkedList<StoreEntry>());
		this.outbox = new LinkedList<Packet>();
		this.keys = new HashMap<String, String>();
		this.version = -1;
		this.listener = game;
		this.server = server;
		if(this.server)
			this.version = 0;
	}
	
	/**
	 * Takes the version as given whatever the server flag; the byte is sign-extended, so (byte) -1
	 * stays -1.
	 */
	public ReplicatedStore(boolean server, Game game, byte version)
	{
		this.pending = Collections.synchronizedList(new LinkedList<StoreEntry>());
		this.outbox = new LinkedList<Packet>();
		this.keys = new HashMap<String, String>();
		this.version = version;
		this.listener = game;
		this.server = server;
	}
	
	public void setVersion(byte version)
	{
		this.version = version;
	}
	
	/**
	 * Clears the slot's key state first, then queues one TYPE_PUT per stored entry, with slot in
	 * the packet where store() passes 0. The packets go out on the next flush().
	 */
	public synchronized void resync(int slot) throws ConditionException
	{
		KeyResolver.clearSlot(this, slot);
		
		Iterator<StoreEntry> entries = this.entries.iterator();
		while(entries.hasNext())
		{
			StoreEntry entry = entries.next();
			this.outbox.add(new Packet(TYPE_PUT, slot, 0x00, entry.encode()));
		}
	}
	
	/**
	 * Skips the strict key check. Version -1 leaves the entry writable whatever this store's
	 * version is.
	 */
	public void putBytes(String key, byte[] data, boolean local) throws ConditionException
	{
		this.store(key, data, (byte) -1, local);
	}
	
	public void putBytes(String key, byte[] data) throws ConditionException
	{
		this.store(key, data, (byte) -1, false);
	}
	
	// NOTE: local means that a client also keeps the value in its own store
	public void putInt(String key, int value, byte version, boolean local) throws ConditionException
	{
		// In strict mode the key must resolve through KeyResolver to the expected type text. An
		// unregistered key throws inside resolveKey, and a mismatch throws here. The same check
		// guards every typed accessor below.
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeInt(value), version, local);
	}
	
	public void putInt(String key, int value, byte version) throws ConditionException
	{
		this.putInt(key, value, version, false);
	}
	
	public void putInt(String key, int value, boolean local) throws ConditionException
	{
		this.putInt(key, value, (byte) -1, local);
	}
	
	public void putInt(String key, int value) throws ConditionException
	{
		this.putInt(key, value, (byte) -1, false);
	}
	
	public int getInt(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		// A missing key reads as 0, so it cannot be told apart from a stored zero.
		if(data == null)
			return 0;
		
		return ByteCodec.readInt(data, 0);
	}
	
	public void putLong(String key, long value, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeLong(value), version);
	}
	
	public void putLong(String key, long value) throws ConditionException
	{
		this.putLong(key, value, (byte) -1);
	}
	
	public long getLong(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return 0L;
		
		return ByteCodec.readLong(data, 0);
	}
	
	public void putIntTable(String key, int[][] value, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeIntMatrix(value), version);
	}
	
	public int[][] getIntTable(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		return ByteCodec.readIntMatrix(data);
	}
	
	public void putIntTable(String key, int[][] value) throws ConditionException
	{
		this.putIntTable(key, value, (byte) -1);
	}
	
	public void putByteTable(String key, byte[][] value, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.packBoard(value), version);
	}
	
	public byte[][] getByteTable(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		return ByteCodec.unpackBoard(data);
	}
	
	public void putByteTable(String key, byte[][] value) throws ConditionException
	{
		this.putByteTable(key, value, (byte) -1);
	}
	
	public void putString(String key, String value, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeString(value), version);
	}
	
	public void putString(String key, String value) throws ConditionException
	{
		this.putString(key, value, (byte) -1);
	}
	
	/**
	 * A missing key returns null, while a payload that fails to decode returns an empty string
	 * (outside strict mode), so callers can tell the two apart.
	 */
	public String getString(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
			
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		// In strict mode a decode failure throws; otherwise it is only logged.
		try
		{
			return ByteCodec.readString(data);
		}
		catch(Exception e)
		{
			if(Clock.strict)
				throw new RuntimeException(Localizer.get(""));
			
			Clock.log(Localizer.get(""));
		}
		
		return "";
	}
	
	public void putStrings(String key, String[] value, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeStringArray(value), version);
	}
	
	public void putStrings(String key, String[] value) throws ConditionException
	{
		this.putStrings(key, value, (byte) -1);
	}
	
	public String[] getStrings(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		return ByteCodec.readStringArray(data);
	}
	
	public void putInts(String key, int[] values, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
			
		this.store(key, ByteCodec.writeIntArray(values), version);
	}
	
	public void putInts(String key, int[] values) throws ConditionException
	{
		this.putInts(key, values, (byte) -1);
	}
	
	public int[] getInts(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		return ByteCodec.readIntArray(data);
	}
	
	public void putLongs(String key, long[] values, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		this.store(key, ByteCodec.writeLongArray(values), version);
	}
	
	public void putLongs(String key, long[] values) throws ConditionException
	{
		this.putLongs(key, values, (byte) -1);
	}
	
	public long[] getLongs(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte[] data = this.getRaw(key);
		
		if(data == null)
			return null;
		
		return ByteCodec.readLongArray(data);
	}
	
	/**
	 * Central write path for every put. The packet is always queued, but the local copy is only
	 * written on the server or when local is set; a client otherwise waits for its own put to come
	 * back through handle().
	 */
	public synchronized void store(String key, byte[] value, byte version, boolean local) throws ConditionException
	{
		// An existing entry decides both whether the write is allowed and which version it keeps.
		StoreEntry remote = (StoreEntry) this.entries.get(key);
		if(remote == null)
		{
			// NEW
			// key not occupied
			StoreEntry entry = new StoreEntry(key, value, version);
			
			// Only adds the key to the set of keys written since the last flush.
			if(!this.keys.containsKey(key))
				this.keys.put(key, ""); // key is added to the local keyset
			
			this.outbox.add(new Packet(TYPE_PUT, 0, 0x0, entry.encode()));
			
			// The server owns the authoritative copy, so it stores the entry and marks it for
			// pollKey.
			if(this.server)
			{
				this.entries.put(key, entry);
				
				this.pending.add(entry);
			}
			else
			{
				if(local)
					this.entries.put(key, entry);
			}
		}
		else
		{
			// Example with this.version 3: an entry at version 3 or -1 is updated, but one at
			// version 5 is dropped silently with no packet. The update keeps the entry's own
			// version and ignores the version argument.
			if(remote.version == -1 || remote.version == this.version)
			{
			// update
				StoreEntry entry = new StoreEntry(remote.keyName, value, remote.version);
				
				if(!this.keys.containsKey(key))
					this.keys.put(key, ""); // key is added to the local keyset
				
				this.outbox.add(new Packet(TYPE_PUT, 0, 0x0, entry.encode()));
				
				if(this.server)
				{
					// The payload is replaced in place, and the same entry object is queued again,
					// so pollKey can return its key more than once.
					remote.payload = value;
					
					this.pending.add(remote);
				}
				else if(local)
					remote.payload = value;
			}
		}
	}
	
	public void store(String key, byte[] value, byte version) throws ConditionException
	{
		this.store(key, value, version, false);
	}
	
	/**
	 * Uses the same version gate as store(). Only the server deletes at once; a client's copy goes
	 * when the remove comes back through handle().
	 */
	public void remove(String key) throws ConditionException
	{
		StoreEntry remote = (StoreEntry) this.entries.get(key);
		
		// only forward remove if
		//  a) the remote exists
		//  b) the remote's key matches
		//  c) the remote can be changed
		if(remote == null  || !remote.keyName.equals(key) || (remote.version != -1 && remote.version != this.version))
			return;
		
		// The whole entry is encoded so the receiver can take the key name from it.
		this.outbox.add(new Packet(TYPE_REMOVE, 0, 0x0, remote.encode()));
		
		if(this.server)
			this.entries.remove(key);
	}
	
	/**
	 * Applies an incoming packet. Payloads of two bytes or fewer are logged and dropped.
	 */
	public void handle(Packet packet) throws ConditionException
	{
		switch(packet.type)
		{
			case TYPE_PUT:
				if(packet.data.length> 2)
				{
					StoreEntry entry = new StoreEntry(packet.data);
					
					boolean forward = true;
					
					// The server re-queues accepted packets in its outbox so the next flush
					// forwards them to the other peers.
					if(this.server)
					{
						// Keys with this prefix carry text. The text after the last marker,
						// skipping the marker's two characters, is checked for a second prefix. A
						// marker at position 0 is not taken as a split.
						if(entry.keyName.startsWith(Localizer.get("")))
						{
							String message = ByteCodec.readString(entry.payload).replaceAll(Localizer.get(""), "");
							
							int i = message.lastIndexOf(Localizer.get(""));
							
							String msg = "";
							
							if(i > 0)
							{
								msg = message.substring(i + 2);
								
								if(!msg.trim().startsWith(Localizer.get("")))
									msg = "";
							}
							
							// Text without the expected tail is stored and forwarded like any
							// other put.
							if(msg.equals(""))
							{
								this.outbox.add(packet);
							}
							else
							{
								// handled as chat, not stored
								forward = false;
								
								// Chat goes to the listener with packet.y, and is neither stored
								// nor forwarded.
								if(this.listener.acceptsChat())
									this.listener.onChat(packet.y, msg);
							}
						}
						else
							this.outbox.add(packet);
					}
					
					// Clients always reach this point, so every received put is stored and
					// reported through pollKey.
					if(forward)
					{
						this.addEntry(entry);
						
						this.pending.add(entry);
					}
				}
				else
					Clock.log(Localizer.get(""));
				break;
			// Removes by key with no version check, unlike remove().
			case TYPE_REMOVE:
				if(packet.data.length > 2)
				{
						StoreEntry entry = new StoreEntry(packet.data);
						
						this.removeEntry(entry);
						
						if(this.server)
							this.outbox.add(packet);
				}
				else
					Clock.log(Localizer.get(""));
				break;
		}
	}
	
	private void removeEntry(StoreEntry entry) {
		this.entries.remove(entry.keyName);
	}

	private void addEntry(StoreEntry entry) {
		this.entries.put(entry.keyName, entry);
	}

	/**
	 * Returns the key of the oldest pending change, or null when none is left. Each call consumes
	 * one entry.
	 */
	public String pollKey()
	{
		if(this.pending.isEmpty())
			return null;
		
		return this.pending.remove(0).keyName;
	}
	
	/**
	 * Returns the stored array itself rather than a copy, so changing it changes the entry.
	 */
	public synchronized byte[] getRaw(String key)
	{
		StoreEntry entry = (StoreEntry) this.entries.get(key);
		
		if(entry != null)
			return entry.payload;
		
		return null;
	}
	
	private LinkedList<Packet> outbox;
	
	/**
	 * Throws for keys KeyResolver does not know, which makes the strict check fail fast on
	 * unregistered keys.
	 */
	private String resolveKey(String key)
	{
		String data = KeyResolver.getValue(key);
		
		if(data == null)
			throw new RuntimeException(Localizer.get("") + key + Localizer.get(""));
		
		return data;
	}
	
	private Game listener;
	
	/**
	 * The bundled packets are sent in the order packAll returns them. The key set is then cleared,
	 * starting a new write window.
	 */
	public void flush() throws ConditionException
	{
		Iterator<Packet> packets = PacketBundle.packAll(0, this.outbox).iterator();
		while(packets.hasNext())
		{
			Packet packet = packets.next();
			this.listener.send(packet);
		}
		
		this.keys.clear();
	}
	/**
	 * Reads the layout that putByteTable2 writes: byte 0 is the inner length, then the values in
	 * row-major order. For example, payload [3,a,b,c,d,e,f] gives 6/3 = 2 rows of 3. Integer
	 * division drops any trailing bytes.
	 */
	public synchronized byte[][] getByteTable2(String key)
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		StoreEntry entry = (StoreEntry) this.entries.get(key);
		if(entry != null)
		{
			// An empty payload, or a non-positive first byte, cannot give a row width, so the
			// method returns null.
			if(entry.payload == null || entry.payload.length < 1 || entry.payload[0] <= 0)
				return null;
			
			byte rows = entry.payload[0];
			
			byte[][] data = new byte[Clock.skipBytes(entry.payload, 1).length/rows][rows];
			
			int index = 1;
			
			for(int x = 0; x < data.length; x++)
			{
				for(int y = 0; y < data[0].length; y++)
				{
					data[x][y] = entry.payload[index++];
				}
			}
			
			return data;
		}
		
		return null;
	}
	
	/**
	 * Every inner array is taken to be as long as data[0], and an empty outer array throws. The
	 * width is stored as a single byte in front of the values.
	 */
	public void putByteTable2(String key, byte[][] data, byte version) throws ConditionException
	{
		if(Clock.strict && !resolveKey(key).equals(Localizer.get("")))
			throw new RuntimeException(Localizer.get("") + resolveKey(key));
		
		byte rows = (byte) data[0].length;
		byte[] rawData = new byte[1 + data.length * data[0].length];
		rawData[0] = rows; // rows
		
		int index = 1;
		for(int x = 0; x < data.length; x++)
		{
			for(int y = 0; y < data[0].length; y++)
			{
				rawData[index++] = data[x][y];
			}
		}
		
		this.store(key, rawData, version);
	}
	
	public void putByteTable2(String key, byte[][] data) throws ConditionException
	{
		this.putByteTable2(key, data, (byte) -1);
	}
}
