/*
 * Joins content access with refresh control in a single type.
 */
package com.talrero.caf.faces.data;

public interface IRefreshableContentProvider extends IContentProvider, IRefreshable {

}
