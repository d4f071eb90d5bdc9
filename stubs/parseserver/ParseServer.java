/*
 * Stand-in for the Parse backend, which can't be had here: a small HTTP server on this machine for
 * the two calls the app's Parse SDK makes. GET <server>config answers {"params": ...} with the JSON
 * file it is started with; POST <server>events/<name> records the event, prints it and answers {}.
 * On its own: java -cp target/classes parseserver.ParseServer stubs/parseserver/config.json 1337
 */
package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParseServer {
	private static final String EVENTS = "/events/";

	public final List<String> events = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public ParseServer(File config, int port) throws IOException {
		String params = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		final byte[] configBody = ("{\"params\": " + params + "}").getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
				// Any method and path gets a 200 here; Parse Server checks the application id
				// first.
				if (path.endsWith("/config")) {
					body = configBody;
				} else if (path.contains(EVENTS)) {
					String event = path.substring(path.indexOf(EVENTS) + EVENTS.length());
					events.add(event);
					System.out.println("event " + event);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ParseServer(new File(args[0]), Integer.parseInt(args[1]));
	}
}
