package com.talrero.caf.portalclient.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static reflection and serialization helpers. Every member is static, so class-loader and cache
 * settings are shared by all callers in the same loader.
 */
public class ObjectUtil
{
	public final static String DOT_SIGN = ".";

	/* Boolean string values */
	public final static String BOOLEAN_TRUE = "true", 
			BOOLEAN_FALSE = "false", 
			BOOLEAN_YES = "yes",
			BOOLEAN_NO = "no", 
			BOOLEAN_ON = "on", 
			BOOLEAN_OFF = "off";
	
	protected final static String CREATE_OBJECT = "createObject";

	protected final static String GET_CLASS = "getClass";

	protected final static String NEW_INSTANCE = "newInstance";

	protected static ClassLoader m_classLoader;
	protected static boolean m_UsePropertyCache = true;
	/**
	 * Maps a Class to a case-insensitive map from property name to PropertyDescriptor. A class is
	 * cached as a whole, so either all of its properties are present or none are.
	 */
	protected static Map m_Properties = Collections.synchronizedMap( new HashMap(4096) );
	/**
	 * Holds two kinds of entries: "class.name.lowercasefield" to Field, and the bare class name to
	 * Boolean.TRUE as a marker that the class was scanned. They cannot collide because a field key
	 * always adds a dot and a suffix to the class name.
	 */
	protected static Map m_Fields = Collections.synchronizedMap( new HashMap(256) );
	/**
	 * Sentinel from getCachedPropertyDescriptor meaning the class was never introspected. It keeps
	 * that case apart from null, which means the class was introspected but has no such property.
	 */
	protected final static Object NOT_CACHED_CLASS = new Object();

  
	/**
	 * Comparator compares two strings ignoring the case.
	 */
	final static class CaseInsensitiveComparator implements Comparator
	{
		/**
		 * Both arguments must be Strings, otherwise a ClassCastException is thrown. Used only as
		 * the key order of the per-class property map, which makes property lookup ignore case.
		 */
		public int compare ( Object o1, Object o2 )
		{
			String s1 = (String) o1;
			String s2 = (String) o2;
			return s1.compareToIgnoreCase ( s2 );
		}
	}
	

  /**
   * Returns null on any Throwable, including a missing class, no public no-arg constructor, or an
   * exception thrown by the constructor itself.
   */
  public static Object createObject ( String className )
  {
    try
    {
    	Class clazz = ObjectUtil.getClass(className );
    	return clazz.newInstance();
    }
    catch (Throwable e ) { return null; }
  }


  public static Object createObject(String className, Object[] parms)
  {
    Object retObj = null;
    try
    {
    	Class clazz = getClass(className);
      // The constructor is chosen by argument count only (see getConstructor). If the argument
      // types do not fit, newInstance throws and the result stays null.
      Constructor ctor = ObjectUtil.getConstructor(clazz, parms);
      if (ctor != null)
        retObj = ctor.newInstance(parms);
    }
    catch (Throwable e)
    {
      ;
    }
    return retObj;
  }
  
  public static Constructor getConstructor(
	      Class clazz, Object[] args)
	{
	  // With no arguments only the public no-arg constructor qualifies, and its absence gives
	  // null.
	  if (args == null || args.length == 0) {
		  try { 
			  return clazz.getConstructor(); 
		  }
		  catch(NoSuchMethodException e) {
			  return null; 
		  }
	  }
		
		 // Takes the first public constructor whose parameter count equals args.length, without
		 // checking types. The order of getConstructors() is not specified, so overloads with the
		 // same arity may be picked either way.
		 Constructor ctors[] = clazz.getConstructors();
    for (int ix = 0;
         ctors != null && ix < ctors.length;
         ix++)
    {
      Constructor ctor = ctors[ ix ];
		  Class[] ctorParams = ctor.getParameterTypes();
      if (args != null && args.length == ctorParams.length)
      {
        // assume for this routine only that
        // the constructor with an identical number
        // of parameters is the constructor to use
        return ctor;
      }
    }
    return null;
	}

  public static Class getClass(String className) throws ClassNotFoundException
  {
    // Class.forName uses the loader of this class. An explicitly set loader replaces it for every
    // lookup.
    if (m_classLoader == null)
      return Class.forName(className);
    return m_classLoader.loadClass(className);
  }

  public static ClassLoader getClassLoader()
  {
    // Unlike getClass, this falls back to the current thread's context loader. Deserialization in
    // this class resolves through that loader.
    return (m_classLoader == null ?
      Thread.currentThread().getContextClassLoader() : m_classLoader);
  }

  public static void setClassLoader(ClassLoader classLoader)
  {
    m_classLoader = classLoader;
  }



  /**
   * Converts a text value into a value by a specified type.
   * <p>Returns a new created value, or the input string itself
   * if the conversion failed.
   * @param s input string
   * @param t target java-class for new value
   * @return object - new value.
   */
  public static Object StringToValue(String s, Class t)
  {
    // Never throws. A failed conversion returns the original string, while a conversion that
    // simply yields null returns null.
    try
    {
      return convertToType(s, t);
    } catch(Exception e)
    {
      return s;
    }
  }


  /** Returns true, if toCheck is an array of arrayItem objects.
   * @param toCheck - Object for examinationon.
   * @param arrayItem - The class of potential array items.
   * @return true, if toCheck is an array of arrayItem objects,
   * or false otherwise. 
   */
  public static boolean isArrayOf(Object toCheck, Class arrayItem)
  {
    // toCheck must not be null. Primitive arrays match only their primitive class, so int[]
    // against Integer.class gives false.
    Class checkClass = toCheck.getClass();
    // Is it an array?
    if (!checkClass.isArray())
      return false;
    Class checkItem = checkClass.getComponentType();
    boolean result = (checkItem != null && arrayItem.isAssignableFrom(checkItem));
    return result;
  }

  /** Returns true, if toCheck is an array of any kind.
   * @param toCheck - Object for examinationon.
   * @return true, if toCheck is an array of any object, or false otherwise. 
   */
  public static boolean isArray(Object toCheck)
  {
    if (toCheck == null)
      return false;
    return toCheck.getClass().isArray();
  }

  
  
  
	private static PropertyDescriptor findPropertyDescriptor(PropertyDescriptor [] anArray, String aPropertyName)
	{
		PropertyDescriptor property = null;

    if (anArray == null || anArray.length == 0)
      return property;

    // Search a property in an array of property descriptors
    for (int i=0; i<anArray.length; i++) 
    {
      PropertyDescriptor thisDesc = anArray[i];
      // Case-insensitive, first match wins, the same rule the cached TreeMap applies.
      if (thisDesc.getName().equalsIgnoreCase(aPropertyName)) 
      {
        property = thisDesc;
        break;
      }
    }
		return property;
	}

  public static Object getCachedPropertyDescriptor(Object anInstance, String aPropertyName)
  {
    // get cahced bean descriptor for class
    Map classPropertiesCache = (Map)m_Properties.get(anInstance.getClass());
    // Keyed by the runtime class, so a subclass is introspected and cached separately from its
    // parent.
    return classPropertiesCache != null ? classPropertiesCache.get(aPropertyName) : NOT_CACHED_CLASS;
  }

  public static void flushPropertyDescriptorCache()
  {
    // Clears both caches, so the next lookup rescans the class.
    m_Properties.clear();
    m_Fields.clear();
  }
  
  private static void cacheDescriptorsArray(Object anInstance,
      PropertyDescriptor [] arDescriptors)
  {
    // create hash table comparing keys as case insensitive values
    Map classPropertiesCache = new TreeMap(new CaseInsensitiveComparator());
    // Any existing entry for the class is replaced as a whole.
    PropertyDescriptor descEntry = null;
    for (int i = 0; i < arDescriptors.length; i++)
    {
      descEntry = arDescriptors [ i ];
      classPropertiesCache.put(descEntry.getName(), descEntry);
    }
    // cache it!
    m_Properties.put(anInstance.getClass(), classPropertiesCache);
  }

	private static String getFieldCacheKey(Class cls, String property)
	{
		StringBuffer b = new StringBuffer();
		b.append(cls.getName());
		b.append(ObjectUtil.DOT_SIGN);
		// Lower-casing the field name makes cached field lookup case-insensitive. For example,
		// "userName" on a.b.C becomes "a.b.C.username".
		b.append(property.toLowerCase());
		return b.toString();
	}

	private static Field getCachedFieldDescriptor(Class cls, String property)
	{
		String key = getFieldCacheKey(cls, property);
		return (Field)m_Fields.get(key);
	}

	private static boolean isFieldDescriptorsCached(Class cls)
	{
		return m_Fields.containsKey(cls.getName());
	}

	private static void cacheFieldDescriptors(Class cls)
	{
		Class clsOrSuper = cls;
		while ( clsOrSuper != null ) 
		{
		  Field[] fields = clsOrSuper.getDeclaredFields();
		  for (int index = 0; index < fields.length; index++)
		  {
				Field field = fields[index];
		  	field.setAccessible(true);
		    // The key always uses the starting class, even for inherited fields. Superclass fields
		    // are therefore reachable under the subclass key.
		    String key = getFieldCacheKey(cls, field.getName());
		    m_Fields.put(key, field);
		  }
		  // It is a private storage, so search in super classes
		  clsOrSuper = clsOrSuper.getSuperclass();
		}
		// The marker is written only after every level is scanned. A class without a marker is
		// rescanned on the next miss.
		m_Fields.put(cls.getName(), Boolean.TRUE);
	}
	
  public static Field getFieldDescriptor(Class cls, String property)
  throws Exception
  {
    // Signals bad input with NoSuchMethodException, not by returning null.
    if (cls == null || property == null)
      throw new NoSuchMethodException();

		if ( m_UsePropertyCache )
		{
      Field field = getCachedFieldDescriptor(cls, property);
      // A miss on a class already scanned returns null without another scan. Only the first miss
      // for a class triggers the full hierarchy walk.
      if (field == null && !isFieldDescriptorsCached(cls))
      {
        cacheFieldDescriptors(cls);
        return getCachedFieldDescriptor(cls, property);
      }
      return field;
    }
    // Without cache it would be a bit slower 
    Class clsOrSuper = cls;
    // The uncached path matches names exactly. The cached path above ignores case, so toggling
    // m_UsePropertyCache can change which names resolve.
    while ( clsOrSuper != null ) 
    {
	    // Search a property in an array of fields
      Field[] fields = clsOrSuper.getDeclaredFields();
      for (int index = 0; index < fields.length; index++)
      {
			  Field field = fields[index];
        if (field.getName().equals (property))
        {
        	field.setAccessible(true);
          return field;
        }
      }
      // It is a private storage, so search in super classes
      clsOrSuper = clsOrSuper.getSuperclass();
    }
    return null;
  }

	/**
		* Finds and returns a property descriptor object for the specified object 
		* and property. 
		* @param anInstance object.
		* @param aPropertyName a property name.
		* @return an instance of PropertyDescriptor class or null.
	*/
	public static PropertyDescriptor getPropertyDescriptor( Object anInstance, String aPropertyName ) 
	throws RuntimeException
	{
		// Null arguments throw here, so every getter and setter built on this method throws rather
		// than returning null for them.
		if (anInstance == null || aPropertyName == null)
		  throw new RuntimeException("Unable to get property descriptor, obj=" + anInstance + ", property=" + aPropertyName);

    PropertyDescriptor result = null;

    if ( m_UsePropertyCache )
    {
      // Three outcomes: null means cached and absent, NOT_CACHED_CLASS means introspect below,
      // anything else is the descriptor itself.
      Object desc = getCachedPropertyDescriptor(anInstance, aPropertyName);
      // was class processed and property does not exist?
      if (desc == null)
        return null;
      // was a class processed?
      if (desc != NOT_CACHED_CLASS)
        return (PropertyDescriptor )desc;
    }

    // Otherwise try to cache the class info
    // get class info
    Class instanceClass = anInstance.getClass();

    try
    {
      // The first lookup on a class introspects it once and caches all of its properties. Later
      // lookups on that class never reach this line while caching is on.
      BeanInfo beanInfo = Introspector.getBeanInfo(instanceClass);
      PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();
      if ( m_UsePropertyCache )
      {
        // cache class property descriptors
        cacheDescriptorsArray(anInstance, descArray);
        // and use this value
        result = (PropertyDescriptor )getCachedPropertyDescriptor(anInstance, aPropertyName);
      }
      else
        result = findPropertyDescriptor(descArray, aPropertyName);
    }
    catch (Exception exc)
    {
      // An introspection failure looks the same as a missing property to the caller.
      result = null;
    }
    return result;
  }
  
  /**
   * Returns an array of properties for the class object.
   * @param instanceClass object.
   * @return an array of PropertyDescriptor objects or null.
   */
  public static PropertyDescriptor[] getPropertyDescriptors(Class instanceClass) 
  {
  	PropertyDescriptor [] descArray = null;
  	try
	  {
	    BeanInfo beanInfo = Introspector.getBeanInfo(instanceClass);
		  descArray = beanInfo.getPropertyDescriptors();
		}
		catch (IntrospectionException e)
		{
		  // Returns null on IntrospectionException. Callers check for null.
		  return descArray;
    }
    return descArray;
  }

	/**
	 * Sets the value of the property
	 * @param anInstance object.
	 * @param aPropertyName a property name.
	 * @param aValue an object to be assigned to the property.
	 */
	public static void setProperty(Object anInstance, String aPropertyName, Object aValue ) throws Exception
	{
		// find property descriptor for the property    
		if( anInstance == null || aPropertyName == null || aPropertyName.length() == 0 )
		  throw new NoSuchMethodException();

		try
		{
			// Null or empty arguments throw above. After that, a missing property, a missing
			// setter, or an exception from the setter is silently ignored.
			PropertyDescriptor foundDesc = getPropertyDescriptor(anInstance, aPropertyName);
			if (foundDesc == null)
			  return;
			Method setMethod = foundDesc.getWriteMethod();
			if (setMethod == null)
			  return;
			// set a value for a property
			setMethod.invoke ( anInstance, new Object [] { aValue }	);
		}
		catch( Exception e ) { /* ignored */ }
	}


  /** 
   * Assigns a property to String property value.
   * The string is converted into property type.
   * @param anInstance object which need a property.
   * @param aPropertyName a property name.
   * @param aStringValue a String value to be converted into
   * type of property.
   * @return Success status of the operation. Returns false in case of error
   */
  public static boolean setPropertyByString(Object anInstance, String aPropertyName, String aStringValue)
  {
    PropertyDescriptor foundDesc;
    try
    {
      foundDesc = getPropertyDescriptor(anInstance, aPropertyName);
      if (foundDesc == null)
        return false;

      Method method = foundDesc.getWriteMethod();
      if (method == null)
        return false;

	    Class propertyType = foundDesc.getPropertyType();
			// The string is converted to the declared property type. A conversion result of null
			// still goes to the setter and counts as success, while a setter of primitive type
			// rejects it and gives false.
			Object propertyValue = convertToType(aStringValue, propertyType);
      method.invoke(anInstance, new Object [] { propertyValue });
    }
    catch (Exception exc) { return false; }
    return true;
  }




  /** Gets value of property utilizing class attributes, property methods or fields.
   * @param target - object with target property
   * @param property - property name
   * @return target property value, null if property is not found
   * @throws Exception
   */
  public static Object getPropertyOrFieldValue(Object target, String property)
  throws Exception
  {
    try
    {
      // A bean getter takes priority. Only when there is no readable property does it fall back to
      // a direct field, including private and inherited ones.
      PropertyDescriptor descriptor = getPropertyDescriptor(target, property);
      if (descriptor != null)
      {
        Method method = descriptor.getReadMethod();
        if (method != null)
          return method.invoke(target, (Object[]) null);
      }
      Field field = getFieldDescriptor(target.getClass(), property);
      if (field == null)
      {
        return null;
      }
      return field.get(target);
    }
    catch (IllegalAccessException iae)
    {
      // Checked reflection failures are rethrown unchecked. For an invocation failure the getter's
      // own exception is kept as the cause.
      throw new RuntimeException(iae);
    }
    catch (InvocationTargetException ite)
    {
      throw new RuntimeException(ite.getTargetException());
    }
  }







	/**
	 * Gets value of the property.
	 * @param anInstance object.
	 * @param aPropertyName a property name.
	 * @return a value of the property.
	 */
	public static Object getProperty(Object anInstance, String aPropertyName )
		throws RuntimeException
	{
		try
		{
			PropertyDescriptor foundDesc = getPropertyDescriptor(anInstance, aPropertyName);
			if (foundDesc == null)
			  return null;
			Method method = foundDesc.getReadMethod();
			if (method == null)
			  return null;
			// read the value of the property
			Object result = method.invoke(anInstance, ((Object [])null));
			return result;
		}
		catch(IllegalAccessException iae)
		{
			throw new RuntimeException(iae);
		}
		catch(InvocationTargetException ite)
		{
			throw new RuntimeException(ite.getTargetException());
		}
	}


  public static Object getStaticProperty(Class clazz, String fieldName)
  {
    try 
    {
      Field field = clazz.getField(fieldName);
      if (field == null)
        return null;
    // For a static field the argument to get is ignored. A non-static field throws here and the
    // catch returns null.
    return field.get(field);
    }
    catch(Exception e) 
    {
      return null;
    }
  }

  public static void setStaticProperty(Class clazz, String fieldName, Object value)
  {
    try
    {
      // getField sees only public fields, including inherited ones. Non-public fields are handled
      // by setPrivilegedStaticProperty.
      Field field = clazz.getField(fieldName);
      if (field == null)
        return;
      field.set(null, value);
    }
    catch(Exception e) { /* ignored */ }
  }


	/** 
	 * Converts a String value into the type of the given property.
	 * @param anInstance object which has the property.
	 * @param aPropertyName a property name.
	 * @param aStringValue the value to convert.
	 * @return a property value converted into type of property.
	 */
	public static Object convertToPropertyType( Object anInstance, String aPropertyName, String aStringValue)
	{
		if (anInstance == null || aPropertyName == null || aStringValue == null)
      throw new RuntimeException("Unable to get convert property to type, obj=" + anInstance + ", property=" + aPropertyName + ", value=" + aStringValue);

    PropertyDescriptor propertyDesc = getPropertyDescriptor(anInstance, aPropertyName);
    if (propertyDesc == null)
      return null;


    Class propertyType = propertyDesc.getPropertyType();
    Object propertyValue = null;
    try
    {
      propertyValue = convertToType(aStringValue, propertyType);
    }
    catch(RuntimeException r)
    {
      // Only RuntimeException is caught, which covers the wrapped NumberFormatException from
      // convertToType.
      propertyValue = aStringValue; // fall back to the raw string value
    }
    return propertyValue;
	}


	/**
	 * Finds all properties and their values in the instance object and returns
	 * a map of {proprty name => property value} pairs. The values are Wrapper class's objects.
	 * @param instance object.
	 * @return HashMap of { property name => property value }.
	 */
	public static Map getProperties( Object instance )
	{
		Map map = new HashMap();
		// Each value goes through getProperty, so names are resolved case-insensitively. A
		// property whose getter throws is left out of the map, and one without a getter maps to
		// null.
		PropertyDescriptor [] propDesc = getPropertyDescriptors( instance.getClass() );
		if( propDesc != null)
    {
  		for( int i = 0; i < propDesc.length; i++ )
	  	{
		  	try
			  {
				  String propertyName = propDesc[i].getName();
				  // get the value of the property
				  Object propertyValue = getProperty( instance, propertyName );
				  map.put( propertyName, propertyValue ); 
      }
			catch( Exception e ) { /* ignored */ }
		}
		}
    return map;
	}

	/**
	 * Assigns the properties to values passed in map. Properties whose names are not found 
	 * in the map or have been assigned null values are ignored. The map values can be Strings
	 * or any other objects which represent the property values.
	 * @param anInstance object.
	 * @param propertyValues map which stores { property_name (String) => property_value (String or Object) } pairs.
	 */
	public static void setPropertiesBatch( Object anInstance, Map propertyValues)
	{
		try
		{
			BeanInfo beanInfo = Introspector.getBeanInfo( anInstance.getClass() );
 		  PropertyDescriptor [] descArray = beanInfo.getPropertyDescriptors();
      if (descArray == null)
        return;

			String propertyName = null;
			Object propertyValue = null;

			for ( int i=0; i < descArray.length; i++ )
			{
				// The map is looked up by the exact descriptor name, so map keys are
				// case-sensitive here even though the setters called below are not.
				propertyName = descArray[i].getName();
				// set a value for a property
				propertyValue = propertyValues.get( propertyName );
				if ( propertyValue != null )
				{
					// String values are converted to the property type, and other values are
					// passed to the setter unchanged.
					if( propertyValue instanceof String )
					  setPropertyByString( anInstance, propertyName, (String)propertyValue );
					else 
					  setProperty( anInstance, propertyName, propertyValue );
				}
			}
		}
		catch( Exception e ) { /* ignore and leave */ }
	}


  /** Takes two objects and returns true if their values differ.
   * Two null values are considered unchanged.
   * @param oldValue - alleged "old" value
   * @param newValue - alleged "new" value
   * @return True if the "new" value isn't equal to the "old" value.
   */
  public static boolean hadValueChange (Object oldValue, Object newValue)
  {
    // Uses newValue.equals(oldValue), so the new value's equals decides.
    if (oldValue != null)
    {
      if (newValue != null && newValue.equals(oldValue))
        return false;
    }
    else
    {
      if (newValue == null)
        return false;
    }
    return true;
  }


	  /** Extracts class name from the class's full name 
     * @param aFullClassName
     * @return - returns class (short) name, if fullclass name is null, then
     * returns an empty string.
     */
    public static String justClassName(String aFullClassName) 
    {
      // For example, "java.util.Map" gives "Map", and a nested "a.B$C" gives "B$C".
      if ( aFullClassName == null ) 
        return "";

			// Skip a package name in the full class name
			//
      int lastDotPos = aFullClassName.lastIndexOf( ObjectUtil.DOT_SIGN );
			String className = null;
			if (lastDotPos != -1)
			  className = aFullClassName.substring( lastDotPos + 1 );
			else
			  className = aFullClassName;
			return className;
		}


	  /** Clones an object 
     * @param object Object
	   * @return object cloned object
     */
    public static Object clone(Object object) throws CloneNotSupportedException
	  {
	    try 
	    {
	      // A deep copy by serialization round trip. Every object reached must be Serializable,
	      // otherwise NotSerializableException arrives here as CloneNotSupportedException.
	      ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	      ObjectOutputStream ous = new ObjectOutputStream(out);
	      ous.writeObject(object);
	      ous.close();
	      out.close();
	      ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
	      ObjectInputStream ois = new ObjectInputStream(in);
        Object theClone = ois.readObject();
	      ois.close();
	      in.close();
        return theClone;
      }
	    catch (IOException e)
	    { throw new CloneNotSupportedException(e.getMessage()); }
      catch (ClassNotFoundException e)
      { throw new CloneNotSupportedException(e.getMessage()); }
    }  

	  /** Checks that obj1 = obj2 
     * @param obj1 Object
     * @param obj2 Object
     * @return boolean
    */
	public static boolean equal(Object obj1, Object obj2)
    {
        return (obj1 == null && obj2 == null)
                || (obj1 != null && obj2 != null &&
                    obj1.equals(obj2));
    }
    
	 /**
	  * Serializes an object into a byte array.
	  * @param object object to serialize
	  * @return byte[] with serialized object
	  */
	 public static byte[] save(Object object)
	 {
	 	byte[] buffer = null;
	 	// Null in gives null out, and an IOException also gives null, so callers cannot tell the
	 	// two apart.
	 	if (object == null)
	 		return null;
	 	
	 	try 
	 	{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			ObjectOutputStream writer = new ObjectOutputStream(baos);
			writer.writeObject(object);
			writer.close();
			baos.close();
	        buffer = baos.toByteArray();
		} 
		catch (IOException e) 
		{
			buffer = null;
		}
	
		return buffer;
	 }

	 
	/**
	 * Object input stream which resolves classes through a configurable
	 * class loader instead of the default one.
	 */
	protected static class ClassLoaderObjectInputStream extends ObjectInputStream 
	{
	 	// by default use ObjectUtil's classloader
	 	ClassLoader m_classLoader = ObjectUtil.getClassLoader();

	 	/**
	 	 * The loader field is initialized from ObjectUtil.getClassLoader() when the object is
	 	 * built. A null cl in the other constructor keeps that default.
	 	 */
	 	public ClassLoaderObjectInputStream( InputStream in )
	        throws IOException, StreamCorruptedException 
	    {
			super( in );
	    }

	 	public ClassLoaderObjectInputStream( InputStream in, ClassLoader cl )
			throws IOException, StreamCorruptedException 
		{
			super( in );
			// use specified classloader
			if ( cl != null )
				m_classLoader = cl;
		}
	 	
		/**
		 * This method is invoked from the base class readObject() method
		 * to resolve class name of the object being read. The implementation
		 * in this class uses the stream's class loader.
		 * @see java.io.ObjectInputStream
		 */
	    protected Class resolveClass( ObjectStreamClass streamClass )
	        throws IOException, ClassNotFoundException
	    {
	    	try
			{
				// loadClass is tried first. The fallback uses Class.forName with initialize=false
				// on the same loader, so static initializers are not run while resolving.
				return m_classLoader.loadClass(streamClass.getName());
			} 
			catch (ClassNotFoundException e)
			{
			    // Use the specified class loader to find the class.
				return Class.forName(streamClass.getName(), false, m_classLoader);
			}
	    }
    
	} // ClassLoaderObjectInputStream


	 /**
	  * Deserializes an object using ObjectUtil's class loader.
	  * @param buffer representing an object
	  * @return instance of a class read from buffer
	  */
	 public static Object load(byte[] buffer)
	 {
	 	Object obj = null;
	 	if (buffer == null)
	 		return null;
	 		
	 	try
	 	{
	 		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
	 		// Any failure, including a missing class or a corrupt stream, returns null, as does a
	 		// buffer that holds a serialized null.
	 		ObjectInputStream reader = new ClassLoaderObjectInputStream(bais);
            obj = reader.readObject();
			reader.close();
			bais.close();
	    }
	    catch(Exception e) 
		{
	        obj = null;
	    }
	        
	    return obj;
	 }

	 /**
	  * Special version of load which uses user provided classloader to avoid potential
	  * name conflicts in constrained/shared application server environment 
	  * @param in stream representing an object
	  * @param cl classloader
	  * @return instance of a class read from the stream
	  */
	 public static Object load(InputStream in, ClassLoader cl)
	 {
	 	Object obj = null;
	 	if (in == null)
	 		return null;
	 		
	 	ObjectInputStream reader = null;
	 	
	 	try
	 	{
	 		// Closing the reader on success also closes the caller's stream. On failure the stream
	 		// is left open.
	 		reader = new ClassLoaderObjectInputStream(in, cl);
	 		obj = reader.readObject();
			reader.close();
	    }
	    catch(Exception e) 
		{
	        obj = null;
	    }
	        
	    return obj;
	 }

	public static Object load(InputStream in)
	{
		Object obj = null;
		if (in == null)
			return null;
			
		ObjectInputStream reader = null;
		
	 	try
		{
	 		reader = new ClassLoaderObjectInputStream(in);
			obj = reader.readObject();
			reader.close();
		}
		catch(Exception e) 
		{
			obj = null;
		}

		return obj;
	}


	  /** 
	   * To set private property values.
	   */
	  public static boolean setPrivilegedProperty(Object instance, String propertyName, Object value)
	  throws IllegalAccessException
	  {
	  	// instance must not be null. Lookup starts at its runtime class.
	  	return
	  	  ObjectUtil.setPrivilegedProperty(instance, instance.getClass(), 
	  	  		propertyName, value);
		}

	  /** 
	   * To set private property values.
	   */

	  public static boolean setPrivilegedProperty(Object instance, Class clazz, String propertyName, Object value)
	  throws IllegalAccessException
	  {
      // Walks up the hierarchy by recursion. The first class that declares the name is written,
      // even if a subclass hides a same-named field.
      if (clazz == null)
        return false;

	    // Search a property in an array of fields
	    Field[] fields = clazz.getDeclaredFields();
	    for (int index = 0; index < fields.length; index++)
	    {
				Field field = fields[index];
				// compare field names
		    if (field.getName().equals (propertyName))
		    {
		    	// Allow modification of the property
			    field.setAccessible(true);
					field.set(instance, value);
		      return true;
		    }
		  }
		  // It is a private storage, so search in super classes
		  Class superClass = clazz.getSuperclass();
      if (superClass != null)
        return setPrivilegedProperty(instance, superClass, propertyName, value);
      return false;
		}

	  /**
	   * To get a private property value.
	   */
	  public static Object getPrivilegedProperty(Object instance, String propertyName)
    throws IllegalAccessException
    {
	    // Only fields declared directly on the runtime class are searched, not inherited ones. Use
	    // getField(Object, String) for those.
	    Class clazz = instance.getClass();
	    Field[] fields = clazz.getDeclaredFields();
	    for (int index = 0; index < fields.length; index++)
	    {
				Field field = fields[index];
		    if (field.getName().equals (propertyName))
		    {
			    field.setAccessible(true);
					return field.get(instance);
		    }
		  }
		  return null;
		}

    /**
     * To get a field value.
     */
    public static Object getField(Object instance, String name)
    throws IllegalAccessException
    {
      Class clazz = instance.getClass();
      // Walks from the runtime class upward and returns the first field with the exact name.
      while ( clazz != null ) 
      {
        Field[] fields = clazz.getDeclaredFields();
        for (int index = 0; index < fields.length; index++)
        {
          Field field = fields[index];
          if (field.getName().equals (name))
          {
            field.setAccessible(true);
            return field.get(instance);
          }
        }
        // It is a private storage, so search in super classes
        clazz = clazz.getSuperclass();
      }
      return null;
    }

    /**
     * To get a field descriptor.
     */
    public static Field getField(Class klass, String property)
    {
      Field result = null;
      // Only fields declared directly on klass are searched. A name not found gives null.
      Field[] fields = klass.getDeclaredFields();
      for (int index = 0; index < fields.length; index++)
      {
        Field field = fields[index];
        if (field.getName().equals (property))
        {
          field.setAccessible(true);
          result = field;
        }
      }
      return result;
    }
    
    
    
	  /** 
	   * To set private property values.
	   */
	  public static boolean setPrivilegedStaticProperty(Class clazz, String propertyName, Object value)
	  throws IllegalAccessException
    {
	    Field[] fields = clazz.getDeclaredFields();
	    for (int index = 0; index < fields.length; index++)
	    {
				Field field = fields[index];
		    if (field.getName().equals (propertyName))
		    {
			    field.setAccessible(true);
					// The object argument is ignored for a static field. For a non-static field
					// set fails with IllegalArgumentException.
					field.set(clazz, value);
		      return true;
		    }
		  }
		  return false;
		}

	  /**
	   * To get a private property value.
	   */
	  public static Object getPrivilegedStaticProperty(Class clazz, String propertyName)
    throws IllegalAccessException
    {
	    Field[] fields = clazz.getDeclaredFields();
	    for (int index = 0; index < fields.length; index++)
	    {
				Field field = fields[index];
		    if (field.getName().equals (propertyName))
		    {
			    field.setAccessible(true);
					return field.get(clazz);
		    }
		  }
		  return null;
		}


  /**
   * Converts any oblect into a string representation containing property lis
   * and their values.
   */
  public static String toString (String comment, Object instance, boolean filterNulls)
  {
    if (instance == null)
      return "null";

    Class clazz = instance.getClass();
    try
    {
      BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
      PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();
      if (descArray == null)
        return "";
      // Note that "class" from getClass() is itself a bean property and shows up in the output.
      NamedValueList props = new NamedValueList(descArray.length);
      // Populates the property cache as a side effect.
      if (ObjectUtil.m_UsePropertyCache)
      {
        // cache class property descriptors to maintain performance
        cacheDescriptorsArray(instance, descArray);
      }
      PropertyDescriptor descriptor = null;
      for (int i = 0; i < descArray.length; i++)
      {
        descriptor = descArray [ i ];
        try
        {
          // A property without a getter has a null read method. The NullPointerException is caught
          // below and the exception class name is shown as the value.
          Object result = descriptor.getReadMethod().invoke(instance, (Object[]) null);

          if (result != null || (result == null && !filterNulls))
            props.tabsAdd(descriptor.getName(), result);
        }
        catch (Exception exc)
        {
          props.tabsAdd(descriptor.getName(), exc.getClass().getName());
        }
      }
      // Properties are sorted before output.
      props.sort();

      NamedValueList header = new NamedValueList(3);
      header.tabAdd("Name", comment);
      header.tabAdd("Class", clazz);
      header.add("\t Properties: \n", props);
      return header.toString();
    }
    catch (Exception e)
    {
    }
    return "";
  }

   public static String toString (String comment, Object instance)   
   {
     return toString(comment, instance, true);
   }   


  /**
   * @param clazz Class to search constant at
   * @param name String name of a static integer constant field
   * @return Integer constant of the clazz class or -1 if no such constant has been found.
   */
  public static int getNamedValue(Class clazz, String name)
  {
    // -1 also comes back when the constant really is -1, or is not an Integer, or is not public.
    Object obj = getStaticProperty(clazz, name);
    if (obj != null && obj instanceof Integer)
      return ((Integer) obj).intValue();
    return -1;
  }


  /**
   * Copy properties from one object to another according the rules, given by
   * <code>propMap</code> parameter, which is a list of (fromName, toName) pairs.
   * Assuming, that <code>fromObject</code> and <code>toObject</code> has names of
   * properties filled in <code>propMap</code>. If property value is not null its
   * <code>toString()</code> method is called. Properties that do not exist
   * are read as null and are not assigned.
   * @param fromObject source object
   * @param toObject destination object
   * @param propMap name of properties to map onem into 
   * @param reverse map in backward direction
   * @throws RuntimeException
   */
  public static void setPropertiesByMap
    (Object fromObject, Object toObject, String[][] propMap, boolean reverse)
    throws RuntimeException
  {
    for(int i = 0; i < propMap.length; i++)
    {
      // Each row of propMap is {fromName, toName}. reverse swaps the two, so one table serves both
      // directions.
      String propFrom = (reverse ? propMap[i][1] : propMap[i][0]);
      String propTo = (reverse ? propMap[i][0] : propMap[i][1]);
      Object propValue = getProperty(fromObject, propFrom);
      // Values pass through toString and are converted back to the target type, for example
      // Integer 5 to "5" to long 5.
      String result = (propValue != null) ? propValue.toString() : null;
      setPropertyByString(toObject, propTo, result);
    }
  }

	
  
  /** Compares two objects if they both implement Comparable.
   * A null value is less than any non-null value; objects which are not
   * both comparable are considered equal.
   * @param o1 object
   * @param o2 object
   * @return int result of comparison
   */
  public static int compare(Object o1, Object o2)
  {
    //null is always less then any posible value
    if(o1 == null && o2 == null)
      return 0;
    else if(o1 == null)
      return -1;
    else if(o2 == null)
      return 1;
    
    // Mixed types that are both Comparable reach compareTo and may throw ClassCastException.
    if ((o1 instanceof Comparable) && (o2 instanceof Comparable))
      return ((Comparable) o1).compareTo(o2);
    else
      return 0;
  }


  /**
   * Pairs a sort key (value) with the item it orders (entry).
   */
  static class SortEntry
  {
    Object value;
    Object entry;
    public SortEntry(Object value, Object entry)
    {
      this.value = value;
      this.entry = entry;
    }

  }
  
  static class SortEntryComparator implements Comparator
  {
    boolean m_ascending;
    public SortEntryComparator(boolean ascending)
    {
      m_ascending = ascending;
    }

    /**
     * Nulls go last in ascending order and first in descending order.
     */
    public int compare(Object o, Object o1)
    {
      Object prop1 = ((SortEntry) o).value;
      Object prop2 = ((SortEntry) o1).value;
      
      //null values are placed last in ascending order
      if(prop1 == null && prop2 == null)
        return 1; //they are equal, put first e1 after e2
      else if(prop1 == null && prop2 != null)
        return m_ascending ? 1 : -1;
      else if(prop1 != null && prop2 == null)
        return m_ascending ? -1 : 1;
      
      if ((prop1 instanceof Comparable) && (prop2 instanceof Comparable))
      {
        int result = m_ascending ? 
            ((Comparable) prop1).compareTo((Comparable) prop2) : 
            ((Comparable) prop2).compareTo((Comparable) prop1);
        // Equal keys compare as 1 rather than 0, so a TreeSet or TreeMap built with this
        // comparator keeps both entries.
        return (result == 0) ? 1 : result; //never return 0 
      }
      else
      {
        // not comparable, compare as strings
        String prop1Str = prop1.toString();
        String prop2Str = prop2.toString();
        // Values that are not both Comparable are ordered by toString. Here equal strings can
        // still return 0.
        return m_ascending ? prop1Str.compareTo(prop2Str) :
            prop2Str.compareTo(prop1Str); 
      }
    }
  }



  /** Returns true, if the type represents enumeration.
   * To represent enumeration a class should accept a call getValue and have
   * a static method fromString, which converts a string into enumeration value.
   * @param type Class
   * @return true, if the type represents enumeration
   */
  public static boolean isEnumeration(Class type)
  {
    try
    {
      // Duck typing for enumeration-like classes: a public no-arg getValue and a public static
      // fromString(String) are both required.
      type.getMethod("getValue");
      Method method = type.getMethod("fromString", String.class);
      if (Modifier.isStatic(method.getModifiers()))
        return true;
      return false;
    }
    catch(NoSuchMethodException | SecurityException nsme)
    {
      return false;
    }
  }

  /** 
   * Returns list of enumration values for a given class
   * @param type type to query for static list of fields
   * @return List of enumeration values
   */
  public static List getEnumerationValues(Class type)
  throws RuntimeException
  {
    try
    {
      List enumList = new ArrayList();

      // Only public fields are considered. The values are the public static final constants whose
      // type equals getValue's return type.
      Field fields[] = type.getFields();
      Method method = type.getMethod("getValue");
      Class itemType = method.getReturnType();
    
      for(int i = 0; i < fields.length; i++)
        if (Modifier.isStatic(fields[i].getModifiers()) &&
            Modifier.isFinal(fields[i].getModifiers()) &&
            fields[i].getType().equals(itemType))
          enumList.add(fields[i].get(fields[i]));

      return enumList;
    }
    catch(NoSuchMethodException nsme)
    { throw new RuntimeException(nsme); }
    catch(IllegalAccessException iae)
    { throw new RuntimeException(iae); }
  }


  /** 
   * Finds a method by its name (ignoring case) and number of arguments.
   * @param clas Object containing methods.
   * @param methodName String method name.
   * @param arguments List of arguments.
   * @return Method object or null
   */
  public static Method getMatchingMethod(Class<?> clas, String methodName, List arguments)
  {
  	Method[] methods = clas.getMethods();

		for(int i = 0; i < methods.length; i++)
	  {
			Method method = methods[i];
		  if (!method.getName().equalsIgnoreCase(methodName))
		    continue;
		  boolean matchedParams = false;
		  Type[] types = method.getGenericParameterTypes();
	    if (types.length == arguments.size())
	    {
	    	matchedParams = true;
		   	for (int ix = 0; ix < arguments.size(); ix++)
		   	{
		   	} 	
	    }
		  if (matchedParams)
		    return method;
	  }
		return null;
	}
	

  /**
   * Converts list of values to given list of types.
   * @param types of type Class 
   * @param values List of values
   * @return values
   * @throws RuntimeException
   */
  public static Object[] convertListTypes(Class[] types, Object[] values)
  throws RuntimeException
  {
    // Converts in place and returns the same array. types must be at least as long as values.
    for(int i = 0; i < values.length; i++)
      values[i] = convertToType(values[i], types[i]);
    return values;
  }
  
	/**
	 * Returns an object, which corresponds to a given string and class type.
	 * <p>The type of result depends on the class specified. 
	 * <p>For example, a request to convert String("123") into Integer class
	 * will result in Integer object(123).
   * @param srcObj object to convert.
	 * @param targetType The class type
	 * @return an associated object to the string value or associated null.
	 */
	public static Object convertToType(Object srcObj, Class targetType)
    throws RuntimeException
	{
    if (srcObj == null)
      return null;

    // Checked first, so a value that already fits, including a String to String, comes back as the
    // same instance.
    if (targetType.isAssignableFrom(srcObj.getClass()))
      return srcObj;
    
    if (targetType == String.class)
    {
      // A one-element String[] unwraps to its element. Any other length gives null for a String
      // target.
      if (srcObj instanceof String [])
        return ((String [])srcObj).length == 1 ? ((String [])srcObj)[0] : null;
      return srcObj.toString();
    }
    // A scalar is wrapped as a one-element array, and each element is converted recursively. For
    // example, "5" to int[] gives {5}.
    if (targetType.isArray())
    {
      boolean srcIsArray = srcObj.getClass().isArray();
      int count = srcIsArray ? Array.getLength(srcObj) : 1;
      Object result = Array.newInstance(targetType.getComponentType(), count);
      for (int i = 0; i < count; i++)
        Array.set(result, i, convertToType(srcIsArray ? Array.get(srcObj, i) : srcObj, targetType.getComponentType()));
      return result;
    }
    
    // Otherwise try to force converting to some other type
    //
    String value = null;
    // A String[] with more than one element leaves value null. A primitive target then gets its
    // zero, for example {"1","2"} to int gives 0, and other targets get null.
    if (srcObj instanceof String)
    {
      value = (String)srcObj;
    }
    else if (srcObj instanceof String [])
    {
      String [] strings = (String [])srcObj;
			if ( strings.length > 1 )
      {
        // arrays with more than one value are not converted
      }
    	else if (strings.length == 1)
				value = strings[ 0 ];
    }
    else
      value = srcObj.toString();
    
    try
    {	
  		// An empty value gives zero or false for primitive targets and null for wrapper,
  		// BigDecimal and BigInteger targets.
  		boolean empty = (value == null || value.length() == 0);
      
  		// Boolean
      if (targetType == Boolean.class || targetType == boolean.class)
      {
        if (empty && targetType == boolean.class)
          return Boolean.FALSE;
        // Only on/true and off/false are recognised, ignoring case. Any other text gives null,
        // even for boolean.class.
        if (ObjectUtil.BOOLEAN_ON.equalsIgnoreCase(value) ||
            ObjectUtil.BOOLEAN_TRUE.equalsIgnoreCase(value))
          return Boolean.TRUE;
        if (ObjectUtil.BOOLEAN_OFF.equalsIgnoreCase(value) ||
            ObjectUtil.BOOLEAN_FALSE.equalsIgnoreCase(value))
          return Boolean.FALSE;
        return null;
      }
      else
      if (targetType == Byte.class || targetType == byte.class)
      {
        if (empty && targetType == byte.class)
          return new Byte((byte)0);
        return empty ? null : new Byte(value);
      }
      else
      if (targetType == Character.class || targetType == char.class)
      { 
        // Only the first character is kept, for example "abc" gives 'a'.
        return empty ? null : new Character(value.charAt(0));
      }
      else
      if (targetType == Short.class || targetType == short.class)
      {
        if (empty && targetType == short.class)
          return new Short((short)0);
        return empty ? null : new Short(value);
      }
      else
      if (targetType == Integer.class || targetType == int.class)
      {
        if (empty && targetType == int.class)
          return new Integer(0);
        return empty ? null : new Integer(value);
      }
      else
      if (targetType == Float.class || targetType == float.class)
      {
        if (empty && targetType == float.class)
          return new Float(0.0);
        return empty ? null : new Float(value);
      }
      else
      if (targetType == Long.class || targetType == long.class)
      {
        if (empty && targetType == long.class)
          return new Long(0);
        return empty ? null : new Long(value);
      }
      else
      if (targetType == Double.class || targetType == double.class)
      {
        if (empty && targetType == double.class)
          return new Double(0.0);
        return empty ? null : new Double(value);
      }
      else
      if (targetType == BigDecimal.class)
      {
        return empty ? null : new BigDecimal(value);
      }
      else
      if (targetType == BigInteger.class)
      {
        return empty ? null : new BigInteger(value);
      }
    }
    catch (NumberFormatException nfe)
    {
    	// A number that cannot be parsed, such as "12x" to Integer, surfaces as a RuntimeException
    	// wrapping NumberFormatException.
    	throw new RuntimeException(nfe);
    }

    // Remaining conversions need a non-empty value
    if (value == null || value.length() == 0)
      return null;

   	// Parts are split on "_". For example, "en_US" gives new Locale("en", "US"), and four or more
   	// parts give null.
   	if (targetType == Locale.class)
   	{
   		if (value.length() == 0)
        return null;

   		// Explode value to get locale parts
   		String [] parts = value.split("_");
   		// Depeneding on the number of parts return a proper locale
   		switch (parts.length)
   		{
   			case 1:
   				return new Locale(parts[0]);
   			case 2:
   				return new Locale(parts[0], parts[1]);
   			case 3:
            return new Locale(parts[0], parts[1], parts[2]);
   			default:
   				return null;
   		}
   	}
    // Date given as milliseconds
    if (Date.class.isAssignableFrom(targetType))
    {
      try
      {
        // The value is read as epoch milliseconds, for example "0" gives the epoch. Non-numeric
        // text falls through to the enumeration check and otherwise gives null.
        long time = Long.parseLong(value);
        return new Date(time);
      }
      catch (NumberFormatException nfex)
      { /*nothing*/ }
    }

    // Any failure inside fromString is rethrown wrapped in a RuntimeException.
    if (isEnumeration(targetType))
    {
      try
      {
        Method method = targetType.getMethod("fromString", String.class);
        return method.invoke(null, value);
      }
      catch(Exception nsme)
      { throw new RuntimeException(nsme); }
    }
    
    // Otherwise return null
    return null;
  }


  /**
   * Retrieves the property value of the specified name and of the boolean type from the
   * specified object.
   * @param sourceObj object whose property to get
   * @param propertyName name of the property
   * @param defaultValue default value of the property it fails to retrieve.
   * @return true if succeed getting the property and its value is "true", otherwise return false
   */
  public static boolean getPropertyAsBoolean(Object sourceObj, String propertyName, boolean defaultValue)
  {
    boolean retVal = defaultValue;

    try
    {
      Object obj = getProperty(sourceObj, propertyName);

      if (obj != null && obj instanceof Boolean)
      {
        retVal = ((Boolean)obj).booleanValue();
      }
      else if (obj != null && obj instanceof String)
      {
        // new Boolean(String) is true only for "true", ignoring case. Any other string gives
        // false, not defaultValue.
        retVal = (new Boolean((String)obj)).booleanValue();
      }
    }
    catch (Exception e)
    { /* ignore */ }

    return retVal;
  }

  /**
   * Retrieves the property value of the specified name and of the integer type from the
   * specified object.
   * @param sourceObj object whose property to get
   * @param propertyName name of the property
   * @param defaultValue default value of the property it fails to retrieve.
   * @return the property value
   */
  public static int getPropertyAsInt(Object sourceObj, String propertyName, int defaultValue)
  {
    int retVal = defaultValue;

    try
    {
      Object obj = getProperty(sourceObj, propertyName);

      if (obj != null && obj instanceof Integer)
      {
        retVal = ((Integer)obj).intValue();
      }
      else if (obj != null && obj instanceof String)
      {
        // A string that does not parse throws, and the catch keeps defaultValue.
        retVal = Integer.parseInt((String)obj);
      }
    }
    catch (Exception e)
    { /* ignore */ }

    return retVal;
  }

  /**
   * Retrieves the property value of the specified name and of the string type from the
   * specified object.
   * @param sourceObj object whose property to get
   * @param propertyName name of the property
   * @param defaultValue default value of the property it fails to retrieve.
   * @return the property value
   */
  public static String getPropertyAsString(Object sourceObj, String propertyName, String defaultValue)
  {
    String retVal = defaultValue;

    try
    {
      Object obj = getProperty(sourceObj, propertyName);

      if (obj != null && obj instanceof String)
      {
        retVal = (String)obj;
      }
      else if (obj != null)
      {
        // Non-string values use toString. A missing property or getter keeps defaultValue.
        retVal = obj.toString();
      }
    }
    catch (Exception e)
    { /* ignore */ }

    return retVal;
  }


  
}
