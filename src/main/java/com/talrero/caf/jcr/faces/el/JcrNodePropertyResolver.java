/*
 * Lets EL expressions read and write JCR content. A javax.jcr.Node is resolved by property name,
 * and a query Row by column name or by the pseudo-properties score, path and node. Node property
 * names are handled only when they contain a colon, so names without one stay unresolved and fall
 * through to later resolvers in the EL chain. Values and Java types come from PropertyHelper,
 * which maps JCR property types to String, InputStream, Long, Double, Calendar or Boolean, or to
 * arrays of these for multi-valued properties. Repository failures are rethrown as ELException.
 */
package com.talrero.caf.jcr.faces.el;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.jcr.faces.util.PropertyHelper;

import java.beans.FeatureDescriptor;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.jcr.AccessDeniedException;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.query.Row;

public class JcrNodePropertyResolver extends ELResolver {

	/**
	 * Row keys that are checked before any column lookup, so a column that is itself named score,
	 * path or node can't be read through this resolver.
	 */
	private static final String PROP_SCORE = "score";
	private static final String PROP_PATH = "path";
	private static final String PROP_NODE = "node";


	/**
	 * Returns String.class if base is a node or a row.
	 *
	 * @see javax.el.ELResolver#getCommonPropertyType(javax.el.ELContext,
	 * java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public Class<?> getCommonPropertyType(ELContext ctx, Object base) {
		// Nodes and rows are both keyed by String names. Any other base gets null, so the EL chain
		// asks other resolvers.
		if (base instanceof Node || base instanceof Row) {
			return String.class;
		}
		return null;
	}

	/**
	 * Returns all the properties of the referenced node
	 *
	 * @see javax.el.ELResolver#getFeatureDescriptors(javax.el.ELContext,
	 * java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext ctx,
			Object base) {
		// Rows list no descriptors here, even though getValue can read their columns.
		if (base instanceof Row) {
			return null;
		} else if (base instanceof Node) {
			try {
				PropertyIterator properties = ((Node) base).getProperties();
				if (properties == null) {
					return null;
				}
				List<FeatureDescriptor> descList = new ArrayList<FeatureDescriptor>();
				while (properties.hasNext()) {
					Property nextProperty = properties.nextProperty();
					// One descriptor is made per property. "type" and "resolvableAtDesignTime" are
					// the attribute keys ELResolver defines, and the type comes from the same
					// PropertyHelper mapping that getType uses.
					FeatureDescriptor d = new FeatureDescriptor();
					d.setName(nextProperty.getName());
					Class valueType = PropertyHelper.getValueType(nextProperty
							.isMultiple(), nextProperty.getType());
					d.setValue("type", valueType);
					d.setValue("resolvableAtDesignTime", Boolean.FALSE);
					descList.add(d);
				}
				return descList.iterator();
			} catch (RepositoryException e) {
				throw new ELException(e);
			}
		}

		return null;
	}

	/**
	 * Delivers always the type as specified by the JCR property if existing.
	 *
	 * @see javax.el.ELResolver#getType(javax.el.ELContext, java.lang.Object,
	 * java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public Class<?> getType(ELContext ctx, Object base, Object property) {
		try {
			if (!(property instanceof String)) {
				return null;
			}
			if (base instanceof Row) {
				// Any String property on a Row counts as resolved, so an unknown column yields
				// null rather than letting another resolver try.
				ctx.setPropertyResolved(true);
				if (PROP_SCORE.equals(property)) {
					return double.class;
				} else if (PROP_PATH.equals(property)) {
					return String.class;
				} else if (PROP_NODE.equals(property)) {
					return Node.class;
				} else {
					// Other names are read as query columns. A missing column gives a null Value
					// and so a null type.
					Value value = ((Row) base).getValue((String) property);
					if (value == null) {
						return null;
					}
					return PropertyHelper.getValueType(false, value.getType());
				}
			}
			if (!(base instanceof Node)) {
				return null;
			}
			Node node = (Node) base;
			// Don't try to resolve weird JSF variables
			if (((String) property).indexOf(':') == -1) {
				return null;
			}
			// The property is marked resolved before the existence check, so a colon name that the
			// node lacks returns null here instead of reaching another resolver.
			ctx.setPropertyResolved(true);
			if (!node.hasProperty((String) property)) {
				return null;
			}
			Property property2 = node.getProperty((String) property);
			// Multiplicity comes from the property definition, so a multi-valued property maps to
			// an array class; for example, a multi-valued LONG gives Long[].class.
			boolean isMulti = property2.getDefinition().isMultiple();
			int type = property2.getType();
			return PropertyHelper.getValueType(isMulti, type);
		} catch (RepositoryException re) {
			throw new ELException(re);
		}
	}

	/**
	 * Returns the property value of the referenced node - or an array with
	 * values if the property is multiple
	 *
	 * @see javax.el.ELResolver#getValue(javax.el.ELContext, java.lang.Object,
	 * java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public Object getValue(ELContext ctx, Object base, Object property) {
		try {
			if (!(property instanceof String)) {
				return null;
			}

			if (base instanceof Row) {
				Row row = (Row) base;
				ctx.setPropertyResolved(true);
				if (PROP_SCORE.equals(property)) {
					return row.getScore();
				}
				if (PROP_PATH.equals(property)) {
					return row.getPath();
				}
				if (PROP_NODE.equals(property)) {
					return row.getNode();
				}
				// Other names are read as columns, and getObjectFromValue returns null for an
				// absent column.
				Value value = row.getValue((String) property);
				return PropertyHelper.getObjectFromValue(value);
			}
			if (!(base instanceof Node)) {
				return null;
			}
			Node node = (Node) base;
			// Same colon rule as getType: unqualified names are left unresolved for other
			// resolvers.
			if (((String) property).indexOf(':') == -1) {
				return null;
			}
			ctx.setPropertyResolved(true);
			if (!node.hasProperty((String) property)) {
				return null;
			}
			Property property2 = node.getProperty((String) property);
			// A single-valued property returns one converted object. A multi-valued one returns an
			// Object[] with null entries dropped.
			return PropertyHelper.getObjectFromProperty(property2);
		} catch (RepositoryException re) {
			throw new ELException(re);
		}
	}

	/**
	 * Rows are always read-only; a node is writable only if the session is
	 * allowed to set properties on it.
	 *
	 * @see javax.el.ELResolver#isReadOnly(javax.el.ELContext, java.lang.Object,
	 * java.lang.Object)
	 */
	@Override
	public boolean isReadOnly(ELContext ctx, Object base, Object property) {
		if (base instanceof Node) {
			ctx.setPropertyResolved(true);
			Node node = (Node) base;
			try {
				// checkPermission on the node's own path with the set_property action throws when
				// writing is denied. Both denial exception types map to read-only, while other
				// repository errors become ELException.
				node.getSession().checkPermission(node.getPath(),
						"set_property");
			} catch (AccessDeniedException ade) {
				return true;
			} catch (AccessControlException e) {
				return true;
			} catch (RepositoryException e) {
				throw new ELException(e);
			}

			return false;
		} else if (base instanceof Row) {
			ctx.setPropertyResolved(true);
			return true;
		}
		// Bases that are neither node nor row are reported read-only without marking the property
		// resolved, so the EL chain keeps looking.
		return true;
	}

	/**
	 * Sets a namespaced property on the referenced node. Rows are read-only.
	 *
	 * @see javax.el.ELResolver#setValue(javax.el.ELContext, java.lang.Object,
	 * java.lang.Object, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public void setValue(ELContext ctx, Object base, Object property,
			Object value) {
		// Rows refuse writes for any property, even before the property's type is checked.
		if (base instanceof Row) {
			throw new PropertyNotWritableException();
		}
		if (base instanceof Node && property instanceof String) {
			// Unqualified names are skipped silently and left unresolved, matching the colon rule
			// of the read methods.
			if (((String) property).indexOf(':') == -1) {
				return;
			}
			ctx.setPropertyResolved(true);
			try {
				// PropertyHelper picks the conversion from the node type's definition of this
				// name. A name without a matching definition writes nothing.
				PropertyHelper.setPropertyFromObject((Node) base,
						(String) property, value);
			} catch (RepositoryException e) {
				throw new ELException(e);
			} catch (CommonException e) {
				throw new ELException(e);
			}
		}
	}

}
