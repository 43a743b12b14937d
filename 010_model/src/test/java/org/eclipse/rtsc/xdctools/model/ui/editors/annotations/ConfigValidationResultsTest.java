/*
 * Feeds configuration server messages to ConfigValidationResults and checks the problems that land
 * in the model's problem set. A line-numbered script error belongs to the file at that line. A
 * message naming a module path is tied to that module property, and an exception naming an unknown
 * module becomes an error of the whole file. clear removes them all.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.Problem;
import org.junit.jupiter.api.Test;

/** Validate: the configuration server's errors become problems of the model. */
class ConfigValidationResultsTest {

    @Test
    void serverErrorsBecomeProblems() throws Exception {
        // The repository root is two levels above pkg/package.spec.
        File repo = new File(getClass().getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
        Model model = new Model(new ModelDB(repo.getPath()));
        // setContext and setModel must come before parsing, since the context names the file the
        // problems belong to.
        ConfigValidationResults results = new ConfigValidationResults(null, null);
        results.setContext("/p/app.cfg");
        results.setModel(model);
        results.clear();
        assertTrue(results.isEmpty());

        results.parseResults("js: \"/p/app.cfg\", line 3: missing ; before statement");
        // The warning: prefix sets the type. pkg.Mod/count becomes the aggregate id, and the text
        // after the next colon becomes the message.
        results.parseResults("warning: pkg.Mod/count: count is large");
        // The exception's whole message is kept, because nope.Missing is not in the model.
        results.parseResults(new RuntimeException("nope.Missing: no such module"));

        Problem[] p = model.getProblemSet().getProblems();
        assertEquals(3, p.length);
        assertEquals("/p/app.cfg", p[0].getFile());
        assertEquals(3, p[0].getLine());
        assertEquals("error", p[0].getType());
        assertNull(p[0].getAggregateId());
        // a module of the model and the path of its property
        assertEquals("pkg.Mod/count", p[1].getAggregateId());
        assertEquals("warning", p[1].getType());
        assertEquals("count is large", p[1].getMessage());
        // no such object: an error of the file as a whole
        assertNull(p[2].getAggregateId());
        assertEquals("/p/app.cfg", p[2].getFile());
        assertEquals("nope.Missing: no such module", p[2].getMessage());

        // Clearing also empties the model's problem set, not only the results object.
        results.clear();
        assertEquals(0, model.getProblemSet().getProblems().length);
    }
}
