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

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertToHtmlActionDelegate extends ConvertToXmlActionDelegate
{
	private static final String  exportHtmlTitle  = "Exporting Gui Composer HTML format.";
	
    private int imagesCopied = 0;
    private int errorCount = 0;
    private int warningCount = 0;
	
    protected String getTitle() {
    	return exportHtmlTitle;
    }
    
	protected String getConvertedFilename(String filename)
	{
		return convertFilenameToHtml(new File(filename), true);
	}
	
	/**
	 * Create a filename for the HTML file produced
	 * by the specified GEP XML file.
	 * 
	 * The resulting file (and all HTML output files) has
	 * the file extension ".html" (lower case).
	 * 
	 * If inSubFolder is set to TRUE, then the resulting
	 * file will be placed in the "gui" subfolder.
	 * 
	 * @param   f - Original GEP file
	 * @param   inSubFolder - Place in "gui" subfolder when true
	 * @return  Name of HTML file
	 */
	public static String convertFilenameToHtml(File f, boolean inSubFolder)
	{
		final String htmlExt = ".html";
		final String xmlExt  = ".xml";
		final String vdxExt  = ".vdx";
		String retVal;
		String fName = f.getName();
		String fPath = f.getParent();
		
		if (fName.endsWith(vdxExt)) {
			retVal = fName.replace(vdxExt, htmlExt );
		}
		else if (fName.endsWith(htmlExt) &&
                 (fPath==null || !fPath.endsWith("gui")) 
				)
		{
			retVal = fName.replace(htmlExt, "_Overview" + htmlExt);
		}
		else {
			retVal = fName.replace(xmlExt, htmlExt );
		}
		
		if (inSubFolder) {
			if (fPath == null) {
				fPath = "gui";
			}
			else {
				fPath = fPath.replace('\\', '/');
				if (fPath.endsWith("/gui") == false)
					fPath += "/gui";
			}
			if (fPath.endsWith("/pages/gui")) {
				fPath = fPath.replace("/pages/gui", "/gui/pages");
			}
		}
		
		if (fPath != null) {
			retVal = fPath + "/" + retVal;
		}
		return retVal;
	}
	
	
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		if (selection instanceof StructuredSelection == true)
		{
			StructuredSelection s = (StructuredSelection) selection;
			Object obj = s.getFirstElement();
			if (obj instanceof IFile) {
				IPath fn = ((IFile)obj).getFullPath();
				
				String favoritePathName = fn == null ? null : fn.toFile().getParent();

				if (favoritePathName != null &&
					favoritePathName.endsWith("gui"))
				{
					action.setEnabled(false);
					return;
				}
			}
		}
		
		super.selectionChanged(action, selection);
	}
	
	/**
	 * Convert all GUI Composer files in specified directory.
	 * The method is called recursively to catch
	 * sub-folder(s).
	 * @param dir
	 */
	public int convertDirectory(File dir)
	{
		int retVal = 0;
		
		for (File f : dir.listFiles() )
		{
			if (f.isDirectory()) {
				
				String fn = f.getName();
				if (fn.compareToIgnoreCase("images") == 0) {
					copyImageResources(f);
				}
				else if (fn.compareToIgnoreCase("gui") == 0){
					; // skip gui directory
				}
				else {
					System.out.println("... converting folder:" + f.getPath());
					retVal += convertDirectory(f);
				}
			}
			
			else {
				
				try {
					String fn = f.getName();
					String fPath = f.getParent();
					if ((fn.endsWith(".xml") &&
						! fn.endsWith(".snippets.xml") && !fn.endsWith(".bld.xml") && !fn.endsWith(".rel.xml")
						) ||
						(fn.endsWith(".html") &&
						 (fPath!=null && !fPath.endsWith("gui")))
						)
					{
						IXmlDocument doc = GepDocumentFactory.openXmlDocument(f, null, null, true);
						if (doc != null) {
							
							
							String err = XmlDocumentFactory.getParsingErrorMessage(doc);
							if (err != null) {
								if (err.startsWith("<form><p>I do not recognize this document")) {
									; // not interested in persue anything that is not a GEP file
								}
								else {
									System.out.println("\t... converting file: " + f.getPath());
									
									// Got a parsing error message, display it.
									String msg = err.replaceAll("</(p|li)>", "\n");
									msg = msg.replaceAll("<li[^>]*>", "\t\t\t");
									msg = msg.replaceAll("<[^>]+>", ""); 
									msg = msg.replace("&amp;", "&");
									msg = msg.replace("&lt;",  "<");
									msg = msg.replace("&gt;",  ">");
									
									System.out.flush();
									System.err.println("\t\t" + msg);
									System.err.flush();
									
									++errorCount;
								}
								
							}
							else {
								System.out.println("\t... converting file: " + f.getPath());
								
								String htmlFn = convertFilenameToHtml(f,true);
								File  oFile  = new File(htmlFn);
								File xsltFile = findXSLTFile(htmlFn, dir);
								File xhtmlTempFile = new File(htmlFn.replace(".html", ".xhtml"));
	
								ParserContext ctx;
								if (xsltFile.exists()) {
									ctx = ParserContext.createXHtmlContext(xhtmlTempFile);
								}
								else {
									ctx = ParserContext.createHtmlContext(oFile);
								}
								
								HtmlDocumentFactory.exportToFile(doc, ctx);
								++retVal;
								
								warningCount += ctx.getWarningCount();
								
								if (xsltFile.exists()) {
									try {
										XSLTransform(xhtmlTempFile, xsltFile, oFile);
									}
									catch (Exception e) {
										System.out.flush();
										System.err.println("\t\t" + e.getLocalizedMessage());
										System.err.flush();
										++errorCount;
									}
								}
							}
						}
					}
				} 
				catch (Exception e) {
					System.out.flush();
					System.err.println("\t\t" + f.getPath() + ": " + e.getLocalizedMessage());
					System.err.flush();
					++errorCount;
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Method to run converter from command line.
	 * This method takes one argument specifying a folder.
	 * The method searches the folder, and its subfolders,
	 * for a CCS Gui Composer file.  If found the file is 
	 * converted to a HTML file.  
	 * 
	 * @param args[0] = directory containing file to convert.
	 */
	public static void main(String[] args)
	{
		if (args.length != 1) {
			System.out.println("Missing argument indicating which folder to convert.");
		}
		else {
			File baseDir = new File(args[0]);
			if (baseDir.isDirectory()) {
				
				ConvertToHtmlActionDelegate actionDelegate = new ConvertToHtmlActionDelegate();
				int n = actionDelegate.convertDirectory(baseDir);
				
				if (actionDelegate.imagesCopied > 0) {
					System.out.format("%d images copied.\n", actionDelegate.imagesCopied);
				}
				System.out.format("%d files converted successfully.\n", n);
				
				System.out.flush();
				
				if (actionDelegate.errorCount > 0) {
					System.err.format("%d files had parsing errors\n", actionDelegate.errorCount);
				}
				if (actionDelegate.warningCount > 0) {
					System.err.format("%d warnings generated\n", actionDelegate.warningCount);
				}
			}
			else {
				System.err.println("Argument \"" + args[0] + "\" is not a directory");
			}
		}
	}
	
	/**
	 * Copy image resources to the "gui/images" folder
	 * next to the source images folder.
	 * 
	 * SVG files are re-saved as UTF-8, and a font size of 12
	 * in their style statements is changed to 9pt.
	 * Other files are copied unchanged.
	 * 
	 * @param   svgDir - location of SVG images to find (and copy)
	 */
	private void copyImageResources(File svgDir)
	{
		
		// We assume the parent of the source directory
		// references the target location.
		
		String parent = svgDir.getParent();
		File dstDir = new File(parent, "gui/images");
		boolean isMaderDir = dstDir.exists();
		
		for (File svgFile : svgDir.listFiles()) {
			
			try {
				if (svgFile.isDirectory())
					continue;

				if ( !isMaderDir && dstDir != null) {
					dstDir.mkdirs();
					isMaderDir = true;
				}
				
				File dstFile = new File(dstDir, svgFile.getName());
	
				if (svgFile.getName().endsWith(".svg")) {
					
					BufferedReader  inStrm = null;
					BufferedWriter outStrm = null;
					
					try {
						
						inStrm = new BufferedReader(new InputStreamReader(new FileInputStream(svgFile),"UTF-8"));
						outStrm = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstFile),"UTF-8"));

						String line = null;
					
						while ((line = inStrm.readLine()) != null) 
						{
							if (line.trim().startsWith(".st")) {
								// Change the style's font-size of 12 (or 12px) to 9pt
								final String newStyle = "{fill:none;fill-rule:evenodd;font-size:9pt;";
								line = line.replaceAll("\\{fill:none;fill-rule:evenodd;font-size:12(px)?;", newStyle);
	
							}
							outStrm.write(line);
							outStrm.newLine();
						}
						++imagesCopied;
					}
					finally {
						if (inStrm != null)
							inStrm.close();
						if (outStrm != null)
							outStrm.close();
					}
				}
				else {
					FileChannel srcChannel = null;
					FileChannel dstChannel = null;
					try {
						srcChannel = new FileInputStream(svgFile).getChannel();
						dstChannel = new FileOutputStream(dstFile).getChannel();
						dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
						++imagesCopied;
					}
					finally {
						if (srcChannel != null)
							srcChannel.close();
						if (dstChannel != null)
							dstChannel.close();
					}
				}
			}
			catch(IOException e) {
				System.out.flush();
				System.err.println("\t\t" + svgFile.getPath() + ": " + e.getLocalizedMessage());
				System.err.flush();
			}
		}
	}
	
	/**
	 * Create a relative URL.
	 * For example, assume you have a directory structure
	 * such as this:
	 * 
	 *   text_to_speak/
	 *       gui/
	 *       version_1/
	 *           speaker/
	 *               gui/
	 *       version_2/
	 *           defaults/
	 *               gui/
	 *   
	 * If the href is ".../gui/tool.html" and the base context is
	 * "speaker/.../gui/control1.html" then this method will
	 * return the following:
	 * 
	 *   ../../../gui/tool.html
	 * 
	 * Conversely, if the href is ".../gui/tool.html" and
	 * the base context is "defaults/.../gui/control1.html" then
	 * this method will return the following:
	 * 
	 *   up/up/up/gui/tool.html
	 *    
	 * @param head - reference html file from AnchorString
	 * @param href - full path of this html file
	 * @return relative href
	 */
	public static String createRelativeHtmlUrl(String head, String href)
	{
		
		// Get the base directory
		// We scan the context directory looking for the 
		// last occurance of the folder named "gui";  this gives
		// us a relative location for "gui"
		
		Path  contextPath = new Path(href);
		int   base = 0;
		
		for (int i = contextPath.segmentCount(); --i >= 0; ) {
			if (contextPath.segment(i).compareTo("gui") == 0) {
				base = contextPath.segmentCount() - i - 1;
				break;
			}
		}
		
		// Get the relative location of the target directory
		// ... for example "../../../gui"
		
		int relative = 0;
		Path targetPath = new Path(head);
		for (int i = 0; i < targetPath.segmentCount(); ++i) {
			
			if (targetPath.segment(i).compareTo("..") != 0) {
				relative = i;
				break;
			}
		}

		if (base >= relative)
			return head;
		
		File fullTarget = new File(head);
		String filename = fullTarget.getName();
		String absTargetPath = fullTarget.getParent();
			

		// Clean up the target (full) path
		absTargetPath = absTargetPath.replace('\\','/');
		if ( ! absTargetPath.endsWith("/gui") 		// Make sure the folder location references the "gui" subfolder
			  && !absTargetPath.contains("/gui/")
			) {
			
			if (absTargetPath.endsWith("/images")) {
				absTargetPath = absTargetPath.replace("/images","/gui/images");
			}
			else if (absTargetPath.endsWith("/pages")) {
				absTargetPath = absTargetPath.replace("/pages", "/gui/pages");
			}
			else {
				absTargetPath += "/gui";
			}
		}
		

		// Create the relative link

		StringBuilder  rv = new StringBuilder();
		
		for (int i = 0; i < relative; ++i) {
			rv.append(i < base ? "../" : "up/");
			absTargetPath = absTargetPath.substring( "../".length() );
		}
		rv.append(absTargetPath);
		rv.append('/');
		rv.append(filename);
	
		String retVal = rv.toString();
		
		return retVal;
	}
	
	/**
	 * Create a transform filename from an html filename.
	 * 
	 * @param   htmlFn  - filename of generated html file
	 * @param   defaultDirectory  - location of "default.xslt", used when no matching transform exists
	 * @return  Source transform file
	 */
	public static File findXSLTFile(String htmlFn, File defaultDirectory)
	{
		final String xslt = ".xslt";
		
		int n = htmlFn.lastIndexOf(".");
		htmlFn = htmlFn.substring(0, n);
		
		File retVal = new File(htmlFn + xslt);
		if ( retVal.exists() ) {
			; // do nothing
		}
		else {
			retVal = new File(defaultDirectory,"default" + xslt);
		}
		
		return retVal;
	}
	
	/**
	 * Using the XSL transform specified by xsltFile
	 * apply it to the (source) XHTML file and produce
	 * a resulting HTML formatted file called out.
	 * 
	 * @param srcXHtml - source temporary source file
	 * @param xsltFile - resource containing XSL transforms
	 * @param outHtmlFile - full path to HTML output file
	 */
	public static void XSLTransform(File srcXHtml, File xsltFile, File outHtmlFile)
	throws Exception
	{
		if (xsltFile.exists() == false)
			return;
		
		class MyXSLTErrorListener implements ErrorListener {

			String errorMessage = "";
			
			public void warning(TransformerException exception) throws TransformerException {
				errorMessage += "\nWarning: " + exception.getLocalizedMessage();
			}
			
			public void error(TransformerException exception) throws TransformerException {
				errorMessage += "\nError: " + exception.getLocalizedMessage();
			}
			
			public void fatalError(TransformerException exception) throws TransformerException {
				errorMessage += "\nFatalError" + exception.getLocalizedMessage();
				throw new RuntimeException(errorMessage.substring("\n".length()));
			}
			
		}

		StreamSource source = new StreamSource(srcXHtml);
		StreamSource styleSheet = new StreamSource(xsltFile);
		StreamResult result = new StreamResult(outHtmlFile);
		
		TransformerFactory factory = TransformerFactory.newInstance();
		MyXSLTErrorListener listener = new MyXSLTErrorListener();
		factory.setErrorListener(listener);
		
		Transformer transformer =  factory.newTransformer(styleSheet);
		transformer.transform(source, result);
	}
	
}
