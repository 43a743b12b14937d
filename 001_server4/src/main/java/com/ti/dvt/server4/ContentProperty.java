package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Property;

import java.math.BigInteger;

public class ContentProperty extends Property
{
	Object value;
	String name;
	Settings settings;
	String viewName;
	
	public ContentProperty(String viewName){
		this.viewName = viewName;
		settings = Activator.getDefault().getSettings();
	}
	
	public void value(String value)
	{
		this.name = value;
		super.setPropertyName(value);		
	}
	
	public Object getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
		try{
			/*
			 * See if we can convert the value to a hex string.
			 */
			Object hex = parseHex(value);
			if (hex instanceof Long) {
				if(this.getDisplayFormat() == null)
					this.setDisplayFormat("Hex");
				this.setType(Long.class);
				this.value = parseHex(value);
			}
		}catch(Exception e){
			// ignore, not a hex
		}
	}

	public static Object parseHex(String value){
		String clean = null;
		if(value.startsWith("0x")){
			clean = value.substring(2, value.length());
	        BigInteger bigInt = new BigInteger(clean, 16);
	        return bigInt.longValue();
		}
		
		return value;
	}
	
	/*
	 * Overrides each getter/setter method in property and adds check to see if data is backed up for
	 * that particular column property. When changing each value for these properties we need to check
	 * to see if it is already saved locally and if not create a new instance add it.
	 * When getting values we need to return locally cached value (from backing store) instead of the
	 * default from the orig property object
	 */
	public void setWidth(int width) {
		ContentNodeSetting data;
		String key = viewName;

		data = settings.retrieveCacheByKey(key);
		// check entry exists, otherwise we are creating new one
		if (data == null) {
			data = new ContentNodeSetting();
			data.setColumnWidth(this.getPropertyName(), width);
			data.setView(viewName);
			settings.cacheOfNodeData.put(key, data);
		} else if (width != 0) {
			// a zero width is not cached for an existing entry
			data.setColumnWidth(this.getPropertyName(), width);
			data.setView(viewName);
		}
		super.setWidth(width);
	}

	public int getWidth() {
		String key = viewName;
		ContentNodeSetting data = settings.retrieveCacheByKey(key);
		if (data != null) {
			// we can have a value saved but its not one we want
			if(data.getColumnWidth(this.getPropertyName()) == 0){
				return super.getWidth();
			}
			
			Integer intvalue = data
					.getColumnWidth(this.getPropertyName());
			if (intvalue != 0)
				return intvalue.intValue();
		}
		return super.getWidth();
	}

	public Boolean getInvisibile() {
		String key = viewName;
		ContentNodeSetting data = settings.retrieveCacheByKey(key);
		if (data != null) {
			// data.getInivisibleFlagSet is used to check if a instance is set
			// before for this renderer instance
			if (data.getInivisibleFlagSet(this.getPropertyName()))
				return data.getInivisible(this.getPropertyName());
		}
		return super.getInvisibile();
	}

	public void setInvisibile(Boolean invisibile) {
		ContentNodeSetting data;
		String key = viewName;

		data = settings.retrieveCacheByKey(key);
		// check entry exists, otherwise we are creating new one
		if (data == null) {
			data = new ContentNodeSetting();
			// setInivisibleFlagSet is used to set a instance is set before for
			// this renderer instance
			data.setInivisibleFlagSet(this.getPropertyName(), true);
			data.setInivisible(this.getPropertyName(), invisibile);
			data.setView(viewName);
			settings.cacheOfNodeData.put(key, data);
		} else {
			data.setInivisibleFlagSet(this.getPropertyName(), true);
			data.setInivisible(this.getPropertyName(), invisibile);
		}
		super.setInvisibile(invisibile);
	}

	public void setAlignment(int align) {
		ContentNodeSetting data;
		String key = viewName;

		data = settings.retrieveCacheByKey(key);
		// check entry exists, otherwise we are creating new one
		if (data == null) {
			data = new ContentNodeSetting();
			data.setAlignment(this.getPropertyName(), align);
			data.setView(viewName);
			settings.cacheOfNodeData.put(key, data);
		} else if (align != 0) {
			/* Not add if 0 alignment */
			data.setAlignment(this.getPropertyName(), align);
			data.setView(viewName);
		}
		super.setAlignment(align);
	}

	public int getAlignment() {
		String key = viewName;
		ContentNodeSetting data = settings.retrieveCacheByKey(key);

		if (data != null && data.getAlignment(this.getPropertyName()) != 0) {
			Integer alignment = data.getAlignment(this
					.getPropertyName());
			if (alignment != 0)
				return alignment;
		}
		return super.getAlignment();
	}

	public void setDisplayFormat(Object displayFormat) {
		ContentNodeSetting data;
		String key = viewName;

		data = settings.retrieveCacheByKey(key);
		// check entry exists, otherwise we are creating new one
		if (data == null) {
			data = new ContentNodeSetting();
			data.setDisplayFormat(this.getPropertyName(), displayFormat);
			data.setView(viewName);
			settings.cacheOfNodeData.put(key, data);
		} else {
			data.setDisplayFormat(this.getPropertyName(), displayFormat);
			data.setView(viewName);
		}
		super.setDisplayFormat(displayFormat);
	}

	public Object getDisplayFormat() {
		String key = viewName;
		ContentNodeSetting data = settings.retrieveCacheByKey(key);
		if (data != null
				&& data.getDisplayFormat(this.getPropertyName()) != null) {
			Object value = data.getDisplayFormat(this
					.getPropertyName());
			if (value != null)
				return value;
		}
		return super.getDisplayFormat();
	}

}
