/*
 * Renders the tree toggle column of an extended table and reads its expansion state back on
 * postback. In the header, writeToggleAll writes a hidden field holding the open or unopen node
 * ids, the expand-all and collapse-all links, a hidden span of icon URLs and labels for the client
 * model, and the scripts that wire them up. For each row, writeToggleControlBegin opens a one-row
 * wrapper table with indentation cells, a toggle icon and an open content cell, which
 * writeToggleControlEnd later closes. On postback, decode reads the hidden field, parses its
 * prefix and id list onto the column, and queues an ActionEvent for the update-model phase.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.table.ColumnSortLink;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.tree.AsyncTree;
import com.talrero.caf.faces.component.tree.BaseTreeControl;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.html.table.ExtendedColumnRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;

@ClientSideModel(function="CAF.Tree.Control.Model")
public class BaseTreeControlRenderer extends ExtendedColumnRenderer {

	/**
	 * Pass-through attributes copied onto both the expand-all and the collapse-all link, so each
	 * link can take an access key and tab position.
	 */
	public static final String[] PASSTHRU_SELECT_ALL_ATTRIBUTES = new String[] {
		"accesskey",
		"tabindex"};

	public static final String[] PASSTHRU_BOOLEAN_ALL_ATTRIBUTES = new String[] {
	};

	public static final String[] PASSTHRU_SELECT_ROW_ATTRIBUTES = new String[] {
	};

	public static final String[] PASSTHRU_BOOLEAN_ROW_ATTRIBUTES = new String[] {
	};

	/**
	 * Suffix added to the table client id to name the hidden field; writeToggleAll writes it and
	 * decode reads it, so both must use the same key.
	 */
	public static final String OPEN = "__open";

	/**
	 * Shared-resource defaults, used when an icon has neither an explicit URL nor an active skin
	 * image.
	 */
	protected static final String IMG_BLANK = "/ui/img/blank.gif";

	protected static final String IMG_COLLAPSE_ALL = "/ui/img/controls/TreeControl/collapseAll.gif";
	protected static final String IMG_COLLAPSE = "/ui/img/controls/TreeControl/collapse.gif";
	protected static final String IMG_EXPAND_ALL = "/ui/img/controls/TreeControl/expandAll.gif";
	protected static final String IMG_EXPAND = "/ui/img/controls/TreeControl/expand.gif";
	protected static final String IMG_LOADING = "/ui/img/controls/TreeControl/loading.gif";
	protected static final String IMG_LEAF = "/ui/img/controls/TreeControl/leaf.gif";
	protected static final String IMG_LINE = "/ui/img/controls/TreeControl/line.gif";
	protected static final String IMG_LINE_BOTTOM = "/ui/img/controls/TreeControl/lineBottom.gif";
	protected static final String IMG_LINE_NONE = "/ui/img/controls/TreeControl/lineNone.gif";
	protected static final String IMG_LINE_TOP = "/ui/img/controls/TreeControl/lineTop.gif";

	/**
	 * Skin property names checked by URLUtils.isImageSkinned; each pairs with the IMG_SKIN_ path
	 * below and an IMG_ default above.
	 */
	protected static final String SKIN_COLLAPSE_ALL = "node-collapse-all.gif";
	protected static final String SKIN_EXPAND_ALL = "node-expand-all.gif";
	protected static final String SKIN_COLLAPSE = "node-collapse.gif";
	protected static final String SKIN_EXPAND = "node-expand.gif";
	protected static final String SKIN_LEAF = "node-leaf.gif";
	protected static final String SKIN_LOADING = "node-loading.gif";
	protected static final String SKIN_LINE = "node-line.gif";
	protected static final String SKIN_LINE_BOTTOM = "node-line-bottom.gif";
	protected static final String SKIN_LINE_NONE = "node-line-none.gif";
	protected static final String SKIN_LINE_TOP = "node-line-top.gif";

	protected static final String IMG_SKIN_COLLAPSE_ALL = "/skin/images/node-collapse-all.gif";
	protected static final String IMG_SKIN_EXPAND_ALL = "/skin/images/node-expand-all.gif";
	protected static final String IMG_SKIN_COLLAPSE = "/skin/images/node-collapse.gif";
	protected static final String IMG_SKIN_EXPAND = "/skin/images/node-expand.gif";
	protected static final String IMG_SKIN_LEAF = "/skin/images/node-leaf.gif";
	protected static final String IMG_SKIN_LOADING = "/skin/images/node-loading.gif";
	protected static final String IMG_SKIN_LINE = "/skin/images/node-line.gif";
	protected static final String IMG_SKIN_LINE_BOTTOM = "/skin/images/node-line-bottom.gif";
	protected static final String IMG_SKIN_LINE_NONE = "/skin/images/node-line-none.gif";
	protected static final String IMG_SKIN_LINE_TOP = "/skin/images/node-line-top.gif";

	/**
	 * Script fragments joined around an id: the load handler takes the column id, and the click
	 * handlers take the table id.
	 */
	protected static final String SCRIPT_LOAD_SYNC_HANDLER_1 = "Event.waitUntilLoaded(function(){CAF.model('";
	protected static final String SCRIPT_LOAD_SYNC_HANDLER_2 = "').syncSelected();});";

	protected static final String SCRIPT_CLICK_ALL_HANDLER_1 = "CAF.model('";
	protected static final String SCRIPT_CLICK_ALL_HANDLER_2 = "').expandAll();";

	protected static final String SCRIPT_CLICK_NONE_HANDLER_1 = "CAF.model('";
	protected static final String SCRIPT_CLICK_NONE_HANDLER_2 = "').collapseAll();";

	/**
	 * The row handler's third fragment closes the quoted row id that is inserted between the
	 * second and third fragments.
	 */
	protected static final String SCRIPT_CLICK_ROW_HANDLER_1 = "CAF.model('";
	protected static final String SCRIPT_CLICK_ROW_HANDLER_2 = "').toggle('";
	protected static final String SCRIPT_CLICK_ROW_HANDLER_3 = "');";

	@Override
	public void decode(FacesContext context, UIComponent component) {
		// The superclass decode runs before the type and rendered checks, so it sees every
		// component.
		super.decode(context, component);
		if (!(component instanceof BaseTreeControl)) {
			return;
		}
		// Skip decoding if "rendered" property on component is false.
		if (!component.isRendered()) {
			return;
		}
		// The hidden field is named after the parent table's client id, so a column outside an
		// IExtendedTable has no field to read.
		UIComponent parent = component.getParent();
		if (!(parent instanceof IExtendedTable)) {
			return;
		}

		String tableId = parent.getClientId(context);
		// The values map yields a String array; setSubmittedValue keeps its first entry, and a
		// missing parameter gives null, which leaves the column unchanged.
		Object value = context.getExternalContext().getRequestParameterValuesMap().get(tableId + OPEN);
		setSubmittedValue(context, component, value);
	}

	@Override
	public void encodeBegin(FacesContext context,UIComponent component) throws IOException {
		if (!(component instanceof BaseTreeControl)) {
			return;
		}
		// Suppress rendering if "rendered" property on component is false.
		if (!component.isRendered()) {
			return;
		}
		// Order matters: the superclass opens the cell first and the wrapper table goes inside it;
		// encodeEnd closes them in reverse order.
		super.encodeBegin(context,component);
		writeToggleControlBegin(context,component);
	}

	@Override
	public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
		if (!(component instanceof BaseTreeControl)) {
			return;
		}
		// Suppress rendering if "rendered" property on component is false.
		if (!component.isRendered()) {
			return;
		}
		// The wrapper td, tr and table must be closed before the superclass closes the enclosing
		// cell.
		writeToggleControlEnd(context,component);
		super.encodeEnd(context,component);
	}

	@Override
	protected void writeHeaderContent(FacesContext context,UIComponent component) throws IOException {
		// The toggle-all controls come before the header label, with a space text node between
		// them.
		writeToggleAll(context,component);

		ResponseWriter writer = context.getResponseWriter();
		writer.writeText(" ",null);

		BaseTreeControl column = (BaseTreeControl) component;
		UIComponent header = column.getHeader();

		// A ColumnSortLink header whose sort link is hidden has only its children rendered, so the
		// label appears without the link around it.
		if (header instanceof ColumnSortLink && !column.isShowSortLink()) {
			Iterator<UIComponent> i = header.getChildren().iterator();
			while (i.hasNext()) {
				UIComponent child = i.next();
				renderComponent(context,child);
			}
		}
		else if (header != null) {
			renderComponent(context,header);
		}
	}

	@Override
	protected void writeCellAttributes(FacesContext context,UIComponent component,Object cellClass) throws IOException {
		// Prefixes the tree class to any given class, so a cellClass of "odd" becomes
		// "caf-tree-control odd".
		super.writeCellAttributes(context,component,cellClass == null ? "caf-tree-control" : "caf-tree-control " + cellClass);
	}

	/**
	 * Writes the header-side state and client wiring, and only when the column sits in an
	 * IExtendedTable whose provider is an ITreeContentProvider.
	 */
	protected void writeToggleAll(FacesContext context,UIComponent component) throws IOException {
		UIComponent parent = component.getParent();
		if (!(parent instanceof IExtendedTable)) {
			return;
		}
		IExtendedTable t = (IExtendedTable) parent;
		ITableContentProvider cp = t.getContentProvider();
		if (!(cp instanceof ITreeContentProvider)) {
			return;
		}

		BaseTreeControl tc = (BaseTreeControl) component;

		String collapseAllIcon = getSpecifiedOrDefaultIcon(context,tc.getCollapseAllIcon(),IMG_COLLAPSE_ALL,SKIN_COLLAPSE_ALL,IMG_SKIN_COLLAPSE_ALL);
		String expandAllIcon = getSpecifiedOrDefaultIcon(context,tc.getExpandAllIcon(),IMG_EXPAND_ALL,SKIN_EXPAND_ALL,IMG_SKIN_EXPAND_ALL);

		ITreeContentProvider tcp = (ITreeContentProvider) cp;
		String tableId = parent.getClientId(context);
		String columnId = component.getClientId(context);
		// Picks which id list goes into the hidden field, and also which all-link starts hidden.
		boolean useUnopen = tcp.getUseUnopenModel();

		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("input",component);
		writer.writeAttribute("type","hidden",null);
		writer.writeAttribute("id",tableId + OPEN,null);
		writer.writeAttribute("name",tableId + OPEN,null);

		// Assumes the IExtendedTable parent is also a UIData; any other parent makes this cast
		// throw ClassCastException.
		UIData table = (UIData) parent;
		Map attributes = table.getAttributes();
		// Only an AsyncTree with no open ids yet is opened to its initialDepth attribute, which
		// defaults to 0. This runs before the field value is built, so the field already reflects
		// that expansion.
		if ((tcp.getOpenIds().isEmpty()) && (table instanceof AsyncTree)) {
			int initialDepth = ConvertUtils.intValue(attributes.get("initialDepth"),0);
			TreeUtils.setOpenToDepth(tcp,initialDepth);
		}
		// The field holds a prefix and then the id list, for example "open:" followed by the open
		// ids. setSubmittedValue splits it at the first colon, so the two formats must stay in
		// step.
		String open = ListTools.collectionToString( (useUnopen) ? tcp.getUnopenIds() : tcp.getOpenIds());

		writer.writeAttribute("value",((useUnopen) ? "unopen:" : "open:") + open,null);
		writer.endElement("input");

		writer.startElement("script",component);
		writer.writeAttribute("type","text/javascript",null);
		// Waits for the page to load, then has the column's client model sync its selection.
		writer.writeText(SCRIPT_LOAD_SYNC_HANDLER_1,null);
		writer.writeText(columnId,null);
		writer.writeText(SCRIPT_LOAD_SYNC_HANDLER_2,null);
		writer.endElement("script");

		writer.startElement("a",component);
		writer.writeAttribute("id",columnId + "__expandAll",null);
		StringBuffer b = new StringBuffer(64);
		b.append("javascript:");
		b.append(SCRIPT_CLICK_ALL_HANDLER_1);
		b.append(tableId);
		b.append(SCRIPT_CLICK_ALL_HANDLER_2);
		writer.writeAttribute("href",b.toString(),null);
		// With the unopen model the expand-all link starts hidden and collapse-all shows; with the
		// open model it is the other way round.
		if (useUnopen) {
			writer.writeAttribute("style","display:none;",null);
		}
		writeAttributes(context,component,PASSTHRU_SELECT_ALL_ATTRIBUTES);
		writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ALL_ATTRIBUTES);
		writer.startElement("img",component);
		writer.writeURIAttribute("src",expandAllIcon,null);
		String alt = ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.expandAll");
		writer.writeAttribute("alt",alt,null);
		writer.writeAttribute("title",alt,null);
		writer.writeAttribute("style","border:0;vertical-align:middle;",null);
		writer.endElement("img");
		writer.endElement("a");

		writer.startElement("a",component);
		writer.writeAttribute("id", columnId + "__collapseAll",null);
		b = new StringBuffer(64);
		b.append("javascript:");
		b.append(SCRIPT_CLICK_NONE_HANDLER_1);
		b.append(tableId);
		b.append(SCRIPT_CLICK_NONE_HANDLER_2);
		writer.writeAttribute("href",b.toString(),null);
		if (!useUnopen) {
			writer.writeAttribute("style","display:none;",null);
		}
		writeAttributes(context,component,PASSTHRU_SELECT_ALL_ATTRIBUTES);
		writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ALL_ATTRIBUTES);
		writer.startElement("img",component);
		writer.writeURIAttribute("src",collapseAllIcon,null);
		alt = ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.collapseAll");
		writer.writeAttribute("alt",alt,null);
		writer.writeAttribute("title",alt,null);
		writer.writeAttribute("style","border:0;vertical-align:middle;",null);
		writer.endElement("img");
		writer.endElement("a");

		// A blank spacer image that the indentation and connector cells fill, with the real line
		// drawn as the cell's background.
		String blankImg = URLUtils.createSharedResourceURL(context,IMG_BLANK);

		String collapseIcon = getSpecifiedOrDefaultIcon(context,tc.getCollapseIcon(),IMG_COLLAPSE,SKIN_COLLAPSE,IMG_SKIN_COLLAPSE);
		String expandIcon = getSpecifiedOrDefaultIcon(context,tc.getExpandIcon(),IMG_EXPAND,SKIN_EXPAND,IMG_SKIN_EXPAND);
		String leafIcon = getSpecifiedOrDefaultIcon(context,tc.getLeafIcon(),IMG_LEAF,SKIN_LEAF,IMG_SKIN_LEAF);
		String loadingIcon = getSpecifiedOrDefaultIcon(context,tc.getLoadingIcon(),IMG_LOADING,SKIN_LOADING,IMG_SKIN_LOADING);
		String lineBottomIcon = getSpecifiedOrDefaultIcon(context,tc.getLineBottomIcon(),IMG_LINE_BOTTOM,SKIN_LINE_BOTTOM,IMG_SKIN_LINE_BOTTOM);
		String lineIcon = getSpecifiedOrDefaultIcon(context,tc.getLineIcon(),IMG_LINE,SKIN_LINE,IMG_SKIN_LINE);
		String lineNoneIcon = getSpecifiedOrDefaultIcon(context,tc.getLineNoneIcon(),IMG_LINE_NONE,SKIN_LINE_NONE,IMG_SKIN_LINE_NONE);
		String lineTopIcon = getSpecifiedOrDefaultIcon(context,tc.getLineTopIcon(),IMG_LINE_TOP,SKIN_LINE_TOP,IMG_SKIN_LINE_TOP);

		// The hidden span holds key:'value' pairs for the client model. Icon URLs pass through
		// JSUtils.quote before going into the single-quoted values.
		writer.startElement("span",component);
		writer.writeAttribute("id",columnId + "__data",null);
		writer.writeAttribute("style","display:none;",null);
		writer.writeText("blankImg:'",null);
		writer.writeText(blankImg,null);
		writer.writeText("',",null);
		writer.writeText("collapseIcon:'",null);
		writer.writeText(JSUtils.quote(collapseIcon),null);
		writer.writeText("',",null);
		writer.writeText("expandIcon:'",null);
		writer.writeText(JSUtils.quote(expandIcon),null);
		writer.writeText("',",null);
		writer.writeText("loadingIcon:'",null);
		writer.writeText(JSUtils.quote(loadingIcon),null);
		writer.writeText("',",null);
		writer.writeText("leafIcon:'",null);
		writer.writeText(JSUtils.quote(leafIcon),null);
		writer.writeText("',",null);
		writer.writeText("lineBottomIcon:'",null);
		writer.writeText(JSUtils.quote(lineBottomIcon),null);
		writer.writeText("',",null);
		writer.writeText("lineIcon:'",null);
		writer.writeText(JSUtils.quote(lineIcon),null);
		writer.writeText("',",null);
		writer.writeText("lineNoneIcon:'",null);
		writer.writeText(JSUtils.quote(lineNoneIcon),null);
		writer.writeText("',",null);
		writer.writeText("lineTopIcon:'",null);
		writer.writeText(JSUtils.quote(lineTopIcon),null);
		writer.writeText("',",null);
		writer.writeText("collapseAlt:'",null);
		writer.writeText(ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.collapse"),null);
		writer.writeText("',",null);
		writer.writeText("expandAlt:'",null);
		writer.writeText(ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.expand"),null);
		writer.writeText("',",null);
		writer.writeText("loadingAlt:'",null);
		writer.writeText(ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.loading"),null);
		writer.writeText("',",null);
		// A toggleUrl template with "{0}" where a row id goes; writeToggleControlBegin builds the
		// same script with a quoted row id in that place.
		b = new StringBuffer(64);
		b.append("javascript:");
		b.append(SCRIPT_CLICK_ROW_HANDLER_1);
		b.append(tableId);
		b.append(SCRIPT_CLICK_ROW_HANDLER_2);
		b.append("{0}");
		b.append(SCRIPT_CLICK_ROW_HANDLER_3);
		writer.writeText("toggleUrl:'",null);
		writer.writeText(JSUtils.quote(b.toString()),null);
		writer.writeText("'",null);
		writer.endElement("span");

		// Registers the client add/remove toggle listener for this table and column pair.
		writer.startElement("script",null);
		writer.writeAttribute("type","text/javascript",null);
		writer.writeText("CAF.Tree.Control.registerAddRemoveToggleListener('",null);
		writer.writeText(tableId,null);
		writer.writeText("','",null);
		writer.writeText(columnId,null);
		writer.writeText("');",null);
		writer.endElement("script");
	}

	/**
	 * Opens the per-row wrapper and the content cell; it writes nothing outside a tree-backed
	 * IExtendedTable or when the table reports no current row id.
	 */
	protected void writeToggleControlBegin(FacesContext context,UIComponent component) throws IOException {
		UIComponent parent = component.getParent();
		if (!(parent instanceof IExtendedTable)) {
			return;
		}
		IExtendedTable t = (IExtendedTable) parent;

		String rowId = t.getRowId();
		if (rowId == null) {
			return;
		}

		ITableContentProvider cp = t.getContentProvider();
		if (!(cp instanceof ITreeContentProvider)) {
			return;
		}
		ITreeContentProvider tcp = (ITreeContentProvider) cp;

		BaseTreeControl tc = (BaseTreeControl) component;

		String blankImg = URLUtils.createSharedResourceURL(context,IMG_BLANK);
		String collapseIcon = getSpecifiedOrDefaultIcon(context,tc.getCollapseIcon(),IMG_COLLAPSE,SKIN_COLLAPSE,IMG_SKIN_COLLAPSE);
		String expandIcon = getSpecifiedOrDefaultIcon(context,tc.getExpandIcon(),IMG_EXPAND,SKIN_EXPAND,IMG_SKIN_EXPAND);
		String leafIcon = getSpecifiedOrDefaultIcon(context,tc.getLeafIcon(),IMG_LEAF,SKIN_LEAF,IMG_SKIN_LEAF);
		String lineBottomIcon = getSpecifiedOrDefaultIcon(context,tc.getLineBottomIcon(),IMG_LINE_BOTTOM,SKIN_LINE_BOTTOM,IMG_SKIN_LINE_BOTTOM);
		String lineIcon = getSpecifiedOrDefaultIcon(context,tc.getLineIcon(),IMG_LINE,SKIN_LINE,IMG_SKIN_LINE);
		String lineNoneIcon = getSpecifiedOrDefaultIcon(context,tc.getLineNoneIcon(),IMG_LINE_NONE,SKIN_LINE_NONE,IMG_SKIN_LINE_NONE);
		String lineTopIcon = getSpecifiedOrDefaultIcon(context,tc.getLineTopIcon(),IMG_LINE_TOP,SKIN_LINE_TOP,IMG_SKIN_LINE_TOP);

		// During row iteration the parent client id carries the row index. The stripped form names
		// the table for CAF.model calls, while the full form prefixes element ids so each row's
		// ids are distinct.
		String tableId = TableUtils.stripTrailingRowIndexFromId(parent.getClientId(context));
		String rowClientId = parent.getClientId(context);

		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("table",component);
		writer.writeAttribute("class","caf-tree-control",null);
		writer.startElement("tr",component);

		// One indentation cell per ancestor. A true entry means that ancestor was a last child and
		// has no continuing line, so [false,true] gives a line cell and then an empty-line cell.
		boolean[] lines = tcp.getLastChildAncestors();
		for (int i = 0; i < lines.length; i++) {
			writer.startElement("td",component);
			writer.writeAttribute("class","caf-tree-control",null);
			writer.writeAttribute("style","background-image:url(" + ((lines[i]) ? lineNoneIcon : lineIcon) + ");",null);
			writer.startElement("img",component);
			writer.writeAttribute("src",blankImg,null);
			writer.writeAttribute("alt","",null);
			writer.endElement("img");
			writer.endElement("td");
		}

		StringBuffer b = new StringBuffer(64);
		b.append("javascript:");
		b.append(SCRIPT_CLICK_ROW_HANDLER_1);
		b.append(tableId);
		b.append(SCRIPT_CLICK_ROW_HANDLER_2);
		b.append(JSUtils.quote(rowId));
		b.append(SCRIPT_CLICK_ROW_HANDLER_3);
		String href = b.toString();

		writer.startElement("td",component);
		writer.writeAttribute("class","caf-tree-control",null);
		// Picks the connector. A last child gets lineTop, or lineNone if it is also a first child
		// at depth 0 (a lone root). Any other child gets lineBottom if it is a first child at
		// depth 0, and line otherwise.
		writer.writeAttribute("style","background-image:url(" + ((tcp.isLastChild()) ? ((tcp.getDepth() < 1 && tcp.isFirstChild()) ? lineNoneIcon : lineTopIcon) : ((tcp.getDepth() < 1 && tcp.isFirstChild()) ? lineBottomIcon : lineIcon)) + ");",null);

		boolean hasChildren = tcp.getHasChildren();
		boolean isOpen = tcp.isOpen();

		// The three branches cover every hasChildren/isOpen case and use the same ":__toggle" id,
		// so the client can find the toggle whatever its current state.
		if (hasChildren && (!isOpen)) {
			writer.startElement("a",component);
			writer.writeAttribute("id",rowClientId + ":__toggle",null);
			writer.writeAttribute("href",href,null);
			writer.startElement("img",component);
			writer.writeAttribute("src",expandIcon,null);
			String alt = ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.expand");
			writer.writeAttribute("alt",alt,null);
			writer.writeAttribute("title",alt,null);
			writer.endElement("img");
			writer.endElement("a");
		}
		if (hasChildren && isOpen) {
			writer.startElement("a",component);
			writer.writeAttribute("id",rowClientId + ":__toggle",null);
			writer.writeAttribute("href",href,null);
			writer.startElement("img",component);
			writer.writeAttribute("src",collapseIcon,null);
			String alt = ContextUtils.localizeMessage("render.html.tree.BaseTreeControlRenderer.collapse");
			writer.writeAttribute("alt",alt,null);
			writer.writeAttribute("title",alt,null);
			writer.endElement("img");
			writer.endElement("a");
		}
		// A leaf gets a plain image with no link, because there is nothing to toggle.
		if (!hasChildren) {
			writer.startElement("img",component);
			writer.writeAttribute("id",rowClientId + ":__toggle",null);
			writer.writeAttribute("src",leafIcon,null);
			writer.writeAttribute("alt","",null);
			writer.endElement("img");
		}

		writer.endElement("td");

		// Assumes the component also implements IExtendedColumn, or this cast throws.
		IExtendedColumn column = (IExtendedColumn) component;

		// This content cell is left open for the row's content and is closed by
		// writeToggleControlEnd.
		writer.startElement("td",component);
		writer.writeAttribute("id",rowClientId + ":__content",null);

		String align = column.getAlign();
		// Left and right map to logical start and end classes, and other values in
		// CSSUtils.TEXT_ALIGN_VALUES become "caf-align-" plus the value. Values outside that set
		// add no class.
		if ("left".equals(align)) {
			writer.writeAttribute("class","caf-align-start",null);
		}
		else if ("right".equals(align)) {
			writer.writeAttribute("class","caf-align-end",null);
		}
		else if (CSSUtils.TEXT_ALIGN_VALUES.contains(align)) {
			writer.writeAttribute("class","caf-align-" + align,null);
		}

		boolean nowrap = column.isNowrap();
		if (nowrap) {
			writer.writeAttribute("style","white-space:nowrap",null);
		}
	}

	/**
	 * Closes the td, tr and table opened by writeToggleControlBegin, and writes them
	 * unconditionally.
	 */
	protected void writeToggleControlEnd(FacesContext context,UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.endElement("td");
		writer.endElement("tr");
		writer.endElement("table");
	}

	protected void setSubmittedValue(FacesContext context,UIComponent component,Object object) {
		if (!(component instanceof BaseTreeControl)) {
			return;
		}

		Object value = object;
		// Only the first entry of a multi-valued parameter is used.
		if (value instanceof String[] && ((String[]) value).length > 0) {
			value = ((String[]) value) [0];
		}
		String s = ConvertUtils.toString(value);
		// An absent or empty value, or one without a colon, leaves the column's submitted state
		// unchanged and queues no event.
		if (ConvertUtils.isEmpty(s)) {
			return;
		}
		int colon = s.indexOf(':');
		if (colon == -1) {
			return;
		}
		// Splits at the first colon, so later colons stay in the id part. For example, "unopen:"
		// plus ids sets useUnopen true, while any other prefix, such as "open", sets it false.
		String t = s.substring(0,colon);
		boolean useUnopen = "unopen".equals(t);
		s = s.substring(colon + 1);
		List<String> open = ListTools.stringToList(s);
		BaseTreeControl tc = (BaseTreeControl) component;
		tc.setSubmittedUseUnopen(useUnopen);
		tc.setSubmittedOpenIds(open);

		// The event is queued for UPDATE_MODEL_VALUES, so the submitted ids are applied during
		// that phase and not while decoding.
		ActionEvent event = new ActionEvent(component);
		event.setPhaseId(PhaseId.UPDATE_MODEL_VALUES);
		component.queueEvent(event);
	}

	/**
	 * Passes no skin property, so the result is either the given URL, when it qualifies, or the
	 * shared default.
	 */
	String getSpecifiedOrDefaultIcon(FacesContext context,String specified,String _default) {
		return getSpecifiedOrDefaultIcon(context,specified,_default,null,null);
	}

	/**
	 * Resolution order is: the specified URL if URLUtils.isSafeURLScheme accepts it, then the skin
	 * image if a skin property is given and skinned, and otherwise the shared-resource default.
	 */
	String getSpecifiedOrDefaultIcon(FacesContext context,String specified,String _default,String skinProperty,String skinImage) {
		if (URLUtils.isSafeURLScheme(specified)) {
			return URLUtils.encodeImageURL(context,specified);
		}
		if (skinProperty != null) {
			if (URLUtils.isImageSkinned(context,skinProperty)) {
				return URLUtils.encodeImageURL(context,skinImage);
			}
		}
		return URLUtils.createSharedResourceURL(context,_default);
	}

}
