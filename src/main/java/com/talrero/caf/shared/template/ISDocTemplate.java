/*
 * Builds the Java source text of a serializable class that wraps an IS document. It appends fixed
 * text fragments and values read from an IJavaTypeJetInfo argument to one buffer. The line
 * separator is fixed per instance: create puts the requested separator in the shared static nl so
 * the NL initializer picks it up, then clears it. generate writes everything in one fixed order:
 * package, import, class header, serialVersionUID, document constants, fields, a no-argument
 * constructor, accessors and the closing brace.
 */
package com.talrero.caf.shared.template;

import com.zallador.caf.shared.codegen.IJavaTypeJetInfo;

public class ISDocTemplate
{
  protected static String nl;
  /**
   * Synchronized because nl is static, so two concurrent calls cannot give one instance the
   * other's separator. Resetting nl to null makes a plain constructor call fall back to the system
   * line.separator property.
   */
  public static synchronized ISDocTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    ISDocTemplate result = new ISDocTemplate();
    nl = null;
    return result;
  }
  
  /**
   * Field initializers run in textual order, so every fragment below that concatenates NL sees the
   * chosen separator; declared after them, they would see null and append "null".
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  
  protected final String START = "";
  
  protected final String PACKAGE_PREFIX = "package caf.war.";
  protected final String PACKAGE_SUFFIX = ".is.document; ";
  
  protected final String AFTER_PACKAGE = " ";
  
  protected final String SERIALIZABLE_IMPORT = "import java.io.Serializable;";
  
  protected final String CLASS_DOC_START = this.NL + this.NL + "/**" + this.NL + " * IS document wrapper" + this.NL + " */" + this.NL + 
    "public ";
  
  protected final String STATIC_KEYWORD = "static";
  
  protected final String CLASS_KEYWORD = " class ";
  
  protected final String EXTENDS_KEYWORD = " extends ";
  
  protected final String CLASS_BODY_START = " implements Serializable {" + this.NL + 
    "" + this.NL + 
    "\t";
  
  protected final String SERIAL_VERSION_PREFIX = this.NL + "\tprivate static final long serialVersionUID = ";
  protected final String SERIAL_VERSION_SUFFIX = "L;" + this.NL + 
    "\t// IS Document type used to generate this class" + this.NL + 
    "\t";
  
  protected final String DOC_TYPE_PREFIX = "public static final String DOCUMENT_TYPE = \"";
  
  protected final String DOC_TYPE_SUFFIX = "\";";
  
  protected final String DOC_SRC_COMMENT = this.NL + this.NL + 
    "\t// Used by Designer to access the source document." + this.NL + 
    "\t @SuppressWarnings(\"unused\")" + this.NL + 
    "\t";
  
  protected final String DOC_SRC_PREFIX = "private static final String DOCUMENT_SRC = \"";
  
  protected final String DOC_SRC_SUFFIX = "\";";
  
  protected final String BEFORE_FIELDS = this.NL;
  
  protected final String BEFORE_FIELDS_SPACE = " ";
  
  protected final String AFTER_FIELDS_SPACE = " ";
  
  protected final String CONSTRUCTOR_PREFIX = this.NL + 
    "\t" + this.NL + 
    "\t" + 
    "public ";
  
  protected final String CONSTRUCTOR_SUFFIX = "() {" + this.NL + 
    "\t}" + this.NL + 
    "\t" + this.NL + 
    "\t";
  
  protected final String BEFORE_ACCESSORS_SPACE = " ";
  
  protected final String AFTER_ACCESSORS_SPACE = " ";
  
  protected final String CLASS_END = this.NL + this.NL + 
    "}";
  
  public String generate(Object argument)
  {
   final StringBuffer stringBuffer = new StringBuffer();
   // A null argument fails with a NullPointerException at the first getter call, and any other
   // type fails this cast.
   IJavaTypeJetInfo options = (IJavaTypeJetInfo)argument;
    
   stringBuffer.append(this.START);
    // With no package mark, no package statement is written; a mark of "orders" yields "package
    // caf.war.orders.is.document; ".
    if (options.getPckgMark() != null) 
	  {
      stringBuffer.append(this.PACKAGE_PREFIX);
      stringBuffer.append(options.getPckgMark());
      stringBuffer.append(this.PACKAGE_SUFFIX);
    }
    stringBuffer.append(this.AFTER_PACKAGE);
    // isStaticType both drops this import and inserts "static" before the class keyword below.
    if (!options.isStaticType()) 
	  {
      stringBuffer.append(this.SERIALIZABLE_IMPORT);
    }
    stringBuffer.append(this.CLASS_DOC_START);
    if (options.isStaticType()) 
	  {
      stringBuffer.append(this.STATIC_KEYWORD);
    }
    stringBuffer.append(this.CLASS_KEYWORD);
    stringBuffer.append(options.getJavaTypeName());
    stringBuffer.append(this.EXTENDS_KEYWORD);
    stringBuffer.append(options.getJavaTypeSuperClass());
    stringBuffer.append(this.CLASS_BODY_START);
    // The generated serialVersionUID is always 1.
    long serialVersionUID = 1L;
    stringBuffer.append(this.SERIAL_VERSION_PREFIX);
    stringBuffer.append(serialVersionUID);
    stringBuffer.append(this.SERIAL_VERSION_SUFFIX);
    // When the attribute is absent, no DOCUMENT_TYPE constant is emitted.
    if (options.getAttribute("ISDocType") != null) 
	  {
      stringBuffer.append(DOC_TYPE_PREFIX);
      stringBuffer.append(options.getAttribute("ISDocType"));
      stringBuffer.append(DOC_TYPE_SUFFIX);
    }
    // The comment and annotation text are appended unconditionally; only the DOCUMENT_SRC
    // declaration depends on the attribute.
    stringBuffer.append(this.DOC_SRC_COMMENT);
    if (options.getAttribute("ISDocSrc") != null) 
	  {
      stringBuffer.append(this.DOC_SRC_PREFIX);
      stringBuffer.append(options.getAttribute("ISDocSrc"));
      stringBuffer.append(this.DOC_SRC_SUFFIX);
    }
    stringBuffer.append(this.BEFORE_FIELDS);
    
    if (options.getFieldDeclarations() != null) 
	  {
      stringBuffer.append(BEFORE_FIELDS_SPACE);
      stringBuffer.append(options.getFieldDeclarations());
      stringBuffer.append(AFTER_FIELDS_SPACE);
    }
    // Reuses getJavaTypeName so the constructor name matches the class header.
    stringBuffer.append(this.CONSTRUCTOR_PREFIX);
    stringBuffer.append(options.getJavaTypeName());
    stringBuffer.append(this.CONSTRUCTOR_SUFFIX);
    if (options.getGettersAndSetters() != null) 
	  {
      stringBuffer.append(this.BEFORE_ACCESSORS_SPACE);
      stringBuffer.append(options.getGettersAndSetters());
      stringBuffer.append(this.AFTER_ACCESSORS_SPACE);
    }
   // Closes the class body opened by CLASS_BODY_START.
   stringBuffer.append(this.CLASS_END);
    
    return stringBuffer.toString();
  }
}
