package unnamed;

public interface Session
{
    ReplicatedStore getOutput();

    LogBuffer getEntries();

    boolean putIfAbsent(String key, String value);

    void remove(String key);

    LogBuffer getRoot();

    void open(String name);
}
