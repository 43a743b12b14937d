/*
 * Parses a popup-menu control from the GUI XML, builds its SWT list widget wrapped in a
 * ModelPopupMenu with data bindings, and writes its attributes back out as XML or HTML. The static
 * factory creates bare instances, and parseAttributes fills label and rotation. createAdapter,
 * addAttributesStrings and getScaledPosition then read those fields together with pos, value,
 * labels, values, text and sorted from the superclass. Rotation matters in three places: drawing
 * the widget, offsetting the HTML position, and computing the scaled bounding box.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelPopupMenu;
import com.ti.ccstudio.grace.ui.widgets.AbstractRotatableCanvas;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.PopupMenuList;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

public class PopupMenu extends AbstractListVariable {
    private static class Factory extends AbstractListVariable.Factory {
        @Override
        public AbstractXmlNode createXmlDocumentElement(String tagName) {
            return new PopupMenu();
        }
    }
    
    static AbstractControl.Factory factory = new Factory();
    
    /*
     *  ======== attribute names ========
     */
    protected static final String LABEL = "label";
    
    /**
     * Created in the constructor, so it is not null. An angle of 0 means unrotated, and each
     * method here checks that before applying any rotation.
     */
    protected RotationAttributes rotateAttributes;
    
    protected IUriString label;
    
    private PopupMenu() {
        rotateAttributes = new RotationAttributes();
    }
    
    @Override
    protected void parseAttributes(AttributeMap attributes, ParserContext context)
            throws XMLParseException {
        super.parseAttributes(attributes, context);
        // Read as a read-only URI string with no default, so label stays null when the attribute
        // is absent.
        label = UriString.asReadOnly.getAttribute(LABEL, null, attributes);
        rotateAttributes.parseAttributes(attributes, context);
    }    
    
    @Override
    protected ModelControl<?, ?> createAdapter(ParentWindowStack parent,
            WidgetFactoryContext wfContext) {
        PopupMenuList popupMenu = new PopupMenuList(parent.getParent(), getAlign());
        wfContext.getToolkit().adapt(popupMenu);
        if (parent.getParent().getBackgroundMode() == SWT.INHERIT_FORCE) {
        	popupMenu.setBackground(null);  // transparent background
        }
        // The rotation extents come from the unrotated scaled pos, minus one pixel in each
        // direction. They do not come from the rotated bounding box that getScaledPosition
        // returns.
        if (rotateAttributes.angle != 0) {
            Rectangle baseBounds = wfContext.getScaledPosition(pos);
            
            popupMenu.setRotate(rotateAttributes.angle, rotateAttributes.flipX, rotateAttributes.flipY,
                    baseBounds.width-1, baseBounds.height-1);
        }
        ModelPopupMenu modelPopupMenu = new ModelPopupMenu(popupMenu, wfContext
                .getModelContext(), getGuid());
        modelPopupMenu.setSorted(sorted);
        modelPopupMenu.bindValue(value, wfContext.getBindingContext());
        modelPopupMenu.bindLabel(label, wfContext.getBindingContext());
        modelPopupMenu.bindLabels(labels, wfContext.getBindingContext(), wfContext.getPage());
        modelPopupMenu.bindValues(values, wfContext.getBindingContext());
        modelPopupMenu.bindText(text, wfContext.getBindingContext());
        return modelPopupMenu;
    } 
    
    @Override
    protected void addAttributesStrings(StringBuilder xml, ParserContext context) {
        Rectangle base_pos = pos;
        if (context.isHtmlFile()) {
        	xml.append(" type=\"text\"");
            long angle = rotateAttributes.getHtmlRotateAngle();
            
            // An align of 0 is treated like SWT.LEFT. The drop-down is placed after the button for
            // left alignment at 90 degrees or right alignment at 270. Other combinations emit no
            // dropDownPosition.
            int align = getAlign();
            if (align == SWT.LEFT || align == 0) {
            	xml.append(" buttonPosition=\"left\"");
                if (angle == 90L) {
                	xml.append(" dropDownPosition=\"after\"");
                }
            }
            else if (align == SWT.RIGHT && angle == 270L) {
            	xml.append(" dropDownPosition=\"after\"");
            }
            
            // Shifts the origin by the rotated extent while keeping width and height. For pos
            // (10,20,100,30), 90 degrees gives (40,20), 180 gives (110,50) and 270 gives (10,120).
            if (angle != 0 && context.isAbsoluteLayout() ) { // rotated htm image elements requires the x,y position not be rotated
                int dx=0, dy=0; 
                if (angle == 90L) {
                	dx = base_pos.height;
                }
                else if (angle == 180L) {
                	dx = base_pos.width;
                	dy = base_pos.height;
                }
                else if (angle == 270L) {
                	dy = base_pos.width;
                }
                
                // pos is replaced only for the superclass call below, so
                // super.addAttributesStrings writes the shifted origin.
                pos = new Rectangle(base_pos.x + dx, base_pos.y + dy, base_pos.width, base_pos.height);
            }
        }
        else {
            xml.append(context.toAttributeString(LABEL, label));
        }
        
        rotateAttributes.addAttributesStrings(xml, context);
        super.addAttributesStrings(xml, context);
        // Restores the unshifted rectangle so that later layout and adapter code see the parsed
        // position.
        pos = base_pos;
    } 
    
    @Override
    protected Rectangle getScaledPosition(WidgetFactoryContext wfContext) {
        Rectangle baseBounds = this.pos;
        // A rotated menu occupies the bounding rectangle of pos after rotation and flips. That
        // rectangle is then scaled like any other position.
        if (rotateAttributes.angle != 0) {
            baseBounds = 
                AbstractRotatableCanvas
                .calculateBoundingRectangle(this.pos, 
                        rotateAttributes.angle, rotateAttributes.flipX, rotateAttributes.flipY);
        }
        
        return wfContext.getScaledPosition(baseBounds);
    } 
    
    @Override
    protected String getDojoWidgetName() {
    	return "Select";
    }
    
    @Override
    protected String getCSSClassNames() {
    	return "popupmenu";
    }
    

}
