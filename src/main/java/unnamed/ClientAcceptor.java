/*
 * Accepts TCP connections on a port in a background daemon thread, wraps each socket in a
 * PacketConnection with a free channel id, and keeps them in a shared list. Other threads drive
 * the clients through receive, nextPacket, send and pollClosedClient, all synchronized on this
 * acceptor. close ends the accept loop by clearing acceptThread and closing every client and the
 * server socket.
 */
package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClientAcceptor implements Runnable,StatefulUnit  {
	
	private ServerSocket serverSocket;
	private List<PacketConnection> clients;
	private PacketCipher cipher;
	private int channel;
	/**
	 * The accept loop runs only while this equals its own thread, so close setting it to null
	 * stops the loop; volatile makes that write visible to the accept thread.
	 */
	private volatile Thread acceptThread;
	
	public synchronized boolean isClosed(){
		if(serverSocket==null)
			return true;
		return serverSocket.isClosed();
	}
	
	public synchronized PacketConnection getClient(int playerId){
		for(PacketConnection tcpClient : clients){
			if(tcpClient.getChannel()==playerId)
				return tcpClient;
		}
		return null;
	}
	
	/**
	 * Clients are asked in list order, so an earlier client with a queued packet is always served
	 * before later ones; null means none has a packet.
	 */
	public synchronized Packet nextPacket() {
		for(PacketConnection tcpClient:clients){
			Packet p = tcpClient.nextPacket();
			if(p!=null)
				return p;
		}
		return null;
	}
	
	public ClientAcceptor(PacketCipher cipher,int port)throws BindException{
		clients = Collections.synchronizedList(new LinkedList<PacketConnection>());
		channel=0;
		// A BindException is rethrown so the caller learns the port is taken; any other
		// IOException is only logged, leaving serverSocket null so isClosed is true, getChannel
		// returns -1 and no accept thread is started.
		try {
			this.cipher=cipher;
			serverSocket=new ServerSocket(port);
			acceptThread=new Thread(this);
			acceptThread.setDaemon(true);
			acceptThread.start();
		} catch (BindException e) {
			throw e;
		} catch (IOException e) {
			Clock.logError(e);
		}
	}

	public synchronized int[] getConnectedIds(){
		List<Integer> l = new ArrayList<Integer>();
		for(PacketConnection pc: clients){
			if(pc.isJoined()){
				l.add(pc.getChannel());
			}
		}
		int[] buff = new int[l.size()];
		int j=0;
		for(int i: l)
			buff[j++]=i;
		
		return buff;
	}
	
	public synchronized void receive(){
		for(PacketConnection tcpc : clients)
			tcpc.receive();
		
	}
	
	
	public synchronized void close(){
		acceptThread = null;
		if(serverSocket==null)
			return;
		try {
			for(PacketConnection tcpc : clients)
				tcpc.close();
			clients.clear();
			serverSocket.close();
		} catch (IOException e) {
			Clock.logError(e);
		}
	}
	
	//adds and registers a new client
	private synchronized void addClient(PacketConnection pc){
		clients.add(pc);
	}
	//removes and returns the first closed client
	public synchronized PacketConnection pollClosedClient(){
		for(PacketConnection pc : clients){
			if(pc.isClosed()){
				// Returning right after the remove ends the iteration, so the list is not
				// traversed after being modified.
				clients.remove(pc);
				return pc;
			}
		}
		return null;
	}
	
	
	public synchronized int getChannel(){
		if(serverSocket==null)
			return -1;
		return channel;
	}
	public void run(){
		if(serverSocket==null)
			return;
		Thread thisThread=Thread.currentThread();
		for(int i=0;acceptThread==thisThread;){
			Socket client=null;
			try{
				if(serverSocket.isClosed()){
					Clock.log( Localizer.localize(""));
					acceptThread=null;
					break;
				}
				client=serverSocket.accept();
			}catch(IOException e){//Socket closes...
				continue;
			}
			int []z=getConnectedIds();
			Clock.log( Localizer.localize(""));
			for(int g : z)
				Clock.log(""+g);
			// The last assigned id plus one is the starting value for the next search; -1 means no
			// id was found and the socket is closed.
			int freeId=Clock.findFreeValue(z,i+1);
			i=freeId;
			if(freeId==-1){
				try {
					client.close();
				} catch (IOException e) {}
			}else{
				addClient(new PacketConnection(cipher,client,freeId));
			}
		}
	}
	
	public synchronized void removeClient(int id){
		for(PacketConnection tcpc : clients){
			if(tcpc.getChannel()==id){
				tcpc.close();
				clients.remove(tcpc);
				return;
			}
		}
	}
	
	public synchronized boolean isClientClosed(int id){
		for(PacketConnection tcpc : clients){
			if(tcpc.getChannel()==id && tcpc.isClosed())
				return true;
		}
		return false;
	}
	
	
	public synchronized void setChannel(int channel){
		if(serverSocket==null)
			return;
		this.channel=channel;
	}

	public synchronized void send(Packet p) {
		for(PacketConnection pc:clients){
			// A target of 0 broadcasts to every client; any other value reaches only the client
			// with that channel.
			if(p.x==0||p.x==pc.getChannel())
				pc.send(p);
		}
	}
	
}
