package unnamed;

/** Listener consulted while input is being handled. */
public interface InputListener {
	
	/** Returns whether the policy is enabled. */
	public boolean isEnabled();
	
	/** Checks whether the given command is permitted. */
	public boolean check(String command);
	
	/** Returns the timeout. */
	public int getTimeout();

	/** Returns whether the given key is taken. */
	public boolean isReady(int key);

}
