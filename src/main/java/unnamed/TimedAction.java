package unnamed;

public class TimedAction extends TimedEvent {
    private int row;
    private long start;
    private long remaining;
    private GarbageCounter lives;
    private ParticleSystem screen;
    
    public long getEnd() {
        return remaining;
    }
    
    public TimedAction(int row, GarbageCounter lives,
            ParticleSystem screen, long start) {
        this.start = start;
        remaining = 31536000000L;
        this.lives = lives;
        this.screen = screen;
        this.row = row;
    }

    @Override public void apply(long time) {
        screen.emitArc(295 + 54 * lives.getX(0) + 8, 316 + 54 * lives.getY(0) + 8,
            267, 5 + 25 * (18 - row) - 12.5f, 0f, 0f);
    
        lives.setCount(lives.getCount() - 1);
        remaining = 0L;
    }

    @Override public long getStart() {
        return start;
    }
}
