/*
 * Collects the plain text of JSF rendering calls into a buffer. Text written outside script and
 * style elements is kept, while comments are dropped. Each element is pushed on a stack so its
 * attributes are recorded on the innermost open element. When the element ends, a non-hidden input
 * contributes its value attribute and an img its alt attribute. getText returns what has built up,
 * and clear or close empties the buffer.
 */
package com.talrero.caf.faces.bean.search;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

/**
 * This class is used to take an HTML string, and extract only the text from it by filtering
 * off the HTML tags <b>EXCEPT</b> for <code>input</code> tags. Which will include the 
 * value attribute (if present) as part of the resulting text.
 */
public class TextOnlyResponseWriter extends ResponseWriter
{
   /**
    * The content type is fixed and the encoding stays null, since no setter exists for either.
    */
   private String          contentType   = "text/plain";
   private String          encoding      = null;
   protected StringBuffer  outputBuffer  = new StringBuffer();
   /**
    * A plain flag, not a counter: it is set at any script or style start and cleared at any script
    * or style end.
    */
   private boolean         ignoreBody;
   private Stack<ElementWrapper>  elementStack;
      
   public TextOnlyResponseWriter()
   {
      this.elementStack = new Stack<ElementWrapper>();
   }

   public String getContentType()
   {
      return contentType;
   }

   public String getCharacterEncoding()
   {
      return encoding;
   }

   public void flush() throws IOException
   {
   }

   public void startDocument() throws IOException
   {
   }
   
   public void endDocument() throws IOException
   {
   }

   public void startElement(String name, UIComponent component) throws IOException
   {
      // Checking the first character skips the case-insensitive comparisons for most tags; an
      // empty name makes charAt throw.
      char firstChar = name.charAt(0);
      if ( (firstChar == 's') || (firstChar == 'S') )
      {
         if(   "script".equalsIgnoreCase(name) || 
               "style".equalsIgnoreCase(name) )
         {
            ignoreBody = true;
         }
      }

      // Every element is pushed and endElement pops one, so start and end calls must pair; an
      // unmatched end empties the Stack and throws EmptyStackException.
      elementStack.push(new ElementWrapper(name));
   }

   public void endElement(String name) throws IOException
   {
      char firstChar = name.charAt(0);
      if ( (firstChar == 's') || (firstChar == 'S') )
      {
         if(   "script".equalsIgnoreCase(name) || 
               "style".equalsIgnoreCase(name) )
         {
            ignoreBody = false;
         }
      }

      ElementWrapper wrapper = elementStack.pop();
      if ( (firstChar == 'i') || (firstChar == 'I') )
      {
         if ( "input".equalsIgnoreCase(name) )
         {
            Object typeAttr = wrapper.getAttrMap().get("type");
            // The type is compared case-sensitively, so only exactly "hidden" is skipped; the
            // value is appended using its string form.
            if(typeAttr != null && "hidden".equals(typeAttr))
            {
               // Skip.
            }
            else
            {
               Object value = wrapper.getAttrMap().get("value");
               if ( value != null )
               {
                  outputBuffer.append(value);
               }
            }
         }
         else if ( "img".equalsIgnoreCase(name) )
         {
            Object alt = wrapper.getAttrMap().get("alt");
            if ( alt != null )
            {
               outputBuffer.append(alt);
            }
         }
      }
   }

   public void writeAttribute(String name, Object value, String property) 
      throws IOException
   {
      // Attributes written while no element is open are discarded.
      if(!elementStack.isEmpty())
      {
         ElementWrapper wrapper = elementStack.peek();
         wrapper.getAttrMap().put(name, value);
      }
   }

   public void writeURIAttribute(String name, Object value, String property) 
      throws IOException
   {
      if(!elementStack.isEmpty())
      {
         ElementWrapper wrapper = elementStack.peek();
         wrapper.getAttrMap().put(name, value);
      }
   }

   public void writeComment(Object comment) throws IOException
   {
   }
   
   public void writeText(Object text, String property) throws IOException
   {
      if(!ignoreBody)
      {
         outputBuffer.append(text.toString());
      }
   }

   public void writeText(char[] text, int off, int len) throws IOException
   {
      if(!ignoreBody)
      {
         outputBuffer.append(text, off, len);
      }
   }

   public ResponseWriter cloneWithWriter(Writer writer)
   {
      return null;
   }
   
   public void close() throws IOException
   {
      clear();
   }

   /**
    * Raw writes are filtered by the same script and style flag as writeText.
    */
   public void write(char[] cbuf, int off, int len) throws IOException
   {
      if(!ignoreBody)
      {
         outputBuffer.append(cbuf, off, len);
      }
   }
   
   public String getText()
   {
      return outputBuffer.toString();
   }

   private class ElementWrapper
   {
      private String elementName;
      private Map    attrMap = new HashMap();

      public ElementWrapper(String elementName)
      {
         this.elementName = elementName;
      }
      
      public Map getAttrMap()
      {
         return attrMap;
      }
      
      public String getElementName()
      {
         return elementName;
      }
   }

   /**
    * Only the buffer is reset; the element stack and the ignore flag keep their state.
    */
   public void clear()
   {
      outputBuffer.setLength(0);
   }
}
