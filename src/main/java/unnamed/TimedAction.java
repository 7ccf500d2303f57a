/*
 * A one-shot event that, when applied, draws an arc from a counter's grid cell toward a height set
 * by row, decrements the counter and zeroes the value getEnd returns.
 */
package unnamed;

public class TimedAction extends TimedEvent {
    private int row;
    private long start;
    private long remaining;
    private GarbageCounter counter;
    private ParticleSystem painter;
    
    public long getEnd() {
        return remaining;
    }
    
    public TimedAction(int row, GarbageCounter counter,
            ParticleSystem painter, long start) {
        this.start = start;
        remaining = MS_PER_YEAR;
        this.counter = counter;
        this.painter = painter;
        this.row = row;
    }

    @Override public void apply(long time) {
        // Row 18 aims at y -7.5, and each lower row number moves the target 25 pixels down.
        painter.emitArc(295 + 54 * counter.getX(0) + 8, 316 + 54 * counter.getY(0) + 8,
            267, 5 + 25 * (18 - row) - 12.5f, 0f, 0f);
    
        counter.setCount(counter.getCount() - 1);
        remaining = 0L;
    }

    @Override public long getStart() {
        return start;
    }
}
