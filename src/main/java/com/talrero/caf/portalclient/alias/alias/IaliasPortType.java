package com.talrero.caf.portalclient.alias.alias;

import com.talrero.caf.portalclient.impl.AliasValue;

/**
 * Remote alias operations that all share one five-argument shape. Callers fill in only the
 * arguments they need and pass null or false for the rest.
 */
public interface IaliasPortType {

	/**
	 * Create a new alias entry that will be valid in the 
	 * applicable context (first three arguments [istype-type-id]). If key already exists, 
     * the previous entry will be overwritten. 
     * This method does not do any verification on the type value.
	 * @param aliasOrType Alias or type.
	 * @param type Type.
	 * @param alias Alias.
	 * @param overwrite Whether an existing record with the same alias should be 
	 * overwritten. If false and alias already exists, nothing happens. 
	 * @param value
	 */
	void createalias(
			java.lang.String aliasOrType, 
			java.lang.String type, 
			java.lang.Object alias, 
			boolean overwrite, 
			java.lang.Object value);

	/**
	 * Find the alias entry with key and return the AliasValue.
	 * The return is null if the key is invalid.
	 * @param aliasOrType Alias or type.
	 * @param type Type.
	 * @param alias Alias.
	 * @param overwrite Whether an existing record with the same alias should be 
	 * overwritten. If false and alias already exists, nothing happens. 
	 * @param value
	 */
	AliasValue lookupalias(
			java.lang.String aliasOrType, 
			java.lang.String type, 
			java.lang.Object alias, 
			boolean overwrite, 
			java.lang.Object value);

	/**
	 * Remove an existing the alias entry with key as key.
	 * @param aliasOrType Alias or type.
	 * @param type Type.
	 * @param alias Alias.
	 * @param overwrite Whether an existing record with the same alias should be 
	 * overwritten. If false and alias already exists, nothing happens. 
	 * @param value
	 */
	void removealias(
			java.lang.String aliasOrType, 
			java.lang.String type, 
			java.lang.Object alias, 
			boolean overwrite, 
			java.lang.Object value);
	
}
