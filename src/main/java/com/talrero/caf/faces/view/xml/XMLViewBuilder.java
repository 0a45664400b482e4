package com.talrero.caf.faces.view.xml;

import com.talrero.caf.faces.view.ViewBuilder;
import com.talrero.caf.faces.view.cache.BaseCachedBuilder;
import com.talrero.caf.faces.view.cache.CachedActionListenerBuilder;
import com.talrero.caf.faces.view.cache.CachedControlBuilder;
import com.talrero.caf.faces.view.cache.CachedConverterBuilder;
import com.talrero.caf.faces.view.cache.CachedValidatorBuilder;
import com.talrero.caf.faces.view.cache.CachedValueChangeListenerBuilder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a <code>.view</code> file (as the SAX handler of its parser) into a
 * tree of cached builders, and builds a component tree from them on each
 * {@link #buildView(FacesContext, String)}.
 * <p>
 * The file has this form:
 * <pre>
 * &lt;view pageManagedBean="myPage"&gt;              attributes of the view root
 *   &lt;javax.faces.HtmlForm id="form"&gt;          element name = component type
 *     &lt;javax.faces.HtmlOutputText value="#{myPage.text}" rendererType="..."/&gt;
 *     &lt;javax.faces.HtmlInputText id="n" value="#{myPage.number}"&gt;
 *       &lt;converter id="javax.faces.Number" pattern="#0"/&gt;
 *       &lt;validator id="javax.faces.LongRange" minimum="1"/&gt;
 *       &lt;valueChangeListener type="my.Listener"/&gt;
 *     &lt;/javax.faces.HtmlInputText&gt;
 *     &lt;javax.faces.HtmlCommandButton action="#{myPage.go}"&gt;
 *       &lt;actionListener type="my.Listener"/&gt;
 *     &lt;/javax.faces.HtmlCommandButton&gt;
 *     &lt;facet name="header"&gt; one component &lt;/facet&gt;
 *   &lt;/javax.faces.HtmlForm&gt;
 * &lt;/view&gt;
 * </pre>
 * Other attributes of a component are its properties (a value with
 * <code>#{...}</code> is bound as an expression) or plain attributes.
 */
public class XMLViewBuilder extends DefaultHandler implements ViewBuilder
{
	public static final String ELEMENT_VIEW = "view";
	public static final String ELEMENT_FACET = "facet";
	public static final String ELEMENT_CONVERTER = "converter";
	public static final String ELEMENT_VALIDATOR = "validator";
	public static final String ELEMENT_ACTION_LISTENER = "actionListener";
	public static final String ELEMENT_VALUE_CHANGE_LISTENER = "valueChangeListener";

	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_RENDERER_TYPE = "rendererType";

	protected final FacesContext m_context;
	protected final String m_viewId;

	/** Attributes of the view root. */
	protected final Map<String, String> m_viewAttributes = new LinkedHashMap<String, String>();

	/** Builders of the top level components. */
	protected final CachedControlBuilder m_root = new CachedControlBuilder();

	/** Open elements: a control builder, a facet name or another builder. */
	protected final Deque<Object> m_stack = new ArrayDeque<Object>();

	protected boolean m_hasRoot = false;

	public XMLViewBuilder(FacesContext ctx, String viewId)
	{
		m_context = ctx;
		m_viewId = viewId;
	}

	/**
	 * The builders hold no request state, so they can be kept for the next requests.
	 */
	public boolean isCacheable()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public UIViewRoot buildView(FacesContext ctx, String name) throws FacesException
	{
		UIViewRoot root = (UIViewRoot) ctx.getApplication().createComponent(UIViewRoot.COMPONENT_TYPE);
		root.setViewId(name);
		UIViewRoot current = ctx.getViewRoot();
		// The new root takes the locale of the current view, when there is one.
		if (current != null && current.getLocale() != null)
		{
			root.setLocale(current.getLocale());
		}
		for (Map.Entry<String, String> entry : m_viewAttributes.entrySet())
		{
			root.getAttributes().put(entry.getKey(), entry.getValue());
		}
		// the top level components are built as the children of a holder and moved into the root
		UIComponent holder = m_root.build(ctx);
		// Taking child 0 each time moves the top level components in document order, and the loop
		// ends only when the holder has no children left.
		while (holder.getChildCount() > 0)
		{
			root.getChildren().add(holder.getChildren().remove(0));
		}
		return root;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Without namespace processing a SAX parser may pass an empty local name, so the qualified
		// name is used instead.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		// Only the first element reaches this branch. It must be <view>, and it pushes the holder
		// so the stack is never empty below it.
		if (!m_hasRoot)
		{
			if (!ELEMENT_VIEW.equals(name))
			{
				throw new SAXException(m_viewId + ": the root element must be <" + ELEMENT_VIEW + ">, not <" + name + ">");
			}
			m_hasRoot = true;
			for (int i = 0; i < attributes.getLength(); i++)
			{
				// View attributes are kept as raw strings under their qualified names; a "#{...}"
				// value here is not turned into an expression.
				m_viewAttributes.put(attributes.getQName(i), attributes.getValue(i));
			}
			// The holder needs a real component type because buildView builds it and then empties
			// it into the view root.
			m_root.setComponentType("javax.faces.Panel");
			m_stack.push(m_root);
			return;
		}

		// The innermost open element decides where this one is attached.
		Object parent = m_stack.peek();
		if (ELEMENT_FACET.equals(name))
		{
			requireControl(parent, name);
			String facetName = attributes.getValue(ATTR_NAME);
			if (facetName == null)
			{
				throw new SAXException(m_viewId + ": <facet> needs a name");
			}
			m_stack.push(new Facet((CachedControlBuilder) parent, facetName));
		}
		else if (ELEMENT_CONVERTER.equals(name))
		{
			requireControl(parent, name);
			CachedConverterBuilder builder = new CachedConverterBuilder();
			builder.setId(attributes.getValue(ATTR_ID));
			// Reserved names are set through their own setters and skipped here, so they are not
			// recorded a second time as properties or attributes.
			addProperties(builder, attributes, ATTR_ID);
			((CachedControlBuilder) parent).setConverter(builder);
			m_stack.push(builder);
		}
		else if (ELEMENT_VALIDATOR.equals(name))
		{
			requireControl(parent, name);
			CachedValidatorBuilder builder = new CachedValidatorBuilder();
			builder.setId(attributes.getValue(ATTR_ID));
			addProperties(builder, attributes, ATTR_ID);
			((CachedControlBuilder) parent).addValidator(builder);
			m_stack.push(builder);
		}
		else if (ELEMENT_ACTION_LISTENER.equals(name))
		{
			requireControl(parent, name);
			CachedActionListenerBuilder builder = new CachedActionListenerBuilder();
			builder.setType(attributes.getValue(ATTR_TYPE));
			addProperties(builder, attributes, ATTR_TYPE);
			((CachedControlBuilder) parent).addActionListener(builder);
			m_stack.push(builder);
		}
		else if (ELEMENT_VALUE_CHANGE_LISTENER.equals(name))
		{
			requireControl(parent, name);
			CachedValueChangeListenerBuilder builder = new CachedValueChangeListenerBuilder();
			builder.setType(attributes.getValue(ATTR_TYPE));
			addProperties(builder, attributes, ATTR_TYPE);
			((CachedControlBuilder) parent).addValueChangeListener(builder);
			m_stack.push(builder);
		}
		else
		{
			CachedControlBuilder builder = new CachedControlBuilder();
			builder.setComponentType(name);
			builder.setId(attributes.getValue(ATTR_ID));
			String rendererType = attributes.getValue(ATTR_RENDERER_TYPE);
			if (rendererType != null)
			{
				builder.setRendererType(rendererType);
			}
			addProperties(builder, attributes, ATTR_ID, ATTR_RENDERER_TYPE);
			// A Facet entry is not a CachedControlBuilder, so a component directly inside <facet>
			// must be handled here before requireControl would reject it.
			if (parent instanceof Facet)
			{
				Facet facet = (Facet) parent;
				facet.owner.addFacet(facet.name, builder);
			}
			else
			{
				requireControl(parent, name);
				((CachedControlBuilder) parent).addChild(builder);
			}
			m_stack.push(builder);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Every startElement pushes exactly one entry (builder, Facet or holder), so an
		// unconditional pop keeps the stack balanced.
		m_stack.pop();
	}

	private void requireControl(Object parent, String name) throws SAXException
	{
		if (!(parent instanceof CachedControlBuilder))
		{
			throw new SAXException(m_viewId + ": <" + name + "> must be inside a component");
		}
	}

	private void addProperties(BaseCachedBuilder builder, Attributes attributes, String... reserved)
	{
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String name = attributes.getQName(i);
			boolean skip = false;
			for (String r : reserved)
			{
				// Each reserved name is checked; a match with any one of them skips the attribute.
				skip |= r.equals(name);
			}
			if (!skip)
			{
				// A value containing "#{" becomes an expression; a name that is not a property of
				// the built class is kept as an attribute.
				builder.addProperty(m_context, name, attributes.getValue(i));
			}
		}
	}

	/**
	 * An open &lt;facet&gt; element.
	 */
	protected static class Facet
	{
		final CachedControlBuilder owner;
		final String name;

		Facet(CachedControlBuilder owner, String name)
		{
			this.owner = owner;
			this.name = name;
		}
	}
}
