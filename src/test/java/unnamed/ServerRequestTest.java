package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServerRequestTest {

	private HttpServer server;
	private final byte[] body = new byte[1300];

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < body.length; i++) {
			// Byte i holds i mod 256, so a chunk lost or repeated anywhere changes the compared
			// array.
			body[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/course.pak");
				// A length of -1 tells the server that no body follows.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private ServerRequest request(String path) {
		return new ServerRequest("http://127.0.0.1:" + server.getAddress().getPort() + path, 5000);
	}

	@Test
	public void fetchesTheWholeBody() throws Exception {
		ServerRequest request = request("/course.pak");
		request.start();
		assertArrayEquals(body, request.getBody());
		assertEquals(0, request.getErrorCode());
	}

	@Test
	public void missingPageReportsBadStatus() throws Exception {
		ServerRequest request = request("/none");
		request.start();
		assertNull(request.getBody());
		assertEquals(-1, request.getErrorCode());
	}
}
