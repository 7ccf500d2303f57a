/*
 * Base for timed events; apply and release are no-ops unless overridden.
 */
package unnamed;

public abstract class TimedEvent {
    /**
     * The 1000l literal keeps the product, 31,536,000,000, in long arithmetic, beyond int range.
     */
    public static final long MS_PER_YEAR = 1000l * /*sec*/
                                             60 * /*min*/
                                             60 * /*h*/
                                             24 * /*d*/
                                             365; /*a*/

    public abstract long getStart ();
    public abstract long getEnd();
    public void apply (long Elapsed){}
    public void release (long Elapsed){}
}
