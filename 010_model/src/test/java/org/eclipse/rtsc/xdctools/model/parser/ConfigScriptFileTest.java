/*
 * Parses script lines into a ConfigScriptFile and checks how they are grouped into packets. It
 * also checks how script nodes record the lines that define and reference them. The DeleteObj and
 * EnsureObj operations then edit the lines, and the file must be parsed again before its nodes
 * reflect the edit.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.ops.DefClosure;
import org.eclipse.rtsc.xdctools.model.ops.DeleteObj;
import org.eclipse.rtsc.xdctools.model.ops.EnsureObj;
import org.junit.jupiter.api.Test;

class ConfigScriptFileTest {

    static ConfigScriptFile parse(String... lines) {
        ConfigScriptFile csf = new ConfigScriptFile(null, "app.cfg", "app");
        csf.getLines().addAll(List.of(lines));
        // Lines must be added before parsing; the nodes and packets come only from this call.
        csf.parseConfigFile(false);
        return csf;
    }

    /**
     * Zero-based, the comment sits at index 2, and the create call spans indexes 6 and 7.
     */
    static final String[] SCRIPT = {
        "var Clock = xdc.useModule('ti.knl.Clock');",
        "Clock.tickPeriod = 1000;",
        "// tasks",
        "var Task = xdc.useModule('ti.knl.Task');",
        "var params = new Task.Params();",
        "params.priority = 3;",
        "var task0 = Task.create('&fxn',",
        "    params);",
        "Program.global.task0 = task0;",
    };

    @Test
    void scriptNodesKnowDefiningAndReferencingLines() {
        ConfigScriptFile csf = parse(SCRIPT);
        List<String> packets = new ArrayList<String>();
        for (IScriptPacket p : csf.getScriptPackets()) {
            // Each packet is shown as start+length and its statements printed compactly, with
            // double quotes and no spaces. The comment line starts a packet with the statement
            // after it ("2+2"). The two-line create call and the following line form "6+3".
            packets.add(p.getStart() + "+" + p.getLength() + ":" + String.join("", p.genPacketScript()));
        }
        assertEquals(List.of("0+2:var Clock=xdc.useModule(\"ti.knl.Clock\");Clock.tickPeriod=1000;",
                "2+2:var Task=xdc.useModule(\"ti.knl.Task\");",
                "4+2:var params=new Task.Params();params.priority=3;",
                "6+3:var task0=Task.create(\"&fxn\",params);Program.global.task0=task0;"), packets);

        ScriptNode clock = csf.getNode("ti.knl.Clock");
        assertTrue(clock.isModule());
        // lineNo is zero-based while the display number is one-based: tickPeriod at index 1
        // displays as 2.
        assertEquals(0, clock.getDef().lineNo);
        assertArrayEquals(new Integer[] {0, 1}, clock.getScriptLineNumbers());
        assertEquals("tickPeriod", clock.getChildren()[0].getName());
        assertEquals(2, clock.getChildren()[0].getDef().getDisplayLineNumber());

        ScriptNode task0 = csf.getNode("task0");
        assertTrue(task0.isInstance());
        assertInstanceOf(CreateStatement.class, task0.getDef());
        assertArrayEquals(new Integer[] {6, 8}, task0.getScriptLineNumbers());
        assertSame(csf.getNode("params"), csf.getParam("task0"));
        // The Task module is used by its useModule line, by new Task.Params() and by Task.create.
        assertArrayEquals(new Integer[] {3, 4, 6}, csf.getNode("ti.knl.Task").getScriptLineNumbers());
        assertEquals(4, new DefClosure(task0).getDefs().size());
    }

    @Test
    void deleteRefusesUsedObjectAndDeletesUnusedOne() {
        ConfigScriptFile csf = parse(SCRIPT);
        DeleteObj used = new DeleteObj(csf, csf.getNode("task0"));
        assertFalse(used.isOk());
        assertEquals("task0 is still being used, on line 9", used.getMessage());
        assertThrows(DanglingReferenceException.class, used::run);

        DeleteObj task = new DeleteObj(csf, csf.getNode("ti.knl.Task"));
        // Refused, because params and task0 still use Task.
        assertFalse(task.isOk());

        DeleteObj clock = new DeleteObj(csf, csf.getNode("ti.knl.Clock"));
        assertTrue(clock.isOk());
        clock.run();
        // Only Clock's two lines go; the nodes keep their old line numbers until parseConfigFile
        // runs again, after which task0 moves from 6 to 4.
        assertEquals(List.of(SCRIPT).subList(2, SCRIPT.length), csf.getLines());
        csf.parseConfigFile(false);
        assertNull(csf.getNode("ti.knl.Clock"));
        assertEquals(4, csf.getNode("task0").getDef().lineNo);
    }

    @Test
    void ensureMovesDefinitionsBeforeStatement() {
        ConfigScriptFile csf = parse("var x = 1;", "var Clock = xdc.useModule('ti.knl.Clock');",
                "Clock.tickPeriod = 5;");
        Statement first = csf.getScriptPackets().get(0).getStatements()[0];
        // Clock is defined after the first statement "var x = 1;"; EnsureObj moves only the
        // defining line above it and leaves the assignment in place.
        EnsureObj e = new EnsureObj(first, csf.getNode("ti.knl.Clock"));
        assertTrue(e.isOK());
        e.run();
        assertEquals(List.of("var Clock = xdc.useModule('ti.knl.Clock');", "var x = 1;",
                "Clock.tickPeriod = 5;"), csf.getLines());
    }
}
