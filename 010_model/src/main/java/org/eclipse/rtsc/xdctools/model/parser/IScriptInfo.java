/*
 * Describes how a configuration value relates to the script: whether it is persistent, and whether
 * it is mapped, with the id and property it maps to. Defaults supplies a persistent, unmapped base
 * whose mapping getters throw, plus value-based equals and hashCode.
 */
package org.eclipse.rtsc.xdctools.model.parser;

public interface IScriptInfo {

    boolean isPersistent();

    boolean isMapped();
    /**
     * Meaningful only when isMapped is true.
     */
    String getMappedId();
    String getMappedProperty();
    
    abstract static class Defaults implements IScriptInfo {

    		@Override
    		public boolean isPersistent() {
    			return true;
    		}
    		
    		@Override
    		public boolean isMapped() {
    			return false;
    		}
    		
    		@Override
    		public String getMappedId() {
    			throw new UnsupportedOperationException();
    		}
    		
    		@Override
    		public String getMappedProperty() {
    			throw new UnsupportedOperationException();
    		}
    		
    		/**
    		 * Compares the two flags and, only when both infos are mapped, the id and property, so
    		 * two persistent unmapped infos are equal whatever their classes.
    		 */
    		@Override
        		public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            if (!(obj instanceof IScriptInfo))
                return false;
            IScriptInfo si = (IScriptInfo) obj;
    			if (isPersistent() != si.isPersistent())
    				return false;
    			if (isMapped() != si.isMapped())
    				return false;
    			if (isMapped()) {
    				if (!getMappedId().equals(si.getMappedId()))
    					return false;
    				if (!getMappedProperty().equals(si.getMappedProperty()))
    					return false;
    			}
    			return true;
    		}
        	
    		@Override
        	public int hashCode() {
        	boolean isMapped = isMapped();
    			// The flags set the low bits: persistent adds 1 and mapped adds 2, so a persistent
    			// unmapped info hashes to 1, and mapped infos also XOR in the id and property
    			// hashes.
    			int hc = (isPersistent() ? 1 : 0) + (isMapped ? 2 : 0);
    			if (isMapped)
    				hc ^= getMappedId().hashCode() ^getMappedProperty().hashCode();
    			return hc;
        	}
    }
}
