package com.zallador.caf.shared.codegen;

import com.talrero.caf.common.StringTools;

/**
 * This interface is used by java bean templates to get information about the Java property
 * to generate
 */
public interface IPropertyJavaBeanJetInfo {

	/**
	 * @return The property name
	 */
	String getFieldName();
	
	/**
	 * @return The property class name
	 */
	String getPropertyClassName();
	
	/**
	 * @return The property implementation class name
	 */
	default String getPropertyImplClassName() {
		// Defaults to the declared class; override when the getter must instantiate a concrete
		// implementation of an interface type.
		return getPropertyClassName();
	}
	
	/**
	 * @return The name of the getter
	 */
	default String getGetterName() {
		// For field name this gives getName; it depends on getFieldName() being non-null.
		return "get" + StringTools.upperCaseFirstChar(getFieldName());
	}
	
	/**
	 * @return The name of the getter for boolean property
	 */
	default String getGetterNameForBoolean() {
		return "is" + StringTools.upperCaseFirstChar(getFieldName());
	}
	
	/**
	 * @return The name of the setter
	 */
	default String getSetterName() {
		return "set" + StringTools.upperCaseFirstChar(getFieldName());
	}
	
	/**
	 * @return <code>true</code> if property is primitive <code>false</code> otherwise 
	 */
	default boolean isPrimitive() {
		// Defaults to true, so the generated field gets no null initializer and the getter skips
		// lazy creation unless overridden.
		return true;
	}
	
	/**
	 * @return <code>true</code> if property value can be instanciated in the getter
	 */
	default boolean hasEmptyConstructor() {
		return true;
	}
	
}
