/*
 * Holds one menu grid entry: its label, its current display State, the states used when deselected
 * and selected, an optional MenuAction run on Enter and an optional KeyHandler for typed keys.
 * Menu calls select and deselect as the cursor moves, run on Enter and handleKey for other keys,
 * and skips cells that are not interactive.
 */
package ch.valderel.ib03.Cultris.Menu2;

public class Cell{
    
    private String  hint;
    private int     index;
    
    private State   state;
    private String  label;
    
    /**
     * run() calls this directly, so it must be set on any cell that can receive Enter.
     */
    private MenuAction source;
    
    private KeyHandler action;
    
    private State   normalState;
    private State   selectedState;
    
    private String  tip;
    
    /**
     * When true, getDisplayLabel puts a newline in front of labels that start with [DEV].
     */
    private boolean debug        = false;
    
    boolean handleKey(final int code, final char pressed) {
        // Without a handler the key is reported as not consumed.
        if(this.action != null)
            return this.action.handleKey(code, pressed);
        return false;
    }
    
    void select() {
        this.state = this.selectedState;
    }
    
    void enableDev() {
        this.debug = true;
    }
    
    void deselect() {
        this.state = this.normalState;
    }
    
    void setState(final State currentState) {
        this.state = currentState;
    }
    
    void setHint(final String newText) {
        this.hint = newText;
    }
    
    void setNote(final String localize) {
        this.tip = localize;
    }
    
    void setHandler(final KeyHandler a) {
        this.action = a;
    }
    
    void setValueSource(final MenuAction newSource) {
        this.source = newSource;
    }
    
    void setSelectedState(final State stste) {
        this.selectedState = stste;
    }
    
    void setLabel(final String string) {
        this.label = string;
    }
    
    String getNote() {
        return this.tip;
    }
    
    State getSelectedState() {
        return this.selectedState;
    }
    
    State getState() {
        return this.state;
    }
    
    /**
     * A cell can hold the cursor if it has an action or a key handler; Menu navigation skips cells
     * with neither.
     */
    boolean isInteractive() {
        return this.source != null || this.action != null;
    }
    
    KeyHandler getHandler() {
        return this.action;
    }
    
    int getIndex() {
        return this.index;
    }
    
    MenuAction getValueSource() {
        return this.source;
    }
    
    String getHint() {
        return this.hint;
    }
    
    int run() throws MenuException {
        return this.source.run();
    }
    
    /**
     * The [DEV] check ignores case, so in debug mode "[dev] x" becomes "\n[dev] x"; outside debug
     * mode every label is returned unchanged.
     */
    String getDisplayLabel() {
        if(this.debug && this.label != null) {
            if(this.label.toUpperCase().startsWith("[DEV]"))
                return '\n' + this.label;
            return this.label;
        }else
            return this.label;
    }
    
    Cell(final String label2, final State state2, final MenuAction v, final KeyHandler a, final String hint2,
            final int index2, final State si, final State ss) {
        super();
        this.label = label2;
        this.state = state2;
        this.source = v;
        this.action = a;
        this.hint = hint2;
        this.index = index2;
        this.normalState = si;
        this.selectedState = ss;
    }
    
    /**
     * Uses the same state for current, normal and selected, so selecting or deselecting such a
     * cell changes nothing; index is -1.
     */
    Cell(final String label, final State state) //Static cell init
    {
        this(label, state, null, null, null, -1, state, state);
    }
    
    Cell(final String label, final State state, final State normal, final State selected) {
        this(label, state, null, null, null, -1, normal, selected);
    }
    
    /**
     * Interactive cells fall back to NORMAL when deselected and SELECTED when selected.
     */
    Cell(final String label, final State state, final MenuAction spanned, final KeyHandler a) {
        this(label, state, spanned, a, null, -1, State.NORMAL, State.SELECTED);
    }
    
    Cell(final String label, final State state, final MenuAction spanned, final KeyHandler a, final String hint,
            final int index2) {
        this(label, state, spanned, a, hint, index2, State.NORMAL, State.SELECTED);
    }
}
