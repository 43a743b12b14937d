// Stand-in for the GUI composer web server adapter (com.ti.gui.composer.webserver.adapter): on the IDE's HTTP
// server (CCSHttpServer) it serves, under /gc/, what the registered resource mappers map to the registered resource
// folders; under /$common/ the "progress" and "error" pages; under /$backplane/ the backplane bridge and its
// script (backplane.js).
package com.ti.gui.composer.webserver.adapter;

import com.sun.net.httpserver.HttpExchange;
import com.ti.backplane.bind.Backplane;
import com.ti.ccstudio.webcontent.CCSHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GCServer {
    private static final String PREFIX = "gc/";
    private static GCServer instance;

    private final String baseUrl;
    private final List<IResourceMapperServlet> mappers = new CopyOnWriteArrayList<>();
    /** Resource folder name (without trailing '/') to its location. */
    private final Map<String, String> folders = new ConcurrentHashMap<>();

    private final IResourceFolderFactory folderFactory = new IResourceFolderFactory() {
        public IHandle createResourceFolder(String location, final String name) {
            folders.put(name, location);
            return new IHandle() {
                public String getURI() {
                    return baseUrl + PREFIX + name + "/";
                }

                public void dispose() {
                    folders.remove(name);
                }
            };
        }
    };

    private GCServer() throws IOException {
        baseUrl = CCSHttpServer.addContext("/" + PREFIX, this::serveMapped);
        CCSHttpServer.addContext("/$common/", this::serveCommon);
        CCSHttpServer.addContext("/$backplane/", this::serveBackplane);
    }

    public static synchronized GCServer getInstance() {
        if (instance == null) {
            try {
                instance = new GCServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the web server", e);
            }
        }
        return instance;
    }

    /** Registers the mapper; the monitor gets a handle whose URI is the base of the mapped requests. */
    public void addResourceMapper(final IResourceMapperServlet mapper, IRequestMonitor monitor) {
        mappers.add(mapper);
        monitor.done(new IHandle() {
            public String getURI() {
                return baseUrl + PREFIX;
            }

            public void dispose() {
                mappers.remove(mapper);
            }
        });
    }

    public String getCommonPagesURI(String page, String message) {
        return baseUrl + "$common/" + page + ".html?message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);
    }

    /** The file a request path (below /gc/) names: the first mapper's answer, resolved in the resource folders. */
    Path resolve(String uri) {
        String mapped = null;
        for (IResourceMapperServlet mapper : mappers) {
            mapped = mapper.mapResource(uri, folderFactory);
            if (mapped != null) {
                break;
            }
        }
        if (mapped == null) {
            return null;
        }
        String best = null;
        for (String name : folders.keySet()) {
            if (mapped.startsWith(name + "/") && (best == null || name.length() > best.length())) {
                best = name;
            }
        }
        if (best == null) {
            return null;
        }
        Path root = Paths.get(folders.get(best)).toAbsolutePath().normalize();
        Path file = root.resolve(mapped.substring(best.length() + 1)).normalize();
        return file.startsWith(root) ? file : null;
    }

    private void serveMapped(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().getPath().substring(PREFIX.length() + 1);
        CCSHttpServer.sendFile(exchange, resolve(uri));
    }

    private void serveCommon(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String message = query != null && query.startsWith("message=")
                ? URLDecoder.decode(query.substring("message=".length()), StandardCharsets.UTF_8) : "";
        String page = exchange.getRequestURI().getPath().endsWith("/error.html") ? "Error" : "Progress";
        String html = "<html><head><title>" + page + "</title></head><body><p class=\"" + page.toLowerCase() + "\">"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        send(exchange, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private void serveBackplane(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/backplane.js")) {
            try (InputStream in = Backplane.openScript()) {
                send(exchange, in.readAllBytes(), "text/javascript");
            }
        } else {
            Backplane.handle(exchange);
        }
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
