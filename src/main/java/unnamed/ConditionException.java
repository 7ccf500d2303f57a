package unnamed;

/**
 * Checked exception thrown when a required condition (a session, a connection) does not hold.
 */
public class ConditionException extends Exception {
    /**
     * Carries no message or cause, so a catch learns only that the condition did not hold.
     */
    public ConditionException() {
        super();
    }
}
