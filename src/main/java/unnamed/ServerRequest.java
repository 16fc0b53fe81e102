package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An HTTP GET of one URL: FetchThread reads the body and hands it here chunk by chunk. The error
 * code is -1 for a status other than 200 or 100, -7 when the connection fails, and -2 when no
 * chunk arrives within the timeout.
 */
final class ServerRequest
{
	private final FetchThread fetch;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final long timeoutMillis;
	private Timer timer;
	private int errorCode;

	ServerRequest(String url, long timeoutMillis) {
		fetch = new FetchThread(this);
		fetch.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	final void start() {
		// The timer is armed before the thread starts, so a connection that never answers still
		// times out.
		resetTimeout();
		fetch.start();
	}

	/** Waits for the request to end and returns its body, or null when it failed. */
	final byte[] getBody() throws InterruptedException {
		fetch.join();
		clearTimeout();
		// Any non-zero code, including -2 from the timer, discards whatever body was collected.
		return errorCode != 0 ? null : body.toByteArray();
	}

	final int getErrorCode() {
		return errorCode;
	}

	final synchronized void clearTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	final synchronized void resetTimeout() {
		// The earlier timer is cancelled first so only one countdown runs at a time.
		clearTimeout();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				setErrorCode(-2);
				// The code is set before the interrupt so the fetch ends as a failure, not as an
				// empty success.
				fetch.interrupt();
			}
		}, timeoutMillis);
	}

	final void handleResponse(byte[] chunk) {
		body.write(chunk, 0, chunk.length);
	}

	final void setErrorCode(int code) {
		errorCode = code;
	}
}
