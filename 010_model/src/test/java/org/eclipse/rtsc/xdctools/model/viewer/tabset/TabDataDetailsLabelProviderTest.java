package org.eclipse.rtsc.xdctools.model.viewer.tabset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.junit.jupiter.api.Test;

/** The type column drops the owning module's id from the front of a type name. */
class TabDataDetailsLabelProviderTest {

    @Test
    void moduleIdIsCutOnlyAtANameBoundary() throws Exception {
        File repo = new File(getClass().getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
        ModelObject mod = new Model(new ModelDB(repo.getPath())).get("pkg.Mod");
        TabDataDetailsLabelProvider p = new TabDataDetailsLabelProvider();
        assertEquals("Config", p.filterDisplayText("Mod.Config", mod));
        assertEquals("Model", p.filterDisplayText("Model", mod));
        // a module's own type is its id: nothing follows it
        assertEquals("Mod", p.filterDisplayText("Mod", mod));
    }
}
