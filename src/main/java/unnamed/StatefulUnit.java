package unnamed;

public interface StatefulUnit {
    Packet2 getState();

    void tick();

    void setLevel(int i);

    int getLevel();

    boolean isActive();

    void setState(Packet2 packet2);

    void reset();
}
