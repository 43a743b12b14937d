// Stand-in for the IDE's embedded HTTP server (com.ti.ccstudio.webcontent): serves, on 127.0.0.1, the files of the
// folder named by the system property "webcontent.dir", under the paths asked for; other servers of the IDE add
// their paths with addContext.
package com.ti.ccstudio.webcontent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CCSHttpServer {
    public static final String ROOT_PROPERTY = "webcontent.dir";

    private static HttpServer server;

    /** Starts the server on first use; throws if the folder is not named or does not exist. */
    public static synchronized int getPort() throws IOException {
        String dir = System.getProperty(ROOT_PROPERTY);
        if (dir == null || !Files.isDirectory(Paths.get(dir))) {
            throw new IOException("no web content folder: set -D" + ROOT_PROPERTY + "=<folder>");
        }
        return start().getAddress().getPort();
    }

    /** Serves the requests under a path with the given handler; returns the server's base URL. */
    public static synchronized String addContext(String path, HttpHandler handler) throws IOException {
        start().createContext(path, handler);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static HttpServer start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", exchange -> {
                String dir = System.getProperty(ROOT_PROPERTY);
                serve(dir == null ? null : Paths.get(dir).toAbsolutePath().normalize(), exchange);
            });
            s.start();
            server = s;
        }
        return server;
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        if (root == null) {
            sendFile(exchange, null);
            return;
        }
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        sendFile(exchange, file.startsWith(root) ? file : null);
    }

    /** Answers with the file (a folder's index.html), or 404 when there is none. */
    public static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (file != null && Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
