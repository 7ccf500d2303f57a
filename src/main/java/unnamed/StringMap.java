/*
 * Maps non-null string keys to objects through 16384 fixed buckets of doubly linked chains, while
 * a second doubly linked list from head to tail keeps insertion order. put and remove keep both
 * lists in step. modCount rises on each insert, removal and clear, so a HashIterator walking from
 * head fails fast after structural changes; replacing a value leaves it unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

public class StringMap {

	private int size; // Object count
	public long modCount; // Modification state
	public HashObj head; // Head reference
	private HashObj tail; // Tail reference
	private HashObj[] buckets; // Hash buckets
	/**
	 * Bucket index is the low 14 bits of the hash, so a hash of 16385 lands in bucket 1; the value
	 * must stay one less than a power of two.
	 */
	private static final int BUCKET_MASK = 16384 - 1; // Modulo value

	// Get enumerator
	public Iterator iterator() {
		return new HashIterator(this);
	}
	
	// Get all keys
	public synchronized String[] keys() {
		// Create list
		LinkedList list = new LinkedList();
		HashObj obj = head;
		for (obj = head; obj != null; obj = obj.next) { // For each object
			// Add key
			list.add(obj.key);
		}
		// Return keys
		return (String[]) list.toArray(new String[0]);
	}
	
	// Set
	public synchronized boolean put(String k, Object v) {
		if (k == null) throw new NullPointerException();
		HashObj obj;
		long hash = k.hashCode();
		int band = ((int) hash) & BUCKET_MASK;
		for (obj = buckets[band]; obj != null; obj = obj.bucketNext) {
			if (obj.hash == hash && obj.key.equals(k)) {
				// Found, replace
				obj.value = v;
				// Returns false when an existing key's value is replaced; the node keeps its place
				// in insertion order.
				return false;
			}
		}
		// Not found, insert
		modCount++;
		if (tail == null) {
			head = tail = new HashObj(k, v);
		} else {
			tail.next = new HashObj(k, v);
			tail.next.prev = tail;
			tail = tail.next;
		}
		// The new node goes to the front of its bucket chain, so the former first node must point
		// back to it.
		if (buckets[band] != null) buckets[band].bucketPrev = tail;
		tail.bucketNext = buckets[band];
		buckets[band] = tail;
		size++;
		return true;
	}

	// Clear
	public synchronized void clear() {
		// Reset
		modCount++;
		size = 0;
		head = tail = null;
		// A fresh array drops every chain at once; the constructor relies on this to allocate
		// buckets before any put.
		buckets = new HashObj[BUCKET_MASK + 1];
	}

	// Remove
	public synchronized boolean remove(String k) {
		if (k == null) throw new NullPointerException();
		HashObj obj;
		long hash = k.hashCode();
		int band = ((int) hash) & BUCKET_MASK;
		for (obj = buckets[band]; obj != null; obj = obj.bucketNext) {
			if (obj.hash == hash && obj.key.equals(k)) {
				// Found, remove
				modCount++;
				// Unlinks from the bucket chain and then from the insertion list; a null prev
				// means the node headed that list.
				if (obj.bucketPrev == null) {
					buckets[band] = obj.bucketNext;
				} else {
					obj.bucketPrev.bucketNext = obj.bucketNext;
				}
				if (obj.bucketNext != null) obj.bucketNext.bucketPrev = obj.bucketPrev;
				if (obj.prev == null) {
					head = obj.next;
				} else {
					obj.prev.next = obj.next;
				}
				if (obj.next == null) {
					tail = obj.prev;
				} else {
					obj.next.prev = obj.prev;
				}
				size--;
				return true;
			}
		}
		return false;
	}

	public StringMap() {
		// Create hash map
		clear(); // Clear
	}

	// Get
	public synchronized Object get(String k) {
		if (k == null) throw new NullPointerException();
		HashObj obj;
		long hash = k.hashCode();
		int band = ((int) hash) & BUCKET_MASK;
		for (obj = buckets[band]; obj != null; obj = obj.bucketNext) {
			if (obj.hash == hash && obj.key.equals(k)) {
				// Found
				return obj.value;
			}
		}
		return null;
	}

	// Is empty?
	public boolean isEmpty() {
		if (size == 0) return true;
		return false;
	}

	// Size
	public int size() {
		return size;
	}

	// Class for hash objects
	static class HashObj {
		public String key; // Key
		public long hash; // Hash
		public Object value; // Value
		public HashObj next; // List next
		public HashObj prev; // List previous
		public HashObj bucketNext; // Bucket next
		public HashObj bucketPrev; // Bucket previous

		public HashObj(String k, Object v) {
			key = k;
			value = v;
			hash = k.hashCode();
		}
	}
}
