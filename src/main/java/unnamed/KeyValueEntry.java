/*
 * Holds a string key and value, optionally with a timestamp; hasTimestamp is true only when built
 * with the three-argument constructor.
 */
package unnamed;

public class KeyValueEntry {
	public String key;
	public String value;
	public boolean hasTimestamp = false;
	public long timestamp;

	public KeyValueEntry(String key, String value) {
		// Create entry
		this.key = key;
		this.value = value;
	}


	public KeyValueEntry(String key, String value, long timestamp) {
		// Create entry
		this.key = key;
		this.value = value;
		this.hasTimestamp = true;
		this.timestamp = timestamp;
	}
}
