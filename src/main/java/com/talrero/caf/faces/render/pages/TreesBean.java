/*
 * Builds a fixed two-level tree of places once, in the constructor, and hands it out through one
 * tree provider, so the tree's state stays with the bean.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.data.tree.object.DefaultNode;
import com.talrero.caf.faces.data.tree.object.NodeTreeContentProvider;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Page bean of render/tree.xhtml: a small tree of places, kept in the session.
 */
public class TreesBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private final NodeTreeContentProvider places;

	public TreesBean() {
		DefaultNode europe = new DefaultNode("Europe", "europe");
		DefaultNode france = new DefaultNode("France", "france");
		// Children are attached before the roots go to the provider. Europe holds France (which
		// holds Paris) and Spain, and Asia holds Japan.
		france.addChild(new DefaultNode("Paris", "paris"));
		europe.addChild(france);
		europe.addChild(new DefaultNode("Spain", "spain"));
		DefaultNode asia = new DefaultNode("Asia", "asia");
		asia.addChild(new DefaultNode("Japan", "japan"));
		places = new NodeTreeContentProvider(Arrays.asList(europe, asia));
	}

	public NodeTreeContentProvider getPlaces() { return places; }
}
