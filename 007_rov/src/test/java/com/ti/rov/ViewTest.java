/*
 * Writes a page under a temp web folder and sets webcontent.dir to that folder before any view is
 * created. Each test builds a View in a new shell, takes its Browser, and pumps SWT events until
 * the page's onload call of rov_setTitle has renamed the part. The tests then call the page's
 * other JavaScript functions through evaluate and read the values they store in the browser's data
 * keys.
 */
package com.ti.rov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The view loads the served page; the page's calls of the three JavaScript functions change the view. */
class ViewTest {
    @TempDir
    static Path web;

    private Shell shell;
    private View view;
    private Browser browser;

    @BeforeAll
    static void serve() throws Exception {
        Path app = Files.createDirectories(web.resolve("com.ti.rov"));
        // The page lives in a com.ti.rov folder, and its onload title call is what tells open()
        // that the page and its functions are ready.
        Files.writeString(app.resolve("index.html"), "<html><body onload=\"rov_setTitle('x')\">ROV</body></html>");
        System.setProperty("webcontent.dir", web.toString());
    }

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        view = new View();
        view.createPartControl(shell);
        browser = (Browser) shell.getChildren()[0];
        // If the title never changes, waitFor returns after its 30-second limit and the assertions
        // fail instead of hanging.
        waitFor(() -> "x".equals(view.getPartName()));
    }

    @AfterEach
    void close() {
        view.dispose();
        shell.dispose();
    }

    /**
     * Runs pending SWT events and, when none are waiting, sleeps until the next one arrives. It
     * stops when the condition holds or 30000 ms have passed.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    @Test
    void servedPageSetsTitle() {
        // The page must be served over the loopback address on any port, under the path named
        // after the com.ti.rov folder.
        assertTrue(browser.getUrl().matches("http://127\\.0\\.0\\.1:\\d+/com\\.ti\\.rov/"), browser.getUrl());
        assertEquals("x", view.getPartName());
    }

    @Test
    void fileFilterAndItsDefault() {
        browser.evaluate("rov_setFileFilter('Logs|*.log');");
        assertEquals("Logs|*.log", browser.getData("jxbrowser.file.extension.filters"));
        // An empty filter brings back the ROV Dashboards default.
        browser.evaluate("rov_setFileFilter('');");
        assertEquals("ROV Dashboards|*.rov.json", browser.getData("jxbrowser.file.extension.filters"));
    }

    @Test
    void fileDefaults() {
        // With one argument only the upload path is set, so the download key stays null. The value
        // is stored under both the jxbrowser and the jxbrwoser spellings of the key.
        browser.evaluate("rov_setFileDefaults('/up');");
        assertEquals("/up", browser.getData("jxbrowser.file.upload.initial.path"));
        assertEquals("/up", browser.getData("jxbrwoser.file.upload.initial.path"));
        assertNull(browser.getData("jxbrowser.file.download.initial.path"));
        browser.evaluate("rov_setFileDefaults('/up2', '/down');");
        assertEquals("/up2", browser.getData("jxbrowser.file.upload.initial.path"));
        assertEquals("/down", browser.getData("jxbrowser.file.download.initial.path"));
        assertEquals("/down", browser.getData("jxbrwoser.file.download.initial.path"));
    }
}
