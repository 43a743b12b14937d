package com.ti.ccstudio.grace.ui.widgets;

/* Reflows a single ScrolledPage and clears its pending flag */
class WidgetFactoryContextScrolledPageClosure implements Runnable {
	final WidgetFactoryContext.ScrolledPage scrolledPage;
	WidgetFactoryContextScrolledPageClosure(WidgetFactoryContext.ScrolledPage sp) { scrolledPage=sp; }
	public void run() {
		scrolledPage.doReflow();
		scrolledPage.reflowPending=false;
	}
}
