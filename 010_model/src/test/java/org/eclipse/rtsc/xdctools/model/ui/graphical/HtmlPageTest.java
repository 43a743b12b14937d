/*
 * Checks a module's HTML page end to end. The resource mapper gives each editor a base URI on the
 * web server, the page is fetched over HTTP, and its bound values are read and written through a
 * bridge URL built from the page address. Requests are sent asynchronously while the calling
 * thread keeps dispatching SWT events, because the server asks the UI thread for the model.
 * Preferences and the "rtsc" backplane model are registered once for all tests. Each test
 * registers a ModelContext under the page string before it calls the bridge.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.backplane.bind.Backplane;
import com.ti.ccstudio.grace.adapters.ModelContextRegistry;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.editors.PageTestEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.HTMLWebServerResourceMapper;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.PageTitleBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.RTSCBackplaneModel;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A module whose package has a gui folder: its page is served through the web server and bound through the backplane. */
class HtmlPageTest {
    /**
     * One client is shared by every test; only sendAsync is used on it, so the calling thread
     * stays free to dispatch UI events while a request is pending.
     */
    static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void preferences() {
        PageTestEditor.usePreferences();
        // Registers the factory behind model=rtsc, which is the model name every bridge URL below
        // asks for.
        Backplane.registerModel("rtsc", RTSCBackplaneModel::new);
    }

    @AfterAll
    static void release() throws Exception {
        PageTestEditor.releasePreferences();
    }

    /** Runs the UI thread's events until the condition holds (the server asks the UI thread for the model). */
    static void spin(BooleanSupplier done) {
        Display display = Display.getDefault();
        // spin returns after ten seconds whether or not the condition holds, and callers then
        // assert on the outcome.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // When no event is pending, a 20 ms timer wakes the sleep so the condition is
                // polled again even if nothing else posts an event.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    static HttpResponse<String> send(HttpRequest.Builder request) {
        CompletableFuture<HttpResponse<String>> f = http.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
        spin(f::isDone);
        // By now the future is done unless the ten seconds ran out, in which case join still waits
        // for it.
        return f.join();
    }

    static String mappedUri(PageTestEditor pce, String browserId) {
        // The monitor's callbacks are ignored; only the URI that the mapper assigns to this editor
        // and browser id is used.
        return HTMLWebServerResourceMapper.factory.create(browserId, pce, new IRequestMonitor() {
            public void done(Object result) {
            }

            public void failed(String message) {
            }
        }).getURI();
    }

    /** The backplane bridge's address of a page's values: the key goes at its end. */
    static String bridge(String page) {
        return page.substring(0, page.indexOf("/gc/") + 1) + "$backplane/value?model=rtsc&page="
                + URLEncoder.encode(page, StandardCharsets.UTF_8) + "&key=";
    }

    @Test
    void modulePageIsServedWithBoundValues() throws Exception {
        PageTestEditor pce = new PageTestEditor();
        // The #/ fragment stays in the string used both as the registry key and as the bridge's
        // page parameter.
        String page = mappedUri(pce, "proj/app.cfg/") + "ui.dev.Clock/index.html#/";
        HttpResponse<String> html = send(HttpRequest.newBuilder(URI.create(page)));
        assertEquals(200, html.statusCode());
        // The served HTML carries the binding attribute for the module's rate parameter, which is
        // the key read through the bridge below.
        assertTrue(html.body().contains("data-bind=\"ui.dev.Clock.rate\""));

        // Registered under the same string that goes into the bridge URL as page, before the first
        // bridge request.
        ModelContextRegistry.getInstance().registerModelContext(page, new ModelContext(pce, "ui.dev.Clock"));
        String bridge = bridge(page);
        assertEquals("100", send(HttpRequest.newBuilder(URI.create(bridge + "ui.dev.Clock.rate"))).body());

        // the page's script writes a value: the script gets it
        send(HttpRequest.newBuilder(URI.create(bridge + "ui.dev.Clock.rate")).POST(HttpRequest.BodyPublishers.ofString("250")));
        // Waits, while dispatching events, until the script has a second line; the written
        // assignment is expected at index 1.
        spin(() -> pce.script.getLines().size() > 1);
        assertEquals("Clock.rate = 250;", pce.script.getLines().get(1));

        // and sets the page title the editor shows
        List<String> titles = new ArrayList<>();
        // The listener is added before the title POST, so the single change it causes is recorded.
        PageTitleBinding.registry.addChangedListener(page, (newTitle, oldTitle) -> titles.add(newTitle));
        send(HttpRequest.newBuilder(URI.create(bridge + "$pageTitle")).POST(HttpRequest.BodyPublishers.ofString("Clock - Basic")));
        // Exactly one change arrives, and its new value is the posted title.
        assertEquals(List.of("Clock - Basic"), titles);
    }

    @Test
    void aValueBoundWhileTheTreeIsTheScriptsGetsTheRunsValue() throws Exception {
        PageTestEditor pce = new PageTestEditor();
        // Keeps the editor's original tree so it can be put back later as the run's tree.
        ModelObjectRoot live = pce.getModel().getRoot();
        pce.script.getLines().add("Clock.enabled = false;");
        pce.script.parseConfigFile(false);
        // before the run (or while the script has an error) the tree is the script's: untyped entries
        pce.getModel().setRoot(pce.getModel().getModelObjectFactory().createRoot((IScriptNode) pce.script.getRootNode(), 4));
        String page = mappedUri(pce, "proj/run.cfg/") + "ui.dev.Clock/index.html#/";
        ModelContextRegistry.getInstance().registerModelContext(page, new ModelContext(pce, "ui.dev.Clock"));
        String bridge = bridge(page) + "ui.dev.Clock.enabled";
        // Read from the script's tree, the value is the text false.
        assertEquals("false", send(HttpRequest.newBuilder(URI.create(bridge))).body());

        // the run's tree: the page gets the Bool, not the index of its value
        pce.getModel().setValidating(true);
        // The swap back to the live tree happens with validating turned on, and validating is
        // turned off again right after.
        pce.getModel().setRoot(live);
        pce.getModel().setValidating(false);
        assertEquals("false", send(HttpRequest.newBuilder(URI.create(bridge))).body());
        send(HttpRequest.newBuilder(URI.create(bridge)).POST(HttpRequest.BodyPublishers.ofString("true")));
        // Writing true through the bridge must show up as a new script line; spin keeps
        // dispatching until that line appears.
        spin(() -> pce.script.getLines().contains("Clock.enabled = true;"));
        assertTrue(pce.script.getLines().contains("Clock.enabled = true;"));
    }

    @Test
    void closingOneEditorKeepsTheOthersPages() throws Exception {
        PageTestEditor first = new PageTestEditor();
        PageTestEditor second = new PageTestEditor();
        // Two editors with two browser ids get two separate base URIs.
        String one = mappedUri(first, "proj/one.cfg/") + "ui.dev.Clock/index.html";
        String two = mappedUri(second, "proj/two.cfg/") + "ui.dev.Clock/index.html";
        assertEquals(200, send(HttpRequest.newBuilder(URI.create(one))).statusCode());
        assertEquals(200, send(HttpRequest.newBuilder(URI.create(two))).statusCode());

        // Removes only first's mapping: its page now answers 404, while the second page still
        // answers 200.
        HTMLWebServerResourceMapper.factory.destory(first);
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(one))).statusCode());
        assertEquals(200, send(HttpRequest.newBuilder(URI.create(two))).statusCode());
    }
}
