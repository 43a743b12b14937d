// Stand-in for the embedded-browser plug-in's browser (com.ti.browser): the members its callers use.
package com.ti.browser;

import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public interface ITIBrowser {
    void setData(String key, Object value);

    void addFunction(String name, int argumentCount, ITIBrowserFunction function);

    void setUrl(String url);

    String getUrl();

    Control getControl();

    Display getDisplay();

    void addLocationListener(LocationListener listener);

    void back();

    void forward();

    void setZoomLevel(double zoomLevel);

    void setFocus();

    void dispose();
}
