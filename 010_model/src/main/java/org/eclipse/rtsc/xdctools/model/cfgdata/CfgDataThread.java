/*
 * Runs a configuration script as an Eclipse Job by launching a server through xdc.tools.Server.
 * The arguments name the executable, the config file, an optional extra script and the package,
 * with properties taken from the project settings. After startup it sends one command over the
 * server socket and blocks for the reply. The reply carries either the configuration model or
 * error results, and may carry profiling timings. Server creation is serialized across all
 * instances, and the shared Type model database is set before each run and disposed after it.
 * stop() and dispose() set the disposed flag, which makes the checkpoints in run() return
 * CANCEL_STATUS.
 */
package org.eclipse.rtsc.xdctools.model.cfgdata;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.ProfileSet;
import org.eclipse.rtsc.xdctools.model.elements.ProfileStats;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.model.ui.prefs.IModelPreferencesProvider;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

import xdc.tools.Server;
import xdc.tools.ServerSocket;
import xdc.tools.xgconf.modeldata.IModelData;
import xdc.tools.xgconf.modeldata.IModelListener;
import xdc.tools.xgconf.modeldata.ModelEvent;

/**
 * This is a thread helper class for executing a configuration script and
 * returning the result.
 */
public class CfgDataThread extends Job
{
  String                    cfgFileName = null;
  String                    exeName     = null;
  String                    pkgName     = null;
  ICfgSessionEditor         pce         = null;
  IJobChangeListener        jcl         = null;
  List<String>              script      = null;
  Server                    server      = null;
  /**
   * Checked at several points in run(), so a dispose during execution cancels the job at the next
   * checkpoint.
   */
  boolean                   disposed    = false;           // Has dispose been called on this thread?  
  private boolean           breakAfterUserScript;
  private ProfileSet        profile     = null;
  private boolean           debug       = false;
  // The result from the execution of the configuration model.
  private IConfigModel      configModel     = null;
  /**
   * Stays -1 until a Command reply arrives.
   */
  private int               cmdStat = -1;

  public CfgDataThread(List<String> script, String cfgFileName, String exeName, String pkgName, 
                       IJobChangeListener jcl, ICfgSessionEditor pce, boolean breakAfterUserScript)
  {
    // The job name uses the file name with its directory removed: the regex strips everything up
    // to the last slash or backslash, so "/proj/app.cfg" gives "app.cfg".
    super(ModelResourceManager.formatMessage("Cfg.sess.Config.validate.thread.name", cfgFileName.replaceAll("^.*[\\\\/]", "")));
    this.cfgFileName = cfgFileName;
    this.exeName = exeName;
    this.pkgName = pkgName;
    this.pce = pce;
    this.jcl = jcl;
    this.script = script;
    this.breakAfterUserScript = breakAfterUserScript;
    // Registered in the constructor, before scheduling, so the listener sees every state change of
    // the job.
    this.addJobChangeListener(jcl);
  }

  /**
   * Get the server we created for this thread, so we can know where to
   * send other communications.
   */
  public Server getServer()
  {
    return this.server;
  }

  public IConfigModel getConfigModel()
  {
    return configModel;
  }

  public int getCommandStatus()
  {
    return cmdStat;
  }
  
  public void setProfileSet(ProfileSet profile)
  {
    this.profile = profile;
  }
  
  public void setDebug(boolean flag)
  {
    this.debug = flag;
  }

  /** 
   * While it would be nice to just always set the debug flag, we need
   * to be able to run on older version of the tools without this feature,
   * so we make this check.
   */
  private static Method getSetDebugMethod()
  {
    // Returns null when the Server class has no setDebug(boolean). canDebug() and run() rely on
    // that null check.
    Method m = null;
    
    try {
      m = Server.class.getMethod("setDebug", boolean.class);
    }
    catch (Exception e) {
      // NOP
    }

    return m;
  }
  
  public static boolean canDebug()
  {
    return getSetDebugMethod() != null;
  }
  
  public IStatus run(IProgressMonitor monitor)
  {

    // Exceptions inside the server exchange are only logged, so the job reports OK unless an early
    // cancel path returns.
    IStatus status = Status.OK_STATUS;

    String args[] = (String[]) null;

    // If we are doing profiling, start the overall execution timer.
    
    ProfileStats psWhole = null;
    // Two optional timers run: one for the whole run and one for server startup.
    if (profile != null) {
      psWhole = profile.getItem("execCfg");
      psWhole.start();
    }
    
    ProfileStats psStartXs = null;
    if (profile != null) {
      psStartXs = profile.getItem("start configprovider");
      psStartXs.start();
    }
  
    RTSCProjectProperties pprops = pce.getRTSCProjectProperties();
    // System properties act only as defaults here, so the settings below do not change the JVM's
    // own properties. Path and root are set under both naming forms.
    Properties props = new Properties(System.getProperties());
    String xdcPath = pprops.getXdcPath();
    String xdcRoot = pprops.getXdcRoot();
    props.setProperty("XDCPATH", xdcPath);
    props.setProperty("xdc.path", xdcPath);
    props.setProperty("XDCROOT", xdcRoot);
    props.setProperty("xdc.root", xdcRoot);
    
    // For these products, set the output directory of the generated
    // configuration sources.
    String prodId = Platform.getProduct().getId();
    // Only for these two product ids is the output directory set. It is the config file's folder,
    // or the preference temp directory when the editor provides model preferences and one is set.
    if (prodId.equals("com.ti.grace.product") || prodId.equals("com.ti.base.rcp.product")) {
      // Default is to use the configuration file location.
      File cfgFile = new File(cfgFileName);
      String dirLoc = cfgFile.getParent();
      if (pce instanceof IModelPreferencesProvider) {
        ModelPreferencesDelegate pref = pce.getModelPreferences();
        if (pref.getTempConfigDirLocation() != null) {
          dirLoc = pref.getTempConfigDirLocation();
        }
      }
      props.setProperty("xdc.cfg.SourceDir.outputDir", dirLoc);
    }
    
    // Add any unique Java properties passed into the tool.
    HashMap<?, ?> javaProps = pprops.getJavaProperties();
    if (javaProps != null && javaProps.size() > 0) {
      // Project Java properties are added last, so they override the values set above.
      props.putAll(javaProps);
    }

    String script = "";
    if (this.script != null) {
      // Each line gets a leading newline, so ["a","b"] becomes "\na\nb".
      for (int i = 0; i < this.script.size(); ++i) {
        script += "\n" + this.script.get(i);
      }
    }
    
    // Without a model the configuration script cannot be executed.
    if (pce.getModel() == null) {
      // Returns before any server or Type state is touched, so nothing needs disposing on this
      // path.
      return Status.CANCEL_STATUS;
    }
    
    // The current working directory may have changed. Before we start executing the
    // script, make sure we switch back to the Configuration file location.
    System.setProperty("user.dir", pce.getConfigFile().getRoot().getPath());

    // With an extra script the argument list has 7 entries and includes -s; without one it has 5.
    // The package name is always last.
    if (this.script != null) {
      args = new String[7];
      args[0] = "-e";
      args[1] = exeName;
      args[2] = "-f";
      args[3] = cfgFileName;
      args[4] = "-s";
      args[5] = script;
      args[6] = pkgName;
    }
    else {
      args = new String[5];
      args[0] = "-e";
      args[1] = exeName;
      args[2] = "-f";
      args[3] = cfgFileName;
      args[4] = pkgName;
    }

    if (disposed) {
      return Status.CANCEL_STATUS;
    }
    
    try {

      // We can only have 1 configuration model loaded at a time - so we 
      // need to synchronize this operation in our UI
      synchronized (CfgDataThread.class) {

        // Set the Type Model database for any type information we might
        // get back from model data.
        Type.setModelDB(pce.getModel().getModelDB());

        // Go do the real work
        String argDsp = "-e " + exeName + " -f " + cfgFileName + 
            (this.script == null ? "" : " -s \"...\" ") + pkgName;
        // The logged argument text elides the script content.
        XDCLogger.Trace("Executing xdc.tools.xgconf.configprovider, args: " + argDsp, Level.INFO);
        
        // The Class array lists the command, model and data types used in the exchanges with the
        // server.
        server = new Server("xdc.tools.xgconf.configprovider", args, new ServerSocket(), props,
            new Class[] { ConfigModel.class, Command.class, SyncExecCommand.class, IModelData.class, 
                          ModelEvent.class, IModelListener.class, 
                          ConfigNode.class, Type.class, ConfigData.class });
        // Debug mode is enabled only when requested and when the Server class supports it.
        // Reflection failures are ignored.
        if (debug) {
          try {
            Method m = getSetDebugMethod();
            if (m != null) {
              m.invoke(server, true);
            }
          }
          catch (Exception e) {
            // NOP
          }
        }
        server.start();
      }

      ServerSocket cfgProv = server.getSocket();
      // The flag may have been set by stop() or dispose() while the server was starting.
      if (disposed || cfgProv == null) {
        return Status.CANCEL_STATUS;
      }

      // Let's stop the start xdc server timer.
      if (psStartXs != null) {
        final ProfileStats readyPS = psStartXs;
        // Round trip whose runnable stops the startup timer. Its reply is taken before the main
        // command is sent, so the exchanges stay paired.
        cfgProv.giveToServer(new SyncExecCommand(new Runnable() {
          public void run() {
            readyPS.stop();
          }
        }));
        cfgProv.takeFromServer();
      }
      
      Command cmd = new Command(4);
      // The command carries the breakAfterUserScript flag as its only argument.
      cmd.getArgs().add(Boolean.valueOf(breakAfterUserScript));
      cfgProv.giveToServer(cmd);

      if (disposed) {
        return Status.CANCEL_STATUS;
      }

      // Blocks until the server replies to the main command.
      Object res = cfgProv.takeFromServer();

      // We've read the configuration...
      // Let's stop the overall elapsed time timer.
      if (psWhole != null) {
        psWhole.stop();
      }
      
      // Any other reply leaves configModel null and cmdStat at -1.
      if (res instanceof Command) {

        // Store the results back into the object
        @SuppressWarnings("unchecked")
        List<Object> resList = ((Command) res).getResults();
        cmdStat = ((Command) res).getStatus();
        // The first result is the model on success. Otherwise all results become the errors of a
        // stand-alone error model.
        if (resList.size() > 0 && resList.get(0) instanceof ConfigModel) {
          configModel = (ConfigModel) resList.get(0);
        }
        else {
          configModel = createErrorConfigModel(resList);
        }
        
        // If we have a profiling data time it.
        if (profile != null && resList.size() > 1 && resList.get(1) instanceof Map<?, ?>) {
          @SuppressWarnings("unchecked")
          Map<Object, Object> m = (Map<Object, Object>) resList.get(1);
          Iterator<Object> mapCollection = m.keySet().iterator();
          while (mapCollection.hasNext())
          {
            Object next = mapCollection.next();
            if (!(next instanceof String)) {
              continue;
            }
            String key = (String)next;
            Object value = m.get(key);
            if (!(value instanceof Number)) {
              continue;
            }
            long val = ((Number)value).longValue();
            profile.getItem(key).add(val);
          }
        }
        
        ((Command) res).dispose();
      }
    }
    catch (Exception e) {
      XDCLogger.LogException(e);
    }
    // Make sure we stop the Type Model, or we will have some interesting
    // threading issues.
    finally {
      // Runs even after an exception. The early cancel returns before the try happen before the
      // model database is set.
      Type.dispose();
    }

    return status;
  }

  /**
   * Helper method used to construct an error 
   */
  private ConfigModel createErrorConfigModel(List<Object> results)
  {
    ConfigModel model = new ConfigModel();
    // The error model's root node is named after the config file, and every returned result is
    // stored as an error.
    ConfigNode rootNode = new ConfigNode(cfgFileName, cfgFileName, null, null, null, true, model);
    Object[] errArr = results.toArray();
    model.setRootNode(rootNode);
    model.setCfgErrors(errArr);
    return model;
  }

  /**
   * Stops the server if it is still running and releases the resources
   * held by this thread.
   */
  public void stop()
  {
    // The server is stopped only if it exists and its socket is not already done. The job is then
    // disposed either way.
    if (server != null && server.getSocket() != null && server.getSocket().isServerDone() == false) {
      server.stop();
    }
    dispose();
  }

  public void dispose()
  {
    // Does not stop the server. It clears the references, so getServer() and getConfigModel()
    // return null afterwards.
    jcl = null;
    server = null;
    configModel = null;
    disposed = true;
  }

  public boolean isDisposed()
  {
    return disposed;
  }
}
