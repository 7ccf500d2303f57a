package unnamed;

/** Looks up the program's own texts; a text is kept as it is given. */
public class Strings {
    /**
     * All three methods return their argument as it is, null included.
     */
    public static String get(String text) {
        return text;
    }

    public static String text(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
