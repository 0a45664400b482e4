/*
 * Flattens text for a tooltip by collapsing whitespace. Newlines, carriage returns and tabs become
 * a single space, and a space right after another space or after such a break is dropped. Runs of
 * unchanged chars are tracked by index and written out as array slices; decode copies its input
 * unchanged.
 */
package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

public class ToolTipEncoder extends Encoder
{
   protected static Encoder s_encoder = new ToolTipEncoder();
   
   public static Encoder encoder()
   {
      return s_encoder;
   }
   
   public int encode (char [] src, int soff, int len, Writer dst)
   throws IOException
   {
      int written = 0;
      boolean spacePending = false;
      // last marks where the unwritten span starts; spacePending stays true while the most recent
      // kept output is a space.
      int last = soff;
      len += soff;
      for (int i = soff; i < len; i += 1)
      {
         char ich = src [i];
         
         if (ich == ' ')
         {
            if (spacePending)
            {
               if (last < i)
               {
                  written += i - last;
                  dst.write (src, last, i - last);
               }
               last = i + 1;
            }
            else
               spacePending = true;
         }
         else if (ich == '\n' || ich == '\r' || ich == '\t')
         {
            // Flushes the span up to the break. For "a \nb" this writes "a ", finds spacePending
            // already set, adds no second space, and the result is "a b".
            if (last < i)
            {
               written += i - last;
               dst.write (src, last, i - last);
            }
            if (!spacePending)
            {
               written++;
               dst.write (' ');
               spacePending = true;
            }
            last = i + 1;
         }
         else 
            spacePending = false;
      }
      if (last < len)
      {
         written += len - last;
         dst.write (src, last, len - last);
      }
      return written;
   }

   public int decode (char [] src, int soff, int len, Writer dst)
   throws IOException
   {
      dst.write (src, soff, len);
      return len;
   }
}
