/*
 * Emits a documented private static final long serialVersionUID of 1L, surrounded by line
 * separators. The argument passed to generate is ignored.
 */
package com.talrero.caf.common.template;

@SuppressWarnings("nls")
public class SerialVersionUIDTemplate
{

    protected static String nl;

    /**
     * The separator is held in the static field only while the constructor builds TEXT_1, then
     * reset to null.
     */
    public static synchronized SerialVersionUIDTemplate create(String lineSeparator) {
        nl = lineSeparator;
        SerialVersionUIDTemplate result = new SerialVersionUIDTemplate();
        nl = null;
        return result;
    }

    public final String NL = SerialVersionUIDTemplate.nl == null ? System.getProperties().getProperty("line.separator") : SerialVersionUIDTemplate.nl;
    /**
     * Relies on NL being initialized first. The text ends with a separator and TEXT_2 adds one
     * more, leaving a blank line after the declaration.
     */
    protected final String TEXT_1 = NL + "/**" + NL + " * Determines if a de-serialized file is compatible with this class." + NL + " *" + NL + " * Maintainers must change this value if and only if the new version" + NL + " * of this class is not compatible with old versions. See Sun docs" + NL + " * for <a href=http://java.sun.com/j2se/1.5.0/docs/guide/serialization/spec/version.html> " + NL + " * details. </a>" + NL + " */" + NL + "private static final long serialVersionUID = 1L;" + NL;
    protected final String TEXT_2 = NL;

    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append(TEXT_1);
        stringBuffer.append(TEXT_2);
        return stringBuffer.toString();
    }
}
