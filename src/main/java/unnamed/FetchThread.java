/*
 * Runs one HTTP GET to url on its own thread and streams the body to its ServerRequest in chunks
 * of at most 512 bytes. Each chunk resets the request's timeout, and handleResponse then gets a
 * fresh array sized to the bytes read. While paused is set, the loop holds after a chunk.
 * interrupt() clears running so the loop stops after the current chunk, and it clears the timeout.
 * A status other than 200 or 100 sets error code -1, an exception sets -7, and the finally block
 * closes whatever was opened.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class FetchThread extends Thread
{
	public ServerRequest callback;
	public String url;
	boolean running;
	boolean paused;

	public final void interrupt()
	{
		running = false;
		callback.clearTimeout();
	}

	public final void run()
	{
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		running = true;

		try
		{
			httpConnection = (HttpConnection) Connector.open(url);
			httpConnection.setRequestMethod(HttpConnection.GET);
			httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			httpConnection.setRequestProperty("Content-Language", "en-US");
			outputStream = httpConnection.openOutputStream();
			int responseCode = httpConnection.getResponseCode();
			//if success
			if (responseCode == HttpConnection.HTTP_OK
					|| responseCode == 100) {
				inputStream = httpConnection.openInputStream();
				while (true) {
					byte[] buffer = new byte[512];
					int read;
					//reading stops at the end of the stream
					//or once the thread is no longer running
					if ((read = inputStream.read(buffer, 0, 512)) != -1)
					{
						//data arrived, so restart the timeout
						callback.resetTimeout();
						byte[] copiedBuffer = new byte[read];
						System.arraycopy(buffer, 0, copiedBuffer, 0, read);
						callback.handleResponse(copiedBuffer);

						// Sleeps at least once for each chunk, then keeps sleeping in 10 ms steps
						// while paused is set.
						do
						{
							Thread.sleep(10L);

						}
						while (paused);

						if (running) {
							continue;
						}
					}

					break;
				}

				// The finally block still closes the streams and connection after this return.
				return;
			}
			else
			{
				callback.setErrorCode(-1);
			}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
			callback.setErrorCode(-7);
		}
		finally
		{
			try
			{
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}

				if (httpConnection != null) {
					httpConnection.close();
				}
			}
			catch (Exception exception)
			{
			}
		}
	}

	FetchThread(ServerRequest httpRequest) {
		callback = httpRequest;
		paused = false;
	}
}
