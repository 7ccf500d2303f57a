package unnamed;

public interface Task {
	// Interface to run a task
	public void reset(); // Reset task
	public void cancel(); // Cancel running task
	/**
	 * Returns a boolean; may throw ConditionException.
	 */
	public boolean step() throws ConditionException; // Step

}
