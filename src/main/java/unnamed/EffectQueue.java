package unnamed;

/**
 * Drives the timed events of an EventQueue around one drawn frame: begin applies every event that
 * has started, end releases the same events in reverse order and drops the finished ones.
 */
public class EffectQueue {
    private EventQueue events = new EventQueue();
    /**
     * The events applied by begin, so end releases exactly these (ShakeEvent pushes and pops).
     */
    private TimedEvent[] active = new TimedEvent[0];
    private long now;

    public void add (TimedEvent e){
        events.addEvent(e);
    }

    public void begin (){
        // Read once per frame; end reuses it, so release and removal see the same elapsed time
        // that apply saw.
        now = Clock.now();
        active = events.getEventsBefore(now + 1);
        for (int i = 0; i < active.length; i++){
            active[i].apply(now - active[i].getStart());
        }
    }

    /**
     * Walks active from last to first, so effects applied in begin are undone in the opposite
     * order.
     */
    public void end (){
        // getEnd is relative to the start, like the elapsed time passed to apply.
        for (int i = active.length - 1; i >= 0; i--){
            long elapsed = now - active[i].getStart();
            active[i].release(elapsed);
            if (elapsed >= active[i].getEnd()) events.removeEvent(active[i]);
        }
        // Emptied so a second end without a new begin releases nothing twice.
        active = new TimedEvent[0];
    }
}
