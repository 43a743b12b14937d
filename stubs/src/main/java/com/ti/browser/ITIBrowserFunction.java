// Stand-in for the embedded-browser plug-in's JavaScript-callable function (com.ti.browser).
package com.ti.browser;

public interface ITIBrowserFunction {
    String execute(Object[] arguments);
}
