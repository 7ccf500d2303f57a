package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ch.valderel.ib03.Cultris.Menu2.ScoreUploader;

public class Constants implements Session{ // main configuration and game loop class for the server
	// Basic structure:
	// 1. Launch and communications setup
	// 2. State handling
	// 3. Input/output
	
	private boolean started=false;
	private volatile boolean shouldStop;
	private RoundMaster round;
	private Game network = new Game();
	
	// configurable options ------------------------------
	// static ones
	private static String password="";
	private static String username="";
	// host used for the HTTP server
	private static String host="";
	private static int port=8080;
	private static boolean httpEnabled = false;
	private static boolean guiEnabled = true;
	private static int minPlayers=2;
	private static boolean noAutoStart = false;
	private static boolean hostMode=false;
	private static boolean autoHost = false;
	private static String command="";
	private static int maxClients=10;
	private static int scoreThreshold=0;
	private static String serverName="";
	// length of the waiting phase in milliseconds
	private static int waitMs=5000;
	private static String statusText="";
	public static int timeoutMillis=10000;
	// time of the last window refresh
	private long lastRefresh;
	private static long refreshIntervalMs=500;
	private boolean dirty;
	private LogBuffer log;	
	private LogBuffer messages;
	private JTextArea logArea;
	private boolean statusPending;
	
	private static String welcomeMessage="";
	private long deadline;
	
	private static final int WAITING=0;
	private static final int OFFSET=1;
	private static final int TALLY=2;
	private static final int VOTE=3;
	private int state;

	private boolean notified;
	
	// parses an integer option; keeps the default if the value is not a number
	private static int parseIntSetting(int def,String s){
		int in=def;
		if (!s.matches(Localizer.get(""))) return def;
		String[] parts=s.split(Localizer.get(""),2);
		if (parts.length<2) return def;
		try{
			in=Integer.parseInt(parts[1]);
		} catch(NumberFormatException ne){ // this setting could not be parsed
			return def;
		}
		return in;
	}
	// processes a single line of input and tries to parse it
	private static boolean parseBoolSetting(boolean def,String s){
		int in=def?1:0;
		if (!s.matches(Localizer.get(""))) return def;
		String[] parts=s.split(Localizer.get(""),2);
		if (parts.length<2) return def;
		try{
			in=Integer.parseInt(parts[1]);
		} catch(NumberFormatException ne){ // this setting could not be parsed, keep the default
		}
		return (in!=0);
	}
	// processes a single line of input and tries to parse it
	private static String parseStringSetting(String def,String s,int length){
		if (!s.matches(Localizer.get(""))) return def;
		String[] parts=s.split(Localizer.get(""),2);
		if (parts.length<2) return def;
		if (length!=0 && parts[1].length()>=length) return parts[1].substring(0,length);
		return parts[1];
	}
	// loads options from the config
	// if you want to add a new configuration option, it's done from here!
	private static boolean loadConfig(String[] args){
		// open the file
		File f=null;
		FileReader fr=null;
		BufferedReader br=null;
		try{
			f = new File(Localizer.get(""));
			if (!f.canRead()){
				if (!f.createNewFile()) return false;
				writeDefaultConfig(f);
			}
			fr= new FileReader(f);
			br = new BufferedReader(fr);
			String curLine;
			while ((curLine=br.readLine())!=null){
				// parse
				curLine=curLine.trim();
				if (curLine.startsWith(Localizer.get(""))){
					// do nothing
				} else if (curLine.startsWith(Localizer.get(""))){
					hostMode=parseBoolSetting(hostMode, curLine);
				} else if (curLine.startsWith(Localizer.get(""))){
					noAutoStart=parseBoolSetting(noAutoStart, curLine); 
				} else if (curLine.startsWith(Localizer.get(""))){
					scoreThreshold=parseIntSetting(scoreThreshold,curLine);
					if (scoreThreshold!=0) scoreThreshold=Math.min(Math.max(scoreThreshold,50),120);
				} else if (curLine.startsWith(Localizer.get(""))){
					autoHost=parseBoolSetting(autoHost, curLine);
				} else if (curLine.startsWith(Localizer.get(""))){
					serverName=parseStringSetting(serverName,curLine,20);
				} else if (curLine.startsWith(Localizer.get(""))){
					welcomeMessage=parseStringSetting(welcomeMessage,curLine,0);
				} else if (curLine.startsWith(Localizer.get(""))){
					timeoutMillis=parseIntSetting(timeoutMillis,curLine); // read in seconds, converted to milliseconds below
					if (timeoutMillis<1 || timeoutMillis>60) timeoutMillis=10;
					timeoutMillis*=1000;
				} else if (curLine.startsWith(Localizer.get(""))){
					command=parseStringSetting(command,curLine,0); 
				} else if (curLine.startsWith(Localizer.get(""))){
					guiEnabled=parseBoolSetting(guiEnabled,curLine); 
				} else if (curLine.startsWith(Localizer.get(""))){
					host=parseStringSetting(host,curLine,0); 
				} else if (curLine.startsWith(Localizer.get(""))){
					httpEnabled=parseBoolSetting(httpEnabled,curLine); 
				} else if (curLine.startsWith(Localizer.get(""))){
					port=parseIntSetting(port,curLine); 
				} else if (curLine.startsWith(Localizer.get(""))){
					username=parseStringSetting(username,curLine,0); 
				} else if (curLine.startsWith(Localizer.get(""))){
					password=parseStringSetting(password,curLine,0); 
				}
			}
			// append the score threshold to the server name
			if (scoreThreshold>0) serverName+=Localizer.get("")+scoreThreshold+Localizer.get("");
			if (command.equals("") && System.getProperties().containsKey(Localizer.get(""))){
				command=System.getProperty(Localizer.get(""));
				// merge arguments into the command
				for (String arg:args){
					command+=" "+arg;
				}
			}
		} catch(IOException ie){
			return false;
		} finally {
			if (fr!=null) try{
				fr.close();
			} catch(IOException ex){ }
			if (br!=null) try{
				br.close();
			} catch(IOException ex){ }
		}
		return true;
	}

	private static boolean writeDefaultConfig(File f){
		FileWriter fs = null;
		PrintWriter pw = null;
		try{
			fs = new FileWriter(f);
			pw = new PrintWriter(fs);
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.println(Localizer.get(""));
			pw.flush();
		} catch(IOException ie){
			return false;
		} finally {
			if (fs!=null) try{
				fs.close();
			} catch(IOException ie){

			}
			if (pw!=null) pw.close();
		}
		return true;
	}
	// builds the admin window
	private void createWindow(){
		final JFrame frame=new JFrame(Localizer.get(""));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.getContentPane().setLayout(null);
		frame.setSize(500, 500);
		this.logArea=new JTextArea();
		this.logArea.setText(Localizer.get(""));
		this.logArea.setEditable(false);
		this.logArea.setAutoscrolls(true);
		this.logArea.setLineWrap(true);
		final JScrollPane pane=new JScrollPane(this.logArea);
		pane.setBounds(5, 5, 485, 390);
		frame.getContentPane().add(pane);
		JButton b=new JButton(Localizer.get(""));
		b.setBounds(205, 405, 140, 50);
		b.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                Constants.this.runCommand(Localizer.get(""));
            }
		});
		frame.getContentPane().add(b);
		b=new JButton(Localizer.get(""));
		b.setBounds(350, 405, 140, 50);
		b.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
                Constants.this.runCommand(Localizer.get(""));
            }
		});
		frame.getContentPane().add(b);
		frame.setVisible(true);
	}
	
	private void lobbyPhase() throws ConditionException{
		// are the number of required clients reached?
		if (network.store.getInts(Localizer.get("")).length>=this.minPlayers){
			Clock.log(Localizer.get(""));
			// start lobby
			network.store.putLong(Localizer.get(""), round.session.elapsedMs()+4250L);
			round.start();
			this.deadline=Clock.currentTimeMillis()+4250L;
			this.notified=false;
			state=OFFSET;
		} else if (this.statusPending) {
			// write out if we have status pending
			network.store.putString(Localizer.get(""), (char)0x06+this.statusText);
			this.statusPending=false;
		}
	}

	public static void main(String[] args){
		start(args);
	}

	// entry point: loads the config, opens the window and runs the server
	public static void start(String[] args){
		Constants server=new Constants();
		if (!loadConfig(args)){
			System.out.println(Localizer.get(""));
			System.out.println(Localizer.get(""));
			throw new RuntimeException(Localizer.get(""));
		}
		if (guiEnabled) server.createWindow();
		Clock.setServer(server);
		Clock.setArgs(args);
		Clock.log(Localizer.get(""));
		Clock.log(System.getProperty(Localizer.get(""))+" "+System.getProperty(Localizer.get("")));
		Clock.log(System.getProperty(Localizer.get(""))+" "+System.getProperty(Localizer.get("")));
		Clock.log(Localizer.get(""));
		System.setProperty(Localizer.get(""), Clock.getBasePath());
		System.setProperty(Localizer.get(""), Localizer.get(""));
		try{
			Clock.log(Localizer.get(""));
			Startup.initialize();
			server.serve();
			Clock.log(Localizer.get(""));
		} catch(Exception e){
			Clock.logError(e);
		} finally {
			Clock.log(Localizer.get(""));
			Clock.log(Localizer.get(""));
			System.exit(0);
		}
	}
	
	// runs the server
	public void serve(){
		try{
			// wait two seconds before starting
			try{
				Thread.sleep(2000);
			} catch (InterruptedException ie){
				
			}
			// start http server if necessary
			if (httpEnabled){
				Clock.log(Localizer.get(""));
				try{
					new AuthHandler(this, Constants.host, Constants.port);
				} catch(IOException ie){
					Clock.log(ie.getMessage());
				}
			}
			network.startServer(false,hostMode,serverName,maxClients,this,
					scoreThreshold);
			if (!noAutoStart) network.unregisterServer();
			
			// create the default game
			round = new RoundMaster(this,network,false);
			round.session.store.putLong(Localizer.get(""), new Random().nextLong());
			state=WAITING;
			statusPending=true;
			// setting up the state machine
			shouldStop=false;
			Clock.log(Localizer.get(""));
			this.started=true;
			network.store.putString(Localizer.get(""), (char)0x06+welcomeMessage);
			// main loop
			while (!shouldStop){
				// handle network communication
				network.tick();
				// drain pending network messages
				while (network.pollMessage()!=null) ;
				// handle incoming log messages
				String cur;
				if (state!=OFFSET)  // do not pick up any messages during the offset phase
				while ((cur=network.store.pollKey())!=null){
					if (cur.startsWith(Localizer.get(""))){
						this.messages.addLine(network.store.getString(cur));
					}
				}
				switch (state){
				case WAITING:
					this.lobbyPhase();
					break;
				case TALLY:
					tallyPhase();
					break;
				case OFFSET:
					offsetPhase();
					break;
				case VOTE:
					startRound();
					break;
				}
				// tick window
				if (guiEnabled && Clock.currentTimeMillis()>lastRefresh+refreshIntervalMs){
					lastRefresh=Clock.currentTimeMillis();
					if (dirty){
						this.logArea.setText(log.toString());
						this.logArea.setCaretPosition(this.logArea.getText().length());;
						dirty=false;
					}
				}
				try {
				Thread.sleep(10);
				} catch (InterruptedException ie){
					
				}
			}
		} catch(BindException be){
			Clock.log(Localizer.get(""));
		} catch(ConditionException ce){
			Clock.log(Localizer.get(""));
		} catch(Exception e){
			Clock.logError(e);
		} finally {
			network.disconnect();
			Clock.log(Localizer.get(""));
		}
	}
	
	private void offsetPhase() throws ConditionException{
		if (round.isFinished()) {
			this.deadline=Clock.currentTimeMillis()+waitMs;
			// look at the most recently finished game and write out some interesting values
			int sid=network.store.getInt(Localizer.get(""));
			if (sid!=-1){
				// win count: how many times did we win?
				int wc=network.store.getInt(Localizer.get("")+sid+Localizer.get(""));
				// output information about our winner
				Clock.log(Localizer.get("")+this.network.store.getString(Localizer.get("")+sid+Localizer.get("")));
				network.store.putInt(Localizer.get("")+sid+Localizer.get(""), wc+1);		
			}
			state=VOTE;
			
		} else {
			round.process(Clock.currentTimeMillis()>deadline);
			// once the deadline has passed, save the state once
			if (Clock.currentTimeMillis()>deadline && !notified){
				round.saveState();
				notified=true;				
			}
		}

	}
	
	// returns the buffer of messages collected from the store
	public LogBuffer getMessages(){
		return this.messages;
	}


	private boolean allPlayersReady()
	{
		if (Clock.currentTimeMillis()-this.deadline>0) return true;
		int[] slots=network.store.getInts(Localizer.get(""));
		boolean ready=true;
		for (int i=0;i<slots.length;i++){
			if (network.store.getInt(Localizer.get("")+slots[i]+Localizer.get(""))!=6){
				ready=false;
			}				
		}
		return ready;
	}

	private void startRound() throws ConditionException {
		if (allPlayersReady()){
			// set our deadline
			this.deadline=Clock.currentTimeMillis()+timeoutMillis;
			Clock.log(Localizer.get(""));
			network.store.putString(Localizer.get(""), Localizer.get("")+timeoutMillis/1000+Localizer.get(""));
			// preparation done, ready to start
			state=TALLY;
			if (hostMode || autoHost){
				Clock.log(Localizer.get(""));
				ScoreUploader upl=new ScoreUploader(network.store);
				Thread thread=new Thread(upl);
				thread.setPriority(10);
				thread.start();
			}
			if (this.scoreThreshold!=0){
				int[] tslots=network.store.getInts(Localizer.get(""));
				for (int i=0;i<tslots.length;i++){
					int gc=network.store.getInt(Localizer.get("")+tslots[i]+Localizer.get(""));
					int pp=network.store.getInt(Localizer.get("")+tslots[i]+Localizer.get(""));
					int av=(int)(pp/(gc/60.0)+0.5);
					if (av>this.scoreThreshold && gc>10){
						// warn this player
						Clock.log(Localizer.get("")+this.network.store.getString(Localizer.get("")+tslots[i]+Localizer.get(""))+Localizer.get(""));
						String id=Localizer.get("")+this.network.store.getString(Localizer.get("")+tslots[i]+Localizer.get(""))+Localizer.get("");
						network.store.putString(Localizer.get(""), (char)0x06+id);
						network.store.putInt(Localizer.get("")+tslots[i]+Localizer.get(""), network.store.getInt(Localizer.get("")+tslots[i]+Localizer.get(""))+1);
					}
				}
			}
		}
	}

	private void tallyPhase() throws ConditionException{
		// allow players to stay in the lobby until the deadline has run out
		if (Clock.currentTimeMillis()-this.deadline>0){
			// start the new round
			round = new RoundMaster(this,network,false);
			network.store.putLong(Localizer.get(""), (new Random()).nextLong());
			this.state=WAITING;
			this.statusPending=true;
		}
		int[] slots=network.store.getInts(Localizer.get(""));
		for (int i=0;i<slots.length;i++){
			// check for game warnings, bans, and state
			if (this.network.store.getInt(Localizer.get("")+slots[i]+Localizer.get(""))==1){
				if (this.network.store.getInt(Localizer.get("")+slots[i]+Localizer.get(""))>=2){
					Clock.log(Localizer.get("")+this.network.store.getString(Localizer.get("")+slots[i]+Localizer.get(""))+Localizer.get(""));
					network.banSlot(slots[i], true);
				}
			}
		}
    }


	// log of server events
	public LogBuffer getLog(){
		return this.log;
	}
	// constructor
	public Constants(){
		this.messages=new LogBuffer(100);
		this.log=new LogBuffer(300);
	}
		
	public void addLogLine(String s) {
		this.log.addLine(s);
		this.dirty=true;
	}

	public synchronized boolean checkLogin(String username,String password) {
		if (!Constants.password.equals("") && Constants.username.equals(username) && Constants.password.equals(password)) return true;
		return false;
	}

	public synchronized ReplicatedStore getStore() {
		return this.network.store;
	}
	// due to the synchronized annotation, this method will block if it's running
	// elsewhere
	public synchronized void runCommand(String s) {
		if (!started) return;
		if (s.startsWith(Localizer.get(""))){
			// stop the main thread
			shouldStop=true;
		} else if (s.startsWith(Localizer.get(""))){
			// skip the current countdown
			try{
				if (state==OFFSET) this.round.endNow();
				else if (state==TALLY) deadline=0;
			} catch (ConditionException ce){
				
			}
		} else if (s.startsWith(Localizer.get(""))){
			if (s.length()<=Localizer.get("").length()) return;
			String sec=s.substring(Localizer.get("").length());
			int secs;
			try{
				secs=Integer.parseInt(sec);
			} catch (NumberFormatException ne){
				secs=10;
			}
			if (secs>0 && secs<60) timeoutMillis=secs*1000;
		} else if (s.startsWith(Localizer.get(""))){
			// get the name that we want to ban, find the associated slot, and kick!
			if (s.length()<=Localizer.get("").length()) return;
			String name=s.substring(Localizer.get("").length());
			try{
				for (int slot:network.store.getInts(Localizer.get(""))){
					if (network.store.getString(Localizer.get("")+slot+Localizer.get("")).equals(name)){
						network.banSlot(slot, false);
					}
				}
			} catch (ConditionException ce){
				Clock.logError(ce);
			}
		} else if (s.startsWith(Localizer.get("")) && !command.equals("")){
			// run the configured command and stop; if it cannot run, keep serving
			try{
				Runtime.getRuntime().exec(command);
				shouldStop=true;
			} catch(Exception e){
				Clock.logError(e);
			}
		} else if (s.startsWith(Localizer.get(""))){
			if (s.length()<=Localizer.get("").length()) return;
			String msg=s.substring(Localizer.get("").length());
			try{
				network.store.putString(Localizer.get(""), (char)0x06+msg);
			} catch(ConditionException ce){
				
			}
		}
	}
}
