/*
 * Renders a multi-select as two lists with buttons between them: an "available" list, select and
 * deselect buttons, a "selected" list, then optional move-up, add-other and move-down buttons.
 * encodeEnd fixes that order and then calls the inherited writeHiddenInput and writeScripts and
 * adds an empty drag container. The items are split into available and selected only once per
 * request, by writeItems through the recursive separateItems. The split is cached in the request
 * map, so the second writeList call reuses the first call's work. Each button icon comes from
 * getSpecifiedOrDefaultIcon.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.select.SortedSelectItemsIterator;
import com.talrero.caf.faces.component.select.TopSelectItemsIterator;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Render an HTML <div id="*">
 */
@ClientSideModel(function="CAF.Select.Swapbox.Model", base="wm_cafshared", scripts=@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/swapbox.js", library="controls/standard/swapbox"))
public class SelectManySwapboxRenderer
extends SelectManyEnhancedListboxRenderer
{
    /**
     * Names of component attributes copied onto each list element by writeSelectAttributes through
     * the inherited writeAttributes.
     */
    public static final String [] PASSTHRU_COMPONENT_ATTRIBUTES = {
			"title",
			"dir",
			"lang",
	};

    /**
     * Empty, so the writeBooleanAttributes call in writeSelectAttributes is given no attribute
     * names.
     */
    public static final String [] PASSTHRU_BOOLEAN_ATTRIBUTES = {
   	};
    
    /**
     * Default icon paths, turned into shared resource URLs when the component gives no usable icon
     * attribute and the skin does not supply the image.
     */
    protected static final String IMG_SELECT = "/ui/img/controls/Swapbox/right.gif";
    protected static final String IMG_DESELECT = "/ui/img/controls/Swapbox/left.gif";
    protected static final String IMG_SELECT_ALL = "/ui/img/controls/Swapbox/right-all.gif";
    protected static final String IMG_DESELECT_ALL = "/ui/img/controls/Swapbox/left-all.gif";
    protected static final String IMG_MOVE_UP = "/ui/img/controls/Swapbox/up.gif";
    protected static final String IMG_MOVE_DOWN = "/ui/img/controls/Swapbox/down.gif";
    protected static final String IMG_ADD_OTHER= "/ui/img/controls/Swapbox/add.gif";
    
    /**
     * Names of component attributes whose value, if it passes URLUtils.isSafeURLScheme, replaces
     * the matching default icon.
     */
    protected static final String ATTR_SELECT_ICON = "selectIcon";
    protected static final String ATTR_DESELECT_ICON = "deselectIcon";
    protected static final String ATTR_SELECT_ALL_ICON = "selectAllIcon";
    protected static final String ATTR_DESELECT_ALL_ICON = "deselectAllIcon";
    protected static final String ATTR_MOVE_UP_ICON = "moveUpIcon";
    protected static final String ATTR_MOVE_DOWN_ICON = "moveDownIcon";
    protected static final String ATTR_ADD_OTHER_ICON = "addOtherIcon";
    
    /**
     * Skin property names checked with URLUtils.isImageSkinned to decide whether the skin supplies
     * the icon.
     */
    protected static final String SKIN_SELECT = "move-right.gif";
    protected static final String SKIN_DESELECT = "move-left.gif";
    protected static final String SKIN_SELECT_ALL = "move-right-all.gif";
    protected static final String SKIN_DESELECT_ALL = "move-left-all.gif";
    protected static final String SKIN_MOVE_UP = "move-up.gif";
    protected static final String SKIN_MOVE_DOWN = "move-down.gif";
    protected static final String SKIN_ADD_OTHER = "add-option.gif";
    
    /**
     * Image paths encoded and used when the matching skin property above is reported as skinned.
     */
    protected static final String IMG_SKIN_SELECT = "/skin/images/move-right.gif";
    protected static final String IMG_SKIN_DESELECT = "/skin/images/move-left.gif";
    protected static final String IMG_SKIN_SELECT_ALL = "/skin/images/move-right-all.gif";
    protected static final String IMG_SKIN_DESELECT_ALL = "/skin/images/move-left-all.gif";
    protected static final String IMG_SKIN_MOVE_UP = "/skin/images/move-up.gif";
    protected static final String IMG_SKIN_MOVE_DOWN = "/skin/images/move-down.gif";
    protected static final String IMG_SKIN_ADD_OTHER= "/skin/images/add-option.gif";
    
    /**
     * Empty collection passed as the values argument to writeItem and writeGroup in writeItems.
     */
    protected static final Collection<?> DUMMY_VALUES = Collections.emptyList();

    /**
     * Render the component
     *
     * @param context
     * @param component
     * @throws IOException
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // Do not encode if not rendered
        if (!component.isRendered()) {
            // Nothing is written for an unrendered component, not even the scripts.
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
                
        writer.startElement("div", component);
        writeContainerAttributes(context, component);
        // The "available" call computes and caches the split that the "selected" call below then
        // reads back from the request map.
        writeList(context, component, "available");
        writeSwapButtons(context, component);
        writeList(context, component, "selected");
        writeMoveButtons(context, component);
        writeHiddenInput(context, component);
        writeDragContainer(context, component);
        writeScripts(context, component);
        writer.endElement("div");
    }

    /**
     * Write the CSS classes for the component
     * @param context The JSF context
     * @param component The component
     */
    @Override
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();

        // For example, disabled="true" produces class "caf-swapbox disabled", and anything
        // ConvertUtils.isTrue rejects leaves just "caf-swapbox".
        boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));

        StringBuffer cls = new StringBuffer(64);
        cls.append("caf-swapbox");
        if (disabled) {
        	cls.append(" disabled");
        }
        writer.writeAttribute("class", cls.toString(), null);
    }


    /**
     * Write a list box with associated label
     * @throws IOException 
     */
    protected void writeList(FacesContext context, UIComponent component, String type) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);
		// For client id "f:sb" and type "available" this gives "f:sb__available".
		// writeSelectAttributes puts the same id on the list, so the label's for attribute points
		// at it.
		String listId = id + "__" + type;
				
		writer.startElement("div", component);
		writer.writeAttribute("class", "caf-swapbox-primary-section", null);
		
		// Write the label
        String label = ConvertUtils.toString(component.getAttributes().get(type + "Label"));
        // The label comes from the "availableLabel" or "selectedLabel" attribute. When that is
        // empty it falls back to a localized message whose key ends in the type plus ".label".
        if (ConvertUtils.isEmpty(label)) {
            label = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer." + type + ".label");
        }
        writer.startElement("label", component);
        writer.writeAttribute("for", listId, null);
        writer.writeAttribute("class", "caf-title", null);
        writer.writeText(label, null);
        writer.endElement("label");

        // Write the select list
        writer.startElement("ol", component);
        // Attributes must be written after startElement("ol") and before any child content, so
        // writeItems runs last.
        writeSelectAttributes(context, component, type);
        writeItems(context, component, type);
        writer.endElement("ol");
        writer.endElement("div");
	}


    /**
     * Write the container's id, classes and option attributes
     * @param context
     * @param component
     * @throws IOException
     */
    protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);
        writeCSSClasses(context, component);
        // The caf:other and caf:move flags are written only when true. The same two attributes
        // decide which buttons writeMoveButtons emits.
        boolean other = ConvertUtils.isTrue(component.getAttributes().get("other"));
        if (other) {
            writer.writeAttribute("caf:other", "true", null);
        }
        boolean move = ConvertUtils.isTrue(component.getAttributes().get("move"));
        if (move) {
            writer.writeAttribute("caf:move", "true", null);
        }
        // "server" when the inherited isFilterable says so, otherwise "client".
        writer.writeAttribute("caf:filterable", isFilterable(context, component) ? "server" : "client", null);
        writeModelAttribute(context, component);
    }


    /**
     * Writes the id, classes, tabindex, accesskey, height style and passthrough attributes of one
     * list. The id suffix is the type, "available" or "selected".
     */
    protected void writeSelectAttributes(FacesContext context, UIComponent component, String type) throws IOException {
        Map<String, Object> attributes = component.getAttributes();
        ResponseWriter writer = context.getResponseWriter();
        String id = component.getClientId(context);

        // Write the ID
        writer.writeAttribute("id", id + "__" + type, null);

        // Additional style
        Object width = attributes.get("width");
        Object styleClass = attributes.get("styleClass");
        StringBuffer cls = new StringBuffer(64);
        cls.append("caf-listbox");
        // The width attribute is used as a CSS class name, not a length. For example width
        // "input20" gives "caf-listbox input20", and no width gives "caf-listbox input10".
        if (width != null) {
        	cls.append(" ").append(width);
        } else {
        	cls.append(" input10");
        }
        if (styleClass != null) {
        	cls.append(" ").append(styleClass);
        }
        writer.writeAttribute("class", cls.toString(), null);

        // Write the rest of the attributes
        String tabindex = ConvertUtils.toString(attributes.get("tabindex"));
        // An empty or missing tabindex becomes "0", so each list stays in the tab order.
        if (ConvertUtils.isEmpty(tabindex)) {
        	tabindex = "0";
        }
        writer.writeAttribute("tabindex", tabindex, null);
        
        String accesskey = ConvertUtils.toString(attributes.get("accesskey"));
        if (!ConvertUtils.isEmpty(accesskey)) {
            writer.writeAttribute("accesskey", accesskey, null);
        }

        // The height is 1.3em per unit of getSize. A size of 10 gives about 13em, and since a
        // double is appended, the number may carry a long decimal.
        double size = getSize(context, component) * 1.3F;
        String style = ConvertUtils.toString(attributes.get("style"));
        StringBuffer b = new StringBuffer(64);
        b.append("height:").append(size).append("em;");
        // The component's own style comes after the computed height, so a height in that style
        // takes effect over it.
        b.append(style);
        writer.writeAttribute("style", b.toString(), null);
        
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }


    /**
     * Write the swap buttons
     * @throws IOException 
     */
    protected void writeSwapButtons(FacesContext context, UIComponent component) throws IOException {
        // Writes two rows of links: select/deselect and selectall/deselectall. Each link's id
        // suffix matches the CAF.Select.Swapbox function it calls with the client id.
        String id = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();
		
        writer.startElement("div", component);
		writer.writeAttribute("class", "caf-swapbox-secondary-section", null);

        // Offsets the button block downward by half the list size. For example, size 10 gives
        // "top:5.0em;".
        double size = getSize(context, component)/2;
        writer.writeAttribute("style", "top:"+ size + "em;", null);
        
		// Select buttons
		writer.startElement("div", component);
		writer.startElement("a", component);
		writer.writeAttribute("id", id + "__select", null);
		// The client id is placed inside single quotes in the script call.
		writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.select('" + id + "')", null);
        writer.startElement("img", component);
        // The attribute URL is used first, then the skinned image, then the shared default.
        String url = getSpecifiedOrDefaultIcon(context, component, ATTR_SELECT_ICON, IMG_SELECT, SKIN_SELECT, IMG_SKIN_SELECT);
        writer.writeURIAttribute("src", url, null);
        // The same localized text serves as both alt and title.
        String alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.select.label");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;", null);
        writer.endElement("img");
		writer.endElement("a");
		// A non-breaking space separates the two links in the row.
		writer.writeText("\u00a0", null);
		writer.startElement("a", component);
		writer.writeAttribute("id", id + "__deselect", null);
		writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.deselect('" + id + "')", null);
        writer.startElement("img", component);
        url = getSpecifiedOrDefaultIcon(context, component, ATTR_DESELECT_ICON, IMG_DESELECT, SKIN_DESELECT, IMG_SKIN_DESELECT);
        writer.writeURIAttribute("src", url, null);
        alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.deselect.label");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;", null);
        writer.endElement("img");
		writer.endElement("a");
		writer.endElement("div");

		// Select All buttons
		writer.startElement("div", component);
		writer.startElement("a", component);
		writer.writeAttribute("id", id + "__selectall", null);
		writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.selectall('" + id + "')", null);
        writer.startElement("img", component);
        url = getSpecifiedOrDefaultIcon(context, component, ATTR_SELECT_ALL_ICON, IMG_SELECT_ALL, SKIN_SELECT_ALL, IMG_SKIN_SELECT_ALL);
        writer.writeURIAttribute("src", url, null);
        alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.selectall.label");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;", null);
        writer.endElement("img");
		writer.endElement("a");
		writer.writeText("\u00a0", null);
		writer.startElement("a", component);
		writer.writeAttribute("id", id + "__deselectall", null);
		writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.deselectall('" + id + "')", null);
        writer.startElement("img", component);
        url = getSpecifiedOrDefaultIcon(context, component, ATTR_DESELECT_ALL_ICON, IMG_DESELECT_ALL, SKIN_DESELECT_ALL, IMG_SKIN_DESELECT_ALL);
        writer.writeURIAttribute("src", url, null);
        alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.deselectall.label");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;", null);
        writer.endElement("img");
		writer.endElement("a");
		writer.endElement("div");

		writer.endElement("div");
	}

    
    /**
     * Write the move buttons
     * @throws IOException 
     */
    protected void writeMoveButtons(FacesContext context, UIComponent component) throws IOException {
        String id = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();
		
        // The move block uses the same section class as the swap buttons, so both sit between or
        // beside the lists.
        writer.startElement("div", component);
		writer.writeAttribute("class", "caf-swapbox-secondary-section", null);

		boolean other = ConvertUtils.isTrue(component.getAttributes().get("other"));
		boolean move = ConvertUtils.isTrue(component.getAttributes().get("move"));

        // When both add-other and move buttons are shown, the block is raised by half an em. For
        // example, size 10 gives top:4.5em, and with only one flag it gives 5.0em.
        double size = getSize(context, component)/2 + ((other && move) ? -0.5F : 0.0F);
        writer.writeAttribute("style", "top:"+ size + "em;", null);

		// Each button that is written closes the current row div and opens a new one, so buttons
		// stack vertically. The last open div is closed after the move-down link. With neither
		// flag, one empty row is written.
		writer.startElement("div", component);
		if (move) {
			// Move buttons
			writer.startElement("a", component);
			writer.writeAttribute("id", id + "__moveup", null);
			writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.moveup('" + id + "')", null);
	        writer.startElement("img", component);
	        String url = getSpecifiedOrDefaultIcon(context, component, ATTR_MOVE_UP_ICON, IMG_MOVE_UP, SKIN_MOVE_UP, IMG_SKIN_MOVE_UP);
	        writer.writeURIAttribute("src", url, null);
	        String alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.moveup.label");
	        writer.writeAttribute("alt", alt, null);
	        writer.writeAttribute("title", alt, null);
	        writer.writeAttribute("style", "border:0;", null);
	        writer.endElement("img");
			writer.endElement("a");
			writer.writeText("\u00a0", null);
	        writer.endElement("div");
	        writer.startElement("div", component);
		}

		if (other) {
			// Add Other button
			writer.startElement("a", component);
			writer.writeAttribute("id", id + "__other", null);
			// Unlike the other buttons, this one calls CAF.Select.addOther, not a function under
			// CAF.Select.Swapbox.
			writer.writeAttribute("href", "javascript:CAF.Select.addOther('" + id + "')", null);
	        writer.startElement("img", component);
	        String url = getSpecifiedOrDefaultIcon(context, component, ATTR_ADD_OTHER_ICON, IMG_ADD_OTHER, SKIN_ADD_OTHER, IMG_SKIN_ADD_OTHER);
	        writer.writeURIAttribute("src", url, null);
	        String alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.addother.label");
	        writer.writeAttribute("alt", alt, null);
	        writer.writeAttribute("title", alt, null);
	        writer.writeAttribute("style", "border:0;", null);
	        writer.endElement("img");
			writer.endElement("a");
	        writer.endElement("div");
			writer.startElement("div", component);
		}

		// Move-down goes into the last row, below add-other when both are present.
		if (move) {
			// Move buttons
	        writer.startElement("a", component);
			writer.writeAttribute("id", id + "__movedown", null);
			writer.writeAttribute("href", "javascript:CAF.Select.Swapbox.movedown('" + id + "')", null);
	        writer.startElement("img", component);
	        String url = getSpecifiedOrDefaultIcon(context, component, ATTR_MOVE_DOWN_ICON, IMG_MOVE_DOWN, SKIN_MOVE_DOWN, IMG_SKIN_MOVE_DOWN);
	        writer.writeURIAttribute("src", url, null);
	        String alt = ContextUtils.localizeMessage("render.html.select.SelectManySwapboxRenderer.movedown.label");
	        writer.writeAttribute("alt", alt, null);
	        writer.writeAttribute("title", alt, null);
	        writer.writeAttribute("style", "border:0;", null);
	        writer.endElement("img");
	        writer.endElement("a");
		}

	    writer.endElement("div");
        writer.endElement("div");
	}


    /**
     * Writes the items of one list. On the first call for a component in a request it splits the
     * items and caches three request-map entries: the values, the available tree and the selected
     * map. Later calls reuse that cache.
     */
    protected void writeItems(FacesContext context, UIComponent component, String type) throws IOException {
        // The key combines the renderer class name and client id, so two swapboxes rendered in the
        // same request keep separate caches.
        String key = getClass().getName() + "#" + component.getClientId(context);
        Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
        boolean sortByLabel = (component instanceof SelectOne && ((SelectOne) component).isSortByLabel())
        		|| (component instanceof SelectMany && ((SelectMany) component).isSortByLabel());

        Collection<Object> values = (Collection<Object>) requestMap.get(key + "/values");
        DefaultSelectItemGroupProvider available = (DefaultSelectItemGroupProvider) requestMap.get(key + "/available");
        Map<Object,ISelectItemProvider> selected = (Map<Object,ISelectItemProvider>) requestMap.get(key + "/selected");

        // A missing values entry means no earlier call this request. A copy of the component's
        // values is what gets cached.
        if (values == null) {
        	values = (Collection<Object>) getValues(context, component);
        	List<Object> valuesCopy = new ArrayList<Object>(values);
        	
        	available = new DefaultSelectItemGroupProvider();
        	// Insertion order is preserved, so the selected map follows the order in which
        	// separateItems visits items, which is label order when sorting.
        	selected = new LinkedHashMap<Object,ISelectItemProvider>(values.size());

        	// Only top-level items are iterated here; separateItems walks into groups recursively.
        	Iterator<ISelectItemProvider> items = new TopSelectItemsIterator(component);
            if (sortByLabel) {
            	items = new SortedSelectItemsIterator(items, component);
            }
            while (items.hasNext()) {
            	ISelectItemProvider item = items.next();
            	separateItems(context, component, item, values, available, selected);
            }

        	// Cache the computed values in the request so that rendering the other list
        	// reuses them instead of recomputing them
        	requestMap.put(key + "/values", valuesCopy);
            requestMap.put(key + "/available", available);
        	requestMap.put(key + "/selected", selected);
        }

    	// Any type other than "selected" writes the available tree, with groups sent through
    	// writeGroup.
    	if (!"selected".equals(type)) {
    		for (Iterator<ISelectItemProvider> i = available.getSelectItemContentProviders().iterator(); i.hasNext(); ) {
    			ISelectItemProvider item = i.next();
    			if (item instanceof ISelectItemGroupProvider) {
    				writeGroup(context, component, (ISelectItemGroupProvider) item, DUMMY_VALUES);
    			} else {
    	            writeItem(context, component, item, DUMMY_VALUES);
    			}
            }
    	} else {
    		boolean other = ConvertUtils.isTrue(component.getAttributes().get("other"));

    		// With sortByLabel, selected items are written in map order, which is label order.
    		if (sortByLabel) {
    			for (Iterator<ISelectItemProvider> i = selected.values().iterator(); i.hasNext(); ) {
    				ISelectItemProvider item = i.next();
    				writeItem(context, component, item, DUMMY_VALUES);
    			}
    		}
			
    		// Otherwise the component values are walked in their own order. A value with an item
    		// is written only when not sorting. A value with no item is written as a new item
    		// labelled by getStringValue, but only when "other" is on. For example, with values
    		// [b, x], items a and b, no sorting and other on, the output is b, then x.
    		if (!sortByLabel || other) {
    			for (Iterator<Object> i = values.iterator(); i.hasNext(); ) {
    				Object value = i.next();
    				ISelectItemProvider item = selected.get(value);
    				if (item == null) {
    					if (other) {
    						String label = getStringValue(context, component, value);
    						item = new DefaultSelectItemProvider(label, value);
    	    	            writeItem(context, component, item, DUMMY_VALUES);
    					}
    				} else if (!sortByLabel) {
        	            writeItem(context, component, item, DUMMY_VALUES);
    				}
    			}
    		}
    	}
    }

    
    /**
     * Distributes one item: leaves go into selected (keyed by value) or available, and groups are
     * rebuilt recursively in available.
     */
    protected void separateItems(FacesContext context, UIComponent component, ISelectItemProvider item, Collection<?> values, DefaultSelectItemGroupProvider available, Map<Object,ISelectItemProvider> selected) {
    	// A filterable group receives the renderer's filter before its children are read.
    	if (item instanceof IFilterableSelectItemGroupProvider) {
    		((IFilterableSelectItemGroupProvider) item).setFilter(getFilter(context, component));
    	}
    	// A group is copied as a DefaultSelectItemGroupProvider into available; its unselected
    	// children are added into the copy, and its selected children into selected.
    	if (item instanceof ISelectItemGroupProvider) {
    		// The copied group is added to available even when every child ends up selected, so it
    		// can be left empty.
    		DefaultSelectItemGroupProvider group = new DefaultSelectItemGroupProvider();
    		available.add(group);
    		
    		group.setDescription(item.getDescription());
    		group.setDisabled(item.isDisabled());
    		group.setIcon(item.getIcon());
    		group.setLabel(item.getLabel());
    		group.setStyle(item.getStyle());
    		group.setValue(item.getValue());
    		
			Iterator<ISelectItemProvider> items = ((ISelectItemGroupProvider) item).getSelectItemContentProviders().iterator();
			// Children are sorted by label under the same condition as the top level.
			if ((component instanceof SelectOne && ((SelectOne) component).isSortByLabel())
					|| (component instanceof SelectMany && ((SelectMany) component).isSortByLabel())) {
				items = new SortedSelectItemsIterator(items, component);
			}
			while (items.hasNext()) {
				separateItems(context, component, items.next(), values, group, selected);
			}
    	} else {
			Object value = item.getValue();

			if (hasSelectedValue((UIInput) component, values, value)) {
	        	// An array value is keyed by its first element, or by null when the array is
	        	// empty.
	        	if (value instanceof String[]) {
	        		value = ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
	        	}
	        	// If two items share a value, the later item replaces the earlier one in the map
	        	// but keeps the earlier position.
	        	selected.put(value, item);
			} else {
				available.add(item);
			}
		}
    }
    
    
    /**
     * Write the container used while dragging items
     * @param context
     * @param component
     * @throws IOException 
     */
	protected void writeDragContainer(FacesContext context, UIComponent component) throws IOException {
        // Writes an empty list with id suffix "__dragcontainer" and class "caf-drag-container".
        String id = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();
        writer.startElement("ol", component);
		writer.writeAttribute("id", id  + "__dragcontainer", null);
		writer.writeAttribute("class", "caf-drag-container", null);
        writer.endElement("ol");
	}

	
	/**
	 * Resolves an icon URL in three steps. First the component attribute named by specified, if
	 * URLUtils.isSafeURLScheme accepts it. Then skinImage, if skinProperty is non-null and the
	 * skin reports it. Otherwise the shared default.
	 */
	String getSpecifiedOrDefaultIcon(FacesContext context, UIComponent component, String specified, String _default, String skinProperty, String skinImage) {
        String specifiedImage = ConvertUtils.toString(component.getAttributes().get(specified));
        if (URLUtils.isSafeURLScheme(specifiedImage)) {
        	return URLUtils.encodeImageURL(context, specifiedImage);	  
        } else {
        	if (skinProperty != null && URLUtils.isImageSkinned(context, skinProperty)) {
            	return URLUtils.encodeImageURL(context, skinImage);
        	} else {
        		return URLUtils.createSharedResourceURL(context, _default);
        	}
        }
	}
}
