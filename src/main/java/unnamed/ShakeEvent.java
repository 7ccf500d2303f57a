/*
 * Shakes the view with a random translation that fades over the event's length.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

public class ShakeEvent extends TimedEvent {
    private long  start;
    private long  end;
    private float amplitude;

    public ShakeEvent (long delay, long duration, float amplitude){
        this.start = delay;
        this.end = duration;
        this.amplitude = amplitude;
    }

    public long getStart () {return start;}
    public long getEnd (){return end;}

    @Override
    public void release(long Elapsed) {
        // Undoes the matrix pushed by apply.
        glPopMatrix();
    }

    @Override
    public void apply (long ElapsedTime) {
        glPushMatrix();
        // The offset shrinks linearly to zero at elapsed == end; with amplitude 8, end 400 and
        // elapsed 100, x lies within 6 either way and y within 4.5.
        glTranslatef(
                (float)(Math.random() * 2 - 1) * amplitude   * (1.0f - ((float)ElapsedTime) / end),
                (float)(Math.random() * 2 - 1) * 0.75f * amplitude * (1.0f - ((float)ElapsedTime) / end),
                0.0f);
    }
}
