/*
 * Counts down by reusing the pausable timer and reporting target minus elapsed time, which turns
 * negative once the target passes.
 */
package unnamed;

public class CountdownTimer extends PausableTimer {
    public    long   target;

    public CountdownTimer (long t){
        super (0);
        target = t;
    }

    @Override
    public void reset (long t){
        super.reset (0);
        target = t;
    }

    @Override
    public long getElapsed(){
        return target - (running ? (long) (Clock.getTime() * timeScale - startTime + accumulated) : accumulated);
    }
}
