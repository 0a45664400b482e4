/*
 * Attachments provider that can switch WebDAV use on or off and refresh.
 */
package com.talrero.caf.faces.data.attachments;

public interface IWebDavAwareAttachmentsProvider extends IAttachmentsProvider {

	public boolean isUseWebDav();

	public void setUseWebDav(boolean b);

	public void refresh();
}
