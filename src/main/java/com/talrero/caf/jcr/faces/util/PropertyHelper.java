/*
 * Converts between plain Java objects and JCR property values for the EL resolver. Writes look up
 * the target property's definition on the node's primary type, then use its required type and
 * multiplicity to convert the input with ObjectUtil.convertToType before calling Node.setProperty.
 * Reads turn each Value back into a String, Binary, Calendar, Double, Long or Boolean.
 * getValueType gives the Java class expected for a JCR type, and encodeNodeName escapes characters
 * that can't appear in a node name. All methods are static and keep no state.
 */
package com.talrero.caf.jcr.faces.util;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.rtl.encode.URLEncoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.nodetype.PropertyDefinition;

public class PropertyHelper {

	/**
	 * Writes the value to the named property, converted to the type its definition requires. Only
	 * definitions declared by the node's primary type are searched, by exact name. If none
	 * matches, or the required type isn't one of the cases below, nothing is written and no error
	 * is raised. Changes go through the node's own session and are not saved here.
	 */
	public static void setPropertyFromObject(Node node, String propertyName,
			Object value) throws RepositoryException, CommonException {
		for (PropertyDefinition propertyDefinition : node.getPrimaryNodeType()
				.getPropertyDefinitions()) {
			// The first matching definition decides the conversion, and the method returns right
			// after handling it.
			if (propertyName.equals(propertyDefinition.getName())) {
				int requiredType = propertyDefinition.getRequiredType();
				boolean isMulti = propertyDefinition.isMultiple();
				switch (requiredType) {
				case PropertyType.STRING:
				case PropertyType.PATH:
				case PropertyType.NAME:
				case PropertyType.REFERENCE:
					// For multi-valued definitions, a Collection or an array has each element
					// converted on its own. Elements whose conversion yields null are dropped, so
					// three elements of which one converts to null are stored as two values.
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								String convertedObj = (String) ObjectUtil
										.convertToType(object, String.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj);
									valuesList.add(valObj);
								}
							}
							// createValue(String) builds STRING values even for PATH, NAME and
							// REFERENCE definitions, which leaves any conversion to the required
							// type to the repository.
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));
						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							// Each entry of the array is converted on its own.
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								String convertedObj = (String) ObjectUtil
										.convertToType(object, String.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj);
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							// A single object on a multi-valued definition is stored as a
							// one-element array.
							String convertedObj = (String) ObjectUtil
									.convertToType(value, String.class);
							// A null conversion passes a null String array, which under the JCR
							// API removes the property.
							node.setProperty(propertyName, convertedObj == null ? null
									: new String[] { convertedObj });
						}

					} else {
						// Single-valued strings pass the converted String straight to setProperty;
						// a null String removes the property.
						node.setProperty(propertyName, (String) ObjectUtil
								.convertToType(value, String.class));
					}
					break;
				// Binary input is converted to an InputStream and wrapped in a Binary from the
				// session's ValueFactory before it becomes a Value.
				case PropertyType.BINARY:
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								InputStream convertedObj = (InputStream) ObjectUtil
										.convertToType(object,
												InputStream.class);
								if (convertedObj != null) {
									Binary binary = node.getSession()
											.getValueFactory()
											.createBinary(convertedObj);
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													binary);
									valuesList.add(valObj);

								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								InputStream convertedObj = (InputStream) ObjectUtil
										.convertToType(object,
												InputStream.class);
								if (convertedObj != null) {
									Binary binary = node.getSession()
											.getValueFactory()
											.createBinary(convertedObj);
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													binary);
									valuesList.add(valObj);

								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							InputStream convertedObj = (InputStream) ObjectUtil
									.convertToType(value, InputStream.class);
							Binary binary = node.getSession()
									.getValueFactory().createBinary(
											convertedObj);
							// A single object on a multi-valued definition is stored as a
							// one-element Value array; the LONG, DOUBLE and BOOLEAN branches below
							// do the same.
							node.setProperty(propertyName, new Value[] { node
									.getSession().getValueFactory().createValue(binary) });
						}

					} else {
						InputStream convertedObj = (InputStream) ObjectUtil
								.convertToType(value, InputStream.class);
						Binary binary = node.getSession().getValueFactory()
								.createBinary(convertedObj);
						// The single-valued case sets the Binary directly, without a Value
						// wrapper.
						node.setProperty(propertyName, binary);
					}
					break;
				case PropertyType.LONG:
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								Long convertedObj = (Long) ObjectUtil
										.convertToType(object, Long.class);
								if (convertedObj != null) {
									// Passing longValue() selects the ValueFactory overload that
									// makes a LONG value rather than a STRING one.
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.longValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								Long convertedObj = (Long) ObjectUtil
										.convertToType(object, Long.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.longValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							Long convertedObj = (Long) ObjectUtil
									.convertToType(value, Long.class);
							node.setProperty(propertyName, new Value[] { node
									.getSession().getValueFactory().createValue(
											convertedObj.longValue()) });

						}

					} else {
						// A null conversion result removes the property.
						// The same applies to the DOUBLE and BOOLEAN branches.
						Long convertedLong = (Long) ObjectUtil
								.convertToType(value, Long.class);
						if (convertedLong == null) {
							// The cast selects the Value overload, because a bare null would be
							// ambiguous among the setProperty overloads.
							node.setProperty(propertyName, (Value) null);
						} else {
							node.setProperty(propertyName, convertedLong.longValue());
						}
					}
					break;
				case PropertyType.DOUBLE:
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								Double convertedObj = (Double) ObjectUtil
										.convertToType(object, Double.class);
								if (convertedObj != null) {
									// doubleValue() selects the overload that makes a DOUBLE
									// value.
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.doubleValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								Double convertedObj = (Double) ObjectUtil
										.convertToType(object, Double.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.doubleValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							Double convertedObj = (Double) ObjectUtil
									.convertToType(value, Double.class);
							node.setProperty(propertyName, new Value[] { node
									.getSession().getValueFactory().createValue(
											convertedObj.doubleValue()) });

						}

					} else {
						Double convertedDouble = (Double) ObjectUtil
								.convertToType(value, Double.class);
						if (convertedDouble == null) {
							node.setProperty(propertyName, (Value) null);
						} else {
							node.setProperty(propertyName, convertedDouble.doubleValue());
						}
					}
					break;
				// Dates convert to Calendar. Unlike the LONG, DOUBLE and BOOLEAN branches, a
				// single value on a multi-valued definition that converts to null is passed on as
				// a null array.
				case PropertyType.DATE:
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								Calendar convertedObj = (Calendar) ObjectUtil
										.convertToType(object, Calendar.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj);
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								Calendar convertedObj = (Calendar) ObjectUtil
										.convertToType(object, Calendar.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj);
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							Calendar convertedObj = (Calendar) ObjectUtil
									.convertToType(value, Calendar.class);
							node.setProperty(propertyName, convertedObj == null ? null
									: new Value[] { node.getSession().getValueFactory()
											.createValue(convertedObj) });

						}

					} else {
						// A null Calendar goes straight to setProperty, which removes the
						// property.
						node.setProperty(propertyName, (Calendar) ObjectUtil
								.convertToType(value, Calendar.class));
					}
					break;
				case PropertyType.BOOLEAN:
					if (isMulti) {
						if (value instanceof Collection) {
							List<Value> valuesList = new ArrayList<Value>();
							Collection values = (Collection) value;
							for (Object object : values) {
								Boolean convertedObj = (Boolean) ObjectUtil
										.convertToType(object, Boolean.class);
								if (convertedObj != null) {
									// booleanValue() selects the overload that makes a BOOLEAN
									// value.
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.booleanValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else if (value.getClass().isArray()) {
							List<Value> valuesList = new ArrayList<Value>();
							List<Object> asList = ListTools.objectToList(value);
							for (Object object : asList) {
								Boolean convertedObj = (Boolean) ObjectUtil
										.convertToType(object, Boolean.class);
								if (convertedObj != null) {
									Value valObj = node.getSession()
											.getValueFactory().createValue(
													convertedObj.booleanValue());
									valuesList.add(valObj);
								}
							}
							node.setProperty(propertyName, valuesList
									.toArray(new Value[valuesList.size()]));

						} else {
							Boolean convertedObj = (Boolean) ObjectUtil
									.convertToType(value, Boolean.class);
							node.setProperty(propertyName, new Value[] { node
									.getSession().getValueFactory().createValue(
											convertedObj.booleanValue()) });

						}

					} else {
						Boolean convertedBoolean = (Boolean) ObjectUtil
								.convertToType(value, Boolean.class);
						if (convertedBoolean == null) {
							node.setProperty(propertyName, (Value) null);
						} else {
							node.setProperty(propertyName, convertedBoolean.booleanValue());
						}
					}
					break;
				}
				// Returning here ends the search at the first definition with this name, whether
				// or not the switch wrote anything.
				return;
			}
		}

	}

	/**
	 * Returns one converted object for a single-valued property, or an Object[] for a multi-valued
	 * one, as decided by the property definition. Values that convert to null, such as types not
	 * handled by getObjectFromValue, are left out, so the array can be shorter than the stored
	 * value count.
	 */
	public static Object getObjectFromProperty(Property property)
			throws RepositoryException {
		if (property.getDefinition().isMultiple()) {
			List<Object> list = new ArrayList<Object>();
			Value[] values = property.getValues();
			for (Value value : values) {
				Object objectFromValue = getObjectFromValue(value);
				if (objectFromValue != null) {
					list.add(objectFromValue);
				}
			}
			// list.toArray() gives an Object[], never a typed array such as Long[].
			return list.toArray();
		} else {
			Object objectFromValue = getObjectFromValue(property.getValue());
			return objectFromValue;
		}
	}

	/**
	 * Maps a Value to a Java object chosen by the value's own type. A null Value, or a type not
	 * listed below such as URI or DECIMAL, gives null.
	 */
	public static Object getObjectFromValue(Value value)
			throws RepositoryException {
		if (value == null) {
			return null;
		}
		int type = value.getType();
		Object obj = null;

		switch (type) {
		// PATH, NAME and REFERENCE values are all returned in their String form.
		case PropertyType.STRING:
		case PropertyType.PATH:
		case PropertyType.NAME:
		case PropertyType.REFERENCE:
			obj = value.getString();
			break;

		case PropertyType.BINARY:
			obj = value.getBinary();
			break;

		case PropertyType.DATE:
			obj = value.getDate();
			break;
		case PropertyType.DOUBLE:
			// getDouble, getLong and getBoolean return primitives, which are autoboxed into the
			// Object result.
			obj = value.getDouble();
			break;
		case PropertyType.LONG:
			obj = value.getLong();
			break;
		case PropertyType.BOOLEAN:
			obj = value.getBoolean();
			break;

		}

		return obj;
	}

	/**
	 * Maps a JCR type code and multiplicity to a Java class, using wrapper classes and their
	 * arrays; for example, (true, PropertyType.DATE) gives Calendar[].class. Type codes not listed
	 * here return null, which the resolver's getType passes on as the type.
	 */
	public static Class<?> getValueType(boolean isMulti, int type) {
		switch (type) {
		case PropertyType.STRING:
		case PropertyType.PATH:
		case PropertyType.NAME:
		case PropertyType.REFERENCE:
			if (isMulti) {
				return String[].class;
			} else {
				return String.class;
			}
		// BINARY maps to the InputStream classes, the type that setPropertyFromObject converts
		// binary input to.
		case PropertyType.BINARY:
			if (isMulti) {
				return InputStream[].class;
			} else {
				return InputStream.class;
			}
		case PropertyType.LONG:
			if (isMulti) {
				return Long[].class;
			} else {
				return Long.class;
			}
		case PropertyType.DOUBLE:
			if (isMulti) {
				return Double[].class;
			} else {
				return Double.class;
			}
		case PropertyType.DATE:
			if (isMulti) {
				return Calendar[].class;
			} else {
				return Calendar.class;
			}
		case PropertyType.BOOLEAN:
			if (isMulti) {
				return Boolean[].class;
			} else {
				return Boolean.class;
			}

		}

		return null;
	}

	/**
	 * Escapes each character that can't stand in a JCR node name as a percent sign followed by two
	 * upper-case hex digits of its code, and leaves all other characters unchanged.
	 */
	public static String encodeNodeName(String name) {
		// Twice the name length is only a starting capacity; the buffer grows if the escapes need
		// more room.
		StringBuffer buffer = new StringBuffer(name.length() * 2);
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			/*
			 * Non-ASCII whitespace is URL-encoded.
			 */
			if (ch != '\u0020' && Character.isWhitespace(ch) && ch > '\u007f') {
				buffer.append(URLEncoder.encoder().encode(new char[] { ch }));
			}
			/*
			 * Percent-encoding, forward slashes, colons, and square braces are
			 * illegal in node names.
			 */
			else if (ch == '%'
					|| ch == '/'
					|| ch == ':'
					|| ch == '['
					|| ch == ']'
					|| ch == '*'
					|| ch == '|'
					|| ch == '\''
					|| (ch == '.' && name.length() < 3)
					// these are milder conditions - dots in very short names
					// (single and double) and leading or trailing spaces
					|| (ch == '\u0020' && (i == 0 || i == (name.length() - 1)))
					|| ch == '\t' || ch == '\r' || ch == '\n'

			) {
				// The escape uses the code's high and low hex digits: ':' is 58, 58/16 = 3 and
				// 58%16 = 10, giving "%3A", and '/' gives "%2F". Two digits are enough because
				// every character in the list is below 256.
				buffer.append('%');
				buffer.append(Character
						.toUpperCase(Character.forDigit((ch / 16), 16)));
				buffer.append(Character
						.toUpperCase(Character.forDigit((ch % 16), 16)));
			} else {
				// All other characters are kept. For example, "a.b" stays as it is, ".." becomes
				// "%2E%2E", and " x y " becomes "%20x y%20" with the inner space kept.
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

}
