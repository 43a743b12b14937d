package org.eclipse.rtsc.xdctools.model.elements.types;

import org.eclipse.rtsc.xdctools.model.elements.ModelArg;
import org.eclipse.rtsc.xdctools.model.elements.ModelConfig;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelField;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

import xdc.services.spec.Node;

/**
 * Makes the type attributes of a model object from its type code (see {@link ModelTypeAttributes}).
 */
public class ModelTypeAttributesFactory {

	/**
	 * @param mobj the model object
	 * @param next attributes to chain behind the new ones, or null
	 */
	public static ModelTypeAttributes createModelTypeAttributes(ModelObject mobj, ModelTypeAttributes next) {
		String code = mobj.getCode();
		if (code == null) {
			code = "";
		}
		Node spec = mobj.getSpecObj();
		String typeName = mobj.getType();
		ModelTypeAttributes mta;
		switch (code.length() == 0 ? ' ' : code.charAt(0)) {
		case 'b':
			mta = new MTABool(spec, code, typeName, mobj);
			break;
		case 'e':
			mta = new MTAEnum(spec, code, typeName, mobj);
			break;
		case 'n':
			mta = new MTANumeric(spec, code, typeName, mobj);
			break;
		case 's':
			mta = new MTAString(spec, code, typeName, mobj);
			break;
		case 'p':
			mta = new MTAQPointer(spec, code, typeName, mobj);
			break;
		case 'f':
			mta = new MTAQFunction(spec, code, typeName, mobj);
			break;
		case 'o':
			mta = new MTAMobject(spec, code, typeName, mobj);
			break;
		case 'S':
			mta = new MTAStruct(spec, code, typeName, mobj);
			break;
		case 'M':
			mta = new MTAQMap(spec, code, typeName, mobj);
			break;
		case 'V':
		case 'A':
			mta = new MTAQVector(spec, code, typeName, mobj);
			break;
		default:
			mta = new MTAAny(spec, code, typeName, mobj);
		}
		// values of configs, fields, args and elements are edited; a meta-only config is not
		if ((mobj instanceof ModelConfig || mobj instanceof ModelField || mobj instanceof ModelArg
				|| mobj instanceof ModelElement) && (spec == null || !spec.isMeta())) {
			mta.setWritable(true);
		}
		mta.setNext(next);
		return mta;
	}
}
