package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 *
 * A ring-buffer-ish class for maintaining a log.
 */

public class LogBuffer {

    private LinkedList<String> lines;

    private int           capacity;

    /**
     * Create a new buffer with the given capacity
     * @param size the capacity
     */
    public                LogBuffer            (int size) {
        capacity = size;
        lines    = new LinkedList<String>();
    }

    /**
     * Record a new line at the head of the buffer
     * @param line the line to be recorded
     */
    public synchronized void addLine (String line) {
        lines.addFirst(line);
        while (lines.size() > capacity) {
            lines.removeLast();
        }
    }

    /**
     * Retrieve the contents of the buffer as a single string
     * @return a crlf delimited set of lines from the buffer.
     */
    public synchronized String getText () {
        StringBuilder builder = new StringBuilder (5000);

        for (Iterator<String> line = lines.iterator(); line.hasNext(); ) {
            builder.append (line.next());
            builder.append ('\r');
            builder.append ('\n');
        }

        for (int x = 0; x < builder.length(); x++) {
            char ch = builder.charAt(x);

            if (ch < ' ' && ch != '\n' && ch != '\r') {
                builder.setCharAt (x, '.');
            }
        }

        return builder.toString();
    }

    /**
     * Remove all contents from the buffer
     */
    public synchronized void clear () {
        lines.clear();
    }

    /**
     * Get a string representation of the buffer
     * @return complete textual representation of the contents of the buffer
     */
    public synchronized String toString () {
        StringBuilder builder = new StringBuilder(5000);

        for (ListIterator<String> line = lines.listIterator (lines.size()); line.hasPrevious(); ) {
            builder.append (line.previous());
            builder.append ('\n');
        }

        for (int x = 0; x < builder.length(); x++) {
            char ch = builder.charAt(x);

            if (ch < ' ' && ch != '\n') {
                builder.setCharAt (x, '.');
            }
        }

        return builder.toString();
    }
}
