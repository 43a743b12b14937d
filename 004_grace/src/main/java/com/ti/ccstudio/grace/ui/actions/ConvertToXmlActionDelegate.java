/*
 * Eclipse object action that converts the selected files to Grace XML. It reads ".vdx" files with
 * the Visio reader and other files with the GEP reader, then writes each document to the name
 * given by getConvertedFilename. run collects the selected files and passes them to convertFiles,
 * which parses each one in a forked progress dialog. It then exports through doExportXmlFile,
 * asking before it overwrites a file, and ends with one summary dialog. Subclasses change only the
 * title, the output name and enablement, and the output extension chooses between the HTML and XML
 * writers. setActivePart must have supplied the workbench part before run, because its site gives
 * both the selection and the shell.
 */
package com.ti.ccstudio.grace.ui.actions;

import com.ti.ccstudio.grace.internal.parser.GepDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.HtmlDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.IXmlDocument;
import com.ti.ccstudio.grace.internal.parser.ParserContext;
import com.ti.ccstudio.grace.internal.parser.VisioDocumentFactory;
import com.ti.ccstudio.grace.internal.parser.XMLParseException;
import com.ti.ccstudio.grace.internal.parser.XmlDocumentFactory;
import com.ti.ccstudio.grace.ui.widgets.FormTextMessageDialog;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ConvertToXmlActionDelegate implements IObjectActionDelegate
{
    /**
     * Remembers the overwrite answers across one batch of files, so a "to all" reply stops the
     * prompt for every later file in the same convertFiles call.
     */
    private static class OverwriteFilePrompt
    {
        /**
         * Once set, every later prompt answers yes without opening a dialog.
         */
        private boolean yesToAll;

        /**
         * Once set, every later prompt answers no without opening a dialog.
         */
        private boolean noToAll;

        /**
         * Decides whether the "to all" buttons are offered: they appear only when more than one
         * file is being converted.
         */
        private int nFiles;

        /**
         * Private constructor for this object to prompt about overwriting a file.
         * <p>
         * After creating the object, visit each file using the {@link
         * #openQuestion(Shell, String, String)} to ask whether to overwrite existing files.  The
         * response may be saved to be used again later.
         *
         * @param nFiles number of files to be converted
         */
        private OverwriteFilePrompt(int nFiles)
        {
            this.yesToAll = false;
            this.noToAll = false;
            this.nFiles = nFiles;
        }

        /**
         * Queries the user to ask for permission to overwrite a file, providing
         * yes/yesToAll/no/noToAll buttons.
         *
         * @param parent the parent shell of the dialog, or <code>null</code> if none
         * @param title the dialog's title, or <code>null</code> if none
         * @param message the message
         * @return <code>true</code> if the user presses a yes button, <code>false</code> otherwise
         */
        boolean openQuestionWithToAll(Shell parent, String title, String message)
        {
            // A remembered "to all" answer short-circuits the dialog entirely.
            if (yesToAll) {
                return true;
            }
            if (noToAll) {
                return false;
            }

            // The button indexes are 0 Yes, 1 Yes to All, 2 No and 3 No to All, and Yes is the
            // default button.
            final MessageDialog d =
                            new MessageDialog(parent, title, null, message,
                                            MessageDialog.QUESTION, new String[] {
                                                            IDialogConstants.YES_LABEL,
                                                            IDialogConstants.YES_TO_ALL_LABEL,
                                                            IDialogConstants.NO_LABEL,
                                                            IDialogConstants.NO_TO_ALL_LABEL },
                                            0);
            int result = d.open();

            if (result == 1) {
                yesToAll = true;
            }
            else if (result == 3) {
                noToAll = true;
            }

            // Indexes 0 and 1 are the yes answers; index 1 or 3 also sets the sticky flag for the
            // rest of the batch.
            return (result >= 0 && result <= 1);
        }

        /**
         * Queries the user to ask for permission to overwrite a file. If more than 1 file,
         * provide yes/yesToAll/no/noToAll buttons.
         */
        boolean openQuestion(Shell parent, String title, String message)
        {
            // A single file gets the plain Yes/No question, so its answer is never remembered.
            if (nFiles > 1) {
                return openQuestionWithToAll(parent, title, message);
            }
            boolean answer = MessageDialog.openQuestion(parent, title, message);
            return answer;
        }
    }

    /**
     * Set by setActivePart; run, convertFiles and showErrorMessage all dereference it to reach the
     * site's selection and shell.
     */
    private IWorkbenchPart part = null;
    /**
     * Cleared before each file; convertFiles rethrows it when no document was produced.
     */
    private XMLParseException errorReport = null; // SAX parser error saved for reporting
    /**
     * Written by the progress runnable on its worker thread and read on the UI thread after the
     * dialog's run returns.
     */
    private IXmlDocument root = null; // parsed XML document from file conversion.

    private static final String exportXmlTitle = "Exporting Grace Xml format"; //$NON-NLS-1$

    /**
     * Default Constructor
     */
    public ConvertToXmlActionDelegate()
    {

    }

    /**
     * Returns a string to use for dialog titles
     *
     * @return title string
     */
    protected String getTitle()
    {
        return exportXmlTitle;
    }

    /**
     * Create the converted file name
     *
     * @param sourceFilename
     * @return converted filename
     */
    protected String getConvertedFilename(String sourceFilename)
    {
        // Swaps every ".vdx" occurrence for ".xml"; a name without ".vdx" comes back unchanged, so
        // the output path is the source itself and the overwrite prompt will appear.
        return sourceFilename.replace(".vdx", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        part = targetPart;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // An empty selection does nothing; otherwise each IFile in the selection is resolved to
        // its file-system location.
        if (!this.part.getSite().getSelectionProvider().getSelection().isEmpty()) {
            File file = null;
            ArrayList<File> files = new ArrayList<File>();
            IFile fileResource;

            // If selection is a list, process each file.
            ISelection selection = this.part.getSite().getSelectionProvider().getSelection();
            if (selection != null && selection instanceof IStructuredSelection) {
                // Non-file elements in a multi-selection are ignored, so a selection holding no
                // files gives an empty list and convertFiles shows no summary.
                Iterator<?> it = ((IStructuredSelection) selection).iterator();
                for (; it.hasNext();) {
                    Object obj = it.next();
                    if (obj != null && obj instanceof IFile) {
                        fileResource = (IFile) obj;
                        file = fileResource.getLocation().toFile();
                        if (file != null) {
                            files.add(file);
                        }
                    }
                }
            }
            // If selection is a file, process the file
            else if (selection != null && selection instanceof IFile) {
                fileResource = (IFile) selection;
                file = fileResource.getLocation().toFile();
                if (file != null) {
                    files.add(file);
                }
            }
            // process any files found in the list
            convertFiles(files);
        }
    }

    /**
     * Convert a list of files and present the overall results in a dialog box.
     *
     * @param files
     */
    private void convertFiles(ArrayList<File> files)
    {
        // The prompt is sized to the batch, so a single file never gets the "to all" buttons.
        OverwriteFilePrompt overPrompt = new OverwriteFilePrompt(files.size());
        int successes = 0;
        Shell shell = this.part.getSite().getShell();
        for (final File visioFile : files) {
            try {
                // Both fields are reset for each file so a result left from the previous file
                // cannot be exported again.
                root = null;
                this.errorReport = null;
                ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(shell);
                // fork true runs the parse off the UI thread with a cancel button; run blocks
                // until the parse ends, so root is ready to read on the next line.
                monitorDialog.run(true, true, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                    InterruptedException
                    {
                        if (visioFile.getName().endsWith(".vdx")) { //$NON-NLS-1$
                            root = VisioDocumentFactory.openXmlDocument(visioFile, monitor);
                        }
                        else {
                            // The GEP reader's last argument is true only when this action is the
                            // HTML subclass.
                            boolean isHtmlRet = ConvertToXmlActionDelegate.this instanceof ConvertToHtmlActionDelegate;
                            root =
                                            GepDocumentFactory.openXmlDocument(visioFile, null,
                                                            monitor, isHtmlRet);
                        }
                    }
                });
                // A document may still carry a parse error message; such a file is reported and
                // not written.
                if (root != null) {
                    String errorMsg = XmlDocumentFactory.getParsingErrorMessage(root);
                    if (errorMsg == null) {
                        // The output name comes from the subclass rule, for example ".vdx" to
                        // ".xml" here and to a gui-folder ".html" in the HTML action.
                        String convertedFilename = getConvertedFilename(visioFile.getPath());
                        if (doExportXmlFile(shell, new File(convertedFilename), root, getTitle(),
                                        overPrompt)) {
                            successes++;
                        }
                    }
                    else {
                        showErrorMessage(errorMsg, visioFile);
                    }
                }
                else if (this.errorReport != null) {
                    // Rethrowing the saved parse error lets the catch below show it in the same
                    // error dialog as other parse failures.
                    throw this.errorReport;
                }
            }
            catch (XMLParseException e) {
                showErrorMessage(e.getLocalizedMessage(), visioFile);
            }
            catch (InvocationTargetException e) {
                // A failure or cancel inside the runnable is only printed; the file counts as not
                // created and the loop moves on to the next file.
                e.printStackTrace();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb = new StringBuilder();
        // A single file gets a message only on success, naming its output, for example "a.vdx"
        // becomes "a.xml". Batches report none, all, or a count such as "2 of 3 files were created
        // successfully."
        if (files.size() == 1) {
            if (successes == 1) {
                sb.append("File \"").append(getConvertedFilename(files.get(0).getName())) //$NON-NLS-1$
                                .append("\" was created successfully."); //$NON-NLS-1$
            }
        }
        else {
            if (successes == 0) {
                sb.append("No files were created successfully."); //$NON-NLS-1$
            }
            else if (successes == files.size()) {
                sb.append("All files were created successfully."); //$NON-NLS-1$
            }
            else {
                sb.append(successes).append(" of ").append(files.size()) //$NON-NLS-1$
                                .append(" files were created successfully."); //$NON-NLS-1$
            }
        }

        // When no summary text was built, as for a single failed file, no information dialog
        // opens.
        if (sb.length() > 0) {
            MessageDialog.openInformation(shell, getTitle(), sb.toString());
        }
    }

    private void showErrorMessage(String msg, File file)
    {
        // Any name not ending in ".vdx" is labelled an Xml parsing error, including ".html"
        // inputs.
        String fileExt = file.getName().endsWith(".vdx") ? "Visio" : "Xml"; //$NON-NLS-1$ //$NON-NLS-2$
        String title =
                        fileExt + " Parsing Error in file \"" //$NON-NLS-1$
                                        + file.getName() + "\""; //$NON-NLS-1$
        // The message is passed to a form-text dialog, so the markup in parser messages is
        // rendered rather than shown raw.
        FormTextMessageDialog.openMessageDialog(this.part.getSite().getShell(), title, msg,
                        MessageDialog.ERROR);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Enablement ignores the selection entirely and follows only the Grace dev-tools setting.
        action.setEnabled(WidgetFactoryContext.isGraceDevToolsEnabled());
    }

    /**
     * Write the provided XML document to the given file. </p>
     * <p>
     * If the output file already exists, the user is asked whether to overwrite the file.
     * </p>
     *
     * @param displayParent
     * @param file
     * @param document
     * @param actionText
     * @param overPrompt prompt used when the output file exists
     * @return true if output occurs
     */
    private static boolean doExportXmlFile(Composite displayParent, File file,
                    IXmlDocument document, String actionText, OverwriteFilePrompt overPrompt)
    {
        try {
            // An existing output triggers the prompt, and declining it returns false so the file
            // is not counted as a success.
            if (file.exists()) {
                final String message =
                                "The file \"" + file.getName() + "\" already exists.  Do you want to replace this file?"; //$NON-NLS-1$ //$NON-NLS-2$
                if (overPrompt.openQuestion(displayParent.getShell(), actionText, message)) {
                    /* overwrite file */
                }
                else {
                    return false;
                }
            }
            // The output extension alone chooses the writer: ".html" uses the HTML exporter, and
            // everything else is written as XML.
            if (file.getName().endsWith(".html")) { //$NON-NLS-1$
                ParserContext context = ParserContext.createHtmlContext(file);
                HtmlDocumentFactory.exportToFile(document, context);
            }
            else {
                ParserContext stream = ParserContext.createXmlContext(file);
                XmlDocumentFactory.exportToFile(document, stream);
            }
        }
        catch (Exception e) {
            // Any failure while writing is shown in an error dialog and reported as not exported,
            // so the batch continues.
            MessageDialog.openError(displayParent.getShell(), actionText,
                            e.getLocalizedMessage());
            return false;
        }
        return true;
    }
}
