/*
 * Sets the osgi.os and sun.arch.data.model system properties and asks OSTester for the
 * showGraceSnippet property. It checks that the property is false on macOS and on 64-bit Linux
 * only, and that any other property name gives false. The original values are put back after each
 * test.
 */
package com.ti.grace.ui.snippets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OSTesterTest {

    private final String os = System.getProperty("osgi.os");
    private final String model = System.getProperty("sun.arch.data.model");

    @AfterEach
    void restore() {
        // osgi.os may have been unset, and System.setProperty rejects a null value, so in that
        // case the property is cleared instead.
        if (os == null) System.clearProperty("osgi.os"); else System.setProperty("osgi.os", os);
        System.setProperty("sun.arch.data.model", model);
    }

    private boolean show(String os, String model) {
        System.setProperty("osgi.os", os);
        System.setProperty("sun.arch.data.model", model);
        return new OSTester().test(null, "showGraceSnippet", new Object[0], null);
    }

    @Test
    void graceSnippetHiddenOnMacAndOn64BitLinuxOnly() {
        assertFalse(show("macosx", "64"));
        assertFalse(show("linux", "64"));
        assertTrue(show("linux", "32"));
        assertTrue(show("win32", "64"));
        assertFalse(new OSTester().test(null, "other", new Object[0], null));
    }
}
