/*
 * Writes the current tree row's structure as comma-separated JavaScript name:value pairs, after
 * the superclass's cell output. The pairs are parentId, childIds, depth, the first/last child
 * flags, the last-child ancestor flags, and then either loading or isOpen. The client script of
 * the extended table reads these pairs. All values come from the parent component's tree content
 * provider, so the parent must already be positioned on the row being rendered. If the parent is
 * not an extended table with a tree content provider, only the superclass output is written.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.html.table.ExtendedColumnRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Tree column renderer. Simply renders row data in JavaScript
 * format that can be used by extended table JS client scripting.
 */
public class TreeRowDataColumnRenderer extends ExtendedColumnRenderer
{
	//-------------------------------------------------------------------------
	// Superclass implementation
	//-------------------------------------------------------------------------

	/**
	 * Renders the column cell.
	 */
	public void encodeBegin(FacesContext context, UIComponent component)
		throws IOException
	{
		super.encodeBegin(context, component);
		UIComponent treeComponent = component.getParent();
		if (!( treeComponent instanceof IExtendedTable)) return;
		ITableContentProvider provider = ((IExtendedTable) treeComponent).getContentProvider();
		if (!( provider instanceof ITreeContentProvider)) return;
		ITreeContentProvider tree = (ITreeContentProvider) provider;
		ResponseWriter writer = context.getResponseWriter();

		// Identifiers are wrapped in single quotes, so each is passed through JSUtils.quote first.
		writer.writeText("parentId:'", null);
		writer.writeText(JSUtils.quote(tree.getParentId()), null);
		writer.writeText("'", null);

		writer.writeText(", ", null);
		writer.writeText("childIds:[", null);
		for (Iterator<String> i = tree.getChildIds(); i.hasNext();)
		{
			writer.writeText("'", null);
			writer.writeText(JSUtils.quote(i.next()), null);
			writer.writeText("'", null);
			// The comma goes only between entries, so children a, b and c give ['a','b','c'], and
			// a leaf gives [].
			if (i.hasNext()) writer.writeText(",", null);
		}
		writer.writeText("]", null);

		writer.writeText(", ", null);
		writer.writeText("depth:", null);
		writer.writeText(String.valueOf(tree.getDepth()), null);

		writer.writeText(", ", null);
		writer.writeText("isFirstChild:", null);
		writer.writeText((tree.isFirstChild() ? "true" : "false"), null);

		writer.writeText(", ", null);
		writer.writeText("isLastChild:", null);
		writer.writeText((tree.isLastChild() ? "true" : "false"), null);

		writer.writeText(", ", null);
		writer.writeText("lastChildAncestors:[", null);
		// One flag per array entry, so [true,false] is written as lastChildAncestors:[true,false].
		boolean[] ancestors = tree.getLastChildAncestors();
		for (int i = 0; i < ancestors.length; i++)
		{
			if (i > 0) writer.writeText(",", null);
			writer.writeText((ancestors[i] ? "true" : "false"), null);
		}
		writer.writeText("]", null);

		// TreeUtils.isRowLoading is true only for an open async node that has children at or below
		// the initial or refill depth; such a row gets a loading pair instead of isOpen.
		boolean loading = TreeUtils.isRowLoading(context, (UIData) treeComponent);
		if (loading)
		{
			writer.writeText(", ", null);
			writer.writeText("loading:", null);
			// This branch runs only when loading is set, so it always writes true.
			writer.writeText((loading ? "true" : "false"), null);
		}
		else
		{
			writer.writeText(", ", null);
			writer.writeText("isOpen:", null);
			writer.writeText((tree.isOpen() ? "true" : "false"), null);
		}
	}
}
