/*
 * Serves test HTTP requests: the handler reads the whole body, records method with URI, headers
 * and body text, then hands the exchange to the test's Answer and closes it. Tests read these
 * lists after the client call returns, while handlers add to them from server threads.
 */
package org.cocos2dx.lua;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on this machine's loopback that records each request and answers as the test says. */
public class LocalServer implements AutoCloseable {
	public interface Answer {
		void answer(HttpExchange exchange, byte[] body) throws IOException;
	}

	/**
	 * Copy-on-write lists let the test read while a server thread adds.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<Headers> headers = new CopyOnWriteArrayList<Headers>();
	public final List<String> bodies = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LocalServer(Answer answer) throws IOException {
		// Port 0 lets the system pick a free port, which host() then reports.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			headers.add(exchange.getRequestHeaders());
			bodies.add(new String(body, "utf-8"));
			answer.answer(exchange, body);
			exchange.close();
		});
		server.start();
	}

	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	public static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("utf-8");
		// A length of -1 tells HttpServer there is no body, since 0 would mean a chunked body of
		// unknown length.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
