/*
 * Adapts a model object to IModelInteger so a control can read and write a long. The public
 * factory yields a Lazy binding, and bindValueAsIndex yields one that treats booleans as a stored
 * selection index. Each get or set resolves the model object and obtains a delegate from the base
 * class. The bind override chooses that delegate by type: booleans as 0 or 1, value lists by
 * position, numbers and strings as decimal or "0x" hex text, or a literal when no object is bound.
 * Writes made while the model validates are buffered in a DelayedWriteValue, returned by reads and
 * replayed through doWriteDelayedValue.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IntegerLiteral;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTABool;
import org.eclipse.rtsc.xdctools.model.elements.types.MTANumeric;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAString;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

public class IntegerBinding {

    public static IModelBindingFactory<IModelInteger> factory = new Factory();

    private static interface IModelObjectInteger extends ILazyDelegate {
        public long getInteger(ModelObject mob);

        public void setInteger(ModelObject mob, long value);
    }

    /**
     * Holds a plain value when no model object exists; the object argument is ignored.
     */
    private static class BindLiteral extends IntegerLiteral implements
            IModelObjectInteger {

        public BindLiteral(long value) {
            super(value);
        }

        @Override
        public long getInteger(ModelObject mob) {
            return super.getInteger();
        }

        @Override
        public void setInteger(ModelObject mob, long value) {
            super.setInteger(value);
        }

        /**
         * Accepts a missing object only when the parent is not a value list, leaving that case to
         * BindMTAEnumLiteral; the listener must be non-null because its parent is read.
         */
        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob == null) {
                ModelObject parent = listener.getParentModelObject();
                if (parent != null
                        && parent.getTypeAttrs() instanceof IValueList) {
                    return false;
                }
                return true;
            }
            return false;
        }

    }

    private static class BindMTABool implements IModelObjectInteger {
        @Override
        public long getInteger(ModelObject mob) {
            ModelTypeAttributes typeAttrs = mob.getTypeAttrs();
            String value = typeAttrs.getDisplayValue().toString();
            // "true" and "yes" in any letter case read as 1; any other display text, such as
            // "false" or "no", reads as 0.
            if (value.compareToIgnoreCase("true") == 0
                    || value.compareToIgnoreCase("yes") == 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public void setInteger(ModelObject mob, long value) {
            // Any nonzero value writes true, so 5 and -1 both set the boolean.
            mob.setPropertyValue(mob, new Boolean(value != 0));
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTABool) {
                return true;
            }
            return false;
        }
    }

    /**
     * Used for index bindings: the boolean's property value is taken as an Integer index rather
     * than parsed from display text.
     */
    private static class BindMTABoolAsSelection implements IModelObjectInteger {
        @Override
        public long getInteger(ModelObject mob) {
            ModelTypeAttributes typeAttrs = mob.getTypeAttrs();
            // The property value must be an Integer; any other type fails the cast.
            Integer value = (Integer) typeAttrs.getPropertyValue(mob);
            return value.longValue();
        }

        @Override
        public void setInteger(ModelObject mob, long value) {
            // The long is narrowed to int before writing, so values outside the int range wrap.
            mob.setPropertyValue(mob, new Integer((int) value));
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTABool) {
                return true;
            }
            return false;
        }
    }

    private static class BindMTANumeric extends BindMTAString {
        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTANumeric) {
                return true;
            }
            return false;
        }
    }

    private static class BindIValueList implements IModelObjectInteger {

        @Override
        public long getInteger(ModelObject mob) {
            // Reads the position of the current display value in the list.
            return ((IValueList) mob.getTypeAttrs()).getValueIndex(mob
                    .getDisplayValue());
        }

        @Override
        public void setInteger(ModelObject mob, long value) {
            // The index is written as an Integer narrowed from the long.
            mob.setPropertyValue(mob, new Integer((int) value));
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof IValueList) {
                return true;
            }
            return false;
        }

    }

    /**
     * Literal for a guid that names a member of a parent value list; it holds that member's index.
     */
    private static class BindMTAEnumLiteral extends BindLiteral {

        public BindMTAEnumLiteral(long value) {
            super(value);
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob == null) {
                return !super.canBindTo(mob, listener);
            }
            return false;
        }

    }

    private static class BindMTAString implements IModelObjectInteger {
        @Override
        public long getInteger(ModelObject mob) {
            try {
                String value = mob.getDisplayValue();
                // Only a lowercase "0x" prefix is read as hex, e.g. "0x4e20" gives 20000; "0X10"
                // and other unparsable text read as 0.
                if (value.startsWith("0x")) {
                    return Long.parseLong(value.substring(2), 16);
                }
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public void setInteger(ModelObject mob, long value) {
            String str;
            // values above 16K are written in hex
            if (value > 16 * 1024) {
                // For example, 20000 is written "0x4e20", while 16384 and any negative value stay
                // decimal.
                str = "0x" + Long.toString(value, 16);
            } else {
                str = Long.toString(value);
            }
            mob.setPropertyValue(null, str);
        }

        @Override
        public boolean canBindTo(ModelObject mob, AbstractModelListener listener) {
            if (mob != null && mob.getTypeAttrs() instanceof MTAString) {
                return true;
            }
            return false;
        }
    }

    private static class Lazy extends AbstractLazyBinding<IModelObjectInteger>
            implements IDelayedValueWriter<Long>, IModelInteger {

        /**
         * Set by the factory; it changes only how boolean objects are bound.
         */
        private boolean asIndex = false;

        /**
         * Non-null only while a write is pending from a validating model.
         */
        private DelayedWriteValue<Long> delayedWriteValue = null;

        public Lazy(ModelContext context, String guid, boolean asIndex) {
            super(context, guid);
            this.asIndex = asIndex;
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelInteger#getInteger()
         */
        @Override
        public long getInteger() {
            // A pending write wins, so the control sees what it last set rather than the model's
            // older value.
            if (delayedWriteValue != null) {
                return delayedWriteValue.getValue();
            }
            ModelObject modelObject = getModelObject();
            IModelObjectInteger delegate = getDelegate(modelObject);
            return delegate.getInteger(modelObject);
        }

        /**
         * @see com.ti.ccstudio.grace.databinding.IModelInteger#setInteger(long)
         */
        @Override
        public void setInteger(long value) {
            // During validation the write is buffered instead of applied, and repeated writes
            // reuse one buffer.
            if (this.context.getModel().isValidating()) {
                if (delayedWriteValue == null) {
                    this.delayedWriteValue = new DelayedWriteValue<Long>(this.context.getModel(), this);
                }
                delayedWriteValue.setValue(value);
            } else {
                ModelObject modelObject = getModelObject();
                IModelObjectInteger delegate = getDelegate(modelObject);
                delegate.setInteger(modelObject, value);
            }
        }

        /**
         * IDelayedValueWriter.doWriteDelayedValue()
         */
        @Override
        public void doWriteDelayedValue(Long value) {
            // The field is cleared first so that setInteger either takes the direct path or, if
            // validation is still running, starts a new buffer instead of reusing the one being
            // flushed.
            this.delayedWriteValue = null;
            setInteger(value);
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
        protected IModelObjectInteger bind(ModelObject modelObject) {
            // Boolean is tested first and split by asIndex; value lists come before numeric, and
            // any other object with a guid falls to the string delegate.
            if (modelObject != null && this.guid != null) {
                ModelTypeAttributes typeAttrs = modelObject.getTypeAttrs();
                if (typeAttrs instanceof MTABool) {
                    if (!this.asIndex) {
                        return new BindMTABool();
                    }
                    return new BindMTABoolAsSelection();
                } else if (typeAttrs instanceof IValueList) {
                    return new BindIValueList();
                } else if (typeAttrs instanceof MTANumeric) {
                    return new BindMTANumeric();
                } else {
                    return new BindMTAString();
                }
            }
            // With no object, a negative constant gives a zero literal; otherwise the literal
            // holds the member's index, e.g. the second member gives 1.
            long value = getEnumerationConstant();
            if (value < 0) {
                return new BindLiteral(0);
            }
            return new BindMTAEnumLiteral(value);
        }

        private int getEnumerationConstant() {
            ModelObject parent = getParentModelObject();
            if (parent != null) {
                ModelTypeAttributes typeAttrs = parent.getTypeAttrs();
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

    protected static class Factory implements IModelBindingFactory<IModelInteger> {
        /**
         * Binding whose boolean objects are read and written as a stored selection index instead
         * of as 0 or 1.
         */
        public IModelInteger bindValueAsIndex(ModelContext context, String guid) {
            return new Lazy(context, guid, true);
        }

        public IModelInteger bind(ModelContext context, String guid) {
            // Ordinary binding, with booleans read and written as 0 or 1.
            return new Lazy(context, guid, false);
        }
    }

}
