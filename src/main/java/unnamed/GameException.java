/*
 * Checked exception that carries only a message; toString returns exactly what Exception's own
 * toString gives.
 */
package unnamed;

public class GameException extends Exception {
    // Game exception class
    public static final long VERSION_ID = 0L;

    @Override
    public String toString() {
        return super.toString();
    }

    public GameException(String message) {
        // Create exception
        super(message);
    }
}
