package com.talrero.caf.faces.data;

import java.util.Collection;

/**
 * A select item that also groups further select item providers.
 */
public interface ISelectItemGroupProvider extends ISelectItemProvider {

	/**
	 * @return A list of ISelectItemProvider instances
	 */
	public Collection<ISelectItemProvider> getSelectItemContentProviders();

}
