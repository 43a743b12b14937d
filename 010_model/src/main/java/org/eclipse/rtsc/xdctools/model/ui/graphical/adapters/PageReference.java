package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

/**
 * This class joins a modelGuid and page name into a single hashable object 
 * 
 */
public class PageReference implements Comparable<PageReference> {
	
	private String modelGuid;
	private String pageName;
	
	/**
	 * Create a reference. 
	 * 
	 * @param modelGuid   non-empty model database identifier
	 * @param pageName    optional page name
	 */
	public PageReference(String modelGuid, String pageName) {
		super();
		this.modelGuid = modelGuid;
		this.pageName = pageName;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(T)
	 */
	public int compareTo(PageReference o) {
		if (o == null) {
			return 1;
		}
		int temp = this.modelGuid.compareTo(o.modelGuid);
		if (temp == 0) {
			if (this.pageName != null && o.pageName != null) {
				temp = this.pageName.compareTo(o.pageName);
			}
		}
		return temp;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PageReference)) {
			return false;
		}
		return (compareTo((PageReference) obj) == 0);
	}
	
	@Override
	public int hashCode() {
		// a missing page name compares equal to any page of the guid, so only the guid is hashed
		return this.modelGuid.hashCode();
	}
	
	/**
	 * Return the non-empty Model Database identifier.
	 * @return non-empty model Database identifier
	 */
	public String getModelGuid() {
		return modelGuid;
	}
	
	/**
	 * Return the name of the page, may be null
	 * @return name of the page, may be null
	 */	
	public String getPageName() {
		return pageName;
	}
	
	@Override
	public String toString() {
		if (this.pageName == null) {
			return this.modelGuid;
		}
		else if (this.modelGuid == null) {
			return '#' + pageName;
		}
		else {		
			return modelGuid + '#' + pageName;
		}
	}
}
