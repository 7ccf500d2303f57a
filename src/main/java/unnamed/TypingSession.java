/*
 * Runs an on-screen text entry line that the last-key toggle opens and closes. start registers it
 * with Keyboard2 and Textures and makes it the static current session until release. Each poll
 * fades the dim level, copies incoming text into the log, then feeds key events and held-key
 * repeats to handleKey. handleKey edits the buffer shown as the title and sends it with
 * writeCommand on return.
 */
package unnamed;

public class TypingSession implements InputListener, Updatable {
    private long lastTime;
    private boolean active;
    private boolean enabled;
    private KeyRepeater keyState;
    private String buffer;
    /**
     * That is 2 dim units per second, so a full fade takes half a second; a 0.1 s frame adds 0.2.
     */
    private static final double rate = 5.0 / 2.5;
    private static TypingSession current;
    
    public boolean isEnabled() {
        return active;
    }
    
    public static TypingSession getCurrent() {
        return current;
    }
    
    private void handleKey(int key, char ch) {
        switch (key) {
        case 1: // escape
            active = false;
        break;
        
        case 14: // backspace
            if (buffer.length() > 0)
                buffer = buffer.substring(0, buffer.length() - 1);
        break;
        
        case 28: // return
            // An empty line only refreshes the title and sends nothing.
            if (buffer.equals("")) {
                Textures.setTitle(buffer);
                return;
            }
            try {
                if (GameConfig.playerName.toUpperCase()
                  .startsWith(""))
                    writeCommand("\n" + GameConfig.playerName + Localizer.get("") + '\007' + buffer);
                else
                    writeCommand('\3' + GameConfig.playerName + Localizer.get("") + '\7' + buffer);
            } catch (Exception e) {
                // Any send failure is logged, and the typed line is still discarded below.
                Clock.logError(e); Textures.addLogLine(Localizer.get(""));
            }

            buffer = "";
            Textures.setTitle(buffer);
        return;
        
        default:
            // The toggle key and control characters never enter the buffer.
            if (Keyboard2.isLastKey(key) || ch < 32) break;
            buffer += ch;
        break;
        }
        Textures.setTitle(buffer);
    }

    @Override public int getTimeout() {
        return 10000;
    }
    
    public static void sendInput(String cmd) throws ConditionException {
        if (current == null) return;
        Sound.playSample(8);
        writeCommand('\3' + cmd);
    }

    public void release() {
        Textures.removeUpdatable(this);
        Keyboard2.unregister(this);        
        current = null;
    }

    public void start() {
        Keyboard2.register(this);
        Textures.addUpdatable(this);
        keyState = new KeyRepeater(0, (char) 0, this);
        active = false;
        buffer = "";
        lastTime = Clock.currentTime();
        current = this;
        enabled = true;
    }

    @Override public void poll() {
        long time = Clock.currentTime();
        double dt = (time - lastTime) / 1000.0;
        lastTime = time;
        double val = Textures.getDimLevel();
        // fade the input in or out
        if (active && val < 1.0)
            Textures.setDimLevel(val += rate * dt);
        if (!active && val > 0.0)
            Textures.setDimLevel(val -= rate * dt);

        String chat = "";
        
        for (String msg; (msg = Keyboard2.pollText(this)) != null; ) {
            // While enabled, only messages with the expected prefix pass, and a message equal to
            // the one just shown is not logged again.
            if (enabled && !msg.startsWith(Localizer.get(""))) continue;
            String stripped = Keyboard2.getTextSource().getString(msg);
            if (!stripped.equals(chat))
                Textures.addLogLine(stripped);
            chat = stripped;
        }

        if (!active) {
            // While closed, pending key events are drained and dropped so they are not replayed
            // when the line opens.
            while (Keyboard2.pollKeyEvent(this) != -1) { }
            return;
        }
            
        int key;
        while ((key = Keyboard2.pollKeyEvent(this)) != -1) {
            char ch = Keyboard2.getTypedChar(this);
            // Each new key replaces the repeater, so only the most recent key repeats.
            keyState = new KeyRepeater(key, ch, this);
            handleKey(key, ch);
        }
        
        if (keyState.checkRepeat())
            handleKey(keyState.getKeyCode(), keyState.getKeyChar());                
    }

    public boolean isReady(int key) {
        // The toggle key flips the open state and returns true, while other keys return true only
        // while open.
        if (Keyboard2.isLastKey(key)) {
            active = !active;
            return true;
        }
        return active;
    }

    public boolean check(String msg) {
        return msg.startsWith(Localizer.get(""));
    }

    public void setEnabled(boolean state) {
        enabled = state;
    }
    
    public static void writeCommand(String s) throws ConditionException {
        Clock.log(Localizer.get("") + s);
        int id;
        // Without a text key code there is nowhere to write, so the caller gets
        // ConditionException.
        if ((id = Keyboard2.getTextKeyCode()) == -1)
            throw new ConditionException();

        Keyboard2.getTextSource().putString(Localizer.get("") + id, '\7' + s);
    }
}
