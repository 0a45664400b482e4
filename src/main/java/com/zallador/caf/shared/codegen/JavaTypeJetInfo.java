/*
 * Mutable holder with plain fields filled through setters and a name-to-value attribute map. Each
 * getter returns null or false until its setter is called.
 */
package com.zallador.caf.shared.codegen;

import java.util.HashMap;
import java.util.Map;

/**
 * This class simply stores the information used by JavaTypeTemplate to get information
 * about a Java Class (type) to be generated.
 */
public class JavaTypeJetInfo implements IJavaTypeJetInfo {

	/**
	 * Backed by a HashMap, so setting a name again replaces its value, a null name is accepted,
	 * and getAttribute returns null for names never set.
	 */
	protected Map<String, Object> attributes = new HashMap<String, Object>();
	
	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(final String name, final Object value) {
		attributes.put(name, value);
	}

	protected String javaTypeName;
	protected String javaTypeSuperClass;
	protected String fieldDeclarations;
	protected String gettersAndSetters;
	protected String pckgMark;
	protected boolean useAnnotations;
	
	@Override
	public String getJavaTypeName() {
		return javaTypeName;
	}

	public void setJavaTypeName(final String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}
	
	@Override
	public String getJavaTypeSuperClass() {
		return javaTypeSuperClass;
	}

	public void setJavaTypeSuperClass(final String javaTypeSuperClass) {
		this.javaTypeSuperClass = javaTypeSuperClass;
	}

	@Override
	public String getFieldDeclarations() {
		return fieldDeclarations;
	}
	

	public void setFieldDeclarations(final String fieldDeclarations) {
		this.fieldDeclarations = fieldDeclarations;
	}

	@Override
	public String getGettersAndSetters() {
		return gettersAndSetters;
	}
	
	public void setGettersAndSetters(final String gettersAndSetters) {
		this.gettersAndSetters = gettersAndSetters;
	}

	@Override
	public String getPckgMark() {
		return this.pckgMark;
	}
	
	public void setPckgMark(final String pckgMark) {
		this.pckgMark = pckgMark;
	}
	
	/**
	 * Overrides the interface default of false, so every instance asks for a package declaration,
	 * whatever pckgMark holds.
	 */
	@Override
	public boolean createPkgDefinition() {
		return true;
	}
	
	/**
	 * Matches the interface default. This class offers no setter, so it reports false unless a
	 * subclass overrides it.
	 */
	@Override
	public boolean isStaticType() {
		return false;
	}

	/**
	 * Backed by a field, unlike the interface default, which always returns false.
	 */
	@Override
	public boolean useAnnotations() {
		return useAnnotations;
	}

	public void setUseAnnotations(boolean useAnnotations) {
		this.useAnnotations = useAnnotations;
	}

	
}
