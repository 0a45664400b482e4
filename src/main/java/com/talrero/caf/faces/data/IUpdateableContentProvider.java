package com.talrero.caf.faces.data;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * IUpdateableContentProvider
 * Used for Updateable models (singular values or tables)
 * 
 */
public interface IUpdateableContentProvider extends IContentProvider {

	/**
	 * This method is called when updateables are used in a model bound to data
	 * or properties. Note that no checking is done for editability or validity,
	 * that this is done by the calling code.
	 * 
	 * @param id
	 *            ObjectId. If modelReference is null, this is the address. If
	 *            modelReference is not null, this should be a collection of ids
	 *            that will eventually resolve to the model holding the object.
	 * @param value
	 *            ObjectId. This is the property that is being set on the
	 *            resolved modelReference. If modelReference is null, this is
	 *            the new value. PreConditions: id should represent a model such
	 *            that for null modelReference, model[id] = object. IE
	 *            model.set(id,object) is valid.
	 */
	public void setValue(Object id, Object value) throws ELException, PropertyNotFoundException;

	/**
	 * Returns <code>true</code> if the property identified by the specified
	 * id is read-only. Returns <code>false</code> otherwise.
	 * 
	 * @param id
	 *            ObjectId to get
	 * @return boolean
	 */
	public boolean isReadOnly(Object id) throws ELException, PropertyNotFoundException;

}
