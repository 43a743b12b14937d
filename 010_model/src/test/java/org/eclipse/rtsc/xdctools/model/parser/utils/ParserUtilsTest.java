/*
 * Breaker splits JavaScript source into statement texts, each with its one-based starting line.
 * Template.parse builds a Rhino tree, and Printer writes it back compactly. The tests check that
 * printing is stable under re-parsing and keeps operators and escapes that a compact form could
 * change. They also check that %-code templates match statements and expand back into text.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.parser.utils.test.LevelPrinter;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Node;

class ParserUtilsTest {

    static final String SCRIPT = "var Clock = xdc.useModule('ti.knl.Clock');\n"
            + "Clock.tickPeriod = 1000;\n"
            + "/* two\n   lines */\n"
            + "var t0 = Task.create('&fxn',\n    params);\n"
            + "foo(1, 2);\n";

    @Test
    void breaksIntoStatementsAndPrintsBack() {
        List<String> out = new ArrayList<String>();
        for (Breaker b = new Breaker(SCRIPT); b.hasMore(); b.next()) {
            out.add(b.getLineNumber() + ":" + Printer.toString(Template.parse(b.getText())));
        }
        assertEquals(List.of("1:var Clock=xdc.useModule(\"ti.knl.Clock\");", "2:Clock.tickPeriod=1000;",
                "3:", "5:var t0=Task.create(\"&fxn\",params);", "7:foo(1,2);"), out);
        String all = Printer.toString(Template.parse(SCRIPT));
        assertEquals("var Clock=xdc.useModule(\"ti.knl.Clock\");Clock.tickPeriod=1000;"
                + "var t0=Task.create(\"&fxn\",params);foo(1,2);", all);
        // Printing the printed output again gives the same string.
        assertEquals(all, Printer.toString(Template.parse(all)));
    }

    @Test
    void levelPrinterRecordsIntervals() {
        LevelPrinter lp = new LevelPrinter();
        // The source is given before printing so the intervals recorded per tree level refer to
        // it.
        lp.reset("a+b");
        new Printer(lp).print(Template.parse("a+b"));
        // SCRIPT, EXPR_RESULT, ADD, then the two names a and b at the deepest level
        assertEquals(2, lp.levels.get(lp.levels.size() - 1).size());
    }

    @Test
    void templateMatchesAndExpands() {
        // %v matches a variable and %e an expression. A statement that differs outside the codes,
        // such as size for count, gives null, and expand keeps the template's own spacing.
        Template t = new Template("%v.count = %e;");
        assertArrayEquals(new char[] {'v', 'e'}, t.getCodes());
        Template.Match[] m = t.match("Mod.count = 5 + x;");
        assertNotNull(m);
        assertEquals("Mod", Printer.toString(m[0].node));
        assertEquals("5+x", Printer.toString(m[1].node));
        assertTrue(m[0].isVar && m[1].isTree);
        assertNull(t.match("Mod.size = 5;"));
        assertEquals("Inst.count = 7;", t.expand(new String[] {"Inst", "7"}));
    }

    @Test
    void adjacentOperatorsPrintBackAsSameSource() {
        // The space is kept because "a--b" would read as a decrement, and "a+++b" as a++ + b.
        assertEquals("x=a- -b;", Printer.toString(Template.parse("x = a - -b;")));
        assertEquals("x=a+ ++b;", Printer.toString(Template.parse("x = a + ++b;")));
        assertEquals("x=a instanceof B;", Printer.toString(Template.parse("x = a instanceof B;")));
    }

    @Test
    void stringWithBackslashPrintsBackUnchanged() {
        // The JavaScript source holds escaped backslashes, quotes and a newline. Printing must
        // escape them again, while the tree's string node holds the unescaped text.
        String js = "M.path=\"C:\\\\ti\\\\xdc \\\"q\\\"\\n\";";
        Node tree = Template.parse(js);
        assertEquals(js, Printer.toString(tree));
        assertEquals("C:\\ti\\xdc \"q\"\n", NodeUtils.findFirst(tree,
                n -> n.getType() == org.mozilla.javascript.Token.STRING && n.getString().startsWith("C:")).getString());
    }
}
