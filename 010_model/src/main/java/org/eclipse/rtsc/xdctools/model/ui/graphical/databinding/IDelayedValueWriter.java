/*
 * Single-method callback that writes a value of type V.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

interface IDelayedValueWriter<V> {
    void doWriteDelayedValue(V value);
}
