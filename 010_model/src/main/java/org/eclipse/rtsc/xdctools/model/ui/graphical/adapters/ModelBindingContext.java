/*
 * Creates data bindings for GUIDs in one ModelContext, using each binding type's factory, and
 * attaches each binding that is an AbstractModelListener to itself as listener manager. Through
 * that attachment the binding is added to this manager with the context's model, and it registers
 * with its model object only while this manager is active. Bindings of other types are returned
 * without being attached. bindReference creates no model binding; setRadix and bindAction pass
 * through only to AbstractModelListener objects.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IModelBindingContext;
import com.ti.ccstudio.grace.databinding.IModelBoolean;
import com.ti.ccstudio.grace.databinding.IModelEnumeration;
import com.ti.ccstudio.grace.databinding.IModelFloat;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.databinding.StringLiteral;
import com.ti.ccstudio.grace.databinding.StringVariable;

import org.eclipse.core.commands.IHandler;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BooleanBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.EnumerationBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.FloatBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.IndexBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.IntegerBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.StringBinding;

/**
 * This adapter class binds data elements, identified by GUID, to the model
 * of a {@link ModelContext}.
 */
public class ModelBindingContext extends ModelListenerManager implements IModelBindingContext
{
  /**
   * All bindings of this manager are created against this context.
   */
  private ModelContext context;

  /** Constructor of this class. */
  ModelBindingContext(ModelContext context)
  {
    super();
    this.context = context;
  }

  @Override
  public IModelBoolean bindBoolean(String guid)
  {
    IModelBoolean modelBoolean = BooleanBinding.factory.bind(context, guid);
    attachListener(modelBoolean);

    return modelBoolean;
  }

  @Override
  public IModelEnumeration bindEnumeration(String guid)
  {
    IModelEnumeration modelEnumeration = EnumerationBinding.factory.bind(context, guid);
    attachListener(modelEnumeration);

    return modelEnumeration;
  }

  @Override
  public IModelInteger bindIndex(String guid)
  {
    IModelInteger modelIndex = IndexBinding.factory.bind(context, guid);
    attachListener(modelIndex);

    return modelIndex;
  }

  @Override
  public IModelInteger bindInteger(String guid)
  {
    IModelInteger modelInteger = IntegerBinding.factory.bind(context, guid);
    attachListener(modelInteger);

    return modelInteger;
  }

  @Override
  public IModelFloat bindFloat(String guid)
  {
    IModelFloat modelFloat = FloatBinding.factory.bind(context, guid);
    attachListener(modelFloat);

    return modelFloat;
  }

  @Override
  public IModelString bindString(String guid)
  {
    IModelString modelString = StringBinding.factory.bind(context, guid);
    attachListener(modelString);

    return modelString;
  }

  /**
   * Bind the GUID to a string reference. If the reference is a component
   * instance property (i.e., model name starts with 'this.'), it is bound as
   * a mutable string; otherwise as a string literal.
   */
  @Override
  public IModelString bindReference(String guid)
  {
    // Only the "this." prefix counts: a plain "this" is returned as a StringLiteral.
    if (guid.startsWith("this."))
    {
      // A StringVariable can be changed later, whereas a StringLiteral keeps the GUID text as
      // given.
      IModelString stringBinding = new StringVariable();
      stringBinding.setString(guid);
      return stringBinding;
    }
    else
    {
      return new StringLiteral(guid);
    }
  }

  private void attachListener(IBind modelBinding)
  {
    if (modelBinding instanceof AbstractModelListener)
    {
      AbstractModelListener listener = (AbstractModelListener) modelBinding;
      // Removes the listener from any earlier manager before adding it here, so a binding belongs
      // to one manager at a time.
      listener.setModelListenerManager(this);
    }
  }

  @Override
  public void setRadix(IModelString modelString, int radix)
  {
    if (modelString instanceof AbstractModelListener)
    {
      AbstractModelListener binding = (AbstractModelListener) modelString;
      // The base implementation does nothing, so only bindings that override it react to a radix.
      binding.setRadix(radix);
    }
  }

  @Override
  public IHandler bindAction(String guid)
  {
    // Handlers that are AbstractModelListeners are attached so they follow this manager's
    // activity; others are returned without being attached.
    IHandler actionCommand = context.getActionCommand(guid);
    if (actionCommand instanceof AbstractModelListener)
    {
      ((AbstractModelListener) actionCommand).setModelListenerManager(this);
    }
    return actionCommand;
  }

}
