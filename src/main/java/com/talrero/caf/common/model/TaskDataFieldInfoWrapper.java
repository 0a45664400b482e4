/*
 * Builds a tree that describes the fields of a document type. fromFieldInfo copies one field's
 * name and flags and reads a type label from a static property on the field's class. For complex
 * types it then calls populateChildren, which reads that class's own field list, removes bean
 * plumbing entries through filterFields, and wraps each remaining child by calling fromFieldInfo
 * again. Both class lookups use the current thread's context class loader, and a class that cannot
 * be loaded ends the whole build with its exception.
 */
package com.talrero.caf.common.model;

import com.talrero.caf.common.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskDataFieldInfoWrapper {

	private String name;
	private String type;
	private boolean readOnly;
	private boolean complexType;
	private boolean array;
	private TaskDataFieldInfoWrapper[] fields;

	/**
	 * Name of the static property read from each field's class; its string value becomes the
	 * wrapper's type.
	 */
	private static final String FIELD_INFO_DOCUMENT_NAMESPACE = "DOCUMENT_TYPE";

	public static TaskDataFieldInfoWrapper fromFieldInfo(
			IDocumentStructureProvider.IFieldInfo field) throws Exception {

		TaskDataFieldInfoWrapper result = new TaskDataFieldInfoWrapper();
		
		result.setArray(field.isArray());
		result.setComplexType(field.isComplexType());
		result.setName(field.getName());
		result.setType(ObjectUtil.getStaticProperty(
				Thread.currentThread().getContextClassLoader()
						.loadClass(field.getType()),
				FIELD_INFO_DOCUMENT_NAMESPACE).toString());
		result.setReadOnly(field.isReadOnly());
		// Children are filled last, after every own property is set; leaf fields get an empty
		// array, so fields is not null on a wrapper built here.
		result.setFields(populateChildren(field));

		return result;

	}

	private static TaskDataFieldInfoWrapper[] populateChildren(
			IDocumentStructureProvider.IFieldInfo field) throws Exception {

		if (field.isComplexType()) {

			Class<?> childClass = Thread.currentThread()
					.getContextClassLoader().loadClass(field.getType());

			IDocumentStructureProvider.IFieldInfo[] childFields = filterFields(ObjectUtil
					.getJavaClassStructure(childClass).getDocumentInfo()
					.getFields());

			TaskDataFieldInfoWrapper[] result = new TaskDataFieldInfoWrapper[childFields.length];

			for (int i = 0; i < childFields.length; i++) {
				result[i] = fromFieldInfo(childFields[i]);
			}
			
			return result;
		}

		return new TaskDataFieldInfoWrapper[0];

	}

	public static IDocumentStructureProvider.IFieldInfo[] filterFields(
			IDocumentStructureProvider.IFieldInfo[] fields) {

		List<IDocumentStructureProvider.IFieldInfo> resultList = new ArrayList<IDocumentStructureProvider.IFieldInfo>();

		for (IDocumentStructureProvider.IFieldInfo field : fields) {

			// Keeps a field unless it is 'class' typed java.lang.Class or 'propertyKeys' typed
			// java.lang.Object; a 'class' field of another type stays, and order is kept, so
			// [class, name, propertyKeys] yields [name].
			if (!((field.getName().equals("class") && field.getType().equals(
					Class.class.getName())) || (field.getName().equals(
					"propertyKeys") && field.getType().equals(
					Object.class.getName())))) {
				resultList.add(field);
			}

		}
		 
		IDocumentStructureProvider.IFieldInfo[] result = resultList
				.toArray(new IDocumentStructureProvider.IFieldInfo[resultList
						.size()]);

		return result;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isComplexType() {
		return complexType;
	}

	public void setComplexType(boolean complexType) {
		this.complexType = complexType;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public TaskDataFieldInfoWrapper[] getFields() {
		return fields;
	}

	public void setFields(TaskDataFieldInfoWrapper[] fields) {
		this.fields = fields;
	}

}
