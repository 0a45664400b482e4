package com.talrero.caf.common.model;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the document structure for a JAVA class. JAVA
 * class must be structured as:
 * <div style="margin-left:40px">
 * <pre>
 * {@code
 * public class ComplexType
 * {
 * 	private int myInt;
 * 	private String myString;
 * 	private StringComplexType mySubStringComplexType;
 * 	public int getMyInt() { return myInt; }
 * 	public void setMyInt(int i) { this.myInt = i; }
 * 	...
 * 	public StringComplexType getMySubStringComplexType() { ... }
 * 	...
 * }
 * }
 * </pre>
 * </div>
 * The objects used to indentify a data field is
 * <code>IDocumentStructureProvider.IFieldInfo</code>. This interface contains
 * various attributes such as array, comlpex type, read-only, fields which
 * describe the data field. For persisting the document an another interface
 * extends the IFieldInfo and provides setValue() method to set the data to the
 * given field.
 *
 * @see com.talrero.caf.common.model.IDocumentStructureProvider
 */
public class JavaDocumentStructureBuilder {

	private static Logger logger = LoggerFactory.getLogger(JavaDocumentStructureBuilder.class);

	public static final String RETURN_TASK_DATA_FIELDS_IN_ORDER = "task.data.return.in.order";

	/**
	 * Name of a public static String[][] on a bean: each row maps a property name (index 0) to a
	 * field name (index 1) and gives the sort order.
	 */
	static final String BEAN_FIELD_NAMES = "FIELD_NAMES";

	/**
	 * Document provider of a Java class structure.
	 */
    private static class JavaDocumentProvider implements IDocumentStructureProvider {

		JavaTypeFieldInfo m_fieldInfo;

		public JavaDocumentProvider(JavaTypeFieldInfo fieldInfo) {
			m_fieldInfo = fieldInfo;
		}

		@Override
		public IDocumentStructureProvider.IFieldInfo getDocumentInfo() {
			return m_fieldInfo;
		}

		@Override
		public DocumentType getDocumentType() {
			return DOCTYPE_JAVA;
		}

		@Override
		public String getDocumentURL() {
			return null;
		}
	}

	public static interface IJavaTypeFieldInfo extends IFieldInfo {

		public Class getFieldClass();

		public String getFieldName();

		public Object getValue(Object object) throws Exception;

		public void setValue(Object object, Object value) throws Exception;
	}

	private static class JavaTypeFieldInfo implements IJavaTypeFieldInfo {

		String m_fieldName;
		String m_name;
		Class m_parentClass;
		Class m_fieldClass;
		JavaTypeFieldInfo[] m_fields;
		boolean m_array;
		boolean m_complexType;
		boolean m_readOnly;
		Method m_readMethod;
		Method m_writeMethod;
		Field m_field;
		/**
		 * Read once at class load; when true, getValue skips direct field access and uses only the
		 * read method.
		 */
		static final boolean m_emptydoc = Boolean.parseBoolean(System.getProperty("com.talrero.caf.common.model.emptydoc", "false"));

		public JavaTypeFieldInfo(Class parentClass, String name, Class fieldClass, JavaTypeFieldInfo[] fields,
				boolean array, boolean complexType, boolean readOnly) {
			m_parentClass = parentClass;
			// Resolved on first use because the parent class is set after construction for complex
			// types.
			m_fieldName = null;// deferred init
			m_name = name;
			m_fieldClass = fieldClass;
			m_fields = fields;
			m_array = array;
			m_complexType = complexType;
			m_readOnly = readOnly;
		}

		public Class getFieldClass() {
			return m_fieldClass;
		}

		public String getFieldName() {
			if (m_fieldName == null) {
				calcFieldName();
			}
			return m_fieldName;
		}

		private void setParentClass(Class parentClass) {
			m_parentClass = parentClass;
		}

		private synchronized void calcFieldName() {
			try {
				Field f = m_parentClass.getField(BEAN_FIELD_NAMES);
				// The field is static, so the object passed to get is ignored.
				String[][] fieldNames = (String[][])f.get(f);
				for (int i = 0; i < fieldNames.length; i++) {
					if (m_name.equals(fieldNames[i][0])) {
						m_fieldName = fieldNames[i][1];
						return;
					}
				}
			} catch (Exception e) {
			}
			// Without a mapping, or on any failure, the property name is used.
			m_fieldName = m_name;
		}

		// reads the declared field first, falls back to the property read method
		public Object getValue(Object object) throws Exception {
			// The field is looked up by name only on the runtime class of the first object seen
			// and cached for later calls.
			if (m_field == null && !m_emptydoc) {
				Class clazz = object.getClass();
				Field fields[] = clazz.getDeclaredFields();
				for (int index = 0; index < fields.length; index++) {
					Field field = fields[index];
					if (field.getName().equals(m_name)) {
						m_field = field;
						field.setAccessible(true);
					}
				}
			}

			if (m_field != null && !m_emptydoc) {
				try {
					m_field.setAccessible(true);
					return m_field.get(object);
				} catch (Exception e) {
					logger.warn("Failed to retrieve field value of: " + m_field.getName() + " in class " +
								object.getClass().getName() + ". Reason: " + e.getMessage());
				}
			}

			if (m_readMethod == null) {
				// A property without a getter leaves m_readMethod null, so the value is null.
				m_readMethod = ObjectUtil.getPropertyDescriptor(object, m_name).getReadMethod();
				if (m_readMethod != null) {
					m_readMethod.setAccessible(true);
				}
			}
			return m_readMethod != null ? m_readMethod.invoke(object, (Object[])null) : null;
		}

		public void setValue(Object object, Object value) throws Exception {
			if (m_readOnly) {
				return;
			}

			if (m_writeMethod == null) {
				// A property without a setter makes setAccessible throw NullPointerException here.
				m_writeMethod = ObjectUtil.getPropertyDescriptor(object, m_name).getWriteMethod();
				m_writeMethod.setAccessible(true);
			}
			m_writeMethod.invoke(object, value);
		}

		public IFieldInfo[] getFields() {
			return m_fields;
		}

		public String getName() {
			return m_name;
		}

		public String getType() {
			return m_fieldClass.getName();
		}

		public boolean isArray() {
			return m_array;
		}

		public boolean isComplexType() {
			return m_complexType;
		}

		public boolean isReadOnly() {
			return m_readOnly;
		}

		public void setArray(boolean array) {
			m_array = array;
		}

		public void setComplexType(boolean complexType) {
			m_complexType = complexType;
		}

		public void setFields(JavaTypeFieldInfo[] fields) {
			m_fields = fields;
		}

		public void setName(String name) {
			m_name = name;
		}

		public void setReadOnly(boolean readOnly) {
			m_readOnly = readOnly;
		}
	}

	/**
	 * Builds the document model from the given Java class type.
	 *
	 * @param clas the java class to build document model from
	 * @param recurse whether to recurse into the fields.
	 * @return IDocumentStructureProvider a document provider capabale of returning
	 * the document business data model.
	 * @throws Exception
	 *			if the given java class cannot be introspected.
	 */
    public static IDocumentStructureProvider getJavaClassDocumentStructure(Class clas, boolean recurse) throws Exception {
		// Without recursion the depth is 1, so only the top-level properties are listed and
		// complex children are left empty.
		JavaTypeFieldInfo fieldInfo = getClassFieldInfo(null, null, false, false, clas, new HashMap(), recurse ? Integer.MAX_VALUE : 1);
		fieldInfo.setArray(false);
		fieldInfo.setReadOnly(false);
		return new JavaDocumentProvider(fieldInfo);
	}

	private static JavaTypeFieldInfo getClassFieldInfo(Class parentClass, String className, boolean classArray, boolean classReadonly,
			Class clas, Map allFields, int level) throws Exception {

		// The key includes the parent class, property name, array and read-only flags, so the same
		// class reached by different properties gives separate nodes; e.g. "com.P" + "com.X" +
		// "addr" + "false" + "true".
		String key = (parentClass != null ? parentClass.getName() : "") + clas.getName() + className + String.valueOf(classArray) + String.valueOf(classReadonly);
		JavaTypeFieldInfo result = (JavaTypeFieldInfo)allFields.get(key);
		// Cached nodes are shared only by the same property of the same parent class.
		if (result != null) {
			return result;
		}

		// Every class node is complex; its parent class is left null here and set by the caller.
		result = new JavaTypeFieldInfo(null, className, clas, null, classArray, true, classReadonly);
		allFields.put(key, result);

		BeanInfo beanInfo = Introspector.getBeanInfo(clas);
		PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
		List fields = new ArrayList();

		// when parsing complex objects like java.util.HashMap, do not recursively parse the fields.
		// hack: class name starting with "java.util." is a complex type, but it won't have any 
		// fields here
		boolean knownComplexType = clas.getName().startsWith("java.util.") ||
				clas.getName().startsWith("java.lang.");
		// Classes in java.util or java.lang, and nodes below the depth limit, get no child fields.
		if (!knownComplexType && level > 0) {
			for (int i = 0; i < props.length; i++) {
				PropertyDescriptor prop = props[i];
				if (prop.getReadMethod() != null) {
					Class propClass = prop.getPropertyType();
					boolean readOnly = prop.getWriteMethod() == null;
					boolean array = propClass.isArray();
					if (array) {
						// Arrays are described by their component type with the array flag set.
						propClass = propClass.getComponentType();
					}
					boolean complexType = !isPrimitive(propClass);

					String propertyName = prop.getName();
					JavaTypeFieldInfo fieldInfo;
					if (complexType) {
						// A self-referencing class reuses the cached node; the node is cached
						// before its children are built.
						fieldInfo = getClassFieldInfo(clas, propertyName, array, readOnly, propClass, allFields, level - 1);
						fieldInfo.setArray(array);
						fieldInfo.setReadOnly(readOnly);
						fieldInfo.setParentClass(clas);
					} else {
						fieldInfo = new JavaTypeFieldInfo(clas, prop.getName(), propClass, null, array, complexType, readOnly);
					}
					fields.add(fieldInfo);
				}
			}
		}

		Field f = null;
		// Ordering by FIELD_NAMES happens only when this system property is true.
		boolean order = Boolean.parseBoolean(System.getProperty(RETURN_TASK_DATA_FIELDS_IN_ORDER, "false"));
		try {
			if (order)
				f = clas.getField(BEAN_FIELD_NAMES);
		} catch (NoSuchFieldException e) {
			// it is ok if we don't have this field-name mapping
		}

		// sort fields based on the FIELD_NAMES
		// fields not listed in FIELD_NAMES are sorted at the end
		if (f != null) {
			String[][] fieldNames = (String[][])f.get(f);
			final Map<String, Integer> fieldsOrder = new HashMap<String, Integer>();
			for (int i = 0; i < fieldNames.length; i++) {
				fieldsOrder.put(fieldNames[i][0], i);
			}

			Collections.sort(fields, new Comparator<JavaTypeFieldInfo>() {
									      @Override
									      public int compare(JavaTypeFieldInfo f1, JavaTypeFieldInfo f2) {
									        Integer i1 = fieldsOrder.get(f1.getName());
									        if (i1 == null) {
									          // Properties not in FIELD_NAMES go last; the sort is
									          // stable, so they keep introspection order.
									          i1 = 32767;
									        }

									        Integer i2 = fieldsOrder.get(f2.getName());
									        if (i2 == null) {
									          i2 = 32767;
									        }
									        // Subtraction cannot overflow, as both values are
									        // between 0 and 32767.
									        return i1.intValue() - i2.intValue();
									      }
			});
		}

		result.setFields((JavaTypeFieldInfo[])fields.toArray(new JavaTypeFieldInfo[fields.size()]));
		return result;
	}

	/**
	 * get primitive wrapper class.
	 *
	 * @param clas
	 *			get primitive wrapper class.
	 */
	public static Class getPrimitiveWrapperClass(Class clas) {
		// byte is not mapped and is returned unchanged.
		if (clas == int.class) {
			return Integer.class;
		}

		if (clas == boolean.class) {
			return Boolean.class;
		}

		if (clas == short.class) {
			return Short.class;
		}
		if (clas == long.class) {
			return Long.class;
		}
		if (clas == float.class) {
			return Float.class;
		}
		if (clas == double.class) {
			return Double.class;
		}

		if (clas == char.class) {
			return Character.class;
		}

		return clas;
	}

	public static boolean isPrimitive(Class clas) {
		// Strings, boxed and primitive numbers, chars, booleans, void and any Date subclass count
		// as simple values; everything else is a complex type.
		return clas == Boolean.class ||
				clas == boolean.class ||
				clas == String.class ||
				clas == byte.class ||
				clas == Byte.class ||
				clas == short.class ||
				clas == Short.class ||
				clas == int.class ||
				clas == Integer.class ||
				clas == Long.class ||
				clas == long.class ||
				clas == Float.class ||
				clas == float.class ||
				clas == Double.class ||
				clas == double.class ||
				clas == Void.class ||
				clas == void.class ||
				clas == Character.class ||
				clas == char.class ||
				Date.class.isAssignableFrom(clas);
	}
}
