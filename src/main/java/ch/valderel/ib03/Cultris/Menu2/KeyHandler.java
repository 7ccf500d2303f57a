package ch.valderel.ib03.Cultris.Menu2;

/**
 * A functional interface meant to represent the actions executed upon pressing
 * a key on a menu item
 */
public interface KeyHandler {
    
    /**
     * Executes the key down event
     * 
     * @param code: A value representing the key that was pressed
     * 
     * @param c: The actual value of the pressed key, like 'A', '4' or '+'
     * 
     * @return {@code true} if the event was consumed, {@code false} if it was
     *         ignored
     */
    boolean handleKey(int code, char c);
    
}
