package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.ModelChangeListeners;

import java.util.HashSet;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.DisposedListenerException;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * The abstract base class for model listeners. It contains generic management
 * protocol needed for listeners.
 * 
 * Note this implementation deviates from the way "ModelObject" listeners are
 * registered: the listener only registers with its model object while the
 * {@link ModelListenerManager} associated with it is active.
 */
public abstract class AbstractModelListener extends ModelChangeListeners implements IModelObjectChangeListener
{
    protected ModelContext context;
    protected ModelListenerManager listenerManager;
	
	/**Attached modelbase object*/
	private ModelObject listeningTo;

	/**The cache of extra objects this listener is listening to. This cache list
	 * is populated by listeners that need to register with multiple model objects.*/
	private HashSet<ModelObject> listeningToExtraCache = null;

	/**The GUID representing the path into the model for this object.*/
	protected String guid;

	/**The constructor of the base class.
	* @param context the context for this model.
	* @param guid Global unique identifier (i.e., GUID) representing the instance to be resolved
	*/
	protected AbstractModelListener (ModelContext context, String guid)
	{
		this.context = context;
		this.listenerManager = null;
		this.guid = guid;
	}	
	
	/**
	 * Catch model object change event here
	 * 
	 * @throws DisposedListenerException
	 */
    @Override
	public void notifyModelObjectChangeListeners(ModelObject modelObject) throws DisposedListenerException
	{
		if (context == null)
			throw new DisposedListenerException();
		notifyChangeListeners();
	}
	
	@Override
	public void notifyModelObjectChangeListeners(PropertyChangeEvent e) throws DisposedListenerException
	{
		if (context == null)
		{
			throw new DisposedListenerException();
		}
		notifyChangeListeners();
	}
	
	/**Listen to this object as well. This is used by some "extra" or "multiple" 
	 * listeners that listen to multiple model objects.
	 */
	public void listenTo(ModelObject modelObject)
	{
		if (listeningToExtraCache == null)
			listeningToExtraCache = new HashSet<ModelObject>();

		if (listeningToExtraCache.contains(modelObject) == false)
		{
			modelObject.registerChangeListener(this);
			listeningToExtraCache.add(modelObject);
		}
	}

	/**Disposes of this listener.*/
	public void dispose()
	{
		unregisterModelObjectListeners();
		setModelListenerManager(null);
		context = null;
	}
	
	public void setModelListenerManager(ModelListenerManager listenerManager)
	{
		if (this.listenerManager != null)
			this.listenerManager.removeModelListener(this);

		this.listenerManager = listenerManager;
		if (this.listenerManager != null)
			this.listenerManager.addModelListener(this, context.getModel());
	}

	/**Returns the object being listened to. If the listener is active, it will
	 * register for updates related to this model object. */
	protected ModelObject getModelObject()
	{
		if (guid == null || context == null)
			return null;

		ModelObject mo = context.get(guid);
		if (mo != null && listenerCount() > 0)
		{
			if (listeningTo != mo) //changed?
			{
				if (listeningTo != null)
					listeningTo.removeChangeListener(this);
				if (listenerManager.isActive())
					mo.registerChangeListener(this);
				listeningTo = mo; //storing it for unregistering
			}
		}
		return mo;
	}
	
	/**Causes the model object to stop listening to the objects listeners has
	 * registered with. */
	public void stopListeningTo()
	{
		if (listeningToExtraCache == null)
			return;
		
		for (ModelObject mo : listeningToExtraCache)
		{
			mo.removeChangeListener(this);
		}
		listeningToExtraCache.clear();
	}

	/*Unregister this component from its registered ModelObject*/
	protected void unregisterModelObjectListeners() 
	{
		stopListeningTo();
		
		if (listeningTo != null)
		{
			listeningTo.removeChangeListener(this);
			listeningTo = null;
		}
	}

	/**Returns TRUE if this listener has been disposed */
	protected boolean isDisposed()
	{
		if (context == null)
			return true; 
		return false;
	}
	
	/**Returns the unique ID of this listener*/
	@Override
	public String toString()
	{
		return guid != null ? guid : "<null>";  
	}
	
	/**Changes the viewing radix of this object. Does nothing by default;
	 * listeners that support a radix override it.
	 */
	public void setRadix(int radix)
	{
	  //Nothing;
	}

	/**Returns the parent of the specified ModelObject. The parent has the
	 * GUID with one less segment.
	 */
	public ModelObject getParentModelObject()
	{
		if (guid == null)
			return null;
		
		int pos = guid.lastIndexOf(".");
		if (pos > 0 && pos < (guid.length()-1) && 
			guid.charAt(pos+1) != '$')
		{
			String parentGUID = guid.substring(0, pos);

			return context.get(parentGUID);
		}
		return null;
	}

	/**Add an IModelChangedListener to the listener list. This override is
	 * needed so the root node is chained to the "this" properties node. This
	 * handles the special case where a listener listens to "this" and must be
	 * notified for all "this." sub nodes.
	 */
	@Override
	public void addChangeListener(IModelChangedListener listener)
	{
		//connect "this" and "this.*"
		if (guid != null && (guid.startsWith("this.") || guid.compareTo("this") == 0))
		{
			context.addChangeListener(listener);
		}
		
		super.addChangeListener(listener);
	}
	
	/**Remove an IModelChangedListener from the listener list. This is
	 * needed so the root node is chained to the "this" properties node. This
	 * handles the special case where a listener listens to "this" and must be
	 * notified for all "this." sub nodes.
	 */
	@Override
	public void removeChangeListener(IModelChangedListener listener)
	{
		if (context != null && guid != null && (guid.startsWith("this.") || guid.compareTo("this") == 0))
		{
			context.removeChangeListener(listener);
		}

		super.removeChangeListener(listener);
	}
	
	public boolean isWritable()
	{
		if (ModelContext.isUsed(guid) || context.isWritable())
			return true;
		return false;
	}
}
