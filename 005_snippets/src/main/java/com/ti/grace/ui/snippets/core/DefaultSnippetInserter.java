package com.ti.grace.ui.snippets.core;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Inserts a snippet's text, its variables replaced by their default values, at the selection of a text editor, and
 * gives the same text to a drag as plain text.
 */
public class DefaultSnippetInserter implements ISnippetInserter {

	/** "$$" (a dollar sign) or "${name}" / "${name:type...}" */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\$|\\$\\{\\s*([^}:\\s]*)\\s*(?::[^}]*)?\\}");

	private ISnippetItem item;

	private IEditorPart editorPart;

	public Transfer[] getTransfers() {
		return new Transfer[] { TextTransfer.getInstance() };
	}

	public void setItem(ISnippetItem item) {
		this.item = item;
	}

	public void setEditorPart(IEditorPart editor) {
		this.editorPart = editor;
	}

	public void insert(IEditorPart part) {
		if (part == null || item == null)
			return;
		setEditorPart(part);
		ITextEditor editor = getTextEditor(editorPart);
		if (editor == null)
			return;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		ISelection selection = editor.getSelectionProvider().getSelection();
		if (document == null || !(selection instanceof ITextSelection))
			return;
		ITextSelection textSelection = (ITextSelection) selection;
		String text = resolve(item);
		try {
			document.replace(textSelection.getOffset(), textSelection.getLength(), text);
			editor.selectAndReveal(textSelection.getOffset() + text.length(), 0);
		} catch (BadLocationException e) {
			// the selection no longer lies in the document: nothing is inserted
		}
	}

	public void dragSetData(DragSourceEvent event, ISnippetItem data) {
		if (data == null)
			event.doit = false;
		else
			event.data = resolve(data);
	}

	/**
	 * The part itself when it is a text editor, the source page of a configuration editor, else the text editor the
	 * part adapts to.
	 */
	private static ITextEditor getTextEditor(IEditorPart part) {
		if (part instanceof ITextEditor)
			return (ITextEditor) part;
		if (part instanceof ProgramConfigurationEditor)
			return ((ProgramConfigurationEditor) part).getConfigEditor();
		return part.getAdapter(ITextEditor.class);
	}

	/** The snippet's text with each variable replaced by its default value. */
	static String resolve(ISnippetItem item) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (ISnippetVariable variable : item.getVariables())
			values.put(variable.getName(), variable.getDefaultValue());
		Matcher m = VARIABLE.matcher(item.getContentString());
		StringBuilder text = new StringBuilder();
		while (m.find()) {
			String value = m.group(1) == null ? "$" : values.getOrDefault(m.group(1), m.group(1));
			m.appendReplacement(text, Matcher.quoteReplacement(value));
		}
		m.appendTail(text);
		return text.toString();
	}
}
