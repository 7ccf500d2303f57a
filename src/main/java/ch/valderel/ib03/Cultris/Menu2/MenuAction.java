package ch.valderel.ib03.Cultris.Menu2;

/** What a cell runs when it is entered: returns the index of the page to show next. */
interface MenuAction {
    /**
     * A MenuException ends the action without a page index.
     */
    int run() throws MenuException;
}
