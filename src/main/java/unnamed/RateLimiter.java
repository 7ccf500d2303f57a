/*
 * Allows repeated actions for one matching token: the first after 115 or 155 ms, and later ones
 * every 40 or 55 ms, depending on GameConfig.fastRepeat.
 */
package unnamed;

public class RateLimiter {
    private int token;
    private long nextAllowedTime;

    public RateLimiter(int i) {
        this.token = i;
        this.nextAllowedTime = Clock.currentTimeMillis() + (GameConfig.fastRepeat ? 115 : 155);
    }

    public boolean tryAcquire(int i) {
        if (Clock.currentTimeMillis() > this.nextAllowedTime && i == this.token) {
            // The schedule advances from the previous allowed time rather than from now, so after
            // a long gap several calls in a row succeed.
            this.nextAllowedTime += GameConfig.fastRepeat ? 40 : 55;
            return true;
        }
        return false;
    }
}
