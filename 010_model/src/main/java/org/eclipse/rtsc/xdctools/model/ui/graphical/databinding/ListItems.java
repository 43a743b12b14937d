package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAEnum;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;

import xdc.services.spec.Decl;

/**
 * Model contained list that applies additional assistance to support MTAEnum
 * A list to resolve the difference in itemText expected in the model
 * versus the itemText that the UI wants to see
 */
public class ListItems {

    private List<Item> items = new ArrayList<Item>();

    /**
     * Find the Item that corresponds to the specified model text
     * @param text search must match Item.modelText exactly
     * @return null if Item not found, otherwise corresponding Item
     */
    Item findModelText(String text) {
        for (Item item : items) {
            if (item.modelText.equals(text))
                return item;
        }
        return null;
    }

    /**
     * Find the first occurrence of Item with the specified widget text
     * @param text search must match Item.widgetText exactly
     * @return null if Item not found, otherwise corresponding Item
     */
    Item findWidgetText(String text) {
        for (Item item : items) {
            if (item.widgetText.equals(text))
                return item;
        }
        return null;
    }

    /**
     * Returns a row item
     * @param row index of the row
     * @return  a Item at the specified row, or null if the row is out of range
     */
    Item getItem(int row) {
        Item item = null;
        if (row >= 0 && row < items.size()) {
            item = items.get(row);
        }
        return item;
    }

    /**
     * Does the list of itemText match the list of row itemText
     * @param list texts to compare against the rows' widget text
     * @return true if both lists have the same length and texts
     */
    boolean equals(String[] list) {
        boolean t = (items.size() == list.length);
        if (t) {
            for (int row = 0; row < list.length; row++) {
                if (!list[row].equals(items.get(row).widgetText)) {
                    t = false;
                    break;
                }
            }
        }
        return t;
    }

    /**
     * Returns an array of itemText for row items
     * @return the array of the rows itemText
     */
    String[] getControlItems() {
        String[] list = new String[items.size()];
        for (int row = 0; row < list.length; row++) {
            list[row] = items.get(row).widgetText;
        }
        return list;
    }

    void updateFromModel(ModelObject obj) {
        items = new ArrayList<Item>();
        ModelTypeAttributes tta = obj.getTypeAttrs();
        if (tta instanceof IValueList) {
        	IValueList valuelist = (IValueList) tta;
            List<String> values = valuelist.getValueStringArray();
            int widgetRow = 0;
            for (String modelText : values) {
                int modelRow = valuelist.getValueIndex(modelText);
                String widgetText = modelText;
                if (valuelist instanceof MTAEnum) {
                    MTAEnum enuml = (MTAEnum) valuelist;
                    widgetText = getEnumerationSummaryText(modelRow, enuml.getValueArray(), modelText);
                    if (widgetText.equals("")) {
                        widgetText = modelText;
                    }
                }
                items.add(new Item(modelRow, modelText, widgetRow++, widgetText));
            }
        }
    }

    /**
     * Get summary for the enumeration, if not found return the modelText
     * @param row
     * @param values
     * @param modelText
     * @return the found summary
     */
    static String getEnumerationSummaryText(int row, List<Decl.EnumVal> values, String modelText) {
        String summary;
        if (row >= 0) {
            summary = values.get(row).getSummary();
            if (summary == null || summary.length() == 0) {
                summary = modelText;
            }
        }
        else {
            summary = modelText;
        }
        return summary;
    }

    static String getEnumerationSummaryText(MTAEnum mtaEnum, String modelText) {
        int row = mtaEnum.getValueIndex(modelText);
        String summary = ListItems.getEnumerationSummaryText(row, mtaEnum.getValueArray(), modelText);
        return summary;
    }

    static class Item {
        int modelIndex;       // Nomanclature from Model
        String modelText;
        int widgetIndex;      // Nomanclature as seen by viewer
        String widgetText;
        Item(int modelRow, String modelText, int widgetRow, String viewText) {
            this.modelIndex = modelRow;
            this.modelText = modelText;
            this.widgetIndex = widgetRow;
            this.widgetText = viewText;
        }
    }
}
