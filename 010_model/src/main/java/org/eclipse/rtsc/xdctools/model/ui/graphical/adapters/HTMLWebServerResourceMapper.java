/*
 * Maps web requests from the HTML view of a configuration editor onto files in package repository
 * folders served by the GUI Composer web server. Factory keeps one mapper per editor; the first
 * create registers it with the server, and the handle that comes back is passed to each waiting or
 * later monitor. mapResource strips browserId from the request, resolves the module named in it
 * through the editor model on the UI thread, and takes the page name and gui folder from the
 * module's spec package. A RepositoryFolder is shared by modules under the same packages root.
 * dispose releases the server handle and the folders keyed under this browserId.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.gui.composer.webserver.adapter.GCServer;
import com.ti.gui.composer.webserver.adapter.IHandle;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;
import com.ti.gui.composer.webserver.adapter.IResourceFolderFactory;
import com.ti.gui.composer.webserver.adapter.IResourceMapperServlet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.widgets.Display;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * The GUI Composer optional "HTML" view has the ability to use multiple
 * repository folders. This class is responsible for providing the mapping from
 * a web request (coming from any GUI page in any of the repositories) to one of
 * the repositories. The class constructor takes a browserId that is unique to
 * the HTML view. All requests that have an URL that does not start with this
 * browserId will not be dealt with by this Resource Mapper
 *
 */
public class HTMLWebServerResourceMapper implements IResourceMapperServlet
{
  /**
   * The constructor is private; instances are obtained through the Factory,
   * one per editor.
   */
  private HashMap<String, RepositoryData> repositoryFolders = new HashMap<String, RepositoryData>();
  /**
   * Result of the current lookup; kept as a field so the Runnable run on the UI thread can assign
   * it.
   */
  private RepositoryData repoData;
  /** The identifier in the URL that identifies requests for GUI files	 */
  private String browserId;
  private ProgramConfigurationEditor pce;
  /**
   * Monitors waiting for the server's answer; emptied when done or failed arrives.
   */
  private ArrayList<IRequestMonitor> monitors = new ArrayList<IRequestMonitor>(1);
  /**
   * Set by the server callback; a non-null handle means registration succeeded, and addMonitor
   * then answers new monitors at once.
   */
  private IHandle handle = null;
  /**
   * Set when registration failed; later monitors get failed with this message instead of being
   * queued.
   */
  private String errorMessage = null;
  
  public static Factory factory = new Factory();
  
  /**
   * Factory methods class to get the resource mapper for a given editor 
   */
  public static class Factory
  {
	/**
	 * One mapper per editor, created lazily on the first create call.
	 */
	private HashMap<ProgramConfigurationEditor, HTMLWebServerResourceMapper> resourceMappers;
	
	/**
	 * For an editor that already has a mapper only the monitor is added, so the browserId of later
	 * calls is not used.
	 */
	public HTMLWebServerResourceMapper create(String browserId, ProgramConfigurationEditor pce, IRequestMonitor monitor )
	{
	  if (resourceMappers == null)
		resourceMappers = new HashMap<ProgramConfigurationEditor, HTMLWebServerResourceMapper>();
	  HTMLWebServerResourceMapper mapper = resourceMappers.get(pce);
	  if (mapper == null)
	  {
		mapper = new HTMLWebServerResourceMapper(pce, browserId);
		resourceMappers.put(pce, mapper);
		mapper.registerWithServer(monitor);
	  }
	  else
		mapper.addMonitor(monitor);
	  return mapper;
	}
	
	/**
	 * Removes and disposes the editor's mapper; nothing happens if none was created.
	 */
	public void destory(ProgramConfigurationEditor pce)
	{
	  if (resourceMappers != null )
	  {
		HTMLWebServerResourceMapper mapper = resourceMappers.remove(pce);
		if (mapper != null)
		  mapper.dispose();
	  }
	}
  }

  /**
   * Create the resource mapper with the URL that will be consider for requests
   * @param pce 
   * @param browserId The browserId is the unique identifier in the URL (last
   *          segment of the URL
   */
  private HTMLWebServerResourceMapper(ProgramConfigurationEditor pce, String browserId)
  {
	this.pce = pce;
	this.browserId = browserId;
  }

  private void addMonitor(IRequestMonitor monitor)
  {
	// A late monitor gets the recorded outcome right away; it is queued only while the server has
	// not answered yet.
	if (handle != null)
	  monitor.done(handle);
	else if (errorMessage != null)
	  monitor.failed(errorMessage);
	else
	  monitors.add(monitor);
  }

  private void registerWithServer(IRequestMonitor monitor)
  {
	// Queued before the server call so that an answer delivered during addResourceMapper still
	// reaches this monitor.
	addMonitor(monitor);
	GCServer.getInstance().addResourceMapper(this, new IRequestMonitor()
	{

	  @Override
	  public void done(Object object)
	  {
		handle = (IHandle)object;
		Iterator<IRequestMonitor> iterator = monitors.iterator();
		while (iterator.hasNext())
		{
		  IRequestMonitor m = iterator.next();
		  m.done(object);
		}
		monitors.clear();
	  }

	  @Override
	  public void failed(String message)
	  {
		errorMessage = message;
		Iterator<IRequestMonitor> iterator = monitors.iterator();
		while (iterator.hasNext())
		{
		  IRequestMonitor m = iterator.next();
		  m.failed(message);
		}
		monitors.clear();
	  }

	});
  }

  /**
   * Returns null to refuse a request, the unchanged uri when no repository is found for it, or a
   * path starting with a repository folder name.
   */
  @Override
  public String mapResource(String uri, IResourceFolderFactory factory)
  {
	if (uri.startsWith(browserId) == false // general case for non gui requests
		|| uri.endsWith(".gz") // ignore GZip requests
		|| pce.isDisposed()) // pce is disposed but the server could not be
	// modified
	{
	  return null;
	}

	String gridName = uri.substring(browserId.length());
	final IPath path = new Path(gridName);
	// For "UART/index.html" the last segment starts with "index.", so index is 0, moduleName is
	// "UART" and extraPortion is "index.html"; for "UART/lib/x.js" index is also 0 and
	// extraPortion is "lib".
	if (path.segmentCount() > 1)
	{
	  int index;
	  if (path.lastSegment().startsWith("index."))
		index = path.segmentCount() - 2;
	  else
		index = 0;

	  final String moduleName = path.segment(index);
	  String extraPortion;
	  if (path.segmentCount() > (index + 1))
		extraPortion = path.segment(index + 1);
	  else
		extraPortion = null;

	  // On a miss repoData is now null, and the Runnable sets it only when every step below
	  // succeeds.
	  repoData = repositoryFolders.get(moduleName);
	  if (repoData == null)
	  {
		// Obtain the "ModelObject" for "moduleName" on the UI thread
		Display.getDefault().syncExec(new Runnable()
		{
		  @Override
		  public void run()
		  {
			ModelObject modelObject = pce.getModel().get(moduleName);

			if (modelObject != null && pce.getConfigScriptFile() != null)
			{
			  // Objects with no model node are skipped unless they are ModelUnits.
			  if (modelObject.getModelNode() == null && !(modelObject instanceof ModelUnit))
			  {
				// don't do anything
				return;
			  }

			  // Do the extractions needed
			  ModelObject mo = pce.getPropertyObject(modelObject);
			  if (mo == null)
				return;

			  ConfigNode configNode = null;
			  // An instance needs a ConfigNode; without one no repository is built.
			  if (modelObject.isInstance())
			  {
				configNode = modelObject.getConfigNode();
				if (configNode == null)
				  return;

				String displayName = configNode.getDisplayName();
				if (displayName == null)
				{
				  displayName = modelObject.getDisplayName();
				}
			  }

			  String location = null;
			  String optGuiCompPkg = null;
			  Node node = mo.getSpecObj();
			  if (node != null)
			  {
				// The package base dir gives the folder and the node name the page: an instance of
				// node UART in a package at base maps to UART_inst.html under base/gui.
				optGuiCompPkg = node.getPkgName();
				Pkg pkg = node.getSession().findPkg(optGuiCompPkg);
				if (pkg != null)
				{
				  location = pkg.getBaseDir();
				  String base = node.getName();
				  if (modelObject.isInstance())
				  {
					base = base + "_inst";
				  }
				  repoData = new RepositoryData(base + ".html", location + "/gui");
				}
			  }
			}
		  }
		});

		// Initialize the new repository data and ensure its RepositoryFolder exists
		if (repoData != null)
		{
		  // initialize finds the "packages" root; if the location has none, repoFolder stays null
		  // and the data is dropped so nothing is cached.
		  repoData.initialize(browserId, factory);
		  if (repoData.repoFolder != null)
			repositoryFolders.put(moduleName, repoData);
		  else
			repoData = null;
		}
	  }

	  if (repoData != null)
	  {
		if (extraPortion.compareTo("index.json") == 0)
		{
		  // index.json maps to the page's sibling with a .json extension.
		  return repoData.getLocation() + repoData.graceFilename.replace(".html",".json");
		}
		else if (extraPortion != null && (extraPortion.compareTo("index.html") == 0 || extraPortion.startsWith("index.html#")))
		{
		  return repoData.getLocation() + repoData.graceFilename;
		}
		else
		{
		  // Drops the module name and its slash, so "UART/lib/ti/a.js" gives subPath
		  // "lib/ti/a.js".
		  String subPath = gridName.substring(moduleName.length() + 1);

		  if (extraPortion.compareTo("lib") == 0)
		  {
        // For "lib/ti/a.js" "/ti/" is at 3, so portion is "ti/a.js" resolved from the repository
        // root.
        int location = subPath.indexOf("/ti/");
        if (location > 0)
        {
          String portion = subPath.substring(location + "/".length());
          return insideRepository(repoData, repoData.getRootLocation() + portion);
        }

        return insideRepository(repoData, repoData.getLocation() + subPath);
		  }
		  else
		  {
			int location = subPath.indexOf("/ti/");
			String relativeHTMLURL;
			if (location > 0)
			{
			  relativeHTMLURL = subPath.substring(location + "/".length());
			}
			else
			{
			  // Two passes because replace does not rescan matches: "a/up/up/b" becomes
			  // "a/../up/b" and then "a/../../b".
			  relativeHTMLURL = subPath.replace("/up/","/../").replace("/up/","/../");
			  if (relativeHTMLURL.startsWith("up/"))
			  {
				relativeHTMLURL = "../" + relativeHTMLURL.substring("up/".length());
			  }
			  relativeHTMLURL = createRelativeHtmlUrl(relativeHTMLURL, repoData.getLocation());
			}

			if (relativeHTMLURL.endsWith(".xml"))
			{
			  String relativeHTMLURLReplacement = relativeHTMLURL.replace(".xml", ".html");
			  if (repoData.exists(relativeHTMLURLReplacement))
			  {
				relativeHTMLURL = relativeHTMLURLReplacement;
			  }
			}

			// Paths starting with "ti/" are resolved from the repository root rather than from the
			// module's gui folder.
			if (relativeHTMLURL.startsWith("ti/"))
			{
			  return insideRepository(repoData, repoData.getRootLocation() + relativeHTMLURL);
			}

			return insideRepository(repoData, repoData.getLocation() + relativeHTMLURL);
		  }
		}
	  }
	}
	return uri;
  }

  /**
   * Returns the mapped resource if, once its ".." segments are resolved, it
   * still lies within the repository folder; otherwise returns null.
   */
  private static String insideRepository(RepositoryData data, String mapped)
  {
    // Path collapses ".." segments, so "repo/../x" no longer has "repo/" as prefix and is rejected
    // with null.
    IPath root = new Path(data.getRootLocation());
    return root.isPrefixOf(new Path(mapped)) ? mapped : null;
  }

  /**
   * Paths already holding a gui or lib segment are kept; otherwise a leading run of ".." gets one
   * more ".." and a gui segment: "../../pkg/pages/x.html" becomes "../../../pkg/gui/pages/x.html".
   */
  private static String createRelativeHtmlUrl(String relativeHTMLURL, String guiLoc) 
  {
    int idxGuiFound   = relativeHTMLURL.contains("/gui/") ? 1 : 0;
    int idxLibFound   = relativeHTMLURL.contains("/lib/") ? 1 : 0;
    
    // originated from same gui location
    if (idxGuiFound == 1 || idxLibFound == 1)
    {
      return relativeHTMLURL;
    }
    
    IPath path = new Path(relativeHTMLURL);

    // idxFirstOccurrence is the index of the first ".." (0 when there is none) and idxFirstReal
    // the length of the ".." run starting there.
    int idxFirstOccurrence = 0;
    int idxFirstReal       = 0;
    for (int jj = 0; jj < path.segmentCount(); jj++)
    {
      if (path.segment(jj).compareTo("..") == 0)
      {
        idxFirstOccurrence = jj;
        break;
      }
    }
    
    // if there is a ".." and we need to reverse direction just
    // modify our relative url to add /gui onto the end
    for (int jj = idxFirstOccurrence; jj < path.segmentCount(); jj++)
    {
      if (path.segment(jj).compareTo("..") != 0)
      {
        idxFirstReal    = (jj - idxFirstOccurrence);
        break;
      }
      
    }
    
    // need to route ".." to the new location
    if ( idxFirstOccurrence < idxFirstReal)
    {
      File aFile          = new File(relativeHTMLURL);
      
      String strParent    = aFile.getParent();
      String strChild     = aFile.getName();

      String strFix       = strParent.replace('\\', '/');
      int idxLastOccurrence = strFix.lastIndexOf("../");

      // For parent "../../pkg/pages" the last "../" is at 3, giving "../../" plus "../pkg/pages";
      // a parent of just ".." holds no "../" and becomes "../..".
      String strTest      = idxLastOccurrence < 0 ? "../" + strFix :
                            strFix.substring(0, idxLastOccurrence+"../".length()) + 
                            strFix.substring(idxLastOccurrence);
      
      if (strTest.endsWith("/images"))
      {
        strTest = strTest.replace("/images", "/gui/images");
      }
      else
      if (strTest.endsWith("/pages"))
      {
        strTest = strTest.replace("/pages", "/gui/pages");
      }
      else
      {
        strTest = strTest + "/gui";
      }
      
      // add last item (html page) to parent position
      relativeHTMLURL = strTest + "/" + strChild;
    }

    
    return relativeHTMLURL;
  }

  /**
   * Clearing handle makes isDisposed report true; folders are removed from the static map only
   * where the key starts with this browserId.
   */
  private void dispose()
  {
	pce = null;
	if (handle != null)
	{
	  handle.dispose();
	  handle = null;
	}
	RepositoryFolder.disposeAll(browserId);
	if (repositoryFolders != null)
	  repositoryFolders.clear();
	
  }

  /**
   * Null until the server has answered done.
   */
  public String getURI()
  {
	if (handle != null)
	  return handle.getURI() + browserId;
	else
	  return null;
  }

  /**
   * Also true before registration has completed.
   */
  public boolean isDisposed()
  {
	if (handle == null)
	  return true;
	else
	  return false;
  }

  /**
   * Page name plus its location, which initialize turns into a path relative to the packages root
   * ending in "/".
   */
  private static class RepositoryData
  {

	private RepositoryFolder repoFolder = null;
	private String graceFilename;
	private String location;
	
	private RepositoryData(String graceFilename, String location)
	{
	  super();
	  this.location = location;
	  this.graceFilename = graceFilename;
	  // Only one trailing separator is removed, so "base/gui/" becomes "base/gui".
	  if (location.endsWith("/") || location.endsWith("\\"))
	  {
		this.location = this.location.substring(0, this.location.length() - 1); // remove the end slash character since
	    // it will be added later
	  }
	}

	private void initialize(String browserId, IResourceFolderFactory factory)
	{
	  String loc = location;
	  IPath completePath = new Path(loc);
	  String folderPath;
	  IPath location2 = new Path(loc);
	  String folderName = null;

	  // Checks segments from second-to-last down to index 1: for
	  // "/opt/repo/packages/ti/drivers/gui" it stops at "packages", giving folderName "repo",
	  // folderPath "/opt/repo/packages" and location "ti/drivers/gui/".
	  for (int i = location2.segmentCount() - 1; i-- > 1;)
	  {
		if (location2.segment(i).compareTo("packages") == 0)
		{
		  folderName = location2.segment(i - 1);
		  IPath removeLastSegments = location2.removeLastSegments(location2.segmentCount() - i - 1);
		  folderPath = removeLastSegments.toPortableString();
		  repoFolder = RepositoryFolder.folders.get(browserId + folderPath);
		  if (repoFolder == null)
		  {
			repoFolder = new RepositoryFolder(browserId + folderName, folderPath, factory);
			RepositoryFolder.folders.put(browserId + folderPath, repoFolder);
		  }
		  IPath relative = completePath.makeRelativeTo(removeLastSegments);
		  location = relative.toPortableString() + "/";
		  break;
		}
	  }
	}

	private boolean exists(String relativeFileName)
	{
	  // Resolves against the folder's file-system location, not the served name.
	  File file = new File(repoFolder.getLocation(), location + relativeFileName);
	  return file.exists();
	}

	private String getLocation()
	{
		return repoFolder.getName() + location;
	}

	public String getRootLocation()
	{
		return repoFolder.getName();
	}
  }

  /**
   * Served folders are shared by all mappers in one static map keyed by browserId plus the
   * packages path.
   */
  private static class RepositoryFolder
  {
	private static HashMap<String, RepositoryFolder> folders = new HashMap<String, RepositoryFolder>();
	/**
	 * Suffix counter shared by all folders; it only grows.
	 */
	private static int uniqueNumber = 2;
	private IHandle handle = null;
	private String name;
	private String location;

	private RepositoryFolder(String name, String location, IResourceFolderFactory factory)
	{
	  super();
	  this.name = name;
	  this.location = location;
	  Iterator<RepositoryFolder> iterator = folders.values().iterator();
	  while (iterator.hasNext())
	  {
		RepositoryFolder folder = iterator.next();
		// Stored names end in '/', so "bxrepo" collides with "bxrepo/" and becomes "bxrepo2".
		if ((this.name + '/').compareTo(folder.name) == 0)
		  this.name += uniqueNumber++;
	  }
	  // The server folder is created under the name without '/', which is then added for building
	  // URLs.
	  handle = factory.createResourceFolder(location, this.name);
	  this.name += '/';
	}

	private static void disposeAll(String browserId)
	{
	  Iterator<java.util.Map.Entry<String, RepositoryFolder>> iterator = folders.entrySet().iterator();
	  while (iterator.hasNext())
	  {
		java.util.Map.Entry<String, RepositoryFolder> entry = iterator.next();
		if (!entry.getKey().startsWith(browserId))
		  continue;
		RepositoryFolder folder = entry.getValue();
		if (folder.handle != null)
		  folder.handle.dispose();
		iterator.remove();
	  }
	}

	private String getName()
	{
	  return name;
	}

	private String getLocation()
	{
	  return location;
	}
  }

}
