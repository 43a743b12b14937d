/*
 * Writes a small target description (sections, symbols, four memory bytes, a PC register and one
 * stack frame) and checks two families of readers against it. The ideadapter SymbolTable,
 * MemoryImage and CallStack read it through an IDECPU, and the dss SymbolTable and MemoryImage
 * read it through a DebugSession. A last test sets CDT's common source lookup director to the temp
 * folder and finds a recap file through FileLookup.
 */
package com.ti.rta.support;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.TargetFile;
import com.ti.rta.support.file.FileLookup;
import com.ti.rta.support.ideadapter.CallStack;

class TargetReadersTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites t.xml; bitsPerChar sets the width of one MAU. .text spans 0x100 to
     * 0x1ff and .bss spans 0x1000 to 0x100f. .debug at 0x8000 is marked data='false', and main
     * covers 0x100 to 0x11f.
     */
    TargetFile target(String bitsPerChar) throws Exception {
        Path p = dir.resolve("t.xml");
        Files.writeString(p, "<target name='app.out' bitsPerChar='" + bitsPerChar + "' isa='100'>"
                + "<section name='.text' base='0x100' length='0x100'/><section name='.bss' base='0x1000' length='0x10'/>"
                + "<section name='.debug' base='0x8000' length='0x10' data='false'/>"
                + "<symbol name='main' address='0x100' size='0x20'/><symbol name='_Foo' address='0x1000' size='4'/>"
                + "<memory address='0x1000'>01 02 03 04</memory>"
                + "<register name='PC' value='0x104'/><frame function='main' file='main.c' line='12' pc='0x104'/></target>");
        return new TargetFile(p.toString());
    }

    @Test
    void ideadapterReadersAnswerFromTheTarget() throws Exception {
        IDECPU cpu = new IDECPU(target("8"));
        com.ti.rta.support.ideadapter.SymbolTable syms = new com.ti.rta.support.ideadapter.SymbolTable(cpu);
        assertEquals(100, syms.getISA());
        assertEquals(0x1000, syms.getSymbolValue("_Foo"));
        // An unknown symbol gives -1, not an exception.
        assertEquals(-1, syms.getSymbolValue("_Bar"));
        assertArrayEquals(new String[] { "_Foo" }, syms.lookupDataSymbol(0x1000));
        // 0x110 lies inside main, which runs from 0x100 for 0x20 bytes.
        assertArrayEquals(new String[] { "main" }, syms.lookupFuncName(0x110));
        assertArrayEquals(new String[] { "main" }, syms.lookupDataSymbol(0x110)); // no data symbol: the function

        com.ti.rta.support.ideadapter.MemoryImage mem = new com.ti.rta.support.ideadapter.MemoryImage(cpu);
        int[] buf = new int[4];
        assertTrue(mem.readMaus(buf, 0x1000, 4));
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, buf);
        // Only four bytes are given at 0x1000, so a read of five MAUs fails and returns false.
        assertFalse(mem.readMaus(new int[5], 0x1000, 5));
        assertTrue(mem.getSections().contains(0x100, 0x100));
        assertFalse(mem.getSections().contains(0x8000, 1)); // neither .text nor data

        CallStack stack = new CallStack(cpu);
        stack.fetchRegisters(new String[] { "PC" });
        assertEquals(0x104, stack.getRegister("PC"));
        // The single frame is rendered as function, file, line and PC in hex, followed by a
        // newline.
        assertEquals("main() at main.c:12, PC = 0x104\n", stack.toText());
    }

    @Test
    void ideadapterSymbolLookupWithoutALoadedProgramFindsNothing() throws Exception {
        // With loaded='false' the lookups return empty arrays, not null.
        Path p = Files.writeString(dir.resolve("t.xml"), "<target name='app.out' loaded='false'/>");
        com.ti.rta.support.ideadapter.SymbolTable syms = new com.ti.rta.support.ideadapter.SymbolTable(new IDECPU(new TargetFile(p.toString())));
        assertArrayEquals(new String[0], syms.lookupDataSymbol(0x1000));
        assertArrayEquals(new String[0], syms.lookupFuncName(0x100));
    }

    @Test
    void ideadapterMemoryRejectsWideMaus() throws Exception {
        // With 32-bit characters the MAU width is refused, and the message names the size.
        com.ti.rta.support.ideadapter.MemoryImage mem = new com.ti.rta.support.ideadapter.MemoryImage(new IDECPU(target("32")));
        Exception e = assertThrows(Exception.class, () -> mem.readMaus(new int[1], 0x1000, 1));
        assertEquals("Unsupported MAU size: 32 bits.", e.getMessage());
    }

    @Test
    void dssReadersAnswerFromTheSession() throws Exception {
        DebugSession session = new DebugSession(target("8"));
        com.ti.rta.support.dss.SymbolTable syms = new com.ti.rta.support.dss.SymbolTable(session);
        assertEquals(100, syms.getISA());
        assertEquals(0x1000, syms.getSymbolValue("_Foo"));
        assertEquals(-1, syms.getSymbolValue("_Bar"));
        assertArrayEquals(new String[] { "main" }, syms.lookupFuncName(0x100));

        com.ti.rta.support.dss.MemoryImage mem = new com.ti.rta.support.dss.MemoryImage(session, 8);
        int[] buf = new int[3];
        // Starting one byte into the memory block gives the last three bytes, 2, 3 and 4.
        assertTrue(mem.readMaus(buf, 0x1001, 3));
        assertArrayEquals(new int[] { 2, 3, 4 }, buf);
        assertTrue(mem.getSections().contains(0x7fff0000L, 16));
    }

    @Test
    void fileLookupFindsThroughTheDirector() throws Exception {
        // The director is shared state: it is set to one folder, searched without subfolders. A
        // name that is found is returned as its canonical path, and a missing name gives null.
        // locateRecap with "evm" as its second argument resolves to the same file.
        File recap = Files.writeString(dir.resolve("app.rta.xml"), "<recap/>").toFile();
        CDebugCorePlugin.getDefault().getCommonSourceLookupDirector()
                .setSourceContainers(new ISourceContainer[] { new DirectorySourceContainer(dir.toFile(), false) });
        assertEquals(recap.getCanonicalPath(), FileLookup.getInstance().findFile("app.rta.xml"));
        assertNull(FileLookup.getInstance().findFile("other.rta.xml"));
        assertEquals(recap.getCanonicalPath(), FileLookup.locateRecap("app.rta.xml", "evm"));
    }
}
