/*
 * Turns LWJGL keyboard input into per-listener queues. init() creates the single instance and
 * registers it with Textures, and register() gives each InputListener its own Data holding queued
 * key presses, queued text strings and a last character. Each poll() drains LWJGL's pressed-key
 * events, and texts from an optional ReplicatedStore, routing each item to one listener in the
 * map's order. Listeners then drain their queues with pollKeyEvent, getTypedChar and pollText, or
 * ask for live key state through isKeyDown and the is…KeyDown helpers. Configurable bindings and
 * fixed LWJGL key tests are plain static fields and checks.
 */
package unnamed;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.lwjgl.input.Keyboard;

/**
 * All state is static; the one instance exists so it can be registered with Textures as an
 * Updatable whose poll() fills the queues.
 */
public class Keyboard2 implements Updatable {
    /**
     * When null, poll() skips the text stage and only keyboard events are routed.
     */
    private static ReplicatedStore textSource;
    private static Keyboard2 instance;
    private static int leftKey = 0;
    private static int textKeyCode;
    /**
     * Null until init() runs, so register, poll and the queue and key-state queries need init()
     * first; iteration and lookups follow the comparator built there, not equals.
     */
    private static Map<InputListener, Data> bindingData;
    private static int rightKey = 0;
    private static int lastKey = 0;
    private static int upKey = 0;
    private static int rotateKey = 0;
    private static int dropKey = 0;
    private static int confirmKey = 0;
    
    /**
     * Clears the listener map but leaves it allocated; a later init() sees instance null and
     * builds a fresh map.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        Textures.removeUpdatable(instance);
        bindingData.clear();
        instance = null;
    }
    
    public static boolean isUpKey(int keyCode) {
        if (upKey == keyCode) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the character of the event most recently removed by pollKeyEvent, so call that
     * first; '\0' for an unregistered listener or before any event was polled.
     */
    public static char getTypedChar(InputListener listener) {
        Data data;
        if ((data = bindingData.get(listener)) == null) {
            return '\0';
        }
        return Data.getLastChar(data);
    }
    
    public static boolean isDropKey(int keyCode) {
        if (dropKey == keyCode) {
            return true;
        }
        return false;
    }
    
    public static boolean isLeftArrow(int keyCode) {
        if (keyCode == Keyboard.KEY_LEFT) {
            return true;
        }
        return false;
    }
    
    public static int getLastKey() {
        return lastKey;
    }
    
    public static boolean isRotateKey(int keyCode) {
        if (rotateKey == keyCode) {
            return true;
        }
        return false;
    }
    
    public static void setUpKey(int keyCode) {
        upKey = keyCode;
    }
    
    /**
     * The first stage routes key presses, the second routes text strings; each item goes to at
     * most one listener and is dropped if none qualifies.
     */
    public void poll() {
        boolean hasMoreEvents;
        // Keyboard.poll() refreshes LWJGL's buffer before next() walks its events one at a time.
        Keyboard.poll();
        hasMoreEvents = Keyboard.next();
        while (hasMoreEvents) {
            boolean keyIsPressed;
            keyIsPressed = Keyboard.getEventKeyState();
            // Release events are skipped, so queues only ever hold presses.
            if (!keyIsPressed) {
                hasMoreEvents = Keyboard.next();
                continue;
            }
            // The first listener that accepts the key, or any enabled one, receives the event
            for (InputListener listener : bindingData.keySet()) {
                if (!listener.isReady(Keyboard.getEventKey())) {
                    if (!listener.isEnabled()) {
                        continue;
                    }
                }
                Data.KBEvent events;
                // The key code and character are copied now, because the event accessors change on
                // the next call to Keyboard.next().
                Data.KBEvent.setKeyCode(events = new Data.KBEvent(), Keyboard.getEventKey());
                Data.KBEvent.setCharacter(events, Keyboard.getEventCharacter());
                // Logs the key name and the chosen listener, with decoded text around them.
                Clock.log(new StringBuilder(Strings.decode("")).append(Keyboard.getKeyName(Keyboard.getEventKey())).append(Strings.decode("")).append(listener).toString());
                // Appended at the tail, so pollKeyEvent returns presses in the order they were
                // typed.
                Data.getEvents(bindingData.get(listener)).add(events);
                break;
            }
            // Advancing here covers both the delivered and the unrouted case; without it the loop
            // would repeat the same event.
            hasMoreEvents = Keyboard.next();
        }
        if (textSource != null) {
            String event;
            event = textSource.pollKey();
            while (event != null) {
                // Only listeners whose check() accepts the string are candidates, and the first
                // one in map order takes it.
                for (InputListener listener : bindingData.keySet()) {
                    if (!listener.check(event)) {
                        continue;
                    }
                    Data.getTexts(bindingData.get(listener)).add(event);
                    // Strings with a particular decoded suffix are also logged together with the
                    // store's integer value for that string.
                    if (event.endsWith(Strings.decode(""))) {
                        Clock.log(new StringBuilder(String.valueOf(event)).append(Strings.decode("")).append(textSource.getInt(event)).toString());
                    }
                    break;
                }
                event = textSource.pollKey();
            }
        }
    }
    
    public static boolean isDownArrow(int keyCode) {
        if (keyCode == Keyboard.KEY_DOWN) {
            return true;
        }
        return false;
    }
    
    public static boolean isEnterKey(int keyCode) {
        if (keyCode != Keyboard.KEY_RETURN && keyCode != Keyboard.KEY_NUMPADENTER) {
            return false;
        }
        return true;
    }
    
    public static void setDropKey(int keyCode) {
        dropKey = keyCode;
    }
    
    /**
     * The slot is only stored here and handed back by getTextKeyCode.
     */
    public static void setTextSource(ReplicatedStore source, int slot) {
        textSource = source;
        textKeyCode = slot;
    }
    
    public static void setRightKey(int keyCode) {
        rightKey = keyCode;
    }
    
    public static boolean isConfirmKeyDown(InputListener listener) {
        return isKeyDown(listener, confirmKey);
    }
    
    public static boolean isUpKeyDown(InputListener listener) {
        return isKeyDown(listener, upKey);
    }
    
    /**
     * Returns queued texts first in, first out, or null when the listener is unknown or its queue
     * is empty.
     */
    public static String pollText(InputListener listener) {
        Data data;
        if ((data = bindingData.get(listener)) == null) {
            return null;
        }
        if (Data.getTexts(data).size() == 0) {
            return null;
        }
        return (String) Data.getTexts(data).removeFirst();
    }
    
    public static void setRotateKey(int keyCode) {
        rotateKey = keyCode;
    }
    
    /**
     * Each listener gets two empty queues and a '\0' last character; registering a listener the
     * map already holds replaces its queues and drops anything pending.
     */
    public static void register(InputListener listener) {
        Data data;
        Data.setEvents(data = new Data(), new LinkedList<Data.KBEvent>());
        Data.setTexts(data, new LinkedList<String>());
        Clock.log(new StringBuilder(Strings.decode("")).append(listener).append(Strings.decode("")).toString());
        bindingData.put(listener, data);
    }
    
    public static boolean isConfirmKey(int keyCode) {
        if (confirmKey == keyCode) {
            return true;
        }
        return false;
    }
    
    public static void setConfirmKey(int keyCode) {
        confirmKey = keyCode;
    }
    
    public static boolean isRotateKeyDown(InputListener listener) {
        return isKeyDown(listener, rotateKey);
    }
    
    public static boolean isRightArrow(int keyCode) {
        if (keyCode == Keyboard.KEY_RIGHT) {
            return true;
        }
        return false;
    }
    
    public static boolean isLeftKeyDown(InputListener listener) {
        return isKeyDown(listener, leftKey);
    }
    
    public static int getTextKeyCode() {
        return textKeyCode;
    }
    
    public static ReplicatedStore getTextSource() {
        return textSource;
    }
    
    public static Keyboard2 getInstance() {
        return instance;
    }
    
    /**
     * Returns -1 when nothing is queued, otherwise removes the oldest press, records its character
     * for getTypedChar and returns its key code.
     */
    public static int pollKeyEvent(InputListener listener) {
        Data data;
        if ((data = bindingData.get(listener)) == null) {
            return -1;
        }
        if (Data.getEvents(data).size() == 0) {
            return -1;
        }
        Data.KBEvent event = (Data.KBEvent) Data.getEvents(data).removeFirst();
        Data.setLastChar(data, Data.KBEvent.getCharacter(event));
        return Data.KBEvent.getKeyCode(event);
    }
    
    public static boolean isDropKeyDown(InputListener listener) {
        return isKeyDown(listener, dropKey);
    }
    
    public static boolean isEscapeKey(int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            return true;
        }
        return false;
    }
    
    // Arrows and the keys that move a text cursor; not backspace
    public static boolean isControl(int keyCode) {
        if (keyCode == Keyboard.KEY_LEFT || keyCode == Keyboard.KEY_RIGHT || keyCode == Keyboard.KEY_UP || keyCode == Keyboard.KEY_DOWN
                || keyCode == Keyboard.KEY_HOME || keyCode == Keyboard.KEY_END || keyCode == Keyboard.KEY_INSERT
                || keyCode == Keyboard.KEY_DELETE || keyCode == Keyboard.KEY_PRIOR || keyCode == Keyboard.KEY_NEXT) {
            return true;
        }
        return false;
    }
    
    public static boolean isFunctionKey(int keyCode) {
        // LWJGL codes for F1 to F10 and for F13 to F15 are each contiguous, but F11 and F12 sit
        // apart, so they are tested singly.
        if ((keyCode >= Keyboard.KEY_F1 && keyCode <= Keyboard.KEY_F10) || keyCode == Keyboard.KEY_F11 || keyCode == Keyboard.KEY_F12
                || (keyCode >= Keyboard.KEY_F13 && keyCode <= Keyboard.KEY_F15)) {
            return true;
        }
        return false;
    }
    
    public static boolean isModifier(int keyCode) {
        if (keyCode == Keyboard.KEY_LSHIFT || keyCode == Keyboard.KEY_RSHIFT || keyCode == Keyboard.KEY_LCONTROL
                || keyCode == Keyboard.KEY_RCONTROL || keyCode == Keyboard.KEY_LMENU || keyCode == Keyboard.KEY_RMENU
                || keyCode == Keyboard.KEY_LMETA || keyCode == Keyboard.KEY_RMETA || keyCode == Keyboard.KEY_CAPITAL) {
            return true;
        }
        return false;
    }
    
    public static boolean isTab(int keyCode) {
        if (keyCode == Keyboard.KEY_TAB) {
            return true;
        }
        return false;
    }
    
    public static boolean isUpArrow(int keyCode) {
        if (keyCode == Keyboard.KEY_UP) {
            return true;
        }
        return false;
    }
    
    public static boolean isRightKey(int keyCode) {
        if (rightKey == keyCode) {
            return true;
        }
        return false;
    }
    
    public static void setLeftKey(int keyCode) {
        leftKey = keyCode;
    }
    
    public static void setLastKey(int keyCode) {
        lastKey = keyCode;
    }
    
    /**
     * Pending events and texts for the listener are discarded with its entry.
     */
    public static void unregister(InputListener listener) {
        Clock.log(new StringBuilder(Strings.decode("")).append(listener).append(Strings.decode("")).toString());
        bindingData.remove(listener);
    }
    
    /**
     * Reads live key state instead of the queue, so a key held across frames reports true each
     * time.
     */
    public static boolean isKeyDown(InputListener listener, int keyCode) {
        if (bindingData.get(listener) == null) {
            return false;
        }
        // An enabled listener ordered before this one takes the keyboard
        for (InputListener keyListener : bindingData.keySet()) {
            // The listener's own enabled flag is not checked; only listeners ordered before it can
            // block it.
            if (keyListener == listener) {
                break;
            }
            if (!keyListener.isEnabled()) {
                continue;
            }
            // Example: A with timeout 10 is enabled and B has timeout 5, so A sorts first and
            // isKeyDown(B, k) is false whatever k's state; with A disabled, B gets LWJGL's answer.
            return false;
        }
        return Keyboard.isKeyDown(keyCode);
    }
    
    public static boolean isLastKey(int keyCode) {
        if (keyCode == lastKey) {
            return true;
        }
        return false;
    }
    
    public static boolean isLeftKey(int keyCode) {
        if (leftKey == keyCode) {
            return true;
        }
        return false;
    }
    
    /**
     * A second call is ignored while an instance exists, which keeps the map and its
     * registrations.
     */
    public static void init() {
        if (instance != null) {
            return;
        }
        instance = new Keyboard2();
        // Orders by timeout, largest first: compare(a with 5, b with 3) returns 3 - 5 = -2, so a
        // comes before b and gets first pick of events.
        bindingData = new TreeMap<InputListener, Data>(new Comparator<InputListener>() {
            public int compare(InputListener listener, InputListener toListener) {
                // equal timeouts: the identity keeps two listeners apart
                if (toListener.getTimeout() == listener.getTimeout())
                    return Integer.compare(System.identityHashCode(toListener), System.identityHashCode(listener));
                return toListener.getTimeout() - listener.getTimeout();
            }
        });
        // Registering with Textures is what lets poll() run; release() removes it again.
        Textures.addUpdatable(instance);
    }
    
    public static boolean isRightKeyDown(InputListener listener) {
        return isKeyDown(listener, rightKey);
    }
    
    static {
        // Bindings start at 0, LWJGL's KEY_NONE, until the matching setter runs.
        leftKey = 0;
        confirmKey = 0;
        rightKey = 0;
        upKey = 0;
        lastKey = 0;
    }
    
    /**
     * Per-listener state, reached only through static accessors that take the Data as their first
     * argument.
     */
    static class Data {
        private char lastChar;
        private LinkedList<KBEvent> events;
        private LinkedList<String> texts;
        
        public Data() {}
        
        /**
         * Set by pollKeyEvent and read by getTypedChar; nothing else changes it.
         */
        public static void setLastChar(Data data, char lastChar) {
            data.lastChar = lastChar;
        }
        
        public static LinkedList getTexts(Data data) {
            return data.texts;
        }
        
        public static void setTexts(Data data, LinkedList texts) {
            data.texts = texts;
        }
        
        public static void setEvents(Data data, LinkedList events) {
            data.events = events;
        }
        
        public static char getLastChar(Data data) {
            return data.lastChar;
        }
        
        public static LinkedList getEvents(Data data) {
            return data.events;
        }
        
        /**
         * Snapshot of one press, holding the LWJGL key code and the character LWJGL reported for
         * it.
         */
        static class KBEvent {
            private int keyCode;
            private char character;
        
            public KBEvent() {}
        
            public static char getCharacter(KBEvent event) {
                return event.character;
            }
        
            public static void setCharacter(KBEvent event, char character) {
                event.character = character;
            }
        
            public static void setKeyCode(KBEvent event, int keyCode) {
                event.keyCode = keyCode;
            }
        
            public static int getKeyCode(KBEvent event) {
                return event.keyCode;
            }
        }
    }
}
