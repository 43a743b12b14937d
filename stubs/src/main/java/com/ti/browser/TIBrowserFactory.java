// Stand-in for the embedded-browser plug-in's factory (com.ti.browser): a thin layer over SWT's Browser.
package com.ti.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Wraps each SWT Browser one-to-one and passes calls straight through, except setZoomLevel, which
 * sets CSS zoom to 1.25^level on the loaded page (level 2 gives 1.5625).
 */
public class TIBrowserFactory {

    public static ITIBrowser createBrowser(Composite parent) {
        return new SWTBrowser(new Browser(parent, SWT.NONE));
    }

    private static class SWTBrowser implements ITIBrowser {
        private final Browser browser;

        SWTBrowser(Browser browser) {
            this.browser = browser;
        }

        public void setData(String key, Object value) {
            browser.setData(key, value);
        }

        public void addFunction(String name, int argumentCount, final ITIBrowserFunction function) {
            new BrowserFunction(browser, name) {
                @Override
                public Object function(Object[] arguments) {
                    return function.execute(arguments);
                }
            };
        }

        public void setUrl(String url) {
            browser.setUrl(url);
        }

        public String getUrl() {
            return browser.getUrl();
        }

        public Control getControl() {
            return browser;
        }

        public Display getDisplay() {
            return browser.getDisplay();
        }

        public void addLocationListener(LocationListener listener) {
            browser.addLocationListener(listener);
        }

        public void back() {
            browser.back();
        }

        public void forward() {
            browser.forward();
        }

        /** Zoom level as a power of 1.25 (0 = 100%), applied to the loaded page. */
        public void setZoomLevel(double zoomLevel) {
            browser.execute("document.documentElement.style.zoom = " + Math.pow(1.25, zoomLevel) + ";");
        }

        public void setFocus() {
            browser.setFocus();
        }

        public void dispose() {
            browser.dispose();
        }
    }
}
