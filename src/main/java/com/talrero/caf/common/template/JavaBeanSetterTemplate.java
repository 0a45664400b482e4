/*
 * Emits a public one-statement setter for one bean property, named by getSetterName and taking the
 * property class as its parameter type.
 */
package com.talrero.caf.common.template;

import com.zallador.caf.shared.codegen.IPropertyJavaBeanJetInfo;

@SuppressWarnings("nls")
public class JavaBeanSetterTemplate
{

    protected static String nl;

    /**
     * Hands the separator to the NL initializer through the static field during construction only;
     * other callers of new get the system separator.
     */
    public static synchronized JavaBeanSetterTemplate create(String lineSeparator) {
        nl = lineSeparator;
        JavaBeanSetterTemplate result = new JavaBeanSetterTemplate();
        nl = null;
        return result;
    }

    public final String NL = JavaBeanSetterTemplate.nl == null ? System.getProperties().getProperty("line.separator") : JavaBeanSetterTemplate.nl;
    protected final String TEXT_1 = NL + "public void ";
    protected final String TEXT_2 = "(";
    protected final String TEXT_3 = " ";
    protected final String TEXT_4 = ")  {" + NL + "\tthis.";
    protected final String TEXT_5 = " = ";
    protected final String TEXT_6 = ";" + NL + "}";
    protected final String TEXT_7 = NL;

    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        IPropertyJavaBeanJetInfo targetInfo = (IPropertyJavaBeanJetInfo) argument;
        stringBuffer.append(TEXT_1);
        stringBuffer.append(targetInfo.getSetterName());
        stringBuffer.append(TEXT_2);
        stringBuffer.append(targetInfo.getPropertyClassName());
        stringBuffer.append(TEXT_3);
        stringBuffer.append(targetInfo.getFieldName());
        // The parameter carries the field's own name, so the assignment needs this. to target the
        // field. For a field name of type String, the body is this.name = name;.
        stringBuffer.append(TEXT_4);
        stringBuffer.append(targetInfo.getFieldName());
        stringBuffer.append(TEXT_5);
        stringBuffer.append(targetInfo.getFieldName());
        stringBuffer.append(TEXT_6);
        stringBuffer.append(TEXT_7);
        return stringBuffer.toString();
    }
}
