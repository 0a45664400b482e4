/*
 * Emits a private transient field declaration for one bean property, so the field is left out of
 * default Java serialization.
 */
package com.talrero.caf.common.template;

import com.zallador.caf.shared.codegen.IPropertyJavaBeanJetInfo;

@SuppressWarnings("nls")
public class JavaBeanTransientFieldTemplate
{

    protected static String nl;

    /**
     * The separator lives in the static field only while the constructor runs; synchronized stops
     * overlapping calls from mixing separators.
     */
    public static synchronized JavaBeanTransientFieldTemplate create(String lineSeparator) {
        nl = lineSeparator;
        JavaBeanTransientFieldTemplate result = new JavaBeanTransientFieldTemplate();
        nl = null;
        return result;
    }

    public final String NL = JavaBeanTransientFieldTemplate.nl == null ? System.getProperties().getProperty("line.separator") : JavaBeanTransientFieldTemplate.nl;
    protected final String TEXT_1 = "private transient ";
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
        // The null initializer is written only for non-primitive types. Map cache gives private
        // transient Map cache = null; and long count gives private transient long count;.
        if (!targetInfo.isPrimitive()) {
        stringBuffer.append(TEXT_3);
        }
        stringBuffer.append(TEXT_4);
        stringBuffer.append(TEXT_5);
        return stringBuffer.toString();
    }
}
