package unnamed;

public class TypingSession implements Policy, InputPoller {
    private long lastTime;
    private boolean active;
    private boolean enabled;
    private KeyRepeater keyState;
    private String buffer;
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
            if (buffer.equals("")) {
                Textures.setInputText(buffer);
                return;
            }
            try {
                if (GameConfig.userName.toUpperCase()
                  .startsWith(""))
                    writeCommand("\n" + GameConfig.userName + Localizer.get("") + '\007' + buffer);
                else
                    writeCommand('\3' + GameConfig.userName + Localizer.get("") + '\7' + buffer);
            } catch (Exception e) {
                Clock.logError(e); Textures.showMessage(Localizer.get(""));
            }

            buffer = "";
            Textures.setInputText(buffer);
        return;
        
        default:
            if (Keyboard2.isToggleKey(key) || ch < 32) break;
            buffer += ch;
        break;
        }
        Textures.setInputText(buffer);
    }

    @Override public int getTimeout() {
        return 10000;
    }
    
    public static void sendInput(String cmd) throws ConditionException {
        if (current == null) return;
        Clock2.playSample(8);
        writeCommand('\3' + cmd);
    }

    @Override public void release() {
        Textures.unregister(this);
        Keyboard2.removeListener(this);        
        current = null;
    }

    @Override public void start() {
        Keyboard2.addListener(this);
        Textures.register(this);
        keyState = new KeyRepeater(0, (char) 0, this);
        active = false;
        buffer = "";
        lastTime = Clock.currentTime();
        current = this;
        enabled = true;
    }

    @Override public void update() {
        long time = Clock.currentTime();
        double dt = (time - lastTime) / 1000.0;
        lastTime = time;
        double val = Textures.getOpacity();
        // fade the input in or out
        if (active && val < 1.0)
            Textures.setOpacity(val += rate * dt);
        if (!active && val > 0.0)
            Textures.setOpacity(val -= rate * dt);

        String chat = "";
        
        for (String msg; (msg = Keyboard2.pollMessage(this)) != null; ) {
            if (enabled && !msg.startsWith(Localizer.get(""))) continue;
            String stripped = Keyboard2.getInstance().formatMessage(msg);
            if (!stripped.equals(chat))
                Textures.showMessage(stripped);
            chat = stripped;
        }

        if (!active) {
            while (Keyboard2.pollKey(this) != -1) { }
            return;
        }
            
        int key;
        while ((key = Keyboard2.pollKey(this)) != -1) {
            char ch = Keyboard2.nextChar(this);
            keyState = new KeyRepeater(key, ch, this);
            handleKey(key, ch);
        }
        
        if (keyState.checkRepeat())
            handleKey(keyState.getKeyCode(), keyState.getKeyChar());                
    }

    public boolean isReady(int key) {
        if (Keyboard2.isToggleKey(key)) {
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
        if ((id = Keyboard2.getSessionId()) == -1)
            throw new ConditionException();

        Keyboard2.getInstance().send(Localizer.get("") + id, '\7' + s);
    }
}
