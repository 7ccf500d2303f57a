/*
 * An event that removes one particle from a GarbageCounter when applied, then sets its end to 0.
 */
package unnamed;

public class ParticleCountEvent extends TimedEvent {
    private GarbageCounter particles;
    private long start;
    private long end;

    public ParticleCountEvent(GarbageCounter particles, long start){
        this.start     = start;
        // Until applied, the end sits a year of milliseconds out.
        this.end       = TimedEvent.MS_PER_YEAR;
        this.particles = particles;
    }

    public long getStart () {return start;}
    public long getEnd (){return end;}

    @Override
    public void apply (long ElapsedTime) {
        particles.setCount(particles.getCount() - 1);
        end = 0l;
    }
}
