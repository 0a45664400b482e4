/*
 * Exposes a JCR node's properties to EL as a keyed property source, alongside three fixed keys:
 * jcrSession, nodeId and nodePath. getNode resolves the node lazily from the session, by
 * identifier first and by path only when no identifier is set, and caches it in a transient field.
 * Each setter for the session, identifier or path clears that cache, so the next access resolves
 * the node again. getType, getValue, isReadOnly and setValue handle the fixed keys locally, send
 * any other key to the resolved node, and throw PropertyNotFoundException when no node resolves.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.jcr.faces.util.PropertyHelper;

import java.io.Serializable;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.jcr.AccessDeniedException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * PageFlowScopeAdapter for Node properties.
 * 
 * This class exposes the properties of a JCR node to the Expression Language (EL),
 * which allows JSF applications to access the node's properties.
 * 
 */
public class JcrNodeProvider extends PageFlowScopeAdapter implements
		IUpdateableContentProvider, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the session and the node are transient, so after deserialization they are null. The
	 * identifier and path strings survive, which lets getNode resolve the node again once a
	 * session is set.
	 */
	protected transient Session jcrSession = null;
	protected transient Node node = null;
	protected String nodeId = null;
	protected String nodePath = null;

	/**
	 * Returns the cached node's UUID in preference to the stored identifier, so a node resolved by
	 * path still reports its real identifier. It never triggers resolution itself.
	 */
	public String getNodeId() {
		try {
			if (node != null)
				return node.getUUID();
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
		return nodeId;
	}

	/**
	 * Clearing the cached node makes getNode look up the new identifier instead of returning the
	 * old node.
	 */
	public void setNodeId(String id) {
		this.nodeId = id;
		this.node = null;
	}

	public void setNodePath(String path) {
		this.nodePath = path;
		this.node = null;
	}

	public String getNodePath() {
		try {
			if (node != null)
				return node.getPath();
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
		return nodePath;
	}

	public Session getJcrSession() {
		return jcrSession;
	}

	public void setJcrSession(Session jcrSession) {
		this.jcrSession = jcrSession;
		this.node = null;
	}

	/**
	 * Lookup failures, whether a missing item or another repository error, become faces error
	 * messages and leave node null, so callers get null rather than an exception. Only a missing
	 * or dead session throws. Because node stays null after a failure, every later call tries the
	 * lookup again. With neither an identifier nor a path set, it returns null without checking
	 * the session.
	 */
	public Node getNode() {
		if (node == null) {

			// When both are set, the identifier wins; the path is used only when nodeId is null.
			if (nodeId != null) {

				if (jcrSession == null || !jcrSession.isLive()) {
					// We can not get a Node until we have a valid JCR Session.
					throw new FacesException(this.getClass().getSimpleName()
							+ " does not have a valid JCR session.");
				} else {
					try {
						node = jcrSession.getNodeByUUID(nodeId);
					} catch (ItemNotFoundException e) {
						ContextUtils.error(e);
					} catch (RepositoryException e) {
						ContextUtils.error(e);
					}
				}
			} else if (nodePath != null) {
				if (jcrSession == null || !jcrSession.isLive()) {
					// We can not get a Node until we have a valid JCR Session.
					throw new FacesException(this.getClass().getSimpleName()
							+ " does not have a valid JCR session.");
				} else {
					// A relative path is made absolute, so "content/a" becomes "/content/a".
					String path = nodePath;
					if (path.charAt(0) != '/') {
						path = "/" + path;
					}
					try {
						node = (Node) jcrSession.getItem(path);
					} catch (PathNotFoundException e) {
						ContextUtils.error(e);
					} catch (RepositoryException e) {
						ContextUtils.error(e);
					}
				}
			}
		}
		return node;
	}

	/**
	 * The result always starts with the three fixed keys. When a node resolves, its property names
	 * follow in iterator order, so a node with jcr:primaryType and title yields five keys.
	 */
	public Object[] getPropertyKeys() {

		List<String> propertyNames = new ArrayList<String>();

		// We always have access to the Session, id and path properties
		// independent of the node existance or the presence of JCR properties.
		propertyNames.add("jcrSession"); //$NON-NLS-1$
		propertyNames.add("nodeId"); //$NON-NLS-1$
		propertyNames.add("nodePath"); //$NON-NLS-1$

		Node theNode = getNode();
		if (theNode != null) {
			try {
				PropertyIterator properties = theNode.getProperties();
				while (properties.hasNext()) {
					Property nextProperty = properties.nextProperty();
					propertyNames.add(nextProperty.getName());
				}
			} catch (RepositoryException re) {
				throw new FacesException("Failed to retrieve property keys.",
						re);
			}
		}
		return propertyNames.toArray();
	}

	/**
	 * Fixed keys always count as present. Any other key counts only if a node resolves and has a
	 * property of that name.
	 */
	public boolean hasProperty(Object propertyKey) {
		if ("jcrSession".equals(propertyKey)) //$NON-NLS-1$
		{
			return true;
		} else if ("nodeId".equals(propertyKey) || "nodePath".equals(propertyKey)) //$NON-NLS-1$
		{
			return true;
		} else {
			Node theNode = getNode();
			if (theNode == null) {
				return false;
			} else {
				try {
					return theNode.hasProperty((String) propertyKey);
				} catch (RepositoryException e) {
					throw new FacesException(
							"Failed to determine if node has property: "
									+ propertyKey, e);
				}
			}
		}
	}

	/**
	 * The Java type of a node property comes from PropertyHelper, based on whether the definition
	 * is multi-valued and on the JCR property type. Any repository error, including a missing
	 * property, becomes PropertyNotFoundException without the cause attached.
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		if ("jcrSession".equals(propertyKey)) //$NON-NLS-1$
		{
			return Session.class;
		} else if ("nodeId".equals(propertyKey) || "nodePath".equals(propertyKey)) //$NON-NLS-1$
		{
			return String.class;
		} else {

			Node theNode = getNode();
			if (theNode == null) {
				throw new PropertyNotFoundException("JCR Node not found: "
						+ ((nodeId != null) ? nodeId : nodePath));
			} else {

				try {
					Property property = theNode.getProperty((String) propertyKey);

					return PropertyHelper.getValueType(property.getDefinition()
							.isMultiple(), property.getType());
				} catch (RepositoryException re) {
					throw new PropertyNotFoundException(
							"Unable to determine the type of property: "
									+ propertyKey);
				}
			}
		}
	}

	/**
	 * nodeId and nodePath are read through getters that prefer the cached node. Once the node has
	 * resolved, they report the node's own identifier or path rather than the value that was set.
	 */
	public Object getValue(Object propertyKey) throws ELException,
			PropertyNotFoundException {
		if ("jcrSession".equals(propertyKey)) //$NON-NLS-1$
		{
			return getJcrSession();
		} else if ("nodeId".equals(propertyKey)) //$NON-NLS-1$
		{
			return getNodeId();
		} else if ("nodePath".equals(propertyKey)) //$NON-NLS-1$
		{
			return getNodePath();
		} else {

			Node theNode = getNode();
			if (theNode == null) {
				throw new PropertyNotFoundException("JCR Node not found: "
						+ ((nodeId != null) ? nodeId : nodePath));
			} else {

				try {
					Property property = theNode
							.getProperty((String) propertyKey);

					return PropertyHelper.getObjectFromProperty(property);
				} catch (RepositoryException re) {
					throw new PropertyNotFoundException(
							"Unable to determine the value of property: "
									+ propertyKey);
				}
			}
		}
	}

	/**
	 * The fixed keys are always writable. For node properties, the answer comes from a
	 * set_property permission check on the property's path: no exception means writable, an access
	 * denial means read-only, and any other repository error becomes ELException.
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException,
			PropertyNotFoundException {
		if ("jcrSession".equals(propertyKey)) //$NON-NLS-1$
		{
			return false;
		} else if ("nodeId".equals(propertyKey)) //$NON-NLS-1$
		{
			return false;
		} else if ("nodePath".equals(propertyKey)) //$NON-NLS-1$
		{
			return false;
		} else {
			Node theNode = getNode();
			if (theNode == null) {
				throw new PropertyNotFoundException("JCR Node not found: "
						+ ((nodeId != null) ? nodeId : nodePath));
			} else {

				try {
					// The path is the node path plus "/" plus the key, for example
					// "/content/a/title".
					jcrSession.checkPermission(theNode.getPath() + "/"
							+ propertyKey, "set_property");
					// Success if we didn't throw an exception.
					return false;
				} catch (AccessDeniedException ade) {
					// Access Denied Exceptions indicates that we don't have
					// authorization to set this property.
					return true;
				} catch (AccessControlException ace) {
					// Access Control Exceptions indicates that we don't have
					// authorization to set this property.
					return true;
				} catch (RepositoryException re) {
					// If we can't tell if the property is read-only then throw
					// an exception.
					throw new ELException(re);
				}
			}
		}
	}

	/**
	 * A fixed key given a value of the wrong type is ignored without notice, so setting nodeId to
	 * an Integer changes nothing. Node properties are written through PropertyHelper, and
	 * repository and conversion errors are wrapped in ELException.
	 */
	public void setValue(Object propertyKey, Object value) throws ELException,
			PropertyNotFoundException {
		if ("jcrSession".equals(propertyKey)) //$NON-NLS-1$
		{
			if (value instanceof Session)
				setJcrSession((Session) value);
		} else if ("nodeId".equals(propertyKey)) //$NON-NLS-1$
		{
			if (value instanceof String)
				setNodeId((String) value);
		} else if ("nodePath".equals(propertyKey)) //$NON-NLS-1$
		{
			if (value instanceof String)
				setNodePath((String) value);
		} else {
			Node theNode = getNode();
			if (theNode == null) {
				throw new PropertyNotFoundException("JCR Node not found: "
						+ ((nodeId != null) ? nodeId : nodePath));
			} else {

				try {
					PropertyHelper.setPropertyFromObject(theNode,
							((String) propertyKey), value);
				} catch (RepositoryException re) {
					throw new ELException(re);
				} catch (CommonException ce) {
					throw new ELException(ce);
				}
			}
		}
	}

}
