// Stand-in for the debugger's view of a target (no debugger is served): the one reader of the target description
// file that IDECPU, IDECallStack, SymbolManager and DebugSession answer from. Format: see README "Target description".
package com.ti.dvt.ideadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ti.dvt.symbolmanager.ISymbol;

public class TargetFile {

    /** A symbol of the program: name, address (in MAUs) and size. */
    public static class Symbol implements ISymbol {
        public final String name;
        public final long address, size;
        Symbol(String name, long address, long size) { this.name = name; this.address = address; this.size = size; }
        public long getAbsoluteValue() { return address; }
        public String getSymbolName() { return name; }
    }

    /** A program section; data unless named ".text" or marked data="false". */
    public static class Section {
        public final String name;
        public final long base, length;
        public final boolean data;
        Section(String name, long base, long length, boolean data) {
            this.name = name; this.base = base; this.length = length; this.data = data;
        }
        boolean contains(long addr) { return addr >= base && addr - base < length; }
    }

    /** A call stack frame, innermost first. */
    public static class Frame {
        public final String function, file;
        public final int line;
        public final long pc;
        Frame(String function, String file, int line, long pc) {
            this.function = function; this.file = file; this.line = line; this.pc = pc;
        }
    }

    private final File file;
    private final String symbolFileName;
    private final boolean bigEndian;
    private final int bitsPerChar, wordSize, isa;
    private final boolean connected, loaded;
    private final List<Symbol> symbols = new ArrayList<Symbol>();
    private final List<Section> sections = new ArrayList<Section>();
    private final List<Frame> frames = new ArrayList<Frame>();
    private final Map<String, Long> registers = new LinkedHashMap<String, Long>();
    private final Map<Long, Integer> memory = new HashMap<Long, Integer>();
    private final Element rov;

    /** Reads the target description at path. */
    public TargetFile(String path) throws Exception {
        file = new File(path).getAbsoluteFile();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        String name = root.getAttribute("name");
        File exe = new File(name);
        symbolFileName = name.isEmpty() ? "" : (exe.isAbsolute() ? exe : new File(file.getParentFile(), name)).getPath();
        bigEndian = "big".equalsIgnoreCase(root.getAttribute("endian"));
        bitsPerChar = (int) num(root, "bitsPerChar", 8);
        wordSize = (int) num(root, "wordSize", 4);
        isa = (int) num(root, "isa", 0);
        connected = !"false".equals(root.getAttribute("connected"));
        loaded = !"false".equals(root.getAttribute("loaded"));
        Element rovEl = null;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            switch (e.getTagName()) {
            case "symbol":
                symbols.add(new Symbol(e.getAttribute("name"), num(e, "address", 0), num(e, "size", 0)));
                break;
            case "section":
                String sname = e.getAttribute("name");
                boolean data = e.hasAttribute("data") ? Boolean.parseBoolean(e.getAttribute("data")) : !sname.equals(".text");
                sections.add(new Section(sname, num(e, "base", 0), num(e, "length", 0), data));
                break;
            case "memory":
                long addr = num(e, "address", 0);
                for (String tok : e.getTextContent().trim().split("\\s+")) {
                    if (!tok.isEmpty()) {
                        memory.put(addr++, Integer.parseInt(tok, 16));
                    }
                }
                break;
            case "frame":
                frames.add(new Frame(e.getAttribute("function"), e.getAttribute("file"), (int) num(e, "line", 0), num(e, "pc", 0)));
                break;
            case "register":
                registers.put(e.getAttribute("name"), num(e, "value", 0));
                break;
            case "rov":
                rovEl = e;
                break;
            }
        }
        rov = rovEl;
    }

    private static long num(Element e, String attr, long dflt) {
        String s = e.getAttribute(attr).trim();
        if (s.isEmpty()) {
            return dflt;
        }
        return s.startsWith("0x") || s.startsWith("0X") ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
    }

    public File getFile() { return file; }
    /** The program (symbol file) path, resolved against the description's folder. */
    public String getSymbolFileName() { return symbolFileName; }
    public boolean isBigEndian() { return bigEndian; }
    public int getBitsPerChar() { return bitsPerChar; }
    public int getWordSize() { return wordSize; }
    public int getISA() { return isa; }
    public boolean isConnected() { return connected; }
    public boolean isLoaded() { return loaded; }
    public List<Symbol> getSymbols() { return symbols; }
    public List<Section> getSections() { return sections; }
    public List<Frame> getFrames() { return frames; }
    public Map<String, Long> getRegisters() { return registers; }
    /** The &lt;rov&gt; element, or null; read by the ROV server stand-in. */
    public Element getRov() { return rov; }

    public Symbol findSymbol(String name) {
        for (Symbol s : symbols) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** Symbols whose address is exactly addr; code (in a non-data section) or data ones as asked. */
    public List<Symbol> symbolsAt(long addr, boolean data) {
        List<Symbol> res = new ArrayList<Symbol>();
        for (Symbol s : symbols) {
            if (s.address == addr && isCode(s.address) != data) {
                res.add(s);
            }
        }
        return res;
    }

    /** The code symbol whose range holds addr (a size-0 symbol only at its own address), or null. */
    public Symbol functionAt(long addr) {
        for (Symbol s : symbols) {
            if (isCode(s.address) && (addr == s.address || (addr > s.address && addr - s.address < s.size))) {
                return s;
            }
        }
        return null;
    }

    private boolean isCode(long addr) {
        for (Section sec : sections) {
            if (sec.contains(addr)) {
                return !sec.data;
            }
        }
        return false;
    }

    /** The MAU at addr, or null if the description holds no byte there. */
    public Integer mau(long addr) {
        return memory.get(addr);
    }

    /**
     * Reads a value of nMaus MAUs at addr in the target's byte order.
     * @throws IllegalArgumentException if a MAU is not in the description
     */
    public long read(long addr, int nMaus, boolean signed) {
        long v = 0;
        for (int i = 0; i < nMaus; i++) {
            Integer m = mau(bigEndian ? addr + i : addr + nMaus - 1 - i);
            if (m == null) {
                throw new IllegalArgumentException("No target memory at 0x" + Long.toHexString(addr + i));
            }
            v = (v << bitsPerChar) | (m & ((1L << bitsPerChar) - 1));
        }
        int bits = nMaus * bitsPerChar;
        if (signed && bits < 64 && (v & (1L << (bits - 1))) != 0) {
            v -= 1L << bits;
        }
        return v;
    }
}
