/*
 * Writes an HTML page, and for HTML contexts a matching JSON binding file, from a parsed XML
 * document. exportToFile renders the document into body text while collecting head text. It then
 * reads style and script text from an HtmlParserContext and passes all four pieces to
 * copyTemplateFile, which copies a template line by line and swaps marker lines for those pieces.
 * Template and resource files are looked up first as entries of the plugin bundle, when the plugin
 * is running, and otherwise relative to the working directory. InsertContainerRule wraps the
 * output of the default generator rule in an extra element.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.FileLocator;

public class HtmlDocumentFactory
{
    /**
     * Used both as a bundle entry path and, when no bundle URL is found, as a path relative to the
     * working directory.
     */
    private static final String Html5TemplateFile = "templates/grace.html";

    /**
     * Copies "templates/<filename>" into dir under the same name, and does nothing when the source
     * file cannot be found. A destination that does not exist yet is always written whatever
     * overwrite says; an existing one is replaced only when overwrite is true.
     */
    public static void copyResourceFile(File dir, String filename, boolean overwrite)
    throws IOException
    {
        // first see if file exists as a bundle entry
        URL url = null;
        if ( GraceUIPlugin.getDefault() != null )
            url = FileLocator.toFileURL( GraceUIPlugin.getDefault().getBundle().getEntry("templates/" + filename) );
        File sourceFile;
        if (url == null)
        {
            // try file system location
            sourceFile = new File( "templates/" + filename );
        }
        else
        {
            sourceFile = new File( url.getPath() );
        }

        if (sourceFile.exists())
        {
            if (!dir.exists())
                dir.mkdirs();

            File destFile = new File (dir, filename);

            if (!destFile.exists())
            {
                destFile.createNewFile();
                // The empty file just created must be filled, so the copy is forced here.
                overwrite = true;
            }

            if (overwrite)
            {
                FileChannel source = null;
                FileChannel destination = null;

                try {
                    source = new FileInputStream(sourceFile).getChannel();
                    destination = new FileOutputStream(destFile).getChannel();
                    // Copies source.size() bytes into the destination starting at position 0.
                    destination.transferFrom(source, 0, source.size());
                }
                finally {
                    if (source != null)
                        source.close();
                    if (destination != null)
                        destination.close();
                }
            }
        }
    }

    /**
     * Wraps whatever the default rule produces in an extra container element, and pushes the
     * content one tab deeper.
     */
    static class InsertContainerRule extends DefaultHtmlDocumentGeneratorRule {

        private String tag;
        private String attributes;

        public InsertContainerRule(String tag, String attributes)
        {
            super();
            this.tag = tag;
            this.attributes = attributes;
        }

        public IHtmlDocumentGeneratorRule applyRule(IXmlDocumentElement element, StringBuilder builder, String indent, StringBuilder parentBuilder, ParserContext context)
        {
            // The extra tab makes the children nest visually inside the container tag that
            // openRule writes.
            return super.applyRule(element, builder, indent+"\t", parentBuilder, context);
        }

        public void openRule(String indent, StringBuilder builder, ParserContext context)
        {
            // The attribute text goes straight after the tag name, so it must carry its own
            // leading space: tag "div" with " class=\"x\"" gives <div class="x">.
            builder.append(indent).append("<").append(tag);
            if (attributes != null)
                builder.append(attributes);
            builder.append(">\n");
            super.openRule( indent, builder, context );
        }

        public void closeRule(String indent, StringBuilder builder, ParserContext context)
        {
            // The inherited close runs first, so the container's end tag comes after all inner
            // content, mirroring openRule.
            super.closeRule(indent, builder, context);
            builder.append(indent).append("</").append(tag).append(">\n");
        }
    }

    /**
     * Copies the HTML template into file and replaces marker lines. A line starting with %%H
     * becomes the head text and %%B becomes a newline plus the body. %%S becomes a style block
     * only when styles is non-null. %%J becomes a grace.js script reference, plus an inline script
     * when javaScript is non-empty, only when javaScript is non-null. Any other text on a marker
     * line is dropped.
     */
    static void copyTemplateFile(String headBuilder, String styles, String javaScript, String bodyBuilder, File file)
    throws IOException
    {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }

        // The writer truncates the target before the template is looked up, so a missing template
        // leaves an empty output file.
        FileWriter fw = new FileWriter(file);

        // first see if file exists as a bundle entry
        URL url = null;
        if ( GraceUIPlugin.getDefault() != null )
            url = FileLocator.toFileURL( GraceUIPlugin.getDefault().getBundle().getEntry(Html5TemplateFile) );
        File sourceFile;
        if (url == null)
        {
            // try file system location
            sourceFile = new File( Html5TemplateFile );
        }
        else
        {
            sourceFile = new File( url.getPath() );
        }

        if (sourceFile.exists())
        {

            FileReader fr = new FileReader(sourceFile);
            BufferedReader br = new BufferedReader(fr);

            // Newlines are written before each copied line except the first, so the output has no
            // trailing newline. Marker lines add no separator after themselves; the next ordinary
            // line's leading newline ends them.
            boolean first = true;

            try {
                String line;
                do {
                    line = br.readLine();
                    if (line != null )
                    {
                        if (line.startsWith("%%H"))
                            fw.append(headBuilder);
                        else if (line.startsWith("%%B"))
                        {
                            fw.append("\n");
                            fw.append(bodyBuilder);
                        }
                        else if (line.startsWith("%%S")) {
                            if (styles != null)
                            {
                                fw.append("\n\t<style type=\"text/css\">\n");
                                fw.append(styles);
                                fw.append("\t</style>");
                            }
                        }
                        else if (line.startsWith("%%J")) {
                            if (javaScript != null)
                            {
                                fw.append("\n\t<script type=\"text/javascript\" src=\"ti/mcu/common/gui/grace.js\"></script>");
                                // An empty script string still pulls in grace.js without an inline
                                // block; HtmlParserContext calls addJavaScript("") to request
                                // exactly this.
                                if (javaScript.length() > 0)
                                {
                                    fw.append("\n\t<script type=\"text/javascript\">\n");
                                    fw.append(javaScript);
                                    fw.append("\t</script>");
                                }
                            }
                        }
                        else
                        {
                            if (!first)
                                fw.append("\n");
                            fw.append(line);
                        }
                        first = false;
                    }
                } while (line != null);
            }
            finally {
                br.close();
            }
        }
        fw.flush();
        fw.close();
    }

    /**
     * Renders doc to HTML at the context's output path. For an HtmlParserContext it also writes
     * the collected widget bindings to a .json file next to it.
     */
    public static void exportToFile( IXmlDocument doc, ParserContext context ) throws IOException
    {
        final String INDENT_STRING = "\t";

        File file = context.getAbsolutePath( context.getFilename() );

        StringBuilder head = new StringBuilder();
        String styles = null;
        String javaScript = null;

        // toXmlString returns the body and fills head as a side effect. Styles and scripts are
        // read from the context only afterwards, because converting attributes with this same
        // context is what adds to them.
        String body = ((IXmlDocumentElement)doc).toXmlString( INDENT_STRING, head, context );

        if (context instanceof HtmlParserContext)
        {
            styles = ((HtmlParserContext)context).getStyles();
            javaScript = ((HtmlParserContext)context).getJavaScript();
        }

        copyTemplateFile(head.toString(), styles, javaScript, body, file );
        if (context instanceof HtmlParserContext)
        {
            String htmlPath = file.getPath();
            // For example, "out/page.html" gives "out/page.json", while "out/page.htm" gives
            // "out/page.htm.json".
            String jsonFilename = (htmlPath.endsWith(".html") ? htmlPath.substring(0, htmlPath.length() - 5) : htmlPath) + ".json";
            FileWriter fw = new FileWriter(new File(jsonFilename));
            try
            {
                fw.write( ((HtmlParserContext)context).getJsonBindings() );
                fw.flush();
            }
            finally
            {
                fw.close();
            }
        }
    }
}
