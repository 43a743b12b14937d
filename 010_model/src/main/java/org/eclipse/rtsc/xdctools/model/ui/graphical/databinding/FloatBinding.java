/*
 * Adapts a model object to IModelFloat so a control can read and write a double. The public
 * factory yields a Lazy binding. Each get or set resolves the model object and obtains a delegate
 * from the base class. The bind override chooses that delegate by type: numeric and string values
 * are parsed from and written as text, value lists read as the index of the current value, and a
 * literal is used when no object is bound. While the model is validating, writes are held in a
 * DelayedWriteValue and replayed later through doWriteDelayedValue; reads return the held value
 * meanwhile.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.FloatLiteral;
import com.ti.ccstudio.grace.databinding.IModelFloat;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public class FloatBinding {

    public static IModelBindingFactory<IModelFloat> factory = new Factory();

    private static interface IModelObjectFloat extends ILazyDelegate {
        public double getFloat(ModelObject mob);

        public void setFloat(ModelObject mob, double value);
    }

    /**
     * Holds a plain value when no model object exists; the object argument is ignored.
     */
    private static class BindLiteral extends FloatLiteral implements
            IModelObjectFloat {

        public BindLiteral(double value) {
            super(value);
        }

        @Override
        public double getFloat(ModelObject mob) {
            return super.getFloat();
        }

        @Override
        public void setFloat(ModelObject mob, double value) {
            super.setFloat(value);
        }

        /**
         * Accepts a missing object only when the parent is not a value list, leaving that case to
         * BindMTAEnumLiteral; the listener must be non-null because its parent is read.
         */
        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob == null) {
                ModelObject parentModel = listener.getParentModelObject();
                if (parentModel != null
                        && parentModel.getTypeAttrs() instanceof IValueList) {
                    return false;
                }
                return true;
            }
            return false;
        }

    }

    private static class BindMTAEnumLiteral extends BindLiteral {
        public BindMTAEnumLiteral(double value) {
            super(value);
        }

        /**
         * Inverts the plain literal's test for a missing object, so it accepts exactly when the
         * parent is a value list.
         */
        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob == null) {
                return !super.canBindTo(mob, listener);
            }
            return false;
        }
    }

    private static class BindMTAString implements IModelObjectFloat {
        @Override
        public double getFloat(ModelObject mob) {
            // Text that does not parse as a double, e.g. "abc", reads as 0.
            try {
                String valueStr = mob.getDisplayValue();
                return Double.parseDouble(valueStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public void setFloat(ModelObject mob, double value) {
            // Written as Double.toString text, so 2 becomes "2.0".
            mob.setPropertyValue(null, Double.toString(value));
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTAString) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same text conversion as the string delegate; only the type test differs.
     */
    private static class BindMTANumeric extends BindMTAString {
        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTANumeric) {
                return true;
            }
            return false;
        }
    }

    private static class BindIValueList implements IModelObjectFloat {

        @Override
        public double getFloat(ModelObject mob) {
            // Reads the position of the current display value in the list, e.g. the third entry
            // gives 2.
            return ((IValueList) mob.getTypeAttrs()).getValueIndex(mob
                    .getDisplayValue());
        }

        @Override
        public void setFloat(ModelObject mob, double value) {
            mob.setPropertyValue(mob, new Double(value));
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof IValueList) {
                return true;
            }
            return false;
        }

    }

    private static class Lazy extends AbstractLazyBinding<IModelObjectFloat>
            implements IDelayedValueWriter<Double>, IModelFloat {
        /**
         * Non-null only while a write is pending from a validating model.
         */
        private DelayedWriteValue<Double> delayedWriteValue = null;

        public Lazy(ModelContext context, String guid, boolean asIndex) {
            super(context, guid);
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelFloat#getFloat()
         */
        @Override
        public double getFloat() {
            // A pending write wins, so the control sees what it last set rather than the model's
            // older value.
            if (delayedWriteValue != null) {
                return delayedWriteValue.getValue();
            }
            ModelObject modelObject = getModelObject();
            IModelObjectFloat delegate = getDelegate(modelObject);
            return delegate.getFloat(modelObject);
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelFloat#setFloat(double)
         */
        @Override
        public void setFloat(double value) {
            // During validation the write is buffered instead of applied, and repeated writes
            // reuse one buffer.
            if (this.context.getModel().isValidating()) {
                if (delayedWriteValue == null) {
                    this.delayedWriteValue = new DelayedWriteValue<Double>(this.context.getModel(), this);
                }
                delayedWriteValue.setValue(value);
            } else {
                ModelObject modelObject = getModelObject();
                IModelObjectFloat delegate = getDelegate(modelObject);
                delegate.setFloat(modelObject, value);
            }
        }

        /**
         * IDelayedValueWriter.doWriteDelayedValue()
         */
        @Override
        public void doWriteDelayedValue(Double value) {
            // The field is cleared first so that setFloat either takes the direct path or, if
            // validation is still running, starts a new buffer instead of reusing the one being
            // flushed.
            this.delayedWriteValue = null;
            setFloat(value);
        }

        /**
         * Overriding this method is the point where the adaptation strategy is
         * chosen. With the given ModelObject, determine what adaptation
         * strategy should be used and return a new instance of that strategy.
         * 
         * @param modelObject
         *            The ModelObject to bind to.
         * @return The Java object that represents the adaptation strategy to
         *         the model object, or a literal if there is no model object
         *         to bind to.
         */
        @Override
        protected IModelObjectFloat bind(ModelObject modelObject) {
            // Numeric is tested before value list, and any other object with a guid falls to the
            // string delegate.
            if (modelObject != null && this.guid != null) {
                ModelTypeAttributes typeAttrs = modelObject.getTypeAttrs();
                if (typeAttrs instanceof MTANumeric) {
                    return new BindMTANumeric();
                } else if (typeAttrs instanceof IValueList) {
                    return new BindIValueList();
                } else {
                    return new BindMTAString();
                }
            }
            // With no object, the enumeration constant decides: a negative index gives a zero
            // literal; otherwise the literal holds the index as a double, e.g. 3 gives 3.0.
            long value = getEnumerationConstant();
            if (value < 0) {
                return new BindLiteral(0);
            }
            return new BindMTAEnumLiteral(value);
        }

        private int getEnumerationConstant() {
            ModelObject parentModelObject = getParentModelObject();
            if (parentModelObject != null) {
                ModelTypeAttributes typeAttrs = parentModelObject
                        .getTypeAttrs();
                if (typeAttrs instanceof IValueList) {
                    IValueList enumerator = (IValueList) typeAttrs;
                    // The member name is the text after the last dot, e.g. "Mod.Mode.FAST" gives
                    // "FAST"; a guid without dots is used whole.
                    int index = this.guid.lastIndexOf(".");
                    String enumName = this.guid.substring(index + 1);
                    return enumerator.getValueIndex(enumName);
                }
            }
            // -1 marks a missing parent or a parent that is not a value list.
            return -1;
        }

        @Override
        public void dispose() {
            // The pending buffer is disposed as well, so none outlives the binding.
            super.dispose();
            if (this.delayedWriteValue != null) {
                this.delayedWriteValue.dispose();
                this.delayedWriteValue = null;
            }
        }
    }

    protected static class Factory implements IModelBindingFactory<IModelFloat> {
        public IModelFloat bind(ModelContext context, String guid) {
            // Always binds with the index flag off.
            return new Lazy(context, guid, false);
        }
    }
}
