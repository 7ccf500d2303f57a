package unnamed;

/**
 * One saved record; toString and parse share the seven-field delimited format.
 */
public class SaveEntry {
    public long timestamp;
    public int score;
    public int extra;
    public int rank;
    public String name;
    public String comment = "";
	public String data;

	@Override
	public String toString() {
		// Return line-parsable form
		return name + "%_|ç" + comment + "%_|ç" + score + "%_|ç" + timestamp + "%_|ç" + rank + "%_|ç" + extra + "%_|ç" + data;
	}

	public SaveEntry() {
		// Default values
		name = "";
		score = 0;
		timestamp = 0l;
		rank = 0;
		extra = 0;
		data = "";
	}

	public void parse(String line) {
		// Parse string into the object
		String[] parts = line.split("\\%\\_\\|ç", 7); // Split by the delimiter
		// A line with fewer fields leaves every field at its prior value; a bad number still
		// throws from parseInt.
		if (parts.length != 7) return; // Bad line
		name = parts[0];
		comment = parts[1];
		score = Integer.parseInt(parts[2]);
		timestamp = Long.parseLong(parts[3]);
		rank = Integer.parseInt(parts[4]);
		extra = Integer.parseInt(parts[5]);
		data = parts[6];
	}

	public SaveEntry(String line) {
		// Default values
		name = "";
        score = 0;
        timestamp = 0l;
		rank = 0;
		extra = 0;
		data = "";

		// Parse the string
		parse(line);
	}
}
