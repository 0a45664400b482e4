/*
 * Turns a map into Java source declaring a public static String[][] named FIELD_NAMES, with one
 * {"key", "value"} row for each entry, in the map's iteration order.
 */
package com.talrero.caf.common.template;

import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("nls")
public class FieldNamesFieldTemplate
{

    protected static String nl;

    /**
     * Sets the static separator only while the constructor runs, so the NL initializer reads it.
     * It then clears it, so a plain new uses the system separator.
     */
    public static synchronized FieldNamesFieldTemplate create(String lineSeparator) {
        nl = lineSeparator;
        FieldNamesFieldTemplate result = new FieldNamesFieldTemplate();
        nl = null;
        return result;
    }

    public final String NL = FieldNamesFieldTemplate.nl == null ? System.getProperties().getProperty("line.separator") : FieldNamesFieldTemplate.nl;
    protected final String TEXT_1 = "public static String[][] FIELD_NAMES = new String[][] {";
    protected final String TEXT_2 = "{\"";
    protected final String TEXT_3 = "\", \"";
    protected final String TEXT_4 = "\"},";
    protected final String TEXT_5 = NL + "};";
    protected final String TEXT_6 = NL;

    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();

        Map<?,?> options = (Map<?, ?>) argument;

        stringBuffer.append(TEXT_1);

        // For {a=b}, the row {"a", "b"}, follows the header on the same line, then a line break
        // and }; close the array. The trailing comma is legal Java.
        Iterator<?> it = options.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
            stringBuffer.append(TEXT_2);
            stringBuffer.append(entry.getKey());
            stringBuffer.append(TEXT_3);
            stringBuffer.append(entry.getValue());
            stringBuffer.append(TEXT_4);
        }
        stringBuffer.append(TEXT_5);
        stringBuffer.append(TEXT_6);
        return stringBuffer.toString();
    }
}
