package unnamed;

/**
 * Interface for a session's replicated store, logs, login check and commands.
 */
public interface Session
{
    ReplicatedStore getStore();

    LogBuffer getLog();

    boolean checkLogin(String username, String password);

    void runCommand(String command);

    LogBuffer getMessages();

    void addLogLine(String line);
}
