package org.eclipse.rtsc.xdctools.model.ui.editors.annotations;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.rtsc.xdctools.model.elements.Problem;

/**
 * An annotation of the configuration script: a problem (error or warning) or the lines of an
 * object selected elsewhere (search); carries the problem and the key of its image.
 */
public class ConfigAnnotation extends Annotation {

    private String imageKey;
    private Problem problem;
    private String hoverText;

    public ConfigAnnotation(String type, String imageKey) {
        super(type, false, null);
        this.imageKey = imageKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    public Problem getProblem() {
        return problem;
    }

    public void setProblem(Problem problem) {
        this.problem = problem;
    }

    public String getHoverText() {
        return hoverText;
    }

    public void setHoverText(String hoverText) {
        this.hoverText = hoverText;
    }
}
