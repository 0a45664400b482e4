/*
 * Exposes the public bean properties of the runtime object as an IContentProvider, so lookups by
 * property name resolve through JavaBeans introspection. Keys come from the Introspector
 * descriptors of the concrete class, built once and cached. getType and getValue each look up one
 * descriptor by name and return null rather than throw when the lookup or the reflective read
 * fails. Only String keys are accepted.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.service.task.ITaskData;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

public class TaskData implements ITaskData, com.talrero.caf.faces.data.task.ITaskData, IContentProvider {
	
	private static final long serialVersionUID = -7130585858277972209L;
	
	/**
	 * Cache of property names, filled lazily by getPropertyKeyList and reused for the life of the
	 * object.
	 */
	protected List<String> 	m_propertyKeyList 	= null;
	
	/* (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
	 */
	public Object[] getPropertyKeys() { 
		
		if (getPropertyKeyList() != null) {
			return getPropertyKeyList().toArray( );
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IContentProvider#getType(Object)
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		
		Class<?> type	= null;

		if (propertyKey instanceof String == false)  {
			throw new PropertyNotFoundException(propertyKey.toString());
		}
		
		try {
			// Any failure from the descriptor lookup is swallowed below, so an unknown name yields
			// a null type instead of an exception.
			PropertyDescriptor	propDesc	= ObjectUtil.getPropertyDescriptor(this, (String)propertyKey);
		
			if(propDesc != null) {
				type = propDesc.getPropertyType();
			}
		}
		catch(Exception exception) { 
		}
	
		return type;
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IContentProvider#getValue(Object)
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		
		Object retObj = null;
		
		if (propertyKey instanceof String == false) {

			throw new PropertyNotFoundException(propertyKey.toString());
		}
		
		try {
			PropertyDescriptor	propDesc	= ObjectUtil.getPropertyDescriptor(this, (String)propertyKey);
			
			if (propDesc != null) {

				Method readMethod = propDesc.getReadMethod();
				// A write-only property has no read method and also yields null.
				if (readMethod != null) {

					retObj = readMethod.invoke(this);
				}
			}
		}
		catch(Exception exception) {
		}

		return retObj;
	}

	/* (non-Javadoc)
	 * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(Object)
	 */
	public boolean hasProperty(Object propertyKey) {
		
		if (propertyKey instanceof String == false) {

			// Any String key reports true, even one with no matching property; getValue then
			// returns null for it.
			return false;
		}

		return true; 
	}

	/**
	 * Returns the bean property names of this object, building the list
	 * on first use.
	 * 
	 * @return	 the property keys for the list
	 */
	protected List<String> getPropertyKeyList() {
		
		if (m_propertyKeyList == null) {

			m_propertyKeyList = new ArrayList<String>();
			

			// Introspects this.getClass(), so a subclass's public getters become keys too, along
			// with the class property inherited from Object.
			PropertyDescriptor [] propDescs = getPropertyDescriptors(this.getClass());
			
			if(propDescs != null && propDescs.length > 0) {

				for (int ix=0; ix<propDescs.length; ++ix) {

					PropertyDescriptor propDesc = propDescs[ix];
					
					m_propertyKeyList.add(propDesc.getName());
				}
			}
			
		} 

		return m_propertyKeyList;
	}

	/**
	 * This method gets the properties for a particular object.
	 */
	public static PropertyDescriptor [] getPropertyDescriptors(Class<?> instanceClass) {

		PropertyDescriptor[] descArray = null;

		BeanInfo beanInfo;

		try {
			// If introspection fails, the error is logged and null is returned, which leaves the
			// cached key list empty.
			beanInfo = Introspector.getBeanInfo(instanceClass);
			descArray = beanInfo.getPropertyDescriptors();
		}
		catch (Exception ex) {
			// getBeanInfo throws an introspection exception.
			LogUtils.log(ex);
		}

		return descArray;
	}
}
