/*
 * Tracks scaled clock time that stops while paused, keeping finished runs in accumulated.
 */
package unnamed;

public class PausableTimer {
    public long startTime;
    public long accumulated;
    public double timeScale = 1.0;
    public boolean running;


    public PausableTimer (long now){
        startTime = now;
        running = false;
        accumulated = 0;
    }

    public void start(){
        if (! running){
            // While stopped, startTime is an offset added to elapsed: built with 100 and started
            // at clock 1000, startTime becomes 900, so at 1050 elapsed is 150.
            startTime = (long) (Clock.getTime() * timeScale - startTime);
            running = true;
        }
    }

    public void pause(){
        if (running){
            running = false;
            accumulated += (long) (Clock.getTime() * timeScale - startTime);
            startTime   = 0;
        }
    }

    public void reset (long now){
       startTime   = now;
       running     = false;
       accumulated = 0;
    }

    public long getElapsed(){
        return (running ? (long) (Clock.getTime() * timeScale - startTime + accumulated) : accumulated);
    }

    public void addTime (long deltaTime){
        boolean r = running;
        // Pausing folds the running span in before the delta is added.
        pause();
        accumulated += deltaTime;
        if (r) start();
    };
}
