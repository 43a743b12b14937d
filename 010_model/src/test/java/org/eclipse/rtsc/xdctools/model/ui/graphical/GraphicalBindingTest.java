package org.eclipse.rtsc.xdctools.model.ui.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.databinding.IModelInteger;

import org.eclipse.rtsc.xdctools.model.ui.editors.PageTestEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A module page's widgets are bound through the page's model context to the module's properties. */
class GraphicalBindingTest {

    @BeforeAll
    static void preferences() {
        PageTestEditor.usePreferences();
    }

    @AfterAll
    static void release() throws Exception {
        PageTestEditor.releasePreferences();
    }

    @Test
    void widgetEditChangesTheScriptAfterValidation() throws Exception {
        PageTestEditor pce = new PageTestEditor();
        IModelBindingContext bindings = new ModelContext(pce, "ui.dev.Clock").createBindingContext();
        IModelInteger rate = bindings.bindInteger("this.rate");
        assertEquals(100, rate.getInteger());

        // while the model validates the write waits
        pce.getModel().setValidating(true);
        rate.setInteger(250);
        assertFalse(pce.script.getLines().toString().contains("250"));
        pce.getModel().setValidating(false);
        assertEquals("Clock.rate = 250;", pce.script.getLines().get(1));
        assertEquals(250, rate.getInteger());
    }

    @Test
    void firstChoiceOfABooleanListIsNamed() throws Exception {
        IModelEnumeration enabled = new ModelContext(new PageTestEditor(), "ui.dev.Clock").createBindingContext()
                .bindEnumeration("this.enabled");
        assertEquals(enabled.getEnumeratedValues().get(0), enabled.getGuid(0));
        assertEquals(enabled.getEnumeratedValues().get(1), enabled.getGuid(1));
    }
}
