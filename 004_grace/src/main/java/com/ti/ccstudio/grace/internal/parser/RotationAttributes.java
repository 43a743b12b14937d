/*
 * Holds a control's rotate, flipX and flipY attributes, which parseAttributes reads with defaults
 * of 0 and false. HTML output writes only one angle snapped to a quarter turn; other output writes
 * back each value that differs from its default.
 */
package com.ti.ccstudio.grace.internal.parser;

/**
 * The rotation of a control: an angle in degrees (clockwise) and mirroring.
 */
class RotationAttributes {

	static final String ROTATE = "rotate";
	static final String FLIPX = "flipX";
	static final String FLIPY = "flipY";

	int angle = 0;

	boolean flipX = false;

	boolean flipY = false;

	void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		angle = (int) Validator.asInteger.getAttribute(ROTATE, "0", attributes);
		flipX = Validator.asBoolean.getAttribute(FLIPX, "false", attributes);
		flipY = Validator.asBoolean.getAttribute(FLIPY, "false", attributes);
	}

	/** @return the angle as 0, 90, 180 or 270 degrees, after the mirroring */
	long getHtmlRotateAngle() {
		long a = angle;
		if (flipX && flipY) {
			a += 180;
		}
		// Normalizes into 0..359 even for negative angles; e.g. with both flips and angle -45 this
		// gives 135, and 135/90.0 rounds to 2, so 180 is returned.
		a = ((a % 360) + 360) % 360;
		return Math.round(a / 90.0) * 90 % 360;
	}

	void addAttributesStrings(StringBuilder sb, ParserContext context) {
		if (context.isHtmlFile()) {
			long a = getHtmlRotateAngle();
			// An angle of 0 is not written, so an unrotated control gets no attribute.
			if (a != 0) {
				sb.append(context.toAttributeString(ROTATE, Long.toString(a)));
			}
		} else {
			if (angle != 0) {
				sb.append(context.toAttributeString(ROTATE, Integer.toString(angle)));
			}
			if (flipX) {
				sb.append(context.toAttributeString(FLIPX, "true"));
			}
			if (flipY) {
				sb.append(context.toAttributeString(FLIPY, "true"));
			}
		}
	}
}
