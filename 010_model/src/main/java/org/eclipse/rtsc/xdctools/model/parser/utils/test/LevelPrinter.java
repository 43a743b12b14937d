/*
 * Records, for each tree depth, the character ranges that nodes occupy in a Printer's output by
 * counting emitted characters instead of keeping the text. reset must be called before printing,
 * since it creates the Levels that enter and leave write into.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils.test;

import java.util.ArrayList;

import org.eclipse.rtsc.xdctools.model.parser.utils.Printer;
import org.mozilla.javascript.Node;

public class LevelPrinter implements Printer.Visitor {
    
    private int offset;
    public Levels levels;
    private int nesting;
    
    public void reset(String code) {
        levels = new Levels();
        offset = 0;
        nesting = 0;
    }

    @Override
    public void print(String emit) {
        offset += emit.length();
    }

    @Override
    public void enter(Node curr, Node prev) {
        // Printing a+b gives depth 0 the interval 0 to 3 and depth 1 the intervals 0 to 1 and 2 to
        // 3; offmax is the offset just past the node's last character.
        levels.open(nesting++);
        levels.current.open(offset);
    }

    @Override
    public void leave(Node curr, Node prev) {
        levels.current.close(offset);
        levels.close();
        nesting--;
    }
    
    public static class Interval {
        int offmin;
        int offmax;
    }
    
    public static class Level extends ArrayList<Interval>{
        public int nesting;
        Interval current;
        
        public Level(int nesting) {
            this.nesting = nesting;
        }
        
        public void open(int offmin) {
            this.current = new Interval();
            this.current.offmin = offmin;
            this.add(this.current);
        }
        
        public void close(int offmax) {
            this.current.offmax = offmax;
        }
    }
    
    public static class Levels extends ArrayList<Level>{
        Level current;
        // index of the level of the currently open node; -1 when none is open
        int level = -1;
        
        public void open(int nesting) {
            level++;
            // A depth reached for the first time gets a new Level; a depth seen before reuses its
            // Level, so each Level collects the intervals of all nodes at that depth in output
            // order.
            if(level >= size()) {
                current = new Level(nesting);
                this.add(current);
            }
            else {
                current = this.get(level);
            }
        }
        
        public void close() {
            level--;
            current = level >= 0 ? this.get(level) : null;
        }
    }
}
