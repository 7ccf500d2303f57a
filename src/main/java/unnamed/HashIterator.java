package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

// Hash map iterator
 public class HashIterator implements Iterator {
	/**
	 * Walks the map's insertion-ordered list, failing fast if the map changes outside this
	 * iterator.
	 */
	public StringMap map; // Hash map
	public StringMap.HashObj next; // Next object
	public StringMap.HashObj lastReturned; // Last returned object
	public long expectedModCount; // Expected modification count

	public HashIterator(StringMap map) {
		this.map = map;
		expectedModCount = map.modCount;
		next = map.head;
		lastReturned = null;
	}

	@Override
	public void remove() {
		// Remove operation
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException(); // Invalid modification
		if (lastReturned == null)
			throw new IllegalStateException();
		// Remove
		map.remove(lastReturned.key);
		// Resync after our own removal so the next call does not throw.
		expectedModCount = map.modCount;
		// A second remove() in a row throws until next() returns another element.
		lastReturned = null;
	}

	@Override
	public boolean hasNext() {
		// Has next object?
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException(); // Invalid modification
		if (next != null) // Has next
			return true;
		return false;
	}

	@Override
	public Object next() {
		// Get next object
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException(); // Invalid modification
		if (next == null)
			throw new NoSuchElementException(); // No more elements
		// Return next
		lastReturned = next;
		next = next.next;
		return lastReturned.value;
	}

}
