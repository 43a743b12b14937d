// Stand-in for GEF's org.eclipse.gef.KeyHandler (not served on Maven Central): key events of a viewer's control.
package org.eclipse.gef;

import org.eclipse.swt.events.KeyEvent;

public class KeyHandler {
    /** @return true when the key was handled */
    public boolean keyPressed(KeyEvent event) {
        return false;
    }
}
