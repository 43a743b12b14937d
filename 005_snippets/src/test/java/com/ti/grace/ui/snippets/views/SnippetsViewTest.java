/*
 * Exercises the Snippets view against *.snippets.xml files written into a temp folder, which
 * ConfigEditorFake serves as the package of an open configuration editor. The tests check how
 * categories follow the editor's validated modules and its closing, how a selected template is
 * inserted into a fake text editor's document, and what the viewer's layout preferences offer.
 * Each test keeps its ViewHarness in the harness field, and close() disposes that shell after the
 * test.
 */
package com.ti.grace.ui.snippets.views;

import static com.ti.grace.ui.snippets.ConfigEditorFake.fake;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ti.grace.ui.snippets.ConfigEditorFake;
import com.ti.grace.ui.snippets.TestPlugin;

class SnippetsViewTest {
    @TempDir
    File pkg;
    ViewHarness harness;

    /**
     * Arguments come in triples of context, name and pattern. For example, "Clock", "init", "x"
     * becomes the element template context="Clock" name="init" description="" with x as its text.
     * Values are not escaped, and an incomplete last triple throws ArrayIndexOutOfBoundsException.
     */
    static void snippets(File file, String... contextNamePattern) throws Exception {
        StringBuilder xml = new StringBuilder("<templates>");
        for (int i = 0; i < contextNamePattern.length; i += 3)
            xml.append("<template context=\"" + contextNamePattern[i] + "\" name=\"" + contextNamePattern[i + 1]
                    + "\" description=\"\">" + contextNamePattern[i + 2] + "</template>");
        Files.writeString(file.toPath(), xml + "</templates>");
    }

    @AfterEach
    void close() {
        if (harness != null)
            harness.shell.dispose();
    }

    @Test
    void modulesSnippetsFilesLoadIntoCategoriesAndUnloadWhenTheEditorCloses() throws Exception {
        new TestPlugin(pkg);
        // Clock.snippets.xml holds three templates, one of them with an empty context. The
        // editor's modules are Clock and WDT; WDT has no file, and Timer's file is not loaded yet.
        snippets(new File(pkg, "Clock.snippets.xml"), "Clock", "setDCO", "DCOCTL = 0;", "Clock", "init", "x", "",
                "misc", "y");
        snippets(new File(pkg, "Timer.snippets.xml"), "Clock", "delay", "__delay_cycles(${n});");
        ConfigEditorFake editor = new ConfigEditorFake(pkg, Map.of(), "Clock", "WDT");
        harness = new ViewHarness(editor.part);
        // The empty context is shown as the drawer <Unknow Category>. Entries are listed by name,
        // so init comes before setDCO even though setDCO was written first.
        assertEquals(List.of("<Unknow Category>: misc", "Clock: init, setDCO"), harness.shown());

        // Timer's delay template has context Clock, so it joins the existing Clock drawer instead
        // of creating a new one.
        editor.validate("Clock", "Timer"); // new snippets in a category already shown
        assertEquals(List.of("<Unknow Category>: misc", "Clock: delay, init, setDCO"), harness.shown());

        // Without the Clock module, setDCO, init and misc go away, and the drawer left empty
        // disappears with them.
        editor.validate("Timer");
        assertEquals(List.of("Clock: delay"), harness.shown());

        editor.close();
        assertEquals(List.of(), harness.shown());
    }

    @Test
    void insertPutsTheResolvedTextAtTheSelection() throws Exception {
        new TestPlugin(pkg);
        // ${pin:BIT0} should resolve to its default BIT0, and $$ to a single $.
        snippets(new File(pkg, "Gpio.snippets.xml"), "GPIO", "toggle", "P1OUT ^= ${pin:BIT0}; /* $$ */");
        Document document = new Document("main() {\n}\n");
        Map<String, Object> textEditor = Map.of(
                "getDocumentProvider", fake(IDocumentProvider.class, Map.of("getDocument", document)),
                "getSelectionProvider", fake(ISelectionProvider.class,
                        Map.of("getSelection", new TextSelection(document, 9, 0))));
        harness = new ViewHarness(new ConfigEditorFake(pkg, textEditor, "Gpio").part);
        TreeItem toggle = harness.tree().getItem(0).getItem(0);
        harness.tree().setSelection(toggle);
        // The selection event is fired by hand because setSelection does not notify listeners, and
        // the view needs the event to know which template is selected.
        harness.tree().notifyListeners(SWT.Selection, new Event());

        Menu menu = harness.tree().getMenu();
        // The Show event is what fills the context menu, so its items can be read only after it is
        // sent.
        menu.notifyListeners(SWT.Show, new Event());
        List<String> offered = new ArrayList<>();
        for (MenuItem item : menu.getItems())
            offered.add(item.getText());
        assertTrue(offered.get(0).startsWith(harness.view.getInsertAction().getText()), offered.toString());

        harness.view.getInsertAction().run();
        assertEquals("main() {\nP1OUT ^= BIT0; /* $ */}\n", document.get());
    }

    @Test
    void theDefaultLayoutIsOneOfThreeSupportedModes() {
        new TestPlugin(pkg);
        PaletteTreeViewer.SnippetsViewerPreferences prefs = new PaletteTreeViewer.SnippetsViewerPreferences();
        int[] modes = prefs.getSupportedLayoutModes();
        // Exactly three distinct modes must be offered, and the current layout setting must be one
        // of them.
        assertEquals(3, IntStream.of(modes).distinct().count());
        assertTrue(IntStream.of(modes).anyMatch(m -> m == prefs.getLayoutSetting()));
    }
}
