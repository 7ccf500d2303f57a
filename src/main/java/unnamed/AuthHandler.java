package unnamed;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;

/** Represents the handler for server authentication operations. */
class AuthHandler extends Handler {

	private String token, userName, clientName;
	private long expiresAt;
	private Session session;
	
	private String readParam(Properties params) {
		String param = "";
		if (!params.containsKey(Strings.get(""))) {
			param = Strings.get("");
		} else {
			param = params.getProperty(Strings.get(""));
		}
		return param;
	}
	
	private static final long TIMEOUT_MILLIS = 3*60*1000;
	
	/** Creates a new instance. */
	public AuthHandler(Session session, String clientName, int port) throws IOException {
		super(port);
		this.userName = "";
		this.token = "";
		this.clientName = "";
		this.session = session;
		this.clientName = clientName;
	}
	
	
	/** Handles authentication commands. */
	@Override
	public Response handle(String cmdName, String cmd, Properties post, Properties get) {
		String name = "", str = "";
		boolean handled = false;
		if (cmdName.equals(Strings.get("")) || cmdName.equals(Strings.get("")) || cmdName.equals(Strings.get(""))) {	
			// Handle new connection/login
			if (!get.containsKey(Strings.get(""))|| !get.containsKey(Strings.get(""))) {
				str = Strings.get("") + clientName + Strings.get("");
				Response res = new Response(name, "", str);
				return res;
			} else {
				if (!session.checkLogin(get.getProperty(Strings.get("")), get.getProperty(Strings.get("")))) {
					str = Strings.get("") + clientName + Strings.get("") + 19 + Strings.get("");
					Response res = new Response(name, "", str);
					return res;
				} else {
					handled = true;
					this.userName = get.getProperty(Strings.get(""));
					SecureRandom random = new SecureRandom();
					this.token = "" + Math.abs(random.nextInt()^userName.hashCode());
					Clock.log(Strings.get("") + userName + Strings.get(""));
				}
			}
		}
		if (!handled && !cmdName.equals(Strings.get(""))) {
			str = Strings.get("") + cmdName + Strings.get("") + 19 + Strings.get("");
			Response res = new Response(name, "", str);
			return res;
		}
		if (!handled && (!token.equals(readParam(get)) || Clock.now() > this.expiresAt)) {
			this.userName = "";
			this.token = "";
			str = Strings.get("") + clientName + Strings.get("") + 19 + Strings.get("");
			Response res = new Response(name, "", str);
			return res;
		}
		this.expiresAt = Clock.now()+TIMEOUT_MILLIS;
		boolean sendState = false;
		if (get.containsKey(Strings.get("")) && get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get("") + get.getProperty(Strings.get("")));
		} else if (get.containsKey(Strings.get("")) && get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get("") + get.getProperty(Strings.get("")));
		} else if (get.containsKey(Strings.get("")) && get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get("") + get.getProperty(Strings.get("")));
		} else if (get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get(""));
		} else if (get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get(""));
		} else if (get.containsKey(Strings.get(""))) {
			session.runCommand(Strings.get(""));
		} else if (get.containsKey(Strings.get(""))) {
			this.userName = "";
			this.token = "";
			Response res = new Response(name, "", "");
			res.setHeader(Strings.get(""), clientName + Strings.get(""));
			return res;
		} else if (!get.containsKey(Strings.get("")) && !get.containsKey(Strings.get(""))) {
			sendState = true;
		}
		// Send state
		String bufs = "";
		int[] ids = session.getStore().getInts(Strings.get(""));
		for (int id : ids) {
			bufs += Strings.get("") + session.getStore().getString(Strings.get("")+id +Strings.get("")) + Strings.get("");
		}
		str = Strings.get("") + clientName + Strings.get("") + this.token + Strings.get("") 
			+ clientName + Strings.get("") + this.token + Strings.get("") 
			+ bufs
			+ Strings.get("") + Constants.timeoutMillis/1000
			+ Strings.get("") + session.getLog().getText()
			+ Strings.get("") + session.getMessages().getText() + Strings.get("");
		Response res;
		if (sendState && !handled) {
			res = new Response(name, "", str);
			return res;
		} else {
			res = new Response(name, "", str);
			res.setHeader(Strings.get(""), clientName + Strings.get("") + token);
			return res;
		}
	}
	
}
