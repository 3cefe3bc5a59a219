package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's server, on this machine. A POST answers the line of the versions file
 * whose first field is the posted s_name, less that field (version,link,x,x,adBottom,adTop,adF),
 * or 404; a GET of a .png answers that file from beside the channel list; any other GET answers
 * the channel list. Run: java stubs/server/ChannelServer.java VERSIONS CHANNELS [PORT]
 */
public class ChannelServer {

	public static HttpServer start(int port, final Path versions, final Path channels)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = answer(ex, versions, channels);
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});
		server.start();
		return server;
	}

	static byte[] answer(HttpExchange ex, Path versions, Path channels) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			String name = null;
			for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				if (pair.startsWith("s_name=")) {
					name = URLDecoder.decode(pair.substring(7), UTF_8);
				}
			}
			for (String line : Files.readAllLines(versions)) {
				if (line.startsWith(name + ",")) {
					return line.substring(name.length() + 1).getBytes(UTF_8);
				}
			}
			return null;
		}
		String path = ex.getRequestURI().getPath();
		if (path.endsWith(".png")) {
			return Files.readAllBytes(channels.resolveSibling(Paths.get(path).getFileName()));
		}
		return Files.readAllBytes(channels);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		start(port, Paths.get(args[0]), Paths.get(args[1]));
		System.out.println("serving on port " + port);
	}
}
