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
	private KeyStore config;
	private int gameId;
	private volatile Thread acceptThread;
	
	public synchronized boolean isActive(){
		if(serverSocket==null)
			return true;
		return serverSocket.isClosed();
	}
	
	public synchronized PacketConnection getClient(int playerId){
		for(PacketConnection tcpClient : clients){
			if(tcpClient.getLevel()==playerId)
				return tcpClient;
		}
		return null;
	}
	
	public synchronized Packet2 getState() {
		for(PacketConnection tcpClient:clients){
			Packet2 p = tcpClient.getState();
			if(p!=null)
				return p;
		}
		return null;
	}
	
	public ClientAcceptor(KeyStore config,int port)throws BindException{
		clients = Collections.synchronizedList(new LinkedList<PacketConnection>());
		gameId=0;
		try {
			this.config=config;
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
			if(pc.isClosing()){
				l.add(pc.getLevel());
			}
		}
		int[] buff = new int[l.size()];
		int j=0;
		for(int i: l)
			buff[j++]=i;
		
		return buff;
	}
	
	public synchronized void reset(){
		for(PacketConnection tcpc : clients)
			tcpc.reset();
		
	}
	
	
	public synchronized void tick(){
		acceptThread = null;
		if(serverSocket==null)
			return;
		try {
			for(PacketConnection tcpc : clients)
				tcpc.tick();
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
	//removes and returns the first ready client
	public synchronized PacketConnection pollReadyClient(){
		for(PacketConnection pc : clients){
			if(pc.isActive()){
				clients.remove(pc);
				return pc;
			}
		}
		return null;
	}
	
	
	public synchronized int getLevel(){
		if(serverSocket==null)
			return -1;
		return gameId;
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
			int freeId=Clock.findFreeValue(z,i+1);
			i=freeId;
			if(freeId==-1){
				try {
					client.close();
				} catch (IOException e) {}
			}else{
				addClient(new PacketConnection(config,client,freeId));
			}
		}
	}
	
	public synchronized void removeClient(int id){
		for(PacketConnection tcpc : clients){
			if(tcpc.getLevel()==id){
				tcpc.tick();
				clients.remove(tcpc);
				return;
			}
		}
	}
	
	public synchronized boolean isClientReady(int id){
		for(PacketConnection tcpc : clients){
			if(tcpc.getLevel()==id && tcpc.isActive())
				return true;
		}
		return false;
	}
	
	
	public synchronized void setLevel(int level){
		if(serverSocket==null)
			return;
		gameId=level;
	}

	public synchronized void setState(Packet2 p) {
		for(PacketConnection pc:clients){
			if(p.x==0||p.x==pc.getLevel())
				pc.setState(p);
		}
	}
	
}
