/*
 * Holds timed events ordered by start time; adding an event with the same start as another
 * replaces it.
 */
package unnamed;

import java.util.TreeMap;

public class EventQueue {
    private TreeMap<Long, TimedEvent> events = new TreeMap<>();

    public TimedEvent[] getEventsBefore (long until){
        // headMap leaves out an event whose start equals until.
        return events.headMap(until).values().toArray(new TimedEvent[0]);
    }

    public void removeEvent(TimedEvent e){
        events.values().remove(e);
    }

    public void addEvent (TimedEvent e){
        events.put(e.getStart(), e);
    }

    public void clear(){
        events.clear();
    }
}
