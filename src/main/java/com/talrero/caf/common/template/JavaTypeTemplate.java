/*
 * Emits a public class declaration with an empty body and an optional extends clause, with no line
 * separator at the end.
 */
package com.talrero.caf.common.template;

import com.zallador.caf.shared.codegen.IJavaTypeJetInfo;

/**
 * This template generates the declaration of a Java type: its name and,
 * if one is given, the class it extends.
 */
@SuppressWarnings("nls")
public class JavaTypeTemplate
{

protected static String nl;

/**
 * Sets the separator used by TEXT_5 for this construction only, then clears it.
 */
public static synchronized JavaTypeTemplate create(String lineSeparator) {
        nl = lineSeparator;
        JavaTypeTemplate result = new JavaTypeTemplate();
        nl = null;
        return result;
}

    public final String NL = JavaTypeTemplate.nl == null ? System.getProperties().getProperty("line.separator") : JavaTypeTemplate.nl;
    protected final String TEXT_1 = "public class ";
    protected final String TEXT_2 = " ";
    protected final String TEXT_3 = " extends ";
    protected final String TEXT_4 = " ";
    protected final String TEXT_5 = " {" + NL + "}"; 

public String generate(Object argument)
{
    final StringBuffer stringBuffer = new StringBuffer();
    
    IJavaTypeJetInfo options = (IJavaTypeJetInfo )argument;
    stringBuffer.append(TEXT_1);
    stringBuffer.append(options.getJavaTypeName());
    stringBuffer.append(TEXT_2);
    // A null or empty superclass leaves out the keyword. Name Foo with superclass Bar renders
    // public class Foo  extends  Bar {, and with no superclass it renders public class Foo   {.
    stringBuffer.append((options.getJavaTypeSuperClass() != null && options.getJavaTypeSuperClass().length()>0) ? TEXT_3 : ""  );
    stringBuffer.append(TEXT_4);
    // The null guard keeps the text null out of the output.
    stringBuffer.append(options.getJavaTypeSuperClass() != null ? options.getJavaTypeSuperClass() : "");
    stringBuffer.append(TEXT_5);
    return stringBuffer.toString();
  }
}
