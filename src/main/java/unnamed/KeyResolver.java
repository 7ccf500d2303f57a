/*
 * Keeps a static registry that gives each registered name a sequential short id and a stored value
 * string. It also maps that id back to the name. registerDefaults fills the registry with a fixed
 * set of names plus a family of names built around each of SLOT_COUNT slot numbers. The per-slot
 * names follow a pattern of single keys and two runs of 16 indexed keys. clearSlot uses keys of
 * the same shape to delete one slot's entries from a ReplicatedStore and then flushes it. All
 * three maps are keyed by strings, so ids are stored as decimal text.
 */
package unnamed;

public class KeyResolver
{
    /**
     * Number of slots that registerDefaults iterates over; the inner runs of 16 in this class use
     * a literal 16, not this constant.
     */
    public static final int SLOT_COUNT = 16;
    /**
     * Next id to hand out; it grows by one only when a new name is accepted, so ids are dense from
     * 0 in registration order.
     */
    private static short nextId;
    private static StringMap valueByName;
    private static StringMap nameById;
    /**
     * This map is built at declaration and the other two in the static block below; both run
     * before any method can be called.
     */
    private static StringMap idByName = new StringMap();

    public static String[] getNames()
    {
        // Returns the registered names, since idByName has one key per accepted name.
        return KeyResolver.idByName.keys();
    }

    public static String getName(final short id)
    {
        // The id is turned into its decimal string to match how register stored it; an id never
        // handed out gives null.
        return (String)KeyResolver.nameById.get(String.valueOf(id));
    }

    public static void register(final String name, final String key)
    {
        // A name that is already registered is ignored entirely: its first value is kept and no id
        // is consumed.
        if (KeyResolver.idByName.get(name) == null) {
            KeyResolver.nameById.put(String.valueOf(KeyResolver.nextId), name);
            KeyResolver.valueByName.put(name, key);
            KeyResolver.idByName.put(name, String.valueOf(KeyResolver.nextId));
            // Advance only after all three maps use the same id, so getId, getName and getValue
            // agree for this name.
            ++KeyResolver.nextId;
        }
    }

    public static short getId(final String name)
    {
        final String id = (String)KeyResolver.idByName.get(name);
        if (id == null) {
            // -1 marks an unknown name; a registered name's id only reaches -1 if more than 32767
            // names are registered and the short counter wraps.
            return -1;
        }
        return Short.valueOf(id);
    }

    public static void clearSlot(final ReplicatedStore output, final int sessionscount) throws ConditionException
    {
        // Removes one slot's keys from the store, each built as a prefix, the slot number and a
        // suffix taken from Localizer.
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        // Indexed keys 0 to 15 get the index appended after the suffix, as in the matching loops
        // of registerDefaults.
        for (int x = 0; x < 16; ++x) {
            output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).append(x).toString());
        }
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        for (int x = 0; x < 16; ++x) {
            output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).append(x).toString());
        }
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        output.remove(new StringBuilder(Localizer.get("")).append(sessionscount).append(Localizer.get("")).toString());
        // Flush once after every removal, so the store receives the whole batch together.
        output.flush();
    }

    public static String getValue(final String name)
    {
        // Returns the value given when the name was first registered, or null for an unknown name.
        return (String)KeyResolver.valueByName.get(name);
    }

    public static void registerDefaults()
    {
        // Sixteen fixed names first; if any Localizer strings repeat, the duplicate is skipped and
        // takes no id.
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        register(Localizer.get(""), Localizer.get(""));
        // Each slot adds 50 names (1 + 5 + 16 + 3 + 16 + 9), so the full run registers at most 16
        // + 16 × 50 = 816 ids, numbered 0 to 815.
        for (int id = 0; id < SLOT_COUNT; ++id) {
            register(new StringBuilder(Localizer.get("")).append(id).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            for (int i = 0; i < 16; ++i) {
                register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).append(i).toString(), Localizer.get(""));
            }
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            for (int j = 0; j < 16; ++j) {
                register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).append(j).toString(), Localizer.get(""));
            }
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
            register(new StringBuilder(Localizer.get("")).append(id).append(Localizer.get("")).toString(), Localizer.get(""));
        }
    }

    static {
        // nextId is set to zero explicitly, so the first accepted name gets id 0.
        KeyResolver.nameById = new StringMap();
        KeyResolver.valueByName = new StringMap();
        KeyResolver.nextId = 0;
    }
}
