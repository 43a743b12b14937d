package com.ti.grace.ui.snippets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ti.grace.ui.snippets.TestPlugin;
import com.ti.grace.ui.snippets.views.ViewHarness;

class GraceSnippetsPreferencePageTest {

    @Test
    void aSnippetStoredByThePageShowsInTheView(@TempDir File dir) throws Exception {
        new TestPlugin(dir);
        ViewHarness harness = new ViewHarness();
        assertEquals(List.of(), harness.shown());

        GraceSnippetsPreferencePage page = new GraceSnippetsPreferencePage();
        page.getTemplateStore().add(new TemplatePersistenceData(
                new Template("blink", "Toggle the LED", "Grace", "P1OUT ^= BIT0;", true), true));
        page.performOk();
        assertEquals(List.of("Grace: blink"), harness.shown());

        harness.view.dispose(); // a closed view no longer follows the preferences
        harness.shell.dispose();
        List<IStatus> errors = new ArrayList<>();
        Policy.setStatusHandler(new StatusHandler() {
            public void show(IStatus status, String title) {
                errors.add(status);
            }
        });
        page.getTemplateStore().add(new TemplatePersistenceData(
                new Template("off", "", "Grace", "P1OUT = 0;", true), true));
        page.performOk();
        assertEquals(List.of(), errors);
    }
}
