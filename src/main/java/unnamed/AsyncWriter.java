package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

/** Writes queued data to an output stream on its own thread. */
public class AsyncWriter extends Thread {


	private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
	private BufferedOutputStream out;
	
	/** Creates a new instance of {@link AsyncWriter}. */
	public AsyncWriter(BufferedOutputStream out) {
		this.out = out;
	}
	
	/** Write from the internal buffer to socket output stream. */
	@Override
	public void run() {
		try {
			while(true) {
				byte[] buffer = queue.take();
				write(buffer);
			}
		} catch (InterruptedException e) {
			Clock.log(Strings.get(""));
		} catch (IOException e) {
			Clock.log(Strings.get(""));
			Clock.log(e);
		}
	}

	/** Writes specified buffer to socket. */
	private void write(byte[] buffer) throws SocketException, IOException {
		out.write(buffer);
		out.flush();
	}
	
	/** Enqueues data to be written to the socket. */
	public void enqueue(byte[] data) {
		try {
			queue.put(data);
		} catch (InterruptedException e) {
			Clock.log(e);
		}
	}
	
}
