// Stand-in part of the SOAP stack (electric.soap): writes Java values as typed XML elements and reads them back.
package electric.soap;

import electric.util.time.XSDFormatterFactory;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Values are elements whose xsi:type names their kind: xsd simple types, "soapenc:Array" (items), "map"
 * (entry/key/value), "list" (items), and for other objects "java:" plus the class name (one child element per
 * public field or read/write bean property). Null is xsi:nil.
 */
public final class SOAPEncoding
{
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String ENC_NS = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String JAVA_NS = "urn:java";

	private static final Map<Class<?>, String> SIMPLE = new HashMap<Class<?>, String>();
	private static final Map<String, Class<?>> SIMPLE_BY_NAME = new HashMap<String, Class<?>>();

	static
	{
		simple( String.class, "string" );
		simple( Integer.class, "int" );
		simple( Long.class, "long" );
		simple( Short.class, "short" );
		simple( Byte.class, "byte" );
		simple( Boolean.class, "boolean" );
		simple( Double.class, "double" );
		simple( Float.class, "float" );
		simple( Character.class, "char" );
		simple( BigDecimal.class, "decimal" );
		simple( BigInteger.class, "integer" );
		simple( Date.class, "dateTime" );
	}

	private static void simple( Class<?> type, String name )
	{
		SIMPLE.put( type, name );
		SIMPLE_BY_NAME.put( name, type );
	}

	private SOAPEncoding()
	{
	}

	/** Appends an element for the value to the parent. */
	public static Element write( Element parent, String name, Object value )
	{
		Document document = parent.getOwnerDocument();
		Element element = document.createElement( name );
		parent.appendChild( element );
		if( value == null )
		{
			element.setAttributeNS( XSI_NS, "xsi:nil", "true" );
			return element;
		}
		Class<?> type = value.getClass();
		String simpleName = SIMPLE.get( type );
		if( simpleName == null && value instanceof Date )
			simpleName = "dateTime";
		if( simpleName != null )
		{
			setType( element, "xsd:" + simpleName );
			element.setTextContent( value instanceof Date ? XSDFormatterFactory.INSTANCE.getDateFormatter().format( (Date)value )
					: value.toString() );
		}
		else if( type.isArray() )
		{
			setType( element, "soapenc:Array" );
			element.setAttribute( "itemType", type.getComponentType().getName() );
			int length = Array.getLength( value );
			for( int i = 0; i < length; i++ )
				write( element, "item", Array.get( value, i ) );
		}
		else if( value instanceof Map )
		{
			setType( element, "map" );
			for( Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet() )
			{
				Element item = document.createElement( "entry" );
				element.appendChild( item );
				write( item, "key", entry.getKey() );
				write( item, "value", entry.getValue() );
			}
		}
		else if( value instanceof Collection )
		{
			setType( element, "list" );
			for( Object item : (Collection<?>)value )
				write( element, "item", item );
		}
		else if( type.isEnum() )
		{
			setType( element, "java:" + type.getName() );
			element.setTextContent( ((Enum<?>)value).name() );
		}
		else
		{
			setType( element, "java:" + type.getName() );
			try
			{
				for( Field field : fields( type ) )
					write( element, field.getName(), field.get( value ) );
				for( PropertyDescriptor property : properties( type ) )
					write( element, property.getName(), property.getReadMethod().invoke( value ) );
			}
			catch( Exception e )
			{
				throw new IllegalArgumentException( "cannot write " + type.getName() + ": " + e, e );
			}
		}
		return element;
	}

	private static void setType( Element element, String type )
	{
		element.setAttributeNS( XSI_NS, "xsi:type", type );
		String prefix = type.substring( 0, type.indexOf( ':' ) + 1 );
		if( prefix.equals( "xsd:" ) )
			element.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:xsd", XSD_NS );
		else if( prefix.equals( "soapenc:" ) )
			element.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:soapenc", ENC_NS );
		else if( prefix.equals( "java:" ) )
			element.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:java", JAVA_NS );
	}

	/** Reads the value of an element written by {@link #write}, converted to the declared type where it must be. */
	public static Object read( Element element, Class<?> declared, ClassLoader loader )
	{
		if( declared == null )
			declared = Object.class;
		if( "true".equals( element.getAttributeNS( XSI_NS, "nil" ) ) )
			return declared.isPrimitive() ? convert( "0", declared ) : null;
		String type = element.getAttributeNS( XSI_NS, "type" );
		String kind = type.indexOf( ':' ) >= 0 ? type.substring( type.indexOf( ':' ) + 1 ) : type;
		try
		{
			if( type.startsWith( "xsd:" ) || type.isEmpty() && isSimple( declared ) )
			{
				Class<?> target = isSimple( declared ) ? declared : SIMPLE_BY_NAME.get( kind );
				return convert( element.getTextContent(), target == null ? String.class : target );
			}
			if( "Array".equals( kind ) || "list".equals( kind ) )
			{
				List<Object> items = new ArrayList<Object>();
				Class<?> itemType = declared.isArray() ? declared.getComponentType() : Object.class;
				if( !declared.isArray() && element.hasAttribute( "itemType" ) && "Array".equals( kind ) )
					itemType = load( element.getAttribute( "itemType" ), loader );
				for( Element item : children( element ) )
					items.add( read( item, itemType, loader ) );
				if( declared.isArray() || "Array".equals( kind ) && !Collection.class.isAssignableFrom( declared ) )
				{
					Object array = Array.newInstance( itemType, items.size() );
					for( int i = 0; i < items.size(); i++ )
						Array.set( array, i, items.get( i ) );
					return array;
				}
				if( declared.isAssignableFrom( ArrayList.class ) )
					return items;
				if( Set.class.isAssignableFrom( declared ) && declared.isInterface() )
					return new HashSet<Object>( items );
				@SuppressWarnings("unchecked")
				Collection<Object> collection = (Collection<Object>)declared.getDeclaredConstructor().newInstance();
				collection.addAll( items );
				return collection;
			}
			if( "map".equals( kind ) )
			{
				Map<Object, Object> map;
				if( declared.isAssignableFrom( Hashtable.class ) )
					map = new Hashtable<Object, Object>();
				else if( declared.isAssignableFrom( LinkedHashMap.class ) )
					map = new LinkedHashMap<Object, Object>();
				else
				{
					@SuppressWarnings("unchecked")
					Map<Object, Object> created = (Map<Object, Object>)declared.getDeclaredConstructor().newInstance();
					map = created;
				}
				for( Element entry : children( element ) )
				{
					List<Element> parts = children( entry );
					Object key = read( parts.get( 0 ), Object.class, loader );
					Object value = read( parts.get( 1 ), Object.class, loader );
					if( key != null && (value != null || !(map instanceof Hashtable)) )
						map.put( key, value );
				}
				return map;
			}
			Class<?> type2 = type.startsWith( "java:" ) ? load( kind, loader ) : declared;
			if( type2.isEnum() )
			{
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Object constant = Enum.valueOf( (Class)type2, element.getTextContent().trim() );
				return constant;
			}
			Object bean = type2.getDeclaredConstructor().newInstance();
			Map<String, Field> fields = new HashMap<String, Field>();
			for( Field field : fields( type2 ) )
				fields.put( field.getName(), field );
			Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
			for( PropertyDescriptor property : properties( type2 ) )
				properties.put( property.getName(), property );
			for( Element child : children( element ) )
			{
				Field field = fields.get( child.getTagName() );
				if( field != null )
					field.set( bean, read( child, field.getType(), loader ) );
				else
				{
					PropertyDescriptor property = properties.get( child.getTagName() );
					if( property != null )
						property.getWriteMethod().invoke( bean, read( child, property.getPropertyType(), loader ) );
				}
			}
			return bean;
		}
		catch( RuntimeException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new IllegalArgumentException( "cannot read <" + element.getTagName() + "> as " + declared.getName() + ": " + e, e );
		}
	}

	/** The child elements of the element. */
	public static List<Element> children( Element element )
	{
		List<Element> children = new ArrayList<Element>();
		for( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() )
			if( node instanceof Element )
				children.add( (Element)node );
		return children;
	}

	private static boolean isSimple( Class<?> type )
	{
		return type.isPrimitive() || SIMPLE.containsKey( type );
	}

	private static Class<?> load( String name, ClassLoader loader ) throws ClassNotFoundException
	{
		switch( name )
		{
			case "int": return int.class;
			case "long": return long.class;
			case "short": return short.class;
			case "byte": return byte.class;
			case "boolean": return boolean.class;
			case "double": return double.class;
			case "float": return float.class;
			case "char": return char.class;
			default: return Class.forName( name, false, loader != null ? loader : SOAPEncoding.class.getClassLoader() );
		}
	}

	private static Object convert( String text, Class<?> type )
	{
		if( type == String.class || type == Object.class )
			return text;
		text = text.trim();
		if( type == int.class || type == Integer.class ) return Integer.valueOf( text );
		if( type == long.class || type == Long.class ) return Long.valueOf( text );
		if( type == short.class || type == Short.class ) return Short.valueOf( text );
		if( type == byte.class || type == Byte.class ) return Byte.valueOf( text );
		if( type == boolean.class || type == Boolean.class ) return Boolean.valueOf( "true".equals( text ) || "1".equals( text ) );
		if( type == double.class || type == Double.class ) return Double.valueOf( text );
		if( type == float.class || type == Float.class ) return Float.valueOf( text );
		if( type == char.class || type == Character.class ) return text.isEmpty() ? Character.valueOf( '\0' ) : Character.valueOf( text.charAt( 0 ) );
		if( type == BigDecimal.class ) return new BigDecimal( text );
		if( type == BigInteger.class ) return new BigInteger( text );
		if( Date.class.isAssignableFrom( type ) ) return XSDFormatterFactory.INSTANCE.getDateFormatter().parse( text );
		throw new IllegalArgumentException( "not a simple type: " + type.getName() );
	}

	private static List<Field> fields( Class<?> type )
	{
		List<Field> fields = new ArrayList<Field>();
		for( Field field : type.getFields() )
		{
			int modifiers = field.getModifiers();
			if( !Modifier.isStatic( modifiers ) && !Modifier.isTransient( modifiers ) && !Modifier.isFinal( modifiers ) )
				fields.add( field );
		}
		return fields;
	}

	private static List<PropertyDescriptor> properties( Class<?> type ) throws Exception
	{
		Set<String> fieldNames = new HashSet<String>();
		for( Field field : fields( type ) )
			fieldNames.add( field.getName() );
		List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
		BeanInfo info = Introspector.getBeanInfo( type, Object.class );
		for( PropertyDescriptor property : info.getPropertyDescriptors() )
			if( property.getReadMethod() != null && property.getWriteMethod() != null && !fieldNames.contains( property.getName() ) )
				properties.add( property );
		return properties;
	}
}
