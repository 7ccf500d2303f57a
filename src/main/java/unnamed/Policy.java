package unnamed;

/** Policy consulted while input is being handled. */
public interface Policy {
	
	/** Returns whether the policy is enabled. */
	public boolean isEnabled();
	
	/** Checks whether the given command is permitted. */
	public boolean check(String frameNum);
	
	/** Returns the timeout. */
	public int getTimeout();

	/** Returns whether the given frame is ready. */
	public boolean isReady(int frameNum);

}
