/*
 * Stand-in for the app's own back end, the shop's and the message server, which can't be had here.
 * Run from the project's folder: java stubs/server/ShopServer.java [port]   (default 80)
 * GET /app/Index/getname/id/<id>   {"username":"<name, URL-encoded UTF-8>"} from stubs/server/users.properties
 *                                  (id=name), {"username":""} for an unknown id
 * GET /app/message/message.xml     the file stubs/server/message.xml, 404 while it is missing
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class ShopServer {
	private static final Path DIR = Paths.get("stubs", "server");
	private static final String GETNAME = "/app/Index/getname/id/";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(GETNAME, exchange -> {
			Properties users = new Properties();
			try (Reader in = Files.newBufferedReader(DIR.resolve("users.properties"), StandardCharsets.UTF_8)) {
				users.load(in);
			}
			String name = users.getProperty(exchange.getRequestURI().getPath().substring(GETNAME.length()), "");
			reply(exchange, 200, "{\"username\":\"" + URLEncoder.encode(name, "UTF-8") + "\"}");
		});
		server.createContext("/app/message/message.xml", exchange -> {
			Path message = DIR.resolve("message.xml");
			if (Files.exists(message)) {
				reply(exchange, 200, new String(Files.readAllBytes(message), StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "");
			}
		});
		server.start();
		System.out.println("ShopServer listening on port " + port);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
