package unnamed;

/** The start-up that the client and the server share. */
public class Startup
{
	private static boolean initialized = false;
	
	// registers the store keys once; both ends must register them in the same order
	public static synchronized void initialize()
	{
		if(initialized)
			return;
		KeyResolver.registerDefaults();
		// Set only after registering, so a throwing registerDefaults is retried next call.
		initialized = true;
	}
}
