package unnamed;

/** Looks up the program's own texts; a text is kept as it is given. */
public class Localizer {
    /**
     * All three methods return the argument itself; null comes back as null.
     */
    public static String get(String text) {
        return text;
    }

    public static String translate(String text) {
        return text;
    }

    public static String localize(String text) {
        return text;
    }
}
