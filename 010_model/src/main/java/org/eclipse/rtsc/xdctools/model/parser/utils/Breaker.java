/*
 * Splits JavaScript source into top-level chunks of whole lines, using Rhino's parser to decide
 * where each chunk ends. A chunk grows one line at a time until it parses, or until it fails for a
 * reason other than running out of input. The constructor finds the first chunk. Callers then loop
 * on hasMore, read getText and getLineNumber, and call next, which starts the following chunk on
 * the line after the current chunk's last line. The startLine, endLine and text fields form the
 * shared cursor, and EOFReporter tells the search whether a failure was an unexpected end of
 * input.
 */
package org.eclipse.rtsc.xdctools.model.parser.utils;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;

/* Utilities for breaking up JavaScript source text into its top-level
 * components. 
 */
public class Breaker
{
    /**
     * 1-based first line of the current chunk; endLine is its 1-based last line, and next()
     * resumes from endLine + 1.
     */
    private int startLine;
    private int endLine;
    private String text;

    private String lines[];

    private CompilerEnvirons compilerEnvirons;
    private EOFReporter errorReporter;
    private Parser parser;

    public Breaker(String text) {
        startLine = 1;
        compilerEnvirons = new CompilerEnvirons();
        errorReporter = new EOFReporter();
        parser = new Parser(compilerEnvirons, errorReporter);
        lines = text.split("\n");
        findTextBoundaries();
    }

    public boolean hasMore() {
        return (startLine <= lines.length);
    }

    public void next() {
        startLine = endLine + 1;
        if (hasMore()) {
            findTextBoundaries();
        }
    }

    public int getLineNumber() {
        return (startLine);
    }

    public String getText() {
        return (text);
    }

    private void findTextBoundaries() {
        text = lines[startLine-1] + "\n";
        for (endLine = startLine; ; endLine++) {
            try {
                errorReporter.resetEOF();
                parser = new Parser(compilerEnvirons, errorReporter);
                // Passing startLine as the base line number makes reported error lines match the
                // whole source rather than the chunk.
                parser.parse(text, "<string>", startLine);
                break;
            }
            catch (EvaluatorException ee) {
                // Stop on any error other than end of input, or when no lines remain; text then
                // keeps every line tried so far, so the chunk is returned even though it does not
                // parse.
                if (!errorReporter.hitEOF() || endLine == lines.length) {
                    break;
                }
                text += lines[endLine] + "\n";
            }
        }
    }

    private static class EOFReporter implements ErrorReporter {
        private boolean eof = false;

        public void resetEOF() {
            eof = false;
        }

        public boolean hitEOF() {
            return (eof);
        }

        /**
         * Only these two messages mark the chunk as merely incomplete; any other error leaves eof
         * false, so findTextBoundaries stops growing the chunk.
         */
        public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
            if (message.equals("Unexpected end of file")) {
                eof = true;
            }
            else if (message.equals("unterminated comment")) {
                eof = true;
            }
        }

        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
            // ignore
        }

        public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
            return (new EvaluatorException(message, sourceName, line));
        }
    }
}
