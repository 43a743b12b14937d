// Stand-in for the GUI backplane (com.ti.backplane.bind): the backplane of one page, and the HTTP bridge the
// page's script uses to read, write and run the bindings its model's factory makes. Models are found by name:
// registered with registerModel, or contributed to the extension point com.ti.backplane.bind.models
// (<model name=".." class=".."/>, the class an AbstractBindFactory).
package com.ti.backplane.bind;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps one backplane per model and page URL in the static pages map, keyed "model page". Its
 * factory comes from a registered supplier first and the extension registry second. handle picks
 * the operation from the last path segment. Value writes run on the single daemon REALM thread
 * while the request thread waits up to 10 s for the callback. close disposes the page's factory.
 */
public class Backplane implements IBackplane {
    public static final String EXTENSION_POINT = "com.ti.backplane.bind.models";

    /** One thread on which all backplanes notify and write. */
    static final IRealm REALM = new IRealm() {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backplane realm");
            t.setDaemon(true);
            return t;
        });

        public void asyncExec(Runnable runnable) {
            executor.execute(runnable);
        }
    };

    private static final Map<String, Supplier<AbstractBindFactory>> models = new HashMap<>();
    private static final Map<String, Backplane> pages = new HashMap<>();
    private static final IChangedListener KEEP_FRESH = bind -> { };

    private final String url;
    private final AbstractBindFactory factory;

    public Backplane(String url, AbstractBindFactory factory, String arg) {
        this.url = url;
        this.factory = factory;
        factory.init(this, arg);
    }

    public String getURL() {
        return url;
    }

    public IRealm getRealm() {
        return REALM;
    }

    public IBind getBinding(String key) {
        return factory.getBinding(key);
    }

    public void dispose() {
        factory.dispose();
    }

    public static synchronized void registerModel(String name, Supplier<AbstractBindFactory> model) {
        models.put(name, model);
    }

    private static AbstractBindFactory createFactory(String name) throws CoreException {
        Supplier<AbstractBindFactory> model = models.get(name);
        if (model != null) {
            return model.get();
        }
        if (Platform.isRunning() && Platform.getExtensionRegistry() != null) {
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
                if (name.equals(e.getAttribute("name"))) {
                    return (AbstractBindFactory) e.createExecutableExtension("class");
                }
            }
        }
        return null;
    }

    /** The backplane of the page with the given URL and model, made on first use. */
    public static synchronized Backplane getBackplane(String url, String model) throws CoreException {
        String id = model + " " + url;
        Backplane bp = pages.get(id);
        if (bp == null) {
            AbstractBindFactory factory = createFactory(model);
            if (factory == null) {
                return null;
            }
            bp = new Backplane(url, factory, null);
            pages.put(id, bp);
        }
        return bp;
    }

    /**
     * HTTP bridge: {@code <op>?model=..&page=<page URL>&key=..}. GET value: the value as text (header X-Bind-Status:
     * the error message); POST value: body is the new value; POST action: body is the url-encoded parameters; GET
     * close: releases the page's backplane.
     */
    public static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            if (op.equals("close")) {
                Backplane bp;
                synchronized (Backplane.class) {
                    bp = pages.remove(q.get("model") + " " + q.get("page"));
                }
                if (bp != null) {
                    bp.dispose();
                }
                reply(exchange, 200, "", null);
                return;
            }
            Backplane bp = getBackplane(q.get("page"), q.get("model"));
            IBind bind = bp == null || q.get("key") == null ? null : bp.getBinding(q.get("key"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (op.equals("value") && bind instanceof AbstractBindValue) {
                AbstractBindValue value = (AbstractBindValue) bind;
                if (post) {
                    CompletableFuture<IStatus> done = new CompletableFuture<>();
                    // The target type is the class of the current cached value, so a binding
                    // holding null takes the body as a String; an unparsable number throws and the
                    // catch answers 500.
                    Object v = convert(body, value.getType());
                    REALM.asyncExec(() -> value.setValue(v, done::complete));
                    IStatus status = done.get(10, TimeUnit.SECONDS);
                    reply(exchange, 200, "", status);
                } else {
                    // addIfAbsent keeps this no-op listener single; the first add runs the
                    // binding's onFirstChangeListenerAdded hook.
                    value.addChangedListener(KEEP_FRESH);
                    Object v = value.getValue();
                    reply(exchange, 200, v == null ? "" : String.valueOf(v), value.getStatus());
                }
            } else if (op.equals("action") && bind instanceof IBindAction && post) {
                CompletableFuture<IStatus> done = new CompletableFuture<>();
                ((IBindAction) bind).run(parseQuery(body), (status, result) -> done.complete(status));
                reply(exchange, 200, "", done.get(10, TimeUnit.SECONDS));
            } else {
                reply(exchange, 404, "no binding " + q.get("key"), null);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e), null);
        }
    }

    static Object convert(String text, Class<?> type) {
        if (type == Boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (type == Integer.class) {
            return Integer.valueOf(text.trim());
        } else if (type == Long.class) {
            return Long.valueOf(text.trim());
        } else if (type == Double.class) {
            return Double.valueOf(text.trim());
        } else if (type == Float.class) {
            return Float.valueOf(text.trim());
        }
        return text;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, String text, IStatus status) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if (status != null && status.isError()) {
            exchange.getResponseHeaders().set("X-Bind-Status", String.valueOf(status.getMessage()).replaceAll("[\r\n]", " "));
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }

    /** The page-side script (backplane.js) served beside the bridge. */
    public static InputStream openScript() {
        return Backplane.class.getResourceAsStream("backplane.js");
    }
}
