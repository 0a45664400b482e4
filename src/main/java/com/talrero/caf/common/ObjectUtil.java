package com.talrero.caf.common;

import com.talrero.caf.common.model.IDocumentStructureProvider;
import com.talrero.caf.common.model.JavaDocumentStructureBuilder;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.io.StringBufferInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLClassLoader;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarFile;

import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class ObjectUtil {

	public static final String BOOLEAN_TRUE = "true";
	public static final String BOOLEAN_FALSE = "false";
	public static final String BOOLEAN_YES = "yes";
	public static final String BOOLEAN_NO = "no";
	public static final String BOOLEAN_ON = "on";
	public static final String BOOLEAN_OFF = "off";

	/** Attribute 'Class information' name for saved hashmap */
	public static final String CLASS_KEY = "__class";

	private static org.slf4j.Logger logger = LoggerFactory.getLogger(ObjectUtil.class);

	/** Associated class loader. */
	protected static ClassLoader m_classLoader = null;

	/**
	 * Gets class
	 * 
	 * @param className
	 *            class name
	 * @return class
	 * @throws ClassNotFoundException
	 *             if class loader cannot find it.
	 */
	public static Class getClass(String className) throws ClassNotFoundException {
		if (m_classLoader == null) {
			return Class.forName(className);
		} else {
			return m_classLoader.loadClass(className);
		}
	}

	/**
	 * Gets object classloader.
	 * 
	 * @return classloader
	 */
	public static ClassLoader getClassLoader() {
		return m_classLoader == null ? Thread.currentThread().getContextClassLoader() : m_classLoader;
	}

	/**
	 * Sets classloader.
	 * 
	 * @param classLoader
	 *            - new classloader.
	 */
	public static void setClassLoader(ClassLoader classLoader) {
		m_classLoader = classLoader;
	}

	/**
	 * Converts specified source object to object at specified target type.
	 * 
	 * @param srcObj
	 *            source object.
	 * @param targetType
	 *            destination object class, assignable from.
	 * @return converted object or null.
	 * @throws CommonException
	 *             if conversion failed.
	 */
	public static Object convertToType(Object srcObj, Class targetType) throws CommonException {
		return convertToType(srcObj, targetType, true);
	}

	/**
	 * Converts specified source object to object at specified target type.
	 * 
	 * @param srcObj
	 *            source object.
	 * @param targetType
	 *            destination object class, assignable from.
	 * @param throwsError
	 *            true if we're going to throw an error on conversion errors.
	 * @return converted object or null.
	 * @throws CommonException
	 *             if conversion failed.
	 */
	public static Object convertToType(Object srcObj, Class targetType, boolean throwsError) throws CommonException {

		if (srcObj == null) {
			return null;
		}
		if (targetType.isAssignableFrom(srcObj.getClass())) {
			return srcObj;
		}

		if (targetType == String.class) {
			if (srcObj instanceof InputStream) {
				try {
					return com.talrero.caf.common.FileUtil.getContentToString((InputStream) srcObj);
				} catch (IOException e) {
					throw new CommonException(e);
				}
			} else {
				return ListTools.objectToString(srcObj);
			}
		}

		if (targetType == InputStream.class) {
			if (srcObj instanceof byte[]) {
				return new java.io.ByteArrayInputStream((byte[]) srcObj);

			} else if (srcObj instanceof java.lang.String) {
				return new java.io.ByteArrayInputStream(((String) srcObj).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}

		if (Calendar.class.isAssignableFrom(targetType)) {
			if (srcObj instanceof java.sql.Time) {
				Time propertyValue = ((java.sql.Time) srcObj);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(propertyValue.getTime());
				return calendar;
			} else if (srcObj instanceof java.util.Date) {
				java.util.Date propertyValue = (java.util.Date) srcObj;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(propertyValue.getTime());
				return calendar;
			}
		}

		if (srcObj instanceof Date) {
			if (Timestamp.class.isAssignableFrom(targetType)) {
				return new java.sql.Timestamp(((Date) srcObj).getTime());

			} else if (Time.class.isAssignableFrom(targetType)) {
				return new java.sql.Time(((Date) srcObj).getTime());

			} else if (java.sql.Date.class.isAssignableFrom(targetType)) {
				return new java.sql.Date(((Date) srcObj).getTime());
			}
		}

		// todo: convert correctly wrapper to primitive class.
		if (targetType.isArray()) {

			if (srcObj.getClass().isArray()) {
				// todo: quick-and-dirty. need refinement work.
				int length = Array.getLength(srcObj);
				Object array = Array.newInstance(targetType.getComponentType(), length);
				for (int i = 0; i < length; i++) {
					Object value = convertToType(Array.get(srcObj, i), targetType.getComponentType());
					Array.set(array, i, value);
				}
				return array;
			}

			if (srcObj instanceof java.util.Collection) {
				int length = ((Collection) srcObj).size();
				Object array = Array.newInstance(targetType.getComponentType(), length);
				int i = 0;
				for (Iterator iterator = ((Collection) srcObj).iterator(); iterator.hasNext();) {
					Object value = convertToType(iterator.next(), targetType.getComponentType());
					Array.set(array, i++, value);
				}
				return array;
			}

			if ((srcObj instanceof java.io.InputStream) && (targetType.getComponentType().equals(Byte.TYPE))) {
				try {
					return FileUtil.getContentToBytes((InputStream) srcObj);
				} catch (IOException e) {
					throw new CommonException(e);
				}
			}

			Object array = Array.newInstance(targetType.getComponentType(), 1);
			Object value = convertToType(srcObj, targetType.getComponentType());
			Array.set(array, 0, value);
			return array;
		}

		if ((srcObj instanceof Object[]) && (targetType.isAssignableFrom(List.class))) {
			return Arrays.asList((Object[]) srcObj);
		}

		if (targetType.isAssignableFrom(Collection.class)) {
			return Collections.singleton(srcObj);
		}

		if (targetType == Class.class) {
			final String className = srcObj.toString();
			final ClassLoader cl = Thread.currentThread().getContextClassLoader();
			try {
				return Class.forName(className, true, cl);
			} catch (ClassNotFoundException e) {
				throw new CommonException(e);
			}
		}

		if (((targetType == Long.class) || (targetType == Long.TYPE)) && (srcObj instanceof java.util.Date)) {
			return new java.lang.Long(((java.util.Date) srcObj).getTime());
		}

		if (((targetType == Double.class) || (targetType == Double.TYPE)) && (srcObj instanceof java.util.Date)) {
			return new java.lang.Double((double) ((java.util.Date) srcObj).getTime());
		}

		if (srcObj instanceof Number) {
			final Number n = (Number) srcObj;
			if ((targetType == Byte.class) || (targetType == Byte.TYPE)) {
				return n.byteValue();
			} else if ((targetType == Short.class) || (targetType == Short.TYPE)) {
				return n.shortValue();
			} else if ((targetType == Integer.class) || (targetType == Integer.TYPE)) {
				return n.intValue();
			} else if ((targetType == Long.class) || (targetType == Long.TYPE)) {
				return n.longValue();
			} else if ((targetType == Float.class) || (targetType == Float.TYPE)) {
				return n.floatValue();
			} else if ((targetType == Double.class) || (targetType == Double.TYPE)) {
				return n.doubleValue();
			}
		}

		String value = null;

		if (srcObj instanceof String) {
			value = (String) srcObj;
		} else {
			if (srcObj instanceof String[]) {
				final String[] values = (String[]) srcObj;
				if (values.length > 1) {
					throw new CommonException("POP.019.0001",
							new Object[] { srcObj.getClass().getName(), targetType.getName() });
				}
				if (values.length == 1) {
					value = values[0];
				}
			} else {
				value = srcObj.toString();
			}
		}

		try {
			boolean empty = StringTools.isEmpty(value);

			if ((targetType == Boolean.class) || (targetType == Boolean.TYPE)) {
				if (empty && (targetType == Boolean.TYPE)) {
					return Boolean.FALSE;
				}
				if (BOOLEAN_ON.equalsIgnoreCase(value) || BOOLEAN_TRUE.equalsIgnoreCase(value)) {
					return Boolean.TRUE;
				}
				if (BOOLEAN_OFF.equalsIgnoreCase(value) || BOOLEAN_FALSE.equalsIgnoreCase(value)) {
					return Boolean.FALSE;
				}
				return null;
			} else if ((targetType == Byte.class) || (targetType == Byte.TYPE)) {
				if (empty && (targetType == Byte.TYPE)) {
					return new java.lang.Byte((byte) 0);
				}
				return (empty ? null : new java.lang.Byte(value));
			} else if ((targetType == Character.class) || (targetType == Character.TYPE)) {
				return (!empty ? new java.lang.Character(value.charAt(0)) : null);
			} else if ((targetType == Short.class) || (targetType == Short.TYPE)) {
				if (empty && (targetType == Short.TYPE)) {
					return new java.lang.Short((short) 0);
				}
				return (empty ? null : new java.lang.Short(value));
			} else if ((targetType == Integer.class) || (targetType == Integer.TYPE)) {
				if (empty && (targetType == Integer.TYPE)) {
					return new java.lang.Integer(0);
				}
				return (empty ? null : new java.lang.Integer(value));
			} else if ((targetType == Float.class) || (targetType == Float.TYPE)) {
				if (empty && (targetType == Float.TYPE)) {
					return new java.lang.Float((float) 0);
				}
				return (empty ? null : new java.lang.Float(value));
			} else if ((targetType == Long.class) || (targetType == Long.TYPE)) {
				if (empty && (targetType == Long.TYPE)) {
					return new java.lang.Long((long) 0);
				}
				return (empty ? null : new java.lang.Long(value));
			} else if ((targetType == Double.class) || (targetType == Double.TYPE)) {
				if (empty && (targetType == Double.TYPE)) {
					return new java.lang.Double((double) 0);
				}
				return (empty ? null : new java.lang.Double(value));
			} else if (targetType == BigDecimal.class) {
				return (empty ? null : new java.math.BigDecimal(value));
			} else if (targetType == BigInteger.class) {
				return (empty ? null : new java.math.BigInteger(value));
			}
		} catch (NumberFormatException nfe) {
			throw new CommonException("POP.019.0001",
					new Object[] { srcObj.getClass().getName(), targetType.getName() });
		}

		if (StringTools.isEmpty(value)) {
			return null;
		}

		if (targetType == Locale.class) {

			if (value.length() == 0) {
				return null;
			}

			String[] parts = value.split("_");
			switch (parts.length) {
			case 1:
				return new Locale(parts[0]);
			case 2:
				return new Locale(parts[0], parts[1]);
			case 3:
				return new Locale(parts[0], parts[1], parts[2]);
			default:
				return null;
			}

		} else if (Date.class.isAssignableFrom(targetType)) {

			// try parse it as long value
			try {
				long time = Long.parseLong(value);
				return new Date(time);
			} catch (NumberFormatException nfe) {
			}

		}

		if (isEnumeration(targetType)) {
			try {
				Object result = Enum.valueOf(targetType, value);
				return result;
			} catch (Exception nsme) {
				throw new CommonException(nsme);
			}
		}

		if (throwsError) {
			throw new CommonException("POP.019.0001",
					new Object[] { srcObj.getClass().getName(), targetType.getName() });
		} else {
			return null;
		}

	}

	/**
	 * Checks to see if one of given objects is assignable to another
	 * 
	 * @param to
	 *            class to check
	 * @param from
	 *            object to check for assignment compatibility
	 * @return is it OK?
	 */
	public static boolean isAssignableFromObject(Class to, Object from) {

		if (to == null) {
			return false;
		} else if (from == null) {
			// null can be assigned to non-primitives
			return !to.isPrimitive();
		}

		return isAssignableFrom(to, from.getClass());
	}

	/**
	 * Checks to see if one from given classes is assignable to another.
	 * 
	 * @param to
	 *            class to check
	 * @param from
	 *            class to check for assignment compatibility
	 * @return is it OK?
	 */
	public static boolean isAssignableFrom(Class to, Class from) {

		if (to == null || from == null) {
			return false;
		}

		if (to.isPrimitive() == from.isPrimitive()) {

			// both primitives or both objects, just call Class method
			return to.isAssignableFrom(from);

		} else if (to.isPrimitive()) {
			// "from" is an object

			if (Boolean.TYPE.equals(to)) {
				return Boolean.class.isAssignableFrom(from);
			} else if (Byte.TYPE.equals(to)) {
				return Byte.class.isAssignableFrom(from);
			} else if (Character.TYPE.equals(to)) {
				return Character.class.isAssignableFrom(from);
			} else if (Short.TYPE.equals(to)) {
				return Short.class.isAssignableFrom(from);
			} else if (Integer.TYPE.equals(to)) {
				return Integer.class.isAssignableFrom(from);
			} else if (Long.TYPE.equals(to)) {
				return Long.class.isAssignableFrom(from);
			} else if (Float.TYPE.equals(to)) {
				return Float.class.isAssignableFrom(from);
			} else if (Double.TYPE.equals(to)) {
				return Double.class.isAssignableFrom(from);
			}

		} else {
			// "from" is a primitive

			if (Boolean.TYPE.equals(from)) {
				return to.isAssignableFrom(Boolean.TYPE);
			} else if (Byte.TYPE.equals(from)) {
				return to.isAssignableFrom(Byte.TYPE);
			} else if (Character.TYPE.equals(from)) {
				return to.isAssignableFrom(Character.TYPE);
			} else if (Short.TYPE.equals(from)) {
				return to.isAssignableFrom(Short.TYPE);
			} else if (Integer.TYPE.equals(from)) {
				return to.isAssignableFrom(Integer.TYPE);
			} else if (Long.TYPE.equals(from)) {
				return to.isAssignableFrom(Long.TYPE);
			} else if (Float.TYPE.equals(from)) {
				return to.isAssignableFrom(Float.TYPE);
			} else if (Double.TYPE.equals(from)) {
				return to.isAssignableFrom(Double.TYPE);
			}
		}

		return false;
	}

	/**
	 * Checks to see if the class is an enum.
	 * 
	 * @param type
	 *            the class we intend to check
	 * @return is the class an enum?
	 */
	public static boolean isEnumeration(Class type) {
		return type.isEnum();
	}

	/**
	 * Sets batch of bean properties from input map. If there is no key equals
	 * to property name(at the map), then property will be left unchanged. If
	 * value is of object type - setProperty method will be used(without bak
	 * convertion), if value is of string type - then setPropertyByString method
	 * will be used(so bak convertion will be done to property type
	 * automatically).
	 * 
	 * @param anInstance
	 *            Reference to the object whose properties will be set
	 * @param propertyValues
	 *            Map, contains properties names/values to be set
	 * @throws Exception
	 *             if setting failed
	 */
	public static void setPropertiesBatch(Object anInstance, Map propertyValues) throws Exception {

		BeanInfo beanInfo = Introspector.getBeanInfo(anInstance.getClass());
		PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();

		if (descArray == null) {
			return;
		}

		String propertyName = null;
		Object propertyValue = null;
		for (int i = 0; i < descArray.length; i++) {

			// check for property present at the map
			propertyName = descArray[i].getName();
			propertyValue = propertyValues.get(propertyName);
			if (propertyValue != null) {

				if (propertyValue instanceof String) {
					setPropertyByString(anInstance, propertyName, (String) propertyValue);
				} else {
					setProperty(anInstance, propertyName, propertyValue);
				}

			}
		}

	}

	/**
	 * Sets bean property by inputed string value. This method will
	 * automatically convert string value to the appropiate property type.
	 * 
	 * @param anInstance
	 *            Reference to the object
	 * @param aPropertyName
	 *            Property name to be set. Name must be fully qualified
	 * @param aStringValue
	 *            Property value, must be converted to the property type
	 * @return true if the property was set
	 * @exception Exception
	 *                when occured
	 */
	public static boolean setPropertyByString(Object anInstance, String aPropertyName, String aStringValue)
			throws Exception {

		// search for the property descriptor
		PropertyDescriptor foundDesc = getPropertyDescriptor(anInstance, aPropertyName);
		if (foundDesc == null) {
			// property not found
			return false;
		}

		Method method = foundDesc.getWriteMethod();
		if (method == null) {
			return false;
		}

		// get property type
		Class<?> propertyType = foundDesc.getPropertyType();

		// convert to property type
		Object propertyValue = convertToType(aStringValue, propertyType);
		// actual set property

		method.invoke(anInstance, new Object[] { propertyValue });

		return true;
	}

	/**
	 * Convenience method. Sets bean property to specified object.
	 * 
	 * @param anInstance
	 *            Reference to the object
	 * @param aPropertyName
	 *            Property name to be set. Name must be fully qualified
	 * @param aValue
	 *            Property value, must be of property type
	 * @exception Exception
	 *                when occured
	 */
	public static void setProperty(Object anInstance, String aPropertyName, Object aValue) throws Exception {
		PropertyDescriptor foundDesc = getPropertyDescriptor(anInstance, aPropertyName);
		if (foundDesc == null) {
			return;
		}

		Method setMethod = foundDesc.getWriteMethod();
		if (setMethod == null) {
			return;
		}

		setMethod.invoke(anInstance, new Object[] { aValue });
	}

	/**
	 * Returns target static property
	 * 
	 * @param clazz
	 *            - owner class
	 * @param fieldName
	 *            - field name
	 * @return object
	 * @throws Exception
	 *             if field not found or invalid.
	 */
	public static Object getStaticProperty(final Class clazz, final String fieldName) throws Exception {
		Field field = clazz.getField(fieldName);
		if (field == null) {
			return null;
		}
		return field.get(field);
	}

	/**
	 * Sets bean static property.
	 * 
	 * @param clazz
	 *            - owner class
	 * @param fieldName
	 *            - field name
	 * @param value
	 *            - new value
	 * @throws Exception
	 *             if field not found or invalid.
	 */
	public static void setStaticProperty(final Class clazz, final String fieldName, Object value) throws Exception {
		Field field = clazz.getField(fieldName);
		if (field == null) {
			return;
		}
		field.set(null, value);
	}

	/**
	 * Gets bean property value by property name(as string). This method search
	 * for property getter method and will not use direct access to field(as
	 * opposed to getstaticProperty, whic is using reflection to access the
	 * field value).
	 * 
	 * @param anInstance
	 *            Reference to the object
	 * @param aPropertyName
	 *            Property name to be get.
	 * @return property value, must be of property type
	 * @throws Exception
	 *             when occured
	 */
	public static Object getPropertyValue(Object anInstance, String aPropertyName) throws Exception {
		PropertyDescriptor propDesc = getPropertyDescriptor(anInstance, aPropertyName);
		if (propDesc == null) {
			return null;
		}

		Method readMethod = propDesc.getReadMethod();
		if (readMethod == null) {
			// Write only property?
			return null;
		}

		return readMethod.invoke(anInstance, (Object[])null);
	}

	/**
	 * Sets bean property by inputed string value.This method is not setting
	 * field value direct but search for property setter method. Also no value
	 * convertion done(as apposed ot setPropertyByString method).
	 * 
	 * @param anInstance
	 *            Reference to the object
	 * @param aPropertyName
	 *            Property name to be set.
	 * @param value
	 *            Property value, must be of property type
	 * @exception Exception
	 *                when occured
	 */
	public static void setPropertyValue(Object anInstance, String aPropertyName, Object value) throws Exception {

		PropertyDescriptor propDesc = getPropertyDescriptor(anInstance, aPropertyName);
		if (propDesc == null) {
			return;
		}

		Method writeMethod = propDesc.getWriteMethod();
		if (writeMethod == null) {
			// Read only property?
			return;
		}

		writeMethod.invoke(anInstance, value);
	}

	public static PropertyDescriptor getPropertyDescriptor(Object anInstance, String aPropertyName)
			throws IntrospectionException {
		Class<?> instanceClass = anInstance.getClass();
		BeanInfo beanInfo = Introspector.getBeanInfo(instanceClass);
		PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();
		PropertyDescriptor result = findPropertyDescriptor(descArray, aPropertyName);
		if (result != null) {
			Method writeMethod = result.getWriteMethod();
			if (writeMethod != null && !writeMethod.isAccessible()) {
				result.getWriteMethod().setAccessible(true);
			}
			Method readMethod = result.getReadMethod();
			if (readMethod != null && !readMethod.isAccessible()) {
				result.getReadMethod().setAccessible(true);
			}
		}
		return result;
	}

	public static PropertyDescriptor[] getPropertyDescriptors(Class instanceClass) throws IntrospectionException {
		PropertyDescriptor[] descArray = null;
		BeanInfo beanInfo = Introspector.getBeanInfo(instanceClass);
		descArray = beanInfo.getPropertyDescriptors();
		return descArray;
	}

	public static PropertyDescriptor findPropertyDescriptor(PropertyDescriptor[] anArray, String aPropertyName) {
		PropertyDescriptor property = null;
		if (anArray == null || anArray.length == 0) {
			return property;
		}
		for (int i = 0; i < anArray.length; i++) {
			PropertyDescriptor thisDesc = anArray[i];
			if (thisDesc.getName().equalsIgnoreCase(aPropertyName)) {
				property = thisDesc;
				break;
			}
		}
		return property;
	}

	private static Map<Class<?>, IDocumentStructureProvider> m_cache = new WeakHashMap<Class<?>, IDocumentStructureProvider>();

	/**
	 * Clones specified object in Map.
	 * 
	 * @param object
	 *            to be cloned.
	 * @param properties
	 *            - array of allowed properties or null.
	 * @return cloned object
	 * @throws Exception
	 */
	public static Object cloneObjectToMap(Object object, String[] properties) throws Exception {
		return cloneObjectToMap(object, properties, true);
	}

	/**
	 * Clones specified object in Map.
	 * 
	 * @param object
	 *            to be cloned.
	 * @param properties
	 *            - array of allowed properties or null.
	 * @param useRealFieldNames
	 *            - use field names, not field labels as a map key
	 * @return cloned object
	 * @throws Exception
	 */
	public static Object cloneObjectToMap(Object object, String[] properties, boolean useRealFieldNames)
			throws Exception {

		if (object == null) {
			return null;
		}

		final List allowed = (properties != null ? Arrays.asList(properties) : null);
		final Class objectClass = object.getClass();

		if (object instanceof Map) {
			return null;
		} else if (object instanceof Collection) {
			return null;
		} else if (object instanceof Date) {
			return ((Date) object).clone();
		} else if (object instanceof Calendar) {
			return ((Calendar) object).clone();
		} else if (JavaDocumentStructureBuilder.isPrimitive(objectClass)) {
			return object;
		}

		if (objectClass.isArray()) {

			final int len = Array.getLength(object);
			final Class componentType = objectClass.getComponentType();
			Object cloned = null;

			if (JavaDocumentStructureBuilder.isPrimitive(componentType)) {

				final Class primitiveWrapper = JavaDocumentStructureBuilder.getPrimitiveWrapperClass(componentType);
				cloned = Array.newInstance(primitiveWrapper, len);

				if (primitiveWrapper != componentType) {
					for (int i = 0; i < len; i++) {
						final Object itemValue = Array.get(object, i);
						Array.set(cloned, i, itemValue);
					}
				} else {
					System.arraycopy(object, 0, cloned, 0, len);
				}

			} else {

				if (java.util.Date.class.isAssignableFrom(objectClass.getComponentType())) {
					cloned = Array.newInstance(Date.class, len);
				} else {
					cloned = Array.newInstance(LinkedHashMap.class, len);
				}

				for (int i = 0; i < len; i++) {
					Object item = Array.get(object, i);
					item = ObjectUtil.cloneObjectToMap(item, null, useRealFieldNames);
					Array.set(cloned, i, item);
				}

			}

			return cloned;
		}

		final IDocumentStructureProvider schema = ObjectUtil.getJavaClassStructure(objectClass);
		final IDocumentStructureProvider.IFieldInfo[] fields = schema.getDocumentInfo().getFields();
		final Map<String, Object> cloned = new LinkedHashMap<String, Object>(fields.length + 1);

		cloned.put(CLASS_KEY, objectClass.getName());

		for (int i = 0; i < fields.length; i++) {

			final JavaDocumentStructureBuilder.IJavaTypeFieldInfo fieldSchema = (JavaDocumentStructureBuilder.IJavaTypeFieldInfo) fields[i];
			if (fieldSchema.isReadOnly()) {
				continue;
			}

			if (allowed == null || allowed.contains(fieldSchema.getName())) {

				Object fieldValue = fieldSchema.getValue(object);
				fieldValue = ObjectUtil.cloneObjectToMap(fieldValue, null, useRealFieldNames);

				if (fieldValue != null) {
					final String fieldName = useRealFieldNames ? fieldSchema.getFieldName() : fieldSchema.getName();
					cloned.put(fieldName, fieldValue);
				}

			}
		}

		return cloned;
	}

	/**
	 * Clones object from map by given output params
	 * 
	 * @param map
	 *            Map
	 * @param objectClass
	 *            Resulting object class.
	 * @param properties
	 *            - array of allowed properties or null.
	 * @param createDefComplexTypes
	 *            - if true - create empty complex objects if no complex object
	 *            found
	 * @return cloned object
	 * @throws Exception
	 */
	public static Object cloneObjectFromMap(Map map, Class objectClass, String[] properties,
			boolean createDefComplexTypes) throws Exception {
		return cloneObjectFromMap(map, objectClass, properties, createDefComplexTypes, true);
	}
	
	 /**
     * Clones object from map by given output params
     *  
     * @param map                Map
     * @param objectClass        Resulting object class.
     * @param properties         - array of allowed properties or null.
     * @param createDefComplexTypes - if true - create empty complex objects if no complex object found 
	 * @param useRealFieldNames
	 *            - use field names, not field labels as a map key
     * @return                   cloned object   
     * @throws Exception    
     */
    public static Object cloneObjectFromMap(Map map, Class objectClass, String[] properties, boolean createDefComplexTypes, boolean useRealFieldNames) throws Exception
    {

        if (map == null) {
            return null;
        }

        final List allowed = (properties != null ? Arrays.asList(properties) : null);
        Object result;

        if(objectClass != null){
            result = objectClass.newInstance();

        }else{
            String objectClassName = (String)map.get(ObjectUtil.CLASS_KEY);
            result = Class.forName(objectClassName, true, Thread.currentThread().getContextClassLoader()).newInstance();
        }
 
        final IDocumentStructureProvider schema = ObjectUtil.getJavaClassStructure(result.getClass());
        final IDocumentStructureProvider.IFieldInfo[] fields = schema.getDocumentInfo().getFields();

        for (int i = 0; i < fields.length; i++) {

            final JavaDocumentStructureBuilder.IJavaTypeFieldInfo fieldSchema = (JavaDocumentStructureBuilder.IJavaTypeFieldInfo)fields[i];

            if(fieldSchema.isReadOnly()){
                continue;   // quit if read only
            }

            final Class fieldClass = fieldSchema.getFieldClass();

            if (!fieldSchema.isComplexType() && allowed != null && !(allowed.contains(fieldSchema.getName()))) {
                continue; // quit immediatly to avoid unsupported value types for allowed properties
            }

            final String fieldName = useRealFieldNames ? fieldSchema.getFieldName() : fieldSchema.getName();
            Object value = map.get(fieldName);

            if (value != null) {

                final Class valueClass = value.getClass();

                if (!fieldSchema.isComplexType()) {

                    // list to array here. nested lists do work here.
                    if(fieldSchema.isArray() && Collection.class.isAssignableFrom(valueClass)){
                        value = list_to_array(fieldSchema, value, createDefComplexTypes, useRealFieldNames);
                    }
                    else if (fieldSchema.isArray() && valueClass.isArray()) {

                        final int len = Array.getLength(value);
                        final Object array = Array.newInstance(fieldClass, len);

                        if (fieldSchema.getFieldClass() != valueClass.getComponentType()) {
                            for (int k = 0; k < len; k++) {
                                Object itemValue = Array.get(value, k);
                                if(itemValue == null){
                                    if(valueClass.getComponentType() == Boolean.class){
                                        itemValue = Boolean.FALSE;
                                    }
                                    else if(Calendar.class.isAssignableFrom(valueClass.getComponentType())){
                                        itemValue = Calendar.getInstance().getTime().clone();
                                    }
                                    else if(Date.class.isAssignableFrom(valueClass.getComponentType())){
                                        itemValue = new Date().clone();
                                    }else{
                                        itemValue = new Byte((byte)0);
                                    }
                                }
                                if(itemValue.getClass() != fieldClass){
                                    itemValue = ObjectUtil.convertToType(itemValue, fieldClass);
                                }
                                Array.set(array, k, itemValue);
                            }
                        }
                        else{
                            System.arraycopy(value, 0, array, 0, len);
                        }
                        value = array;
                    }
                    else if (value instanceof Date && Date.class.isAssignableFrom(fieldClass)) {
                        value = ((Date)value).clone();
                    }
                    else if (value instanceof Calendar && Date.class.isAssignableFrom(fieldClass)) {
                        value = (((Calendar)value).getTime()).clone();
                    }
                    else if (Date.class.isAssignableFrom(fieldClass)) {
                        value = ObjectUtil.convertToType(value, fieldClass, false);
                    }
                    else if (!fieldSchema.isArray()){
                        value = ObjectUtil.convertToType(value, fieldClass);
                    }else{
                        value = null;
                    }

                } else {

                    if(fieldSchema.isArray() && Collection.class.isAssignableFrom(valueClass)){
                        value = list_to_array(fieldSchema, value, createDefComplexTypes, useRealFieldNames);
                    } else if (fieldSchema.isArray() && valueClass.isArray()) {
                        boolean mapArrayClass = Map.class.isAssignableFrom(valueClass.getComponentType());
                        final int len = Array.getLength(value);
                        final Object array = Array.newInstance(fieldClass, len);
                        for (int k = 0; k < len; k++) {
                            Object arrayValue = Array.get(value, k);
                            if (mapArrayClass) {
                                arrayValue = cloneObjectFromMap((Map) arrayValue, fieldClass, null,
                                        createDefComplexTypes, useRealFieldNames);
                            } else {
                                if (arrayValue.getClass() != fieldClass) {
                                    arrayValue = ObjectUtil.convertToType(arrayValue, fieldClass);
                                }
                            }
                            Array.set(array, k, arrayValue);
                        }
                        value = array;
                    } else if (value instanceof Map) {
                        value = cloneObjectFromMap((Map) value, fieldClass, null, createDefComplexTypes,
                                useRealFieldNames);
                    }
                    else{
                        if (value instanceof byte[]) { // it is a blob, it is not common for data exchange in xml and soap.
                            ByteArrayInputStream binStream = new ByteArrayInputStream((byte[])value);
                            try (ObjectInputStream reader = new ClassLoaderObjectInputStream(binStream, value.getClass().getClassLoader())) {
                                // only what the field can hold: its class, with its super and sub classes, strings, numbers and dates
                                final ObjectInputFilter values = ObjectInputFilter.Config.createFilter("java.lang.*;java.math.*;java.util.Date;!*");
                                reader.setObjectInputFilter(info -> info.serialClass() != null && (info.serialClass().isAssignableFrom(fieldClass)
                                        || fieldClass.isAssignableFrom(info.serialClass())) ? ObjectInputFilter.Status.ALLOWED : values.checkInput(info));
                                value = reader.readObject();
                            } catch (Exception e) {
                                value = null;
                            }
                        }
                        value = null;
                    }

                }

            }

            if (createDefComplexTypes && value == null) {
                if (fieldSchema.isComplexType() && !fieldClass.isInterface()) {
                    if (fieldSchema.isArray()) {
                        value = Array.newInstance(fieldClass, 0);
                    } else {
                        if (!Date.class.isAssignableFrom(fieldClass)) {
                            try {
                                value = fieldClass.newInstance(); // don't try instantiate dates.
                            } catch (InstantiationException e) {
                                value = null;
                                logger.warn(e.getMessage());
                            }
                        }
                    }
                }
            }

            if (value != null) {
                try{
                    fieldSchema.setValue(result, value);
                }catch(Exception e){
                    logger.error("Unable set variable named: "+fieldSchema.getName()+" of type: "+fieldSchema.getType()+" within class: "+result.getClass().getName()+" with value: "+value,e);
                }
            }

        }

        return result;
    }

	
	private static Object list_to_array(JavaDocumentStructureBuilder.IJavaTypeFieldInfo fieldSchema, Object value,
			boolean createDefComplexTypes, boolean useRealFieldNames) throws Exception {
		final Class valueClass = value.getClass();
		if (fieldSchema.isArray() && Collection.class.isAssignableFrom(valueClass)) {
			final Class fieldClass = fieldSchema.getFieldClass();
			List list = new ArrayList();
			int ii, size = ((Collection) value).size();
			int count = 0;
			for (Object o : (Collection) value) {
				Object value1 = null;
				if (o instanceof Map) {
					value1 = cloneObjectFromMap((Map) o, fieldClass, null, createDefComplexTypes, useRealFieldNames);
				} else {
					value1 = ObjectUtil.convertToType(o, fieldClass);
				}
				if (value1 != null)
					list.add(value1);
			}
			if (list.size() > 0) {
				Object array = Array.newInstance(fieldClass, list.size());
				for (ii = 0; ii < list.size(); ++ii) {
					Array.set(array, ii, list.get(ii));
				}
				value = array;
			} else {
				value = null;
			}
		}
		return value;
	}
	
	/*****************************************
	* clone POJO, simple solution 
	******************************************/
	public static Object clone(Object object) throws CloneNotSupportedException {
		try {
			// serialise
			final ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			final ObjectOutputStream ous = new ObjectOutputStream(out);
			ous.writeObject(object);
			ous.close();
			out.close();

			// deserialise
			final ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			final ObjectInputStream ois = new ObjectInputStream(in);
			final Object theClone = ois.readObject();
			ois.close();
			in.close();
			return theClone;

		} catch (IOException e) {
			throw new CloneNotSupportedException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new CloneNotSupportedException(e.getMessage());
		}
	}

	public static void flushClassCache() throws Exception {
		m_cache.clear();
	}

	public static IDocumentStructureProvider getJavaClassStructure(Class clas) throws Exception {

		IDocumentStructureProvider result = m_cache.get(clas);

		if (result == null) {
			result = JavaDocumentStructureBuilder.getJavaClassDocumentStructure(clas, false);
			Map<Class<?>, IDocumentStructureProvider> newCache = new WeakHashMap<Class<?>, IDocumentStructureProvider>(
					m_cache);
			newCache.put(clas, result);
			m_cache = newCache;
		}

		return result;
	}

	
	
	////
	//// array, map comparison
	////

	/**
	 * Answers a boolean indicating whether two objects are equal or are both
	 * null
	 * 
	 * @param obj1
	 *            Object
	 * @param obj2
	 *            Object
	 * @return true if Object is equal to this Object or both are null
	 */
	public static boolean equal(Object obj1, Object obj2) {
		return (obj1 == null && obj2 == null) || (obj1 != null && obj2 != null && obj1.equals(obj2));
	}

	/**
	 * Checks to see if contents of two maps are equal
	 * 
	 * @param map1
	 *            top compare first
	 * @param map2
	 *            top compare second
	 */
	public static boolean mapEqual(Map map1, Map map2) {
		if (map1 == map2) {
			return true;
		}

		if (map1 == null && map2 != null) {
			return false;
		} else if (map1 != null && map2 == null) {
			return false;
		}

		if (map1.size() != map2.size()) {
			return false;
		}

		java.util.Iterator it1 = map1.entrySet().iterator();

		while (it1.hasNext()) {
			Map.Entry entry1 = (Map.Entry) it1.next();
			if (!map2.containsKey(entry1.getKey())) {
				return false;
			}

			Object v1 = entry1.getValue();
			Object v2 = map2.get(entry1.getKey());

			if (v1 == null && v2 == null) {
				continue;
			} else if (v1 != null && v2 == null) {
				return false;
			} else if (v1 == null && v2 != null) {
				return false;
			} else if (v1.getClass() != v2.getClass()) {
				return false;
			}

			if ((v1 instanceof Map) && (v2 instanceof Map)) {

				if (!(mapEqual((Map) v1, (Map) v2))) {
					return false;
				}

			} else if ((v1 instanceof Map[]) && (v2 instanceof Map[])) {

				Map[] ar1 = (Map[]) v1;
				Map[] ar2 = (Map[]) v2;

				if (ar1.length != ar2.length) {
					return false;
				}

				for (int i = 0; i < ar1.length; i++) {
					if (!mapEqual(ar1[i], ar2[i])) {
						return false;
					}
				}

			} else {

				if (v1 instanceof Object[]) {
					if (!Arrays.equals((Object[]) v1, (Object[]) v2)) {
						return false;
					}
				} else if (v1 instanceof byte[]) {
					if (!Arrays.equals((byte[]) v1, (byte[]) v2)) {
						return false;
					}
				} else if (v1 instanceof boolean[]) {
					if (!Arrays.equals((boolean[]) v1, (boolean[]) v2)) {
						return false;
					}
				} else if (v1 instanceof short[]) {
					if (!Arrays.equals((short[]) v1, (short[]) v2)) {
						return false;
					}
				} else if (v1 instanceof int[]) {
					if (!Arrays.equals((int[]) v1, (int[]) v2)) {
						return false;
					}
				} else if (v1 instanceof long[]) {
					if (!Arrays.equals((long[]) v1, (long[]) v2)) {
						return false;
					}
				} else if (v1 instanceof float[]) {
					if (!Arrays.equals((float[]) v1, (float[]) v2)) {
						return false;
					}
				} else if (v1 instanceof double[]) {
					if (!Arrays.equals((double[]) v1, (double[]) v2)) {
						return false;
					}
				} else if (v1 instanceof char[]) {
					if (!Arrays.equals((char[]) v1, (char[]) v2)) {
						return false;
					}
				} else {
					if (!v1.equals(v2)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public static String justClassName(final String aFullClassName) {
		if (aFullClassName == null) {
			return "";
		}
		final int lastDotPos = aFullClassName.lastIndexOf(".");
		String className = null;
		if (lastDotPos != -1) {
			className = aFullClassName.substring(lastDotPos + 1);
		} else {
			className = aFullClassName;
		}
		return className;
	}

	public static <T> void sortObjectList(List<T> objects, String propName, boolean ascending) throws Exception {

		if (objects == null || objects.isEmpty() || objects.get(0) == null) {
			return;
		}

		PropertyDescriptor propDesc = getPropertyDescriptor(objects.get(0), propName);
		if (propDesc == null) {
			return;
		}

		Method method = propDesc.getReadMethod();
		if (method == null) {
			return;
		}

		SortEntry[] sort_objects = new SortEntry[objects.size()];

		for (int i = 0; i < objects.size(); i++) {
			Object listEntry = objects.get(i);
			Object propValue = null;
			if (objects.get(i) != null) {
				propValue = method.invoke(listEntry, (Object[])null);
			}
			sort_objects[i] = new SortEntry(propValue, listEntry);
		}

		Arrays.sort(sort_objects, new SortEntryComparator(ascending));

		for (int i = 0; i < sort_objects.length; i++) {
			objects.set(i, (T) sort_objects[i].entry);
		}
	}

	public static void sortObjectArray(Object[] objects, String propName, boolean ascending) throws Exception {

		if (objects == null || objects.length == 0 || objects[0] == null) {
			return;
		}

		PropertyDescriptor propDesc = getPropertyDescriptor(objects[0], propName);
		if (propDesc == null) {
			return;
		}

		Method method = propDesc.getReadMethod();
		if (method == null) {
			return;
		}

		SortEntry[] sort_objects = new SortEntry[objects.length];

		for (int i = 0; i < objects.length; i++) {
			Object propValue = null;
			if (objects[i] != null) {
				propValue = method.invoke(objects[i], (Object[])null);
			}
			sort_objects[i] = new SortEntry(propValue, objects[i]);
		}

		Arrays.sort(sort_objects, new SortEntryComparator(ascending));

		for (int i = 0; i < sort_objects.length; i++) {
			objects[i] = sort_objects[i].entry;
		}
	}

	//
	// Internal classes
	//

	static class SortEntry {

		Object value;
		Object entry;

		public SortEntry(Object value, Object entry) {
			this.value = value;
			this.entry = entry;
		}
	}

	static class SortEntryComparator implements Comparator<Object> {

		boolean m_ascending;

		public SortEntryComparator(boolean ascending) {
			m_ascending = ascending;
		}

		@Override
		public int compare(Object o, Object o1) {

			Object prop1 = ((SortEntry) o).value;
			Object prop2 = ((SortEntry) o1).value;

			if (prop1 == null && prop2 == null) {
				return 0;
			} else if (prop1 == null && prop2 != null) {
				return m_ascending ? 1 : -1;
			} else if (prop1 != null && prop2 == null) {
				return m_ascending ? -1 : 1;
			}

			if (prop1 instanceof java.lang.Comparable && prop2 instanceof java.lang.Comparable) {
				int result = m_ascending ? ((Comparable) prop1).compareTo((Comparable) prop2) : ((Comparable) prop2)
						.compareTo((Comparable) prop1);
				return result;
			}

			String prop1Str = prop1.toString();
			String prop2Str = prop2.toString();
			return m_ascending ? prop1Str.compareTo(prop2Str) : prop2Str.compareTo(prop1Str);
		}

	}
	
	////
	//// create instance
	////
	
    protected static final Class<?>[] ONE_STRING_ARG = { String.class };
    protected static final Object[] ONE_EMPTY_STRING = { "" };
   
    protected static final Map<String, Object> CLASS_NAMES_TO_DEFAULT_INSTANCES = new HashMap<String, Object>(16);
    static {
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Boolean.class.getName(), Boolean.FALSE);
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Byte.class.getName(), new Byte((byte)0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Character.class.getName(), new Character('\0'));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Short.class.getName(), new Short((short)0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Integer.class.getName(), new Integer(0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Long.class.getName(), new Long(0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Float.class.getName(), new Float(0.0f));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Double.class.getName(), new Double(0.0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(BigDecimal.class.getName(), new BigDecimal(0.0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Date.class.getName(), new Date(0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Time.class.getName(), new Time(0));
        CLASS_NAMES_TO_DEFAULT_INSTANCES.put(Timestamp.class.getName(), new Timestamp(0));
    }
    
    /**
     * Create an instance of the given class.
     *
     * @param _class The class to create an instance of.
     * @return An instance of the given class.
     * @throws Exception If an error occurs.
     */
    public static Object newInstance(Class _class) throws Exception
    {
        Object value = CLASS_NAMES_TO_DEFAULT_INSTANCES.get(_class.getName());
        if (value instanceof Date) {
            value = ((Date) value).clone();
        }
        if (value == null) {
            try {
                value = _class.newInstance();
            }
            catch (Exception e) {
                try {
                    Constructor<?> constructor = _class.getConstructor(ONE_STRING_ARG);
                    value = constructor.newInstance(ONE_EMPTY_STRING);
                }
                catch (Exception ee) {
                    throw new Exception("Cannot instantiate " + _class.getName());
                }
            }
        }
        return value;
    }
    

    /**
     * Closes JarFiles opened in URLClassLoader.
     * 
     * @param classLoader input URLClassLoader instance
     * @param ignoreExceptions the flag to ignore IOException throwed from jarFile.close*() method 
     * 
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws IOException
     */
    public static void closeURLClassLoader(URLClassLoader classLoader, boolean ignoreExceptions) throws ClassNotFoundException,
    		NoSuchFieldException, IllegalAccessException, IOException {
    	
		Field ucpField = URLClassLoader.class.getDeclaredField("ucp");
		ucpField.setAccessible(true);
		Object classPath = ucpField.get(classLoader);
		Class urlClassPath = Class.forName("sun.misc.URLClassPath");
		Field loadersField = urlClassPath.getDeclaredField("loaders");
		loadersField.setAccessible(true);
		List loaders = (List)loadersField.get(classPath);
		for (Object o : loaders) {
			try {
				Field declaredField = o.getClass().getDeclaredField("jar");
				declaredField.setAccessible(true);
				JarFile jarFile = (JarFile)declaredField.get(o);
				if (jarFile != null) {
					try {
						jarFile.close();
					} catch (IOException e) {
						if (! ignoreExceptions ) {
							throw e; // exception should not be ignored
						}
					}
				}
			} catch (NoSuchFieldException e) {
				// loader without a jar field
			}
		}
    }
    
	/**
	 * Loads object from stream, using target classloader
	 * 
	 * @param in
	 *            serialized object input stream
	 * @param cl
	 *            classloader
	 * @return deserialized object
	 */
	public static Object load(InputStream in, ClassLoader cl) {
		Object obj = null;
		if (in == null) {
			return null;
		}
		ObjectInputStream reader = null;
		try {
			reader = new ClassLoaderObjectInputStream(in, cl);
			obj = reader.readObject();
			reader.close();
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Save object to bytes.
	 * 
	 * @param object
	 *            - object to be placed.
	 * @return serialized object or null.
	 */
	public static byte[] save(Object object) {
		byte[] buffer = null;
		if (object == null) {
			return null;
		}
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			final ObjectOutputStream writer = new ObjectOutputStream(baos);
			writer.writeObject(object);
			writer.close();
			baos.close();
			buffer = baos.toByteArray();
		} catch (java.io.IOException e) {
			logger.error(e.getMessage(), e);
			buffer = null;
		}
		return buffer;
	}

	protected static class ClassLoaderObjectInputStream extends ObjectInputStream {

		ClassLoader m_classLoader = null;

		public ClassLoaderObjectInputStream(final InputStream in) throws java.io.IOException,
				java.io.StreamCorruptedException {
			this(in, null);
		}

		public ClassLoaderObjectInputStream(final InputStream in, final ClassLoader cl) throws java.io.IOException,
				java.io.StreamCorruptedException {
			super(in);
			if (cl != null) {
				m_classLoader = cl;
			} else {
				m_classLoader = getClass().getClassLoader();
			}
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		protected Class resolveClass(final ObjectStreamClass v) throws java.io.IOException, ClassNotFoundException {
			try {
				return m_classLoader.loadClass(v.getName());
			} catch (final ClassNotFoundException e) {
				return Class.forName(v.getName(), false, m_classLoader);
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected ObjectStreamClass readClassDescriptor() throws java.io.IOException, ClassNotFoundException {

			ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
			Class<?> localClass; // the class in the local JVM that this
									// descriptor represents.

			try {
				localClass = Class.forName(resultClassDescriptor.getName(), false, m_classLoader);
			} catch (ClassNotFoundException e) {
				return resultClassDescriptor;
			}

			ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
			if (localClassDescriptor != null) // only if class implements
			// serializable interface
			{
				long localSUID = localClassDescriptor.getSerialVersionUID();
				long streamSUID = resultClassDescriptor.getSerialVersionUID();
				if (streamSUID != localSUID) // check for serialVersionUID
				// mismatch.
				{
					resultClassDescriptor = localClassDescriptor;
				}
			}

			return resultClassDescriptor;
		}
	}

}
