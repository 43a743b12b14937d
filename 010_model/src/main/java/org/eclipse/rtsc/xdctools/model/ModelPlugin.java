/*
 * Manages the plug-in's life cycle and its shared state. The constructor records itself as the
 * shared instance and publishes the product id as a system property. It then prepares the resource
 * manager and sets the logger trace level. start() registers one change listener for workspace
 * changes and preference changes. It then attaches a log file in the state location and marks the
 * plug-in initialized. getPluginStateLocation() returns that location, or a directory under the
 * user's home if called before start() finished, and stop() clears the shared instance.
 */
package org.eclipse.rtsc.xdctools.model;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.rtsc.xdctools.model.ui.editors.CCSChangeListener;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ModelPlugin extends AbstractUIPlugin
{

  // The plug-in instance
  private static ModelPlugin plugin;
  
  private IPath stateLocation = null;
  private boolean initialized = false;

  public static final String PLUGIN_ID = "org.eclipse.rtsc.xdctools.model";
  
  /**
   * Constructor
   */
  public ModelPlugin()
  {
    plugin = this;
    try {
      String pid = Platform.getProduct().getId();
      System.setProperty("org.eclipse.rtsc.gui.productId", pid);

      // Done before the resource lookup below, which reads the configured default trace level.
      ModelResourceManager.getInstance(this);
      String loglevel = null;
      Level cfgLevel;
      
      // The environment variable wins over the resource default. Level.parse accepts names such as
      // "FINE" or numbers such as "500", and an unparsable value like "verbose" falls back to
      // WARNING.
      loglevel = System.getenv("XDCLOGGER_LEVEL");
      if (loglevel != null && loglevel.length() > 0) {
        try {
          cfgLevel = Level.parse(loglevel);
        } 
        catch (Exception ex) {
          cfgLevel = Level.WARNING;
        }
      }
      else {
        // If the resource value is null or unparsable, Level.parse throws and the level falls back
        // to WARNING.
        loglevel = ModelResourceManager.getResourceString("xdc.logger.Level");
        try {
          cfgLevel = Level.parse(loglevel);
        }
        catch (Exception ex) {
          cfgLevel = Level.WARNING;
        }
      }
      XDCLogger.setTraceLevel(cfgLevel);
      XDCLogger.DebugTrace("msg.info.plugin.create");
    }
    catch (Exception ex) {
      // Any failure here is only logged, so construction still completes and the shared instance
      // stays set.
      XDCLogger.LogException(ex);
    }
  }
  
  public boolean isInitialized()
  {
    return initialized;
  }
  
  @Override
  protected void initializeImageRegistry( ImageRegistry reg )
  {
    ModelResourceManager.registerImages( reg, PLUGIN_ID);
  }

  public IPath getPluginStateLocation()
  {
    // The result is cached once non-null. A fallback computed before start() stays in use until
    // start() overwrites the field.
    if (stateLocation == null) {
      if (initialized) {
        stateLocation = getStateLocation();
      }
      else {
        // Not yet initialized: fall back to a directory under the user's home.
        String path;
        path = System.getProperty("user.home");
        File stateDir = new File(path, ".xgconf_test");
        try {
          if (!stateDir.exists()) {
            // The mkdirs() result is not checked. If getCanonicalPath() throws, stateLocation
            // stays null and the next call tries again.
            stateDir.mkdirs();
          }
          stateLocation = new Path(stateDir.getCanonicalPath());
        } catch (IOException e) {
          XDCLogger.LogException(e);
        }
      }
    }
    return stateLocation;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    CCSChangeListener l = CCSChangeListener.getInstance();
    // The same listener instance receives both POST_CHANGE workspace events and preference
    // property changes.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(l,
        IResourceChangeEvent.POST_CHANGE);
    // getDefault() returns this instance here, because the constructor already set the shared
    // field.
    getDefault().getPreferenceStore().addPropertyChangeListener(l);
    try {
      IPath stateLocation = getStateLocation();
      File f = new File(stateLocation.toString());
      // File logging, the cached location and the initialized flag are set only when the state
      // directory exists. Otherwise callers keep getting the home-directory fallback.
      if (f.exists()) {
        XDCLogger.setFileHandler(XDCLogger.addFileHandler(f.getCanonicalPath(), ModelResourceManager.getResourceString("xdc.logger.DefaultLogFileName"), false));
        this.stateLocation = stateLocation;
        initialized = true;
      }
    }
    catch (Exception ex) {
      XDCLogger.LogException(ex);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    CCSChangeListener l = CCSChangeListener.getInstance();
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(l);
    getPreferenceStore().removePropertyChangeListener(l);
    super.stop(context);
    // After this, a later getDefault() call constructs a fresh instance.
    plugin = null;
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static ModelPlugin getDefault()
  {
    // Lazily constructs an instance when none is registered. The constructor assigns the shared
    // field itself.
    if (null == plugin) {
      plugin = new ModelPlugin();
    }
    return plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given plug-in
   * relative path
   * 
   * @param path
   *          the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path)
  {
    return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
  }
}
