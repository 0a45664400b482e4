package com.talrero.caf.faces.render.html.search;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.render.BaseRenderer;

//CSOFF
@ClientSideModel(function = "CAF.Output.Model")
public class SearchBarRenderer extends BaseRenderer {
}
