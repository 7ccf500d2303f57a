package unnamed;

import org.lwjgl.opengl.Display;

/**
 * Polls the window every 250 ms on a daemon thread; a close request or any error ends the whole
 * process with status 0.
 */
public class CloseWatcher implements Runnable {
    private volatile boolean stopRequested;

	// Stop the watcher thread
	public synchronized void stop() {
		stopRequested = true;
	}

	// Create and start the watcher thread
	public CloseWatcher() {
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.setPriority(Thread.MAX_PRIORITY);
		stopRequested = false;
		thread.start();
	}

	@Override
	public void run() {
		while (true) {
			synchronized(this) { // Enter sync block
				// Checked inside the same lock that stop() takes, so no poll starts after stop()
				// has returned.
				if (stopRequested) return; // Stop
				try { // Exit when the window close is requested
					if (Display.isCloseRequested()) {
					    System.exit(0); // Exit the program
					}
				} catch (Exception ex) { // Error
					try { Thread.sleep(250); } catch (InterruptedException ie) {}
					System.exit(0);
				}
			}
			try { Thread.sleep(250); } catch (Exception ex) { // Delay
				try { Thread.sleep(250); } catch (InterruptedException ie) {} // Error
				System.exit(0);
			}
		}
	}
}
