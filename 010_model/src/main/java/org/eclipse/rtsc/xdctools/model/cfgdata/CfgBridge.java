/*
 * Translates edits in the configuration model into script statements that run inside a server's
 * interpreter. Each change event is matched against three kinds: a current-value assignment, a
 * struct added to a map, or a map entry rename. The match becomes one statement, which is sent
 * over the server socket, and the call blocks until the same command comes back. While it runs,
 * the server reports changed property names through propertyChange(ModelEvent), and these are
 * queued. After each command the queued names are resolved in the model and their values re-read
 * from server-side data, and any server error is rethrown only after that refresh.
 */
package org.eclipse.rtsc.xdctools.model.cfgdata;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelArg;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.UserInput;

import xdc.services.spec.Decl;
import xdc.tools.Server;
import xdc.tools.xgconf.modeldata.IModelData;
import xdc.tools.xgconf.modeldata.IModelListener;
import xdc.tools.xgconf.modeldata.ModelEvent;

/** 
 * This class listens for changes in the configuration model and synchronizes
 * the JavaScript view of the configuration with these changes.
 */
public class CfgBridge implements IModelObjectChangeListener, IPropertyChangeListener, IModelListener {

  /**
   * Pairs an event with its source ModelObject, or null if the source is not one.
   * javascriptCommand is filled by whichever matcher accepts the event.
   */
  private class ConfigChangeCmd
  {
    PropertyChangeEvent event;
    ModelObject mo = null;
    String javascriptCommand = null;
    
    public ConfigChangeCmd(PropertyChangeEvent event)
    {
      this.event = event;
      if (event.getSource() instanceof ModelObject) {
        mo = (ModelObject)event.getSource();
      }
    }
  
  }
  
  private Model model;
  private ConfigScriptFile file;
  private Server server;
  /**
   * Thread-safe queue, filled by propertyChange(ModelEvent) and drained by refreshValues(). The
   * names use "/" separators, which become "." before model lookup.
   */
  private ConcurrentLinkedQueue<String> staleModelProperties = new ConcurrentLinkedQueue<String>();
    
  public CfgBridge(Model model, ConfigScriptFile file, Server server) {
    this.model = model;
    this.file = file;
    this.server = server;

    model.addModelObjectChangeListener(this);
    model.addPropertyChangeListener(this);
  }
  
  /**
   * Builds an expression that addresses mo through its nearest enclosing module or instance. For
   * example, parent id "p.M" and property "x" give xdc.lookup("p.M").x.
   */
  private String lookup(ModelObject mo) {
    ModelObject parent = ModelObject.findParentModInst(mo);

    String command = "xdc.lookup(\"" + parent.getId() + "\")";
    String propName = ScriptPacket.getPropName(mo);
    command += "." + propName;

    return command;
  }
  
  /**
   * Check to see if this command is a currentValue change. If so create an appropriate
   * JavaScript string to send.
   * @param cmd
   * @return true if this command should be passed to the JavaScript interpreter, false otherwise.
   */
  private boolean isPropertyChangeCmd(ConfigChangeCmd cmd) {
    PropertyChangeEvent event = cmd.event;
    ModelObject mo = cmd.mo;
    String property = event.getProperty();
    
    if (!property.equals("currentvalue")) {
      return false;
    }
    
    // The value text comes from parsing the object's user input and is used verbatim as the
    // right-hand side.
    UserInput input = new UserInput(file);
    input.parse(mo);
    
    String value = input.getText();
    
    // Arguments are not sent to the server.
    if (mo instanceof ModelArg) {
      return false;
    }
    
    // For example, this yields xdc.lookup("p.M").count = 5;
    String command = lookup(mo);
    command += " = " + value + ";";
    cmd.javascriptCommand = command;
    return true;
  }
  
  /**
   * Return true if this command is a map add, were the object we are adding
   * is a struct.
   */
  private boolean isAddStructToMapCmd(ConfigChangeCmd cmd) {
    
    PropertyChangeEvent event = cmd.event;
    ModelObject mo = cmd.mo;
    String property = event.getProperty();
    
    if (!property.equals("MODEL_ADD")) {
      return false;
    }
    
    // Accepts only when the source is a map and the added element is a struct whose spec object is
    // a Decl.Struct.
    if (mo == null || mo.getTypeAttrs() == null || !mo.getTypeAttrs().isMap()) {
      return false;
    }
    
    ModelElement e = (ModelElement)event.getNewValue();
    if (e == null || e.getTypeAttrs() == null || !e.getTypeAttrs().isStruct()) {
      return false;
    }
    
    if (!( e.getSpecObj() instanceof Decl.Struct)) {
      return false;
    }
    Decl.Struct sObj = (Decl.Struct)e.getSpecObj();
    
    // The constructor is taken from the struct's declaring unit. Unit "p.M" and struct "S" give
    // new (xdc.module("p.M").S)().
    String structModName = sObj.getParent().getQualName();
    String structName = sObj.getName();
    
    // Finally, lookup the map we are going to populate.
    String lookupCmd = lookup(e);
    String createCmd = "new (xdc.module(\"" + structModName + "\")." + structName + ")()";
    String command = lookupCmd + " = " + createCmd + ";";
    cmd.javascriptCommand = command;
    
    return true;
  }
  
  private boolean isRenameMapEntryCmd(ConfigChangeCmd cmd) {
    PropertyChangeEvent event = cmd.event;
    ModelObject mo = cmd.mo;
    String property = event.getProperty();
    
    if (!property.equals("Name")) {
      return false;
    }

    // Only renames of entries whose parent is a map are handled. Renames to the same name are
    // ignored.
    ModelObject parent = mo.getParent();
    if (parent == null || parent.getTypeAttrs() == null || !parent.getTypeAttrs().isMap()) {
      return false;
    }
    
    Object oldValue = event.getOldValue();
    Object newValue = event.getNewValue();
    if (!(oldValue instanceof String) || !(newValue instanceof String)|| oldValue.equals(newValue)) {
      return false;
    }
    
    String oldName = (String)oldValue;
    String newName = (String)newValue;
    
    // Finally, create the command itself. This is something like:
    // m["newname"] = m["oldname"]; delete m["oldname"];
    String mapName = lookup(parent);

    // For map expression X, renaming "a" to "b" yields X["b"] = X["a"]; delete X["a"];
    String makeANewOne = mapName + "[" + "\"" + newName + "\"] = " + mapName + "[" + "\"" + oldName + "\"]";
    String deleteAnOldOne = "delete " + mapName + "[" + "\"" + oldName + "\"]";

    cmd.javascriptCommand = makeANewOne + "; " + deleteAnOldOne + ";";
    return true;
  }
  
  public void notifyModelObjectChangeListeners(PropertyChangeEvent event) {
    
    // If the server connection is closed...do not process any events.
    if (server.getSocket().isServerDone()) {
      return;
    }
    ConfigChangeCmd cmd = new ConfigChangeCmd(event);

    // The matchers are tried in order and stop at the first that accepts. That matcher's
    // javascriptCommand is the one sent.
    if (!isPropertyChangeCmd(cmd) && !isAddStructToMapCmd(cmd) && !isRenameMapEntryCmd(cmd)) {
      return;
    }
    Command command = new Command(6);
    
    // Send the command to be executed in the JavaScript engine. When the script returns we will
    // get notified of the changes in the model. The model manages this back ground object and we
    // should not send any more commands until it returns.
    List<Object> args = command.getArgs();
    // The single generated statement is the only argument of the command.
    args.add(cmd.javascriptCommand);
    
    // Blocking exchange: the command is handed over and the reply is taken before any further
    // command may be sent.
    server.getSocket().giveToServer(command);
    
    // Retrieve the results so that we can continue to send other commands to the server later.
    Object col = server.getSocket().takeFromServer();
    
    // If the command failed, keep its first result so it can be rethrown.
    Object toThrow = null;
    // A nonzero status marks failure, and its first result is held back. It is thrown only after
    // stale values are refreshed, so the model reflects the server even when the statement failed.
    if (col instanceof Command) {
      Command cmdCol = (Command)col;
      if (cmdCol.getStatus() != 0) {
        List<?> cmdRes = cmdCol.getResults();
        if (cmdRes.size() > 0) {
          toThrow = cmdRes.get(0);
        }
      }
    }
    // Identity comparison: the reply must be the very command that was sent, otherwise replies
    // have become mismatched.
    if (col != command) {
      throw new RuntimeException("XGCONF server is out of sync");
    }
    // At most 10 refresh passes. If names are still queued after that, refreshing stops and the
    // held error is still rethrown.
    final int MAX_RETRY = 10;
    int retryCount = 0;
    while (isStale()) {
      if (retryCount >= MAX_RETRY) {
        break;
      }
      // Get the values of the stale properties and update them.
      // The number of retries is limited to prevent an infinite loop.
      refreshValues();
      ++retryCount;
    }
    // A RuntimeException is rethrown as is, another Throwable is wrapped, and any other non-null
    // result is wrapped through its string form.
    if (toThrow instanceof RuntimeException) {
      throw ((RuntimeException)toThrow);
    }
    else if (toThrow instanceof Throwable) {
      throw new RuntimeException((Throwable)toThrow);
    }
    else if (toThrow != null) {
      throw new RuntimeException(toThrow.toString());
    }
    
  }
  
  public void notifyModelObjectChangeListeners(ModelObject element) {
  }

  public void propertyChange(PropertyChangeEvent evt) {
  }

  /**
   * Reads the parent's server-side data: its config node's value if present, otherwise its own
   * value. Nothing is updated unless that value is an IModelData.
   */
  public void refreshValue(ModelObject modelProp) {
    ModelObject parent = modelProp.getParent();
    IModelData md = null;
    
    Object value;
    if (parent.getConfigNode() != null) {
      value = parent.getConfigNode().getValue();
    }
    else {
      value = parent.getValue();
    }
    if (!(value instanceof IModelData)) {
      return;
    }
    md = (IModelData)value;
    String name = modelProp.getName();
    Object key;
    // Names starting with a digit are tried as integer keys: "3" becomes Integer 3, while "3a"
    // fails to parse and stays the string "3a".
    if (name != null && name.length() > 0 && Character.isDigit(name.charAt(0))) {
      key = name;
      try {
        key = Integer.parseInt(name);
      }
      catch(RuntimeException e) {
        // Not a number; keep the name as key.
      }
    }
    else {
      key = name;
    }
    value = md.get(key);
    modelProp.setPropertyValue("currentvalue", value);
  }
  
  public void refreshValues() {
    while(true) {
      // Drains the queue until it is empty. For example, "M/x" is looked up as "M.x", and names
      // with no model object are skipped.
      String propName = staleModelProperties.poll();
      if (propName == null) {
        break;
      }
      propName = propName.replaceAll("/", ".");
      ModelObject p = model.get(propName);
      if (null == p) {
        continue;
      }
      refreshValue(p);
    }
  }
  
  public boolean isStale() {
    if (staleModelProperties.size() <= 0) {
      return false;
    }
    return true;
  }
  
  public void propertyChange(ModelEvent e) {
    // Only records the name. The refresh happens later, after the current command's reply.
    staleModelProperties.add(e.propertyName);
  }
  
  public void dispose() {
    // Detaches from the model so no further change events reach this bridge, then drops the
    // references.
    model.removeModelObjectChangeListener(this);
    model.removePropertyChangeListener(this);
    model = null;
    file = null;
    server = null;
  }

}
