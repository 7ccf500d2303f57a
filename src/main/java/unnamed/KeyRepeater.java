/*
 * Decides when a held key should fire another repeat. The constructor schedules the first repeat
 * one initial delay after creation. Each checkRepeat call that finds the key still down for the
 * given source, via Keyboard2, and finds the schedule passed returns true and moves the schedule
 * on.
 */
package unnamed;

//--------------------------------------------------------------------------------------------------

public class KeyRepeater
{
    private static final long INITIAL_DELAY = 150L;
    /**
     * Delays are in the units returned by Clock.now: the first repeat comes 150 after creation,
     * then one every 75.
     */
    private static final long REPEAT_DELAY = 75L;

    //----------------------------------------------------------------------------------------------

    private int     keyCode;
    private char    keyChar;
    private long    nextRepeat;
    private InputListener  source;

    //----------------------------------------------------------------------------------------------

    public KeyRepeater (int keyCode, char c, InputListener source)
    {
        this.source = source;
        this.keyCode = keyCode;
        keyChar = c;
        nextRepeat = Clock.now () + INITIAL_DELAY;
    }

    //----------------------------------------------------------------------------------------------

    public int getKeyCode ()
    {
        return keyCode;
    }

    //----------------------------------------------------------------------------------------------

    public boolean checkRepeat () {
        if (!Keyboard2.isKeyDown (source, keyCode)) {
            return false;
        }

        if (Clock.now () > nextRepeat) {
            // Stepping from the old deadline rather than from now keeps the pace steady. After a
            // long gap, calls catch up: a call at 300 after creation returns true and moves the
            // deadline to 225, and an immediate second call returns true again.
            nextRepeat += REPEAT_DELAY;
            return true;
        }

        return false;
    }

    //----------------------------------------------------------------------------------------------

    public char getKeyChar () {
        return keyChar;
    }
}

//--------------------------------------------------------------------------------------------------
