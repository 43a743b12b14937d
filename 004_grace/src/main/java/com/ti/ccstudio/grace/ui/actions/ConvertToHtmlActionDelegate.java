/*
 * Converts GUI Composer source files (Visio ".vdx", ".xml" and loose ".html") into HTML pages
 * placed under a "gui" folder, either from the workbench action inherited from
 * ConvertToXmlActionDelegate or from a console run over a whole folder tree. The workbench path
 * only swaps the title, the output-name rule and the enablement test, and the base class does the
 * parsing and writing. The console path walks the tree in convertDirectory, parses each eligible
 * file, writes it with HtmlDocumentFactory and copies "images" folders into "gui/images". It
 * accumulates error, warning and image counters on the instance, which main reads once the walk is
 * finished.
 */
package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.internal.parser.GepDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.HtmlDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.IXmlDocument;
import com.ti.ccstudio.grace.internal.parser.ParserContext;
import com.ti.ccstudio.grace.internal.parser.XmlDocumentFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertToHtmlActionDelegate extends ConvertToXmlActionDelegate
{
    /**
     * Returned by getTitle, so the inherited dialogs and overwrite prompts carry this title
     * instead of the XML one.
     */
    private static final String exportHtmlTitle = "Exporting Gui Composer HTML format."; //$NON-NLS-1$

    /**
     * Number of files whose parse or export error was printed by convertDirectory; unrecognized documents
     * are not counted here.
     */
    private int errorCount;

    /**
     * Sum of ParserContext warning counts over every file convertDirectory exported successfully.
     */
    private int warningCount;

    /**
     * Incremented by copyImageResources only after a file has been copied completely, so failed
     * copies are not counted.
     */
    private int imagesCopied;

    /**
     * Constructor
     */
    public ConvertToHtmlActionDelegate()
    {
        super();
        this.errorCount = 0;
        this.warningCount = 0;
        this.imagesCopied = 0;
    }

    /**
     * @see com.ti.ccstudio.grace.ui.actions.ConvertToXmlActionDelegate#getTitle()
     */
    @Override
    protected String getTitle()
    {
        return exportHtmlTitle;
    }

    /**
     * @see com.ti.ccstudio.grace.ui.actions.ConvertToXmlActionDelegate#getConvertedFilename(java.lang.String)
     */
    @Override
    protected String getConvertedFilename(String sourceFilename)
    {
        // Always asks for the "gui" folder form, so the workbench export writes beside the source
        // only inside its gui subfolder.
        return convertFilenameToHtml(new File(sourceFilename), true);
    }

    /**
     * Convert a file to HTML format
     *
     * @param fileIn
     * @param inGuiFolder if true, place the converted file in a "gui" folder
     * @return converted filename
     */
    public static String convertFilenameToHtml(File fileIn, boolean inGuiFolder)
    {
        // The output name is chosen by extension and then optionally relocated into "gui"; for
        // example "proj/pages/a.xml" with inGuiFolder true becomes "proj/gui/pages/a.html".
        String outName;
        String fname = fileIn.getName();
        String fpath = fileIn.getParent();

        if (fname.endsWith(".vdx")) { //$NON-NLS-1$
            // String.replace swaps every occurrence of ".vdx" in the name, not only the suffix.
            outName = fname.replace(".vdx", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (fname.endsWith(".html") //$NON-NLS-1$
                        && (fpath == null || !fpath.endsWith("gui"))) { //$NON-NLS-1$
            // An ".html" outside a gui folder gets a new name, for example "index.html" becomes
            // "index_Overview.html"; an ".html" whose parent ends in "gui" falls through to the
            // last branch instead.
            outName = fname.replace(".html", "_Overview.html"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else /* xml */
        {
            // Any other name has only its ".xml" occurrences replaced, so a name without ".xml"
            // comes back unchanged.
            outName = fname.replace(".xml", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (inGuiFolder) {
            if (fpath == null) {
                // A bare filename with no parent is placed in a relative "gui" folder, giving
                // "gui/a.html".
                fpath = "gui"; //$NON-NLS-1$
            }
            else {
                // Backslashes are normalized first so the "/gui" suffix tests below also match
                // Windows paths, and the returned path always uses forward slashes.
                fpath = fpath.replace('\\', '/');
                if (!fpath.endsWith("/gui")) { //$NON-NLS-1$
                    fpath += "/gui"; //$NON-NLS-1$
                }
            }
            // Keeps pages together under gui: "proj/pages" became "proj/pages/gui" above and is
            // rewritten here to "proj/gui/pages".
            if (fpath.endsWith("/pages/gui")) { //$NON-NLS-1$
                fpath = fpath.replace("/pages/gui", "/gui/pages"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if (fpath == null) {
            // Reached only when inGuiFolder is false and the file has no parent, so the bare
            // output name is returned.
            return outName;
        }
        return fpath + "/" + outName; //$NON-NLS-1$
    }

    /**
     * Update the action to ensure that it is never enabled for a file in the "gui" folder
     *
     * @see com.ti.ccstudio.grace.ui.actions.ConvertToXmlActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Files whose parent folder name ends in "gui" are already converted output, so the action
        // is disabled for them; any other selection falls through to the base rule.
        if (selection instanceof StructuredSelection) {
            // If selection is a file, never allow exporting file in "gui" folder
            // (the export path is the "gui" folder)
            Object obj = ((StructuredSelection) selection).getFirstElement();
            if (obj instanceof IFile) {
                IFile f = (IFile) obj;
                IPath fullPath = f.getFullPath();
                // For a workspace path "/proj/gui/a.xml" the parent is "/proj/gui", which ends in
                // "gui" with either separator style.
                String pathName = fullPath != null ? fullPath.toFile().getParent() : null;
                if (pathName != null && pathName.endsWith("gui")) { //$NON-NLS-1$
                    action.setEnabled(false);
                    return;
                }

            }
        }
        // Base enablement depends only on the dev-tools setting, not on the selection.
        super.selectionChanged(action, selection);
    }

    /**
     * Convert all ".xml" files (except ".snippets.xml", ".bld.xml" and ".rel.xml") and ".html"
     * files outside of a "gui" folder to ".html" format. Skip subfolder "gui" if present. If a
     * subfolder is named "images" then copy image resource files to the "gui/images" subfolder.
     *
     * @param folder
     * @return number of files converted
     */
    public int convertDirectory(File folder)
    {
        String filename;
        String parentPath;
        int count = 0;
        // Recurses depth first; File.listFiles gives no guaranteed order, so the console output
        // order can vary between systems.
        for (File todo : folder.listFiles()) {
            if (todo.isDirectory()) {
                filename = todo.getName();
                // Folder names are compared case-insensitively, so "Images" and "GUI" are treated
                // the same as "images" and "gui".
                if (filename.compareToIgnoreCase("images") == 0) //$NON-NLS-1$
                {
                    // Copy image resources in the "images" subfolder to
                    // the correct location.
                    copyImageResources(todo);
                }
                else if (filename.compareToIgnoreCase("gui") == 0) //$NON-NLS-1$
                {
                    // skip "gui" folder
                }
                else {
                    System.out.println("... converting folder:" + todo.getPath()); //$NON-NLS-1$
                    // Subfolder results are added to this folder's count, so the returned total
                    // covers the whole tree below the starting folder.
                    count += convertDirectory(todo);
                }
                continue;
            }

            // Process file
            try {
                // Any exception thrown for a file is reported and counted as an error by the catch
                // below, and the walk continues.
                filename = todo.getName();
                parentPath = todo.getParent();
                // Eligible inputs are ".xml" files other than snippet, build and release
                // descriptors, plus ".html" files whose parent path does not end in "gui".
                if ((filename.endsWith(".xml") //$NON-NLS-1$
                                && !filename.endsWith(".snippets.xml") //$NON-NLS-1$
                                && !filename.endsWith(".bld.xml") //$NON-NLS-1$
                                && !filename.endsWith(".rel.xml")) //$NON-NLS-1$
                                || (filename.endsWith(".html") //$NON-NLS-1$
                                                && parentPath != null && !parentPath.endsWith("gui"))) //$NON-NLS-1$
                {
                    // A null document means the file was not parsed at all; it is skipped without
                    // being counted as converted or as an error.
                    IXmlDocument doc = GepDocumentFactory.openXmlDocument(todo, null, null, true);
                    if (doc != null) {
                        String errorMsg = XmlDocumentFactory.getParsingErrorMessage(doc);
                        if (errorMsg == null) {
                            System.out
                                            .println("\t... converting file: " + todo.getPath()); //$NON-NLS-1$
                            // The output goes under the gui folder next to the source, for example
                            // "proj/a.xml" becomes "proj/gui/a.html".
                            String outPath = convertFilenameToHtml(todo, true);
                            ParserContext context =
                                            ParserContext
                                                            .createHtmlContext(new File(outPath));
                            HtmlDocumentFactory.exportToFile(doc, context);
                            count++;
                            // The warning count is read only after exportToFile has written the
                            // file with this context.
                            this.warningCount += context.getWarningCount();
                        }
                        else if (!errorMsg.startsWith("<form><p>I do not recognize this document")) { //$NON-NLS-1$
                            System.out
                                            .println("\t... converting file: " + todo.getPath()); //$NON-NLS-1$
                            // Flattens the form-text markup of the error message into console
                            // text: closing tags become newlines, list items become tab indents,
                            // and other tags are dropped. The entities are decoded last so that
                            // decoded "<" and ">" are not removed as tags.
                            errorMsg =
                                            errorMsg.replaceAll("</(p|li)>", "\n") //$NON-NLS-1$ //$NON-NLS-2$
                                                            .replaceAll("<li[^>]*>", "\t\t\t") //$NON-NLS-1$ //$NON-NLS-2$
                                                            .replaceAll("<[^>]+>", "") //$NON-NLS-1$ //$NON-NLS-2$
                                                            .replace("&amp;", "&") //$NON-NLS-1$ //$NON-NLS-2$
                                                            .replace("&lt;", "<") //$NON-NLS-1$ //$NON-NLS-2$
                                                            .replace("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
                            // Flushing stdout before writing to stderr keeps the "converting file"
                            // line ahead of its error text on a shared console.
                            System.out.flush();
                            System.err.println("\t\t" + errorMsg); //$NON-NLS-1$
                            System.err.flush();
                            errorCount++;
                        }
                    }
                }
            }
            catch (Exception e) {
                System.out.flush();
                System.err.println("\t\t" + todo.getPath() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
                System.err.flush();
                errorCount++;
            }
        }

        return count;
    }

    /**
     * Console application to convert all files in the specified folder to HTML format.
     */
    public static void main(String[] args)
    {
        // Expects exactly one argument, the root folder to convert. Any other argument count only
        // prints a hint, and nothing is converted.
        if (args.length != 1) {
            System.out.println("Missing argument indicating which folder to convert."); //$NON-NLS-1$
        }
        else {
            File folder = new File(args[0]).getAbsoluteFile();
            if (!folder.isDirectory()) {
                System.err.println("Argument \"" + args[0] + "\" is not a directory"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else {
                ConvertToHtmlActionDelegate convert = new ConvertToHtmlActionDelegate();
                // The counters are read only after the whole tree has been walked, because
                // convertDirectory and copyImageResources update them as they go.
                int count = convert.convertDirectory(folder);
                if (convert.imagesCopied > 0) {
                    System.out.format("%d images copied.\n", convert.imagesCopied); //$NON-NLS-1$
                }
                System.out.format("%d files converted successfully.\n", count); //$NON-NLS-1$
                System.out.flush();
                if (convert.errorCount > 0) {
                    System.err.format("%d files had parsing errors\n", convert.errorCount); //$NON-NLS-1$
                }
                if (convert.warningCount > 0) {
                    System.err.format("%d warnings generated\n", convert.warningCount); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Copy URL referenced images resources needed by HTML files from "images" subfolder to
     * within the appropriate "gui/images" folder.
     *
     * @param imgFolder
     */
    private void copyImageResources(File imgFolder)
    {
        File iFile;
        File oFile;
        BufferedReader reader;
        BufferedWriter writer;
        // The target folder is a sibling of the images folder, for example "proj/images" copies
        // into "proj/gui/images".
        File guiFolder = new File(imgFolder.getParent(), "gui/images"); //$NON-NLS-1$
        // The target folder is created lazily before the first regular file, so an images folder
        // holding only subfolders creates nothing.
        boolean outputExists = guiFolder.exists();
        for (File todo : imgFolder.listFiles()) {
            try {
                if (todo.isDirectory()) {
                    continue;
                }

                if (guiFolder != null && !outputExists) {
                    guiFolder.mkdirs();
                    outputExists = true;
                }

                oFile = new File(guiFolder, todo.getName());
                // SVG files are rewritten line by line as UTF-8 text, and every other file is
                // copied byte for byte.
                if (todo.getName().endsWith(".svg")) { //$NON-NLS-1$
                    // copy svg with changes
                    reader = null;
                    writer = null;
                    try {
                        iFile = todo;
                        reader =
                                        new BufferedReader(new InputStreamReader(
                                                        new FileInputStream(iFile), "UTF-8")); //$NON-NLS-1$

                        writer =
                                        new BufferedWriter(new OutputStreamWriter(
                                                        new FileOutputStream(oFile), "UTF-8")); //$NON-NLS-1$

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Only style rules whose trimmed line starts with ".st" are touched;
                            // in them a 12 or 12px font size in that exact fill/evenodd rule
                            // becomes 9pt.
                            if (line.trim().startsWith(".st")) { //$NON-NLS-1$
                                line =
                                                line.replaceAll(
                                                                "\\{fill:none;fill-rule:evenodd;font-size:12(px)?;", "{fill:none;fill-rule:evenodd;font-size:9pt;"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            writer.write(line);
                            // readLine strips the original line endings, so the copy uses the
                            // platform line separator.
                            writer.newLine();

                        }
                        // The copy is counted only after the whole file has been written; an
                        // IOException skips the count and the outer catch reports the file.
                        imagesCopied++;
                    }

                    finally {
                        // Both streams are closed even when the copy fails, and the reader is
                        // closed before the writer.
                        if (reader != null) {
                            reader.close();
                        }

                        if (writer != null) {
                            writer.close();
                        }
                    }
                }
                else {
                    // copy non-svg with straight byte copy
                    FileChannel source = null;
                    FileChannel destination = null;
                    try {
                        source = new FileInputStream(todo).getChannel();
                        destination = new FileOutputStream(oFile).getChannel();
                        // The whole source is transferred in one call, starting at position 0 of
                        // the new destination.
                        destination.transferFrom(source, 0, source.size());
                        imagesCopied++;
                    }
                    finally {
                        if (source != null) {
                            source.close();
                        }
                        if (destination != null) {
                            destination.close();
                        }
                    }
                }
            }
            catch (IOException e) {
                // report image files we can't copy and go on with the next one.
                System.out.flush();
                System.err.println("\t\t" + todo.getPath() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
                System.err.flush();
            }
        }
    }

    /**
     * Create a relative path for a HTML file relative to an unknown HTML file in a known location,
     * with both at a GUI Composer location.
     * <p>
     * This is an on-the-fly, squishy HTML-to-HTML relative file computation. It is not perfect,
     * but it does help process most HTML file references using the following rules:
     * <ol>
     * <li>The file to move must be in the folder "gui" or a subfolder (and not in a subfolder of
     * "gui").
     * <li>Moved file references are unknown, except for the presence of "gui" in the path.
     * <li>A path to the HTML file to move may only include leading "../" string references.
     * <li>The path to the moved file must be within the same project (or convert places outside of
     * the "gui" folder to be in a hidden "gui" folder)
     *
     * @param filePath Path string to file in "gui" subfolder
     * @param baseFilePath Path string to which filePath is relative (includes "gui")
     * @return relative path string
     */
    public static String createRelativeHtmlUrl(String filePath, String baseFilePath)
    {
        // Rewrites a relative link found in a page, given as filePath, so that it still resolves
        // after the page has been moved into the gui tree described by baseFilePath.
        int s, p, gui, up;
        Path basePath = new Path(baseFilePath);
        gui = 0;
        s = basePath.segmentCount();
        while (s-- > 0) {
            if (basePath.segment(s).compareTo("gui") == 0) //$NON-NLS-1$
            {
                // gui counts the segments after the last "gui" in the base path, including the
                // file name; "proj/gui/pages/a.html" gives 4 - 1 - 1 = 2. With no "gui" segment it
                // stays 0.
                gui = basePath.segmentCount() - s - 1;
                break;
            }
        }

        up = 0;
        Path outPath = new Path(filePath);
        int pSize = outPath.segmentCount();
        p = 0;
        // up counts the leading ".." segments of the link, so "../../../images/x.png" gives 3. A
        // link made only of ".." segments leaves up at 0.
        while (p < pSize) {
            if (outPath.segment(p).compareTo("..") != 0) //$NON-NLS-1$
            {
                up = p;
                break;
            }
            p++;
        }

        // Only links that climb above the gui tree are rewritten; with gui 2, the link
        // "../../images/x.png" (up 2) is returned unchanged.
        if (gui < up) {
            File outputFile = new File(filePath);
            String outputFileParent = outputFile.getParent();
            String outputName = outputFile.getName();
            // make sure to-file path is to the "gui" folder
            outputFileParent = outputFileParent.replace('\\', '/');
            // The link's folder is redirected into the gui tree, with "gui" inserted before a
            // trailing "images" or "pages" folder and appended otherwise.
            if (!outputFileParent.endsWith("/gui") && !outputFileParent.contains("/gui/")) { //$NON-NLS-1$ //$NON-NLS-2$
                // determine where to put "/gui" in place of "/images" or "/pages", else just added it at end.
                if (outputFileParent.endsWith("/images")) { //$NON-NLS-1$
                    outputFileParent = outputFileParent.replace("/images", "/gui/images"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else if (outputFileParent.endsWith("/pages")) { //$NON-NLS-1$
                    outputFileParent = outputFileParent.replace("/pages", "/gui/pages"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else {
                    outputFileParent += "/gui"; //$NON-NLS-1$
                }
            }
            StringBuilder sb = new StringBuilder();
            // Each leading "../" is stripped from the folder, and a prefix is emitted in its
            // place: "../" for levels inside gui and "up/" beyond them. With gui 2 and
            // "../../../images/x.png" the result is "../../up/gui/images/x.png".
            for (int n = 0; n < up; n++) {
                sb.append(n < gui ? "../" : "up/"); //$NON-NLS-1$ //$NON-NLS-2$

                // remove a "../" from the beginning
                outputFileParent =
                                outputFileParent.substring("../".length()); //$NON-NLS-1$
            }
            sb.append(outputFileParent).append('/').append(outputName);
            return sb.toString();
        }

        // Links that stay within the gui tree are kept as written.
        return filePath;
    }
}
