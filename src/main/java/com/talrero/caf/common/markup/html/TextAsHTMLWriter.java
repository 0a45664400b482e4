package com.talrero.caf.common.markup.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Transforms text to HTML: line breaks become <code>&lt;br /&gt;</code>,
 * tabs and every second of adjacent spaces become &amp;nbsp;.
 */
public class
	TextAsHTMLWriter extends Writer
{

   /**
    * Must be set before writing; the write methods do not check for null.
    */
   protected Writer m_out = null;
   protected char[] m_single = null;
   /**
    * True when the last character sent was a plain space, so the next space becomes &nbsp;.
    */
   protected boolean m_space = false;

   public
   TextAsHTMLWriter ()
   {
      m_single = new char[1];
   }

   public
   TextAsHTMLWriter (Writer out)
   {
      this();
      setOut (out);
   }

   public void
   write (int ch) throws IOException
   {
      m_single[0] = (char)ch;
      write (m_single, 0, 1);
   }

   public void
   write (char[] buf) throws IOException
   {
      write (buf, 0, buf.length);
   }

   public void
   write (char[] buf, int off, int len) throws IOException
   {
      int finis = off + len;
      for (int i=off; i<finis; i++)
      {
         char ch = buf[i];
         if (ch == '\n')
         {
            // The text up to and including the newline is sent before the break tag.
            m_out.write (buf, off, i-off+1);
            off = i + 1;
            m_out.write ("<br />");
            m_space = false;
         }
         else
         if (ch == ' ')
         {
            if (m_space)
            {
               // Pending text before the second space is sent; that space is replaced, not kept.
               if (i > off) m_out.write (buf, off, i-off);
               off = i + 1;
               m_out.write ("&nbsp;");
               m_space = false;
            }
            else
               m_space = true;
         }
         else
         if (ch == '\t')
         {
            if (i > off) m_out.write (buf, off, i-off);
            off = i + 1;
            // A tab becomes four visible columns: space, &nbsp;, space, &nbsp;.
            m_out.write (" &nbsp; &nbsp;");
            m_space = true; // a following space becomes &nbsp;
         }
         else
            m_space = false;
      }

      if (finis > off)
         m_out.write (buf, off, finis-off);
   }

   public void
   write (String s) throws IOException
   {
      if (s != null)
      {
         write (s, 0, s.length());
      }
   }

   public void
   write (String s, int off, int len) throws IOException
   {
      int finis = off + len;
      for (int i=off; i<finis; i++)
      {
         char ch = s.charAt (i);
         if (ch == '\n')
         {
            m_out.write (s, off, i-off+1);
            off = i + 1;
            m_out.write ("<br />");
            m_space = false;
         }
         else
         if (ch == ' ')
         {
            if (m_space)
            {
               if (i > off) m_out.write (s, off, i-off);
               off = i + 1;
               m_out.write ("&nbsp;");
               m_space = false;
            }
            else
               m_space = true;
         }
         else
         if (ch == '\t')
         {
            if (i > off) m_out.write (s, off, i-off);
            off = i + 1;
            // The String form emits the tab as &nbsp; first, unlike the char array form.
            m_out.write ("&nbsp; &nbsp; ");
            m_space = true; // a following space becomes &nbsp;
         }
         else
            m_space = false;
      }

      if (finis > off)
         m_out.write (s, off, finis-off);
   }

   public void
   flush() throws IOException
   {
      if (m_out != null)
         m_out.flush ();
   }

   public void
   close() throws IOException
   {
      if (m_out != null)
         m_out.close ();
   }

   public Writer getOut()
   {
      return m_out;
   }

   public void setOut(Writer out)
   {
      this.m_out = out;
      // A new target starts with no pending space.
      m_space = false;
   }
}
