package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a model object's problem: the error or warning image in place of its own, and the
 * object's text unchanged.
 */
public class ProblemLabelDecorator extends LabelProvider implements ILabelDecorator {

    public Image decorateImage(Image image, Object element) {
        if (element instanceof ModelObject) {
            String key = ((ModelObject) element).getImageKey();
            if ("image.task_error".equals(key) || "image.task_warn".equals(key)) {
                return ((ModelObject) element).getImage();
            }
        }
        return image;
    }

    public String decorateText(String text, Object element) {
        return text;
    }
}
