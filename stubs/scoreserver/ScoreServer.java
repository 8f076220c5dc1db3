package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ServerConfig;

/**
 * Stand-in for the online score server, not the real one: it listens on this machine only and
 * answers the three pages that ServerConfig names under /game/. server.php answers "ok"; in.php
 * keeps the posted fields (userName, phoneNum, sn, localSid, score) and answers "ok"; list.php
 * answers a plain HTML list of what it keeps, best score first. It keeps nothing on disk.
 *
 * Start it with: java -cp target/classes scoreserver.ScoreServer PORT
 */
public final class ScoreServer {
	private final HttpServer server;
	private final List<Map<String, String>> scores = new ArrayList<>();

	private ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/game/server.php", exchange -> answer(exchange, "ok"));
		server.createContext("/game/in.php", this::submit);
		server.createContext("/game/list.php", this::list);
		server.start();
	}

	/** Starts the server; port 0 takes a free one. */
	public static ScoreServer start(int port) throws IOException {
		return new ScoreServer(port);
	}

	/** The base that ServerConfig's three pages go under. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
	}

	public void stop() {
		server.stop(0);
	}

	private void submit(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			fields.put(URLDecoder.decode(parts[0], ServerConfig.encoding),
					parts.length > 1 ? URLDecoder.decode(parts[1], ServerConfig.encoding) : "");
		}
		synchronized (scores) {
			scores.add(fields);
		}
		answer(exchange, "ok");
	}

	private void list(HttpExchange exchange) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><ol>\n");
		synchronized (scores) {
			scores.stream()
					.sorted(Comparator.comparingLong((Map<String, String> s) -> Long.parseLong(s.get("score"))).reversed())
					.forEach(s -> html.append("<li>").append(String.join(" ", s.values())).append("</li>\n"));
		}
		answer(exchange, html.append("</ol></body></html>\n").toString());
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(ServerConfig.encoding);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + ServerConfig.encoding);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("score server at " + start(Integer.parseInt(args[0])).baseUrl());
	}
}
