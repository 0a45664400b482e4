/*
 * Renders portlet URL links with the inherited href-link rendering and declares CAF.Link.Model as
 * their client-side model function.
 */
package com.talrero.caf.faces.render.html.portleturl;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.render.html.output.HRefLinkRenderer;

@ClientSideModel(function="CAF.Link.Model")
public class PortletUrlLinkRenderer
	extends HRefLinkRenderer {

}
