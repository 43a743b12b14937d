/*
 * Supplies tree labels for ModelObjects: text from the object's name or display name, the object's
 * own image, and a font from an optional delegate font provider. Non-model elements fall back to
 * toString and get no image.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * This class provide labels for model objects
 */
public class ModelObjectViewLabelProvider extends LabelProvider implements IFontProvider {

  /**
   *  The viewer that is attached to this label provider
   */
  StructuredViewer viewer = null;
  private IFontProvider fontProvider;
  /**
   * Construct a new label provider
   */
  public ModelObjectViewLabelProvider() {
    this(null);
  }

  /**
   * Construct a label provider for the specified view
   * @param viewer the associated viewer
   */
  public ModelObjectViewLabelProvider(StructuredViewer viewer) {
    this.viewer = viewer;
  }

  @Override
  public String getText(Object obj) {
    String str = "";
    if (!(obj instanceof ModelObject)) {
      str = obj.toString();
    }
    else {
      ModelObject mobs = (ModelObject) obj;
      // modules show their name, everything else its display name
      if(mobs.isModule()) {
        str = mobs.getName();
      }
      else{
        str = ((ModelObject)obj).getDisplayName();
      }
    }
    return str;
  }

  @Override
  public Image getImage(Object obj) {
    Image image = null;
    // Images come from the model object itself, so this provider creates and disposes none.
    if (obj instanceof ModelObject) {
      image = ((ModelObject)obj).getImage();
    }
    return image;
  }

  public IFontProvider getFontProvider() {
    return this.fontProvider ;
  }

  /**
   * Sets the font provider for this label provider
   * @param provider font provider
   */
  public void setFontProvider(IFontProvider provider) {
    // Passing null returns to the viewer's default font.
    this.fontProvider = provider;
  }

  @Override
  public Font getFont(Object element) {
    // Without a delegate, null tells the viewer to use its default font.
    return fontProvider != null ? fontProvider.getFont(element) : null;
  }


}
