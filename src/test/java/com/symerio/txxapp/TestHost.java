package com.symerio.txxapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: a server on port 80 (shop.example and messages.example resolve here
 * through stubs/hosts) answering each path with the body a test sets, 404 for others, and /echo
 * answering what it was sent, for each test class that extends this; and waiting on the main
 * looper for background work.
 */
public abstract class TestHost {
	static final Map<String, String> replies = new ConcurrentHashMap<>();
	static final AtomicInteger requests = new AtomicInteger();
	private static HttpServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String reply = exchange.getRequestURI().getPath().equals("/echo")
					? exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
							+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + sent
					: replies.get(exchange.getRequestURI().getPath());
			byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			requests.incrementAndGet();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		replies.clear();
	}

	/** Runs the main looper until done holds, for at most 10 seconds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
