// Stand-in for GEF's org.eclipse.gef.EditDomain (not served on Maven Central): the state a viewer is edited in.
package org.eclipse.gef;

public class EditDomain {
}
