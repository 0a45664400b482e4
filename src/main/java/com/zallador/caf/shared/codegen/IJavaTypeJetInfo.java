package com.zallador.caf.shared.codegen;

/**
 * This interface is used by JavaTypeTemplate to get information
 * about a Java Class (type) to generate
 */
public interface IJavaTypeJetInfo {

	/**
	 * @return The name of the Java type to generate
	 */
	String getJavaTypeName();
	
	/**
	 * @return The name of the Java class from which the Java Type extends or <code>null</code> if not extending
	 */
	String getJavaTypeSuperClass();
	
	/**
	 * @return <code>true</code> if the Java Type requires annotations
	 */
	default boolean useAnnotations(){
		// Implementations that do not override this report that no annotations are needed.
		return false;
	}
	
	/**
	 * @return package mark string
	 */
	default String getPckgMark() {
		return null;
	}
	
	/**
	 * 
	 * @return <code>true</code> if Java type class source code needs to have a package scope declaration
	 */
	default boolean createPkgDefinition() {
		return false;
	}
	
	/**
	 * 
	 * @return <code>true</code> if the Java type is a static type <code>false</code> otherwise. 
	 */
	default boolean isStaticType(){
		return false;
	}
	
	/**
	 * 
	 * @return the Fields declarations section of the template
	 */
	default String getFieldDeclarations() {
		// A null result means no field declarations section is supplied.
		return null;
	}
	
	/**
	 * 
	 * @return The getters and setters section of the template 
	 */
	default String getGettersAndSetters() {
		return null;
	}
	
	/**
	 * Returns an attribute associated with this Java Type information
	 * @param name The name of the atribute to return
	 * @return The attribute or <code>null</code> if not defined
	 */
	default Object getAttribute(final String name) {
		// The default keeps no storage, so every lookup returns null and setAttribute below
		// discards its value.
		return null;
	}
	
	/**
	 * Sets an attribute associated with this Java Type information
	 * @param name The name of the atribute to set
	 * @param value The value of the attribute
	 */
	default public void setAttribute(final String name, final Object value) {
		//nop
	}
}
