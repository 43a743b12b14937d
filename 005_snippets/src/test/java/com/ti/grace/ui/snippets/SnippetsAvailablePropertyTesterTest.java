/*
 * Drives the snippets-available tester through a fake configuration editor over a temporary
 * package folder. The property is true only while a module of the open configuration has a
 * Name.snippets.xml file there. It turns false when that module leaves the configuration or the
 * editor closes.
 */
package com.ti.grace.ui.snippets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnippetsAvailablePropertyTesterTest {

    @Test
    void trueWhileAnOpenConfigurationHasASnippetsFile(@TempDir File pkg) throws Exception {
        ConfigEditorFake editor = new ConfigEditorFake(pkg, Map.of(), "Timer", "Clock");
        SnippetsAvailablePropertyTester tester = new SnippetsAvailablePropertyTester();
        tester.partActivated(editor.part);
        // No snippets file exists yet, so the event sent when the listener is added gives false.
        assertFalse(tester.test(null, "snippetsAvailable", null, null));

        Files.writeString(new File(pkg, "Clock.snippets.xml").toPath(), "<templates/>");
        editor.validate("Timer", "Clock");
        assertTrue(tester.test(null, "snippetsAvailable", null, null));

        editor.validate("Timer");
        assertFalse(tester.test(null, "snippetsAvailable", null, null));

        editor.validate("Clock");
        editor.close(); // the editor tells its listeners while iterating them
        assertFalse(tester.test(null, "snippetsAvailable", null, null));
    }
}
