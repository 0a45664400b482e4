/*
 * Emits a private field declaration for one bean property, ending with a line separator.
 */
package com.talrero.caf.common.template;

import com.zallador.caf.shared.codegen.IPropertyJavaBeanJetInfo;

@SuppressWarnings("nls")
public class JavaBeanFieldTemplate
{

    protected static String nl;

    /**
     * The static nl holds the separator only during construction, and synchronized stops
     * concurrent calls from seeing each other's value.
     */
    public static synchronized JavaBeanFieldTemplate create(String lineSeparator) {
        nl = lineSeparator;
        JavaBeanFieldTemplate result = new JavaBeanFieldTemplate();
        nl = null;
        return result;
    }

    public final String NL = JavaBeanFieldTemplate.nl == null ? System.getProperties().getProperty("line.separator") : JavaBeanFieldTemplate.nl;
    protected final String TEXT_1 = "private ";
    protected final String TEXT_2 = " ";
    protected final String TEXT_3 = " = null";
    protected final String TEXT_4 = ";";
    protected final String TEXT_5 = NL;

    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();

        IPropertyJavaBeanJetInfo targetInfo = (IPropertyJavaBeanJetInfo) argument;
        stringBuffer.append(TEXT_1);
        stringBuffer.append(targetInfo.getPropertyClassName());
        stringBuffer.append(TEXT_2);
        stringBuffer.append(targetInfo.getFieldName());
        // Only non-primitive properties get a null initializer. String name gives private String
        // name = null; while int count gives private int count;. The latter is also the result
        // when an implementation keeps the default isPrimitive of true.
        if (!targetInfo.isPrimitive()) {
            stringBuffer.append(TEXT_3);
        }
        stringBuffer.append(TEXT_4);
        stringBuffer.append(TEXT_5);
        return stringBuffer.toString();
    }
}
