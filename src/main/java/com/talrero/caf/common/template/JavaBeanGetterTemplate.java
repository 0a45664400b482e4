/*
 * Emits a public getter for one bean property. For a non-primitive property, the getter fills a
 * null field before returning it.
 */
package com.talrero.caf.common.template;

import com.zallador.caf.shared.codegen.IPropertyJavaBeanJetInfo;

@SuppressWarnings("nls")
public class JavaBeanGetterTemplate
{

    protected static String nl;

    /**
     * Passes the separator to the NL initializer through the static field, then clears it for
     * later plain constructions.
     */
    public static synchronized JavaBeanGetterTemplate create(String lineSeparator) {
        nl = lineSeparator;
        JavaBeanGetterTemplate result = new JavaBeanGetterTemplate();
        nl = null;
        return result;
    }

    public final String NL = JavaBeanGetterTemplate.nl == null ? System.getProperties().getProperty("line.separator") : JavaBeanGetterTemplate.nl;
    /**
     * Declared after NL, because instance initializers run in textual order and an earlier
     * position would concatenate null.
     */
    protected final String TEXT_1 = NL + "public ";
    protected final String TEXT_2 = " ";
    protected final String TEXT_3 = "()  {" + NL + "\t";
    protected final String TEXT_4 = "if (";
    protected final String TEXT_5 = " == null) {" + NL + "\t\t";
    protected final String TEXT_6 = " = new ";
    protected final String TEXT_7 = "();";
    protected final String TEXT_8 = "//TODO: create/set default value here";
    protected final String TEXT_9 = NL + "\t}";
    protected final String TEXT_10 = NL + "\treturn ";
    protected final String TEXT_11 = ";" + NL + "}";
    protected final String TEXT_12 = NL;

    public String generate(Object argument)
    {
      final StringBuffer stringBuffer = new StringBuffer();
        
    IPropertyJavaBeanJetInfo targetInfo = (IPropertyJavaBeanJetInfo) argument;
        stringBuffer.append(TEXT_1);
        stringBuffer.append(targetInfo.getPropertyClassName());
        stringBuffer.append(TEXT_2);
        stringBuffer.append(targetInfo.getGetterName());
        stringBuffer.append(TEXT_3);
        // Primitive fields cannot be null, so the null check is skipped and the body holds only
        // the return.
        if (!targetInfo.isPrimitive()) {
          stringBuffer.append(TEXT_4);
          stringBuffer.append(targetInfo.getFieldName());
          stringBuffer.append(TEXT_5);
          if (targetInfo.hasEmptyConstructor()) {
            stringBuffer.append(targetInfo.getFieldName());
            stringBuffer.append(TEXT_6);
            stringBuffer.append(targetInfo.getPropertyImplClassName());
            stringBuffer.append(TEXT_7);
          } else {
            stringBuffer.append(TEXT_8);
          }
          stringBuffer.append(TEXT_9);
        }
        stringBuffer.append(TEXT_10);
        stringBuffer.append(targetInfo.getFieldName());
        stringBuffer.append(TEXT_11);
        stringBuffer.append(TEXT_12);
        return stringBuffer.toString();
    }
}
