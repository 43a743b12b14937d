package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.DetailsBindingContext;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriParseException;
import com.ti.ccstudio.grace.internal.databinding.UriBoolean;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ColumnLayoutData;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Abstract base class for all controls. Controls correspond to user interface
 * elements that can be placed on a window.
 * <p>
 * Controls have properties like tooltip, enabled, and visible that can be
 * bound to other XML elements. They have properties like left, top, width,
 * height that describe their dimension, as well as font and color attributes.
 */
public abstract class AbstractControl extends AbstractXmlNode {

	protected AbstractControl() {
	}

	/**
	 * Parse XML attribute strings into control fields. Parses the attributes
	 * common to all controls.
	 * 
	 * @param namedAttributes
	 *            map of all XML attributes and their values
	 * @param context
	 *            the parser context
	 * @throws XMLParseException
	 *             thrown if the parsing of an attribute fails
	 */

	@Override
	protected void parseAttributes(AttributeMap namedAttributes,
			ParserContext context) throws XMLParseException {

		super.parseAttributes(namedAttributes, context);

		// parse basic attributes common to all controls
		this.id = Validator.asString.getAttribute("id", null,
				namedAttributes);
		this.helpId = Validator.asString.getAttribute("help", null,
				namedAttributes);

		boolean alignDefault = (this instanceof AbstractLabeledVariable
				|| this instanceof AbstractLabeledLink || this instanceof AbstractGroup);

		this.align = Validator.asString.getAttribute("align", null, null,
				alignDefault, namedAttributes);
		this.enabled = UriBoolean.asReadOnly.getAttribute("enabled", null,
				namedAttributes);
		this.visible = UriBoolean.asReadOnly.getAttribute("visible", null,
				namedAttributes);
		this.tooltip = UriString.asReadOnly.getAttribute("tooltip", null,
				namedAttributes);

		int left = (int) Validator.asInteger.getAttribute("left", "0",
				namedAttributes);
		int top = (int) Validator.asInteger.getAttribute("top", "0",
				namedAttributes);
		int width = (int) Validator.asInteger.getAttribute("width", "0",
				namedAttributes);
		int height = (int) Validator.asInteger.getAttribute("height", "0",
				namedAttributes);
		setPosition(new Rectangle(left, top, width, height));
		this.fontAttributes.parseAttributes(namedAttributes);
		this.colorAttributes.parseAttributes(namedAttributes);

		// hide the color attribute this control does not use
		if (isBackgroundFillColor()) {
			namedAttributes.explicitlyHideAttribute("background");
		} else {
			namedAttributes.explicitlyHideAttribute("fill");
		}

		this.thisContext = UriString.asValueReference.getAttribute("context",
				null, namedAttributes);
	}

	/**
	 * Sets the position of the control.
	 * 
	 * @param pos
	 *            Top, left position and width and height of control
	 */
	void setPosition(Rectangle pos) {
		this.pos = pos;
	}

	/**
	 * Return a rectangle describing the position and dimension of the control
	 * in pixels, scaled by the widget factory context.
	 * 
	 * @return the rectangle with scaled position and size
	 * @param context
	 *            widget factory information about display and scaling
	 */
	protected Rectangle getScaledPosition(WidgetFactoryContext context) {
		return context.getScaledPosition(pos);
	}

	/**
	 * Returns the controls default align attribute that is used if no align
	 * attribute is set explicitly.
	 * 
	 * @return default of align attribute or null if no default
	 */
	protected String getDefaultLayoutAlignment() {
		return null;
	}

	/**
	 * Gets the horizontal and wrap bits of the layout alignment as a bitfield
	 * of SWT.
	 * 
	 * @return bitfield that identifies alignment
	 */
	int getAlign() {
		return (getLayoutAlignment() & (SWT.CENTER | SWT.RIGHT | SWT.LEFT | SWT.WRAP));
	}

	/**
	 * Gets the layout alignment, which is different than the "align" attribute.
	 * "stretch" and "fill" map to 16, "wrap" maps to SWT.WRAP.
	 * 
	 * @return the alignment value
	 */
	int getLayoutAlignment() {
		int a = 0;
		String alignStr = align == null ? getDefaultLayoutAlignment() : align;

		if (alignStr != null) {
			alignStr = alignStr.toLowerCase();
			if (alignStr.startsWith("top")) {
				a |= SWT.TOP;
				alignStr = alignStr.substring(3);
			} else if (alignStr.startsWith("bottom")) {
				a |= SWT.BOTTOM;
				alignStr = alignStr.substring(6);
			} else if (alignStr.compareTo("stretch") == 0
					|| alignStr.compareTo("fill") == 0) {
				return 16;
			} else if (alignStr.compareTo("wrap") == 0) {
				return SWT.WRAP;
			}

			if (alignStr.compareTo("center") == 0) {
				a |= SWT.CENTER;
			} else if (alignStr.compareTo("right") == 0) {
				a |= SWT.RIGHT;
			} else if (alignStr.compareTo("left") == 0) {
				a |= SWT.LEFT;
			}
		}
		return a;
	}

	/**
	 * Stores the horizontal control alignment as a string in the align
	 * attribute. If the alignment is not right, center or left then the
	 * attribute will be set to null.
	 * 
	 * @param a
	 *            alignment bits
	 */
	void setAlign(int a) {
		if ((a & SWT.RIGHT) != 0) {
			align = "right";
		} else if ((a & SWT.CENTER) != 0) {
			align = "center";
		} else if ((a & SWT.LEFT) != 0) {
			align = "left";
		} else {
			align = null;
		}
	}

	/**
	 * Sets the alignment of GridWrapData layout data for this control from the
	 * layout alignment.
	 * 
	 * @param layout
	 *            the layout data object to initialize
	 */
	void setGridWrapDataAlignment(GridWrapData layout) {
		int a = getLayoutAlignment();

		if (a == 16 || a == SWT.WRAP) {
			if (align != null && align.compareTo("fill") == 0) {
				layout.setAlign(3);
			} else {
				layout.setAlign(4);
			}

			if (canGrabVerticalSpace()) {
				layout.setVerticalAlign(3);
			}
		} else {
			if ((a & SWT.RIGHT) != 0) {
				layout.setAlign(2);
			} else if ((a & SWT.CENTER) != 0) {
				layout.setAlign(1);
			} else {
				layout.setAlign(0);
			}

			if ((a & SWT.TOP) != 0) {
				layout.setVerticalAlign(0);
			} else if ((a & SWT.BOTTOM) != 0) {
				layout.setVerticalAlign(2);
			} else {
				layout.setVerticalAlign(1);
			}
		}
	}

	/**
	 * Sets the alignment of GridData layout data for this control from the
	 * layout alignment.
	 * 
	 * @param layout
	 *            the layout data object to initialize
	 */
	void setGridDataAlignment(GridData layout) {
		int a = getLayoutAlignment();

		if (a == 16 || a == SWT.WRAP) {
			if (align != null && align.compareTo("fill") == 0) {
				layout.grabExcessHorizontalSpace = false;
			}
			layout.horizontalAlignment = GridData.FILL;

			if (canGrabVerticalSpace()) {
				layout.verticalAlignment = GridData.FILL;
			}
		} else {
			layout.grabExcessHorizontalSpace = false;
			layout.horizontalAlignment = GridData.BEGINNING;
			layout.verticalAlignment = GridData.CENTER;

			if ((a & SWT.RIGHT) != 0) {
				layout.horizontalAlignment = GridData.END;
			} else if ((a & SWT.CENTER) != 0) {
				layout.horizontalAlignment = GridData.CENTER;
			}

			if ((a & SWT.TOP) != 0) {
				layout.verticalAlignment = GridData.BEGINNING;
			} else if ((a & SWT.BOTTOM) != 0) {
				layout.verticalAlignment = GridData.END;
			}
		}
	}

	/**
	 * Sets the alignment of TableWrapData layout data for this control from
	 * the layout alignment.
	 * 
	 * @param layout
	 *            the layout data object to initialize
	 */
	void setTableDataAlignment(TableWrapData layout) {
		int a = getLayoutAlignment();

		if (a == 16 || a == SWT.WRAP) {
			if (align != null && align.compareTo("fill") == 0) {
				layout.grabHorizontal = false;
			}
			layout.align = TableWrapData.FILL;

			if (canGrabVerticalSpace()) {
				layout.valign = TableWrapData.FILL;
			}
		} else {
			layout.grabHorizontal = false;
			layout.align = TableWrapData.LEFT;
			layout.valign = TableWrapData.MIDDLE;

			if ((a & SWT.RIGHT) != 0) {
				layout.align = TableWrapData.RIGHT;
			} else if ((a & SWT.CENTER) != 0) {
				layout.align = TableWrapData.CENTER;
			}

			if ((a & SWT.TOP) != 0) {
				layout.valign = TableWrapData.TOP;
			} else if ((a & SWT.BOTTOM) != 0) {
				layout.valign = TableWrapData.BOTTOM;
			}
		}
	}

	/**
	 * Create the adapter and UI element for this widget. Must be implemented
	 * by all controls.
	 * 
	 * @param parentStack
	 *            parent (form or window or SWT Composite) under construction
	 * @param context
	 *            widget factory information
	 * @return the new adapter or null if none was created
	 */
	protected abstract ModelControl<?, ?> createAdapter(
			ParentWindowStack parentStack, WidgetFactoryContext context);

	/**
	 * Create UI element for this widget and configure its layout, font,
	 * colors and bindings.
	 * 
	 * @param parentStack
	 *            parent (form, SWT.Composite, GridWrap Composite) under
	 *            construction
	 * @param context
	 *            widget factory information
	 */
	public final void createWidgets(ParentWindowStack parentStack,
			WidgetFactoryContext context) {

		if (canGrabHorizontalSpace()) {
			parentStack.grabHorizontalSpace();
		}

		IBindingContext originialBindingContext = context.getBindingContext();
		IModelContext originalModelContext = context.getModelContext();

		// Create binding and model context from context attribute.
		if (thisContext != null) {
			// create the binding context for the "this" pointer context
			IModelContext modelContext = originalModelContext
					.createDetailsModelContext(UriString.bind(thisContext,
							originialBindingContext, null));
			IBindingContext bindingContext = new DetailsBindingContext(
					originialBindingContext, modelContext
							.createBindingContext());

			context.setBindingContext(bindingContext);
			context.setModelContext(modelContext);
		}

		try {

			ModelControl<?,?> controlAdapter = createAdapter(
					parentStack, context);

			// configure static control
			if (controlAdapter != null) {
				org.eclipse.swt.widgets.Control control = controlAdapter.getControl();

				if (control != null) {

					int fontHeight = fontAttributes.isFontHeightDefault() ? 0 : getFontHeight();

					Composite parent = control.getParent();
					if (parent != null) {
						Layout parentLayout = parent.getLayout();

						if ((parentLayout != null)
								&& (parentLayout instanceof FormLayout)) {
							// setup absolute layout
							Rectangle p = getScaledPosition(context);

							FormData layout = new FormData();
							layout.left = new FormAttachment(0, p.x);
							layout.right = new FormAttachment(0, p.x + p.width
									- 1);
							layout.top = new FormAttachment(0, p.y);
							layout.bottom = new FormAttachment(0, p.y
									+ p.height - 1);
							control.setLayoutData(layout);
							control.moveAbove(null);
							
							// in absolute layouts font height is not defaulting
							fontHeight = getFontHeight();
						} else if ((parentLayout != null)
								&& (parentLayout instanceof GridWrapLayout)) {
							GridWrapData layout = createGridWrapData();
							Rectangle p = getScaledPosition(context);
							layout.minWidth = getLayoutWidthHint(p.width);
							layout.minHeight = getLayoutHeightHint(p.height);
							control.setLayoutData(layout);
						} else if ((parentLayout != null)
								&& (parentLayout instanceof TableWrapLayout)) {
							TableWrapData layout = createTableWrapData();
							Rectangle p = getScaledPosition(context);
							layout.heightHint = getLayoutHeightHint(p.height);
							control.setLayoutData(layout);
						} else if ((parentLayout != null)
								&& (parentLayout instanceof GridLayout)) {
							GridData layout = createGridData();
							Rectangle p = getScaledPosition(context);
							layout.widthHint = getLayoutWidthHint(p.width);
							layout.heightHint = getLayoutHeightHint(p.height);
							control.setLayoutData(layout);
						} else if ((parentLayout != null)
								&& (parentLayout instanceof ColumnLayout)) {
							// automatic layout
							ColumnLayoutData layout = new ColumnLayoutData();
							control.setLayoutData(layout);
						}
					}

					// null if the system font should be used
					org.eclipse.swt.graphics.Font font = getFont(control.getDisplay(), fontHeight, context);
					if (font != null) {
						control.setFont(font);
					}

					// sets up foreground and background colors
					org.eclipse.swt.graphics.Color foreground = getForeGroundColor(context);
					if (foreground != null) {
						control.setForeground(foreground);
					}

					org.eclipse.swt.graphics.Color background = getBackGroundColor(context);
					if (background != null) {
						control.setBackground(background);
					}
				}

				// configure dynamic control
				controlAdapter.initializeAdapter();
				controlAdapter.bindVisible(visible, context.getBindingContext());
				controlAdapter.bindEnabled(enabled, context.getBindingContext());
				controlAdapter.bindTooltip(tooltip, context.getBindingContext());
				controlAdapter.bindIdentifier(id, context.getBindingContext());
				controlAdapter.bindHelp(helpId);
				// initialize the widget from the object model
				controlAdapter.updateWidgetFromObjectModel();
				// add context menu if we can
				controlAdapter.addPopupContextMenu(
						context.getContextMenuActions(),
						context.getContextMenuHandler());
				// add scroll listener if required
				controlAdapter.setScrollListenerManager(context
						.getScrollListenerManager());

				// add handler to update selection provider
				if (context.getSelectionProvider() != null) {

					final ISelectionProvider selectionProvider = context
							.getSelectionProvider();

					FocusListener focusListener = new FocusListener() {
						@Override
						public void focusGained(FocusEvent event) {
							selectionProvider
									.setSelection(new StructuredSelection(
											controlAdapter.getBindings()));
						}

						@Override
						public void focusLost(FocusEvent event) {
						}
					};

					// add focus listener
					controlAdapter.getControl().addFocusListener(focusListener);
				}

				// set the adapter's model and binding context
				controlAdapter.setXmlDocumentElement(this);
				controlAdapter.setBindingContext(context.getBindingContext());
			}
		} finally {
			// restore binding and model contexts
			if (thisContext != null) {
				context.setBindingContext(originialBindingContext);
				context.setModelContext(originalModelContext);
			}
		}
	}

	/**
	 * Whether this control can grab horizontal space.
	 * 
	 * @return true if this control can grab horizontal space
	 */
	@Override
	public boolean canGrabHorizontalSpace() {
		int a = getLayoutAlignment();
		if ((a == 16) && (align == null || align.compareTo("fill") != 0)) {
			return true;
		} else {
			return (a == SWT.WRAP);
		}
	}

	/**
	 * Whether this control can grab vertical space. Overridden by controls
	 * whose widgets can grab vertical space.
	 * 
	 * @return true if this control can grab vertical space
	 */
	protected boolean canGrabVerticalSpace() {
		return false;
	}

	/**
	 * Identifies the controls whose background color is stored as a fill
	 * color.
	 * 
	 * @return true if this control uses a fill color instead of a background
	 *         color
	 */
	protected boolean isBackgroundFillColor() {
		return false;
	}

	/**
	 * Adds subclass specific CSS style strings to the given string builder.
	 * 
	 * @param s
	 *            the string to which the style strings are added
	 * @param context
	 *            information about what kind of file we are generating and
	 *            context dependent attribute remapping
	 */
	protected void addStyleAttributeStrings(StringBuilder s,
			ParserContext context) {

		// hide window content that does not fit absolute position
		if (context.isAbsoluteLayout() &&
			(!(this instanceof ToggleButton)) && (!(this instanceof PushButton)))
		{
			s.append(" overflow: hidden;");
		}
	}

	/**
	 * Adds the control attribute strings to a string builder.
	 * <p>
	 * In HTML files, position, font, color and style attributes are added
	 * into a single "style" attribute.
	 * 
	 * @param s
	 *            the string to which the attribute names and values are added
	 * @param context
	 *            information about what kind of file we are generating and
	 *            context dependent attribute remapping
	 */
	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {

		if (context.isHtmlFile()) {
			s.append(context.toAttributeString("id", id));
			s.append(context.toAttributeString("data-dojo-type", "gc.dijit."
					+ getDojoWidgetName()));
		} else {
			s.append(context.toAttributeString("context", thisContext));
			s.append(context.toAttributeString("id", id));
			s.append(context.toAttributeString("align", align));
		}

		s.append(context.toAttributeString("visible", visible));

		// info boxes get no enabled attribute in HTML files
		if (!(context.isHtmlFile() && this instanceof InfoBox)) {
			if (enabled == null && context.isHtmlFile()) {
				addDefaultEnabledAttribute(s, context);
			} else {
				s.append(context.toAttributeString("enabled", enabled));
			}
		}

		if (tooltip == null && context.isHtmlFile()) {
			addDefaultTooltipAttribute(s, context);
		} else {
			s.append(context.toAttributeString("tooltip", tooltip));
		}
		if (context.isHtmlFile() == false) {
			s.append(context.toAttributeString("help", helpId));
		}

		if (context.isHtmlFile()) {
			StringBuilder styleAttributes = new StringBuilder();
			if (context.isAbsoluteLayout()) {
				styleAttributes.append(" position: absolute;");
			}
			styleAttributes.append(context.toAttributeString("align", align));
			addPositionAttributeStrings(styleAttributes, 1, false, context);
			this.fontAttributes.addAttributesStrings(styleAttributes, context);
			this.colorAttributes
					.addAttributesStrings(styleAttributes, context);
			addStyleAttributeStrings(styleAttributes, context);
			s.append(context.toAttributeString("style",
					styleAttributes.toString()));
		} else {

			// no position, font or color attributes in GEP files
			if (!context.isGepFile()) {
				addPositionAttributeStrings(s, 1, false, context);
				this.fontAttributes.addAttributesStrings(s, context);
				this.colorAttributes.addAttributesStrings(s, context);
			}
		}
	}

	/**
	 * If no value is set for enabled, automatically add a binding to the
	 * $readonly property.
	 * 
	 * @param s
	 *            The Attributes string for this control
	 * @param context
	 *            Information about the type of file and context dependent
	 *            attribute remapping
	 */
	private void addDefaultEnabledAttribute(StringBuilder s,
			ParserContext context) {
		String str = getEnabledGuid();
		if (str != null && str.length() > 0 && !str.endsWith(".$used")) {

			// trim off the last property
			int iLast = str.lastIndexOf(".$");
			if (iLast > 0) {
				str = str.substring(0, iLast);
			}
			try {
				// Build up a readOnly value binding to same Guid
				String newReadOnly = "value:" + str + ".$readonly";

				// Create a value binding object for it
				IUriBoolean attrReadOnly = UriBoolean.asValue.parseUri(
						newReadOnly, true);

				if (attrReadOnly != null) {
					s.append(context.toAttributeString("readOnly",
							attrReadOnly));
				}
			} catch (UriParseException e) {
				// Not much we could do here.
			}
		}
	}

	/**
	 * If no value is set for tooltip, automatically add a binding to the
	 * $tooltip property.
	 * 
	 * @param s
	 *            The Attributes string for this control
	 * @param context
	 *            Information about the type of file and context dependent
	 *            attribute remapping
	 */
	private void addDefaultTooltipAttribute(StringBuilder s,
			ParserContext context) {
		String str = getTooltipGuid();
		if (str != null && str.length() > 0) {

			// trim off the last property
			int iLast = str.lastIndexOf(".$");
			if (iLast > 0) {
				str = str.substring(0, iLast);
			}
			try {
				// Build up a tooltip value binding to same Guid
				String newTooltip = "value:" + str + ".$tooltip";

				// Create a value binding object for it
				IUriString attrTooltip = UriString.asValue.parseUri(newTooltip,
						true);

				if (attrTooltip != null) {
					s.append(context.toAttributeString("tooltip", attrTooltip));
				}
			} catch (UriParseException e) {
				// Not much we could do here.
			}
		}
	}

	/**
	 * Gets the Guid used to generate a default tooltip binding, or null if
	 * none.
	 */
	protected String getTooltipGuid() {
		return null;
	}

	/**
	 * Gets the Guid used to generate a default read-only binding, or null if
	 * none.
	 */
	protected String getEnabledGuid() {
		return null;
	}

	/**
	 * Add position and size attributes to an attribute string builder.
	 * 
	 * @param s
	 *            the string to which the attribute names and values are added
	 * @param sLeftTopMultiplier
	 *            factor applied to position and size values
	 * @param mergeWidthAndHeight
	 *            whether to use "x" and "y" instead of "left" and "top"
	 * @param context
	 *            information about what kind of file we are generating and
	 *            context dependent attribute remapping
	 */
	private void addPositionAttributeStrings(StringBuilder s,
			double sLeftTopMultiplier, boolean mergeWidthAndHeight,
			ParserContext context) {
		int rawLeft = pos.x;
		int rawTop = pos.y;
		int rawWidth = pos.width;
		int rawHeight = pos.height;

		if (rawLeft != 0
				|| (context.isAbsoluteLayout() && context.isHtmlFile()))
			s.append(context.toAttributeString((mergeWidthAndHeight ? "x"
					: "left"), Long.toString(Math.round(rawLeft
					* sLeftTopMultiplier))));
		if (rawTop != 0 || (context.isAbsoluteLayout() && context.isHtmlFile()))
			s.append(context.toAttributeString((mergeWidthAndHeight ? "y"
					: "top"), Long.toString(Math.round(rawTop
					* sLeftTopMultiplier))));

		if (context.isAbsoluteLayout()) {
			String cssClassNames = (context.isHtmlFile() ? getCSSClassNames()
					: null);

			// image only buttons get no width and height
			if (cssClassNames == null
					|| cssClassNames.indexOf("imageOnlyButton") < 0) {
				s.append(context.toAttributeString("width",
						Long.toString(Math.round(rawWidth
								* sLeftTopMultiplier))));
				s.append(context.toAttributeString("height",
						Long.toString(Math.round(rawHeight
								* sLeftTopMultiplier))));
			}
		} else {
			if (rawWidth > 0) {
				s.append(context.toAttributeString("min-width", Long
						.toString(Math.round(rawWidth * sLeftTopMultiplier))));
			}

			if (rawHeight > 0) {
				s.append(context.toAttributeString("min-height", Long
						.toString(Math.round(rawHeight * sLeftTopMultiplier))));
			}

			// full width for filling or stretched grid wrap alignment
			int horizontalAlignment = createGridWrapData().getAlign();
			if (horizontalAlignment == 3
					|| horizontalAlignment == 4) {
				s.append(" width:100%;");
			}
			if (getAlign() == SWT.WRAP) {
				s.append(" white-space: normal;");
			}
		}
	}

	/**
	 * Gets the XML tag name of a control.
	 * 
	 * @return the tag name
	 */
	@Override
	public String getTagName() {
		return "control type=\"" + super.getTagName() + "\"";
	}

	/**
	 * Gets font height.
	 * 
	 * @return the font height
	 */
	int getFontHeight() {
		return fontAttributes.getFontHeight();
	}

	void setFontHeight(int height) {
		fontAttributes.setFontHeight(height);
	}

	boolean getItalicFont() {
		return fontAttributes.italic;
	}

	void setItalicFont(boolean isItalic) {
		fontAttributes.italic = isItalic;
	}

	boolean getBoldFont() {
		return fontAttributes.bold;
	}

	void setBoldFont(boolean isBold) {
		fontAttributes.bold = isBold;
	}

	public void setFont(int height, boolean bold, boolean italic) {
		setFontHeight(height);
		setBoldFont(bold);
		setItalicFont(italic);
	}

	/**
	 * Gets the font of a widget. Can be overridden for any control that has a
	 * font.
	 * 
	 * @param device
	 *            The display we will create this font on.
	 * @param height
	 *            The font height, 0 to use the system font height
	 * @param context
	 *            widget factory information about display and scaling
	 * @return the font of the widget
	 */
	protected org.eclipse.swt.graphics.Font getFont(Device device, int height,
			WidgetFactoryContext context) {
		java.awt.Font font = null;

		// get size and bold or italic attributes
		if (height > 0 || this.fontAttributes.bold
				|| this.fontAttributes.italic) {
			FontData defaultDeviceFontData = device.getSystemFont()
					.getFontData()[0];

			font = context.createFont(
					defaultDeviceFontData.getName(),
					height == 0 ? defaultDeviceFontData.getHeight() : height,
					this.fontAttributes.bold, this.fontAttributes.italic);
		}

		return context.convertFont(font);
	}

	/**
	 * Sets the foreground color.
	 * 
	 * @param value
	 *            the color value
	 */
	void setForeground(String value) {
		this.colorAttributes.setForegroundColor(value);
	}

	/**
	 * Sets the background color, or the fill color for controls whose
	 * background is a fill color.
	 * 
	 * @param value
	 *            the color value
	 */
	void setBackground(String value) {
		if (isBackgroundFillColor()) {
			this.colorAttributes.setFillColor(value);
		} else {
			this.colorAttributes.setBackgroundColor(value);
		}
	}

	/**
	 * Gets the foreground color: the control's own foreground color if set,
	 * otherwise the active foreground color of the context.
	 * 
	 * @param context
	 *            widget factory information about display and scaling
	 * @return color to use
	 */

	protected org.eclipse.swt.graphics.Color getForeGroundColor(WidgetFactoryContext context) {
		return context.convertColor(colorAttributes.hasForegroundColor() ? colorAttributes
				.getForegroundColor() : context.getActiveForegroundColor());
	}

	/**
	 * Gets the background color: the control's own fill or background color
	 * if set, otherwise the active fill or background color of the context.
	 * 
	 * @param context
	 *            widget factory information about display and scaling
	 * @return color to use
	 */
	protected org.eclipse.swt.graphics.Color getBackGroundColor(WidgetFactoryContext context) {
		if (isBackgroundFillColor()) {
			return context
					.convertColor(colorAttributes.hasFillColor() ? colorAttributes
							.getFillColor() : context
							.getActiveFillColor());
		} else {
			return context
					.convertColor(colorAttributes.hasBackgroundColor() ? colorAttributes
							.getBackgroundColor() : context
							.getActiveBackgroundColor());
		}
	}

	/**
	 * Creates the TableWrapData layout data for this control.
	 * 
	 * @return layout data with alignment information
	 */
	protected TableWrapData createTableWrapData() {
		TableWrapData layout = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
		setTableDataAlignment(layout);
		return layout;
	}

	/**
	 * Creates the GridData layout data for this control.
	 * 
	 * @return layout data with alignment information
	 */
	protected GridData createGridData() {
		GridData layout = new GridData(GridData.FILL_HORIZONTAL);

		layout.grabExcessHorizontalSpace = true;
		setGridDataAlignment(layout);

		return layout;
	}

	/**
	 * Creates the GridWrapData layout data for this control.
	 * 
	 * @return layout data with alignment information
	 */
	protected GridWrapData createGridWrapData() {
		GridWrapData layout = new GridWrapData(4, 0);

		setGridWrapDataAlignment(layout);

		return layout;
	}

	/**
	 * Gets the initial element width
	 */
	protected int getWidth() {
		return pos.width;
	}

	/**
	 * Gets the initial element height
	 */
	protected int getHeight() {
		return pos.height;
	}

	/**
	 * Gets the width hint to use for layouts. Translates a width of 0 into
	 * SWT.DEFAULT.
	 * 
	 * @param width
	 *            the width
	 * @return the hint
	 */
	protected int getLayoutWidthHint(int width) {
		return width == 0 ? SWT.DEFAULT : width;
	}

	/**
	 * Gets the height hint to use for layouts. Translates a height of 0 into
	 * SWT.DEFAULT.
	 * 
	 * @param height
	 *            the height
	 * @return the hint
	 */
	protected int getLayoutHeightHint(int height) {
		return height == 0 ? SWT.DEFAULT : height;
	}

	protected int getDisplayDPI() {
		return Display.getCurrent().getDPI().x;
	}

	/**
	 * Name used to identify the widget in Dojo during code generation.
	 */
	protected String getDojoWidgetName() {
		/*
		 * The default name is the XML tagname of this element type with the
		 * first letter upper cased.
		 */
		String name = super.getTagName();
		if (name != null && name.length() > 0
				&& Character.isLowerCase(name.charAt(0))) {
			name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		return name;
	}

	/**
	 * Adds a line for this widget to the Dojo dependencies, if not already
	 * present, and sets the widget id in the parser context.
	 */
	static void toDojoStringHelper(String dojoWidgetName, String id,
			StringBuilder s, ParserContext context) {

		if (dojoWidgetName != null && dojoWidgetName.length() > 0) {
			long pos1 = s.indexOf("gc/dijit/" + dojoWidgetName);
			if (pos1 == -1) {
				String newString = ",\n\t\t\t\"gc/dijit/" + dojoWidgetName
						+ "\"";
				s.append(newString);
			}
		}

		if (id == null || id.length() == 0) {
			context.setWidgetId(dojoWidgetName, true);
		} else {
			context.setWidgetId(id, true);
		}

	}

	/**
	 * Returns a guid string used to create the widget id when no id is set.
	 */
	protected String getWidgetID() {
		return this.getTooltipGuid();
	}

	/**
	 * Returns a string representation of the (parsed) xml element. For HTML
	 * files the widget id is derived and registered first.
	 * 
	 * @param pre
	 *            the nesting prefix in the XML hierarchy
	 * @param sb
	 *            the string builder for the Dojo dependencies
	 * @param context
	 *            the parser context
	 * @return the resulting string
	 */
	@Override
	public String toXmlString(String pre, StringBuilder sb,
			ParserContext context) {

		// Save off and possibly set the "thisContext"
		Object thisContextInfo = context.pushThisPointerContext(this.thisContext);

		String s = "";

		if (context.isHtmlFile()) {
			String widgetName = getDojoWidgetName();
			String oldId = this.id;
			String widgetId = oldId != null ? oldId : getWidgetID();
			// derive the id from the guid only if no explicit id is set
			if (oldId == null && widgetId != null) {
				int k = widgetId.lastIndexOf('.');
				if (k > 0) {
					int idxStartOfPropertyName = widgetId.lastIndexOf('.',
							(k - 1));
					int idxNextCharAfterDot = k + 1;

					// If there is a Property of the DataBinding,
					// strip it off.
					if (widgetId.charAt(idxNextCharAfterDot) == '$') {
						if (idxStartOfPropertyName > 0) {
							k = idxStartOfPropertyName;
						}
					} else {
						String rightSide = widgetId.substring(k + 1);
						if (idxStartOfPropertyName > 0
								&& (rightSide.startsWith("label") || rightSide
										.startsWith("value"))) {
							k = idxStartOfPropertyName;
						}
					}
					widgetId = widgetId.substring(k + 1);
				}

				k = widgetId.indexOf(']');
				if (k > 0) {
					widgetId = widgetId.substring(0, k);
					widgetId = widgetId.replace('[', '_');
				}
				widgetId = widgetId.replace('.', '_');
			}
			toDojoStringHelper(widgetName, widgetId, sb, context);

			if (widgetName != null) {
				s = super.toXmlString(pre, sb, context);
			}

		} else {
			s = super.toXmlString(pre, sb, context);
		}

		// Restore the "thisContext" after XML text generation
		context.popThisPointerContext(thisContextInfo);

		return s;
	}

	/** Returns the HTML tag name for this XML element. */
	@Override
	protected String getHtmlTagName() {
		// the Dojo widget name in lower case
		return getDojoWidgetName().toLowerCase();
	}

	/**
	 * Given a string with style attributes for a control, copy the attribute
	 * into the string builder and replace its value in the style string with a
	 * new value, or remove it if the new value is null.
	 */
	protected static String copyStyleAttributes(String styleString,
			StringBuilder sb, String attribute, String newAttributeValue) {
		String searchString = attribute + "\\s*:[^;]+;\\s*";
		Pattern regex;
		regex = Pattern.compile(searchString);
		Matcher matchResults;
		matchResults = regex.matcher(styleString);
		if (matchResults.find()) {
			sb.append(matchResults.group(0));
			if (newAttributeValue != null) {
				styleString = styleString.substring(0, matchResults.start())
						+ attribute + ": " + newAttributeValue + "; "
						+ styleString.substring(matchResults.end());
			} else {
				styleString = styleString.substring(0, matchResults.start())
						+ styleString.substring(matchResults.end());
			}
		}
		return styleString;
	}

	/**
	 * Moves position and dimension attributes from the style attributes to an
	 * enclosing div.
	 */
	protected static String addDivToControlSize(String styles, String ctlString) {
		StringBuilder sb = new StringBuilder();

		// div and updated style attributes
		sb.append("<div style=\"position: absolute; ");
		styles = copyStyleAttributes(styles, sb, "width", "100%");
		styles = copyStyleAttributes(styles, sb, "height", "100%");
		styles = copyStyleAttributes(styles, sb, "left", null);
		styles = copyStyleAttributes(styles, sb, "top", null);
		if (sb.charAt(sb.length() - 1) == ' ') {
			sb.delete(sb.length() - 1, sb.length());
		}
		sb.append("\">\n");

		sb.append(styles);
		sb.append("\n");

		sb.append(ctlString);
		sb.append("</div>");
		return sb.toString();
	}

	protected abstract static class Factory extends AbstractXmlNode.Factory {
	}

	protected static final String VALUE = "value";
	protected static final String LABEL = "label";
	protected static final String HELP = "help";
	protected Rectangle pos; // the widget's position and dimension
	protected String id;
	protected String helpId; // help context id
	protected String align; // the elements horizontal and vertical alignment
	protected IUriBoolean enabled; // the widget's enabled state
	protected IUriBoolean visible; // the widget's visibility state
	protected IUriString tooltip; // the widget's tooltip string
	protected IUriString thisContext; // The "this" context for relative paths,
										// if
										// any.

	protected Font.Attributes fontAttributes = new Font.Attributes();
	protected Color.Attributes colorAttributes = new Color.Attributes();
}
