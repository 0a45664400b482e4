/*
 * Converts between plain text and XML-escaped text. encode replaces & ' > < " with their
 * predefined entity references. decode passes numeric references to CharRefEncoder and resolves
 * named ones through the static XMLEntities table, then through an optional caller map. The
 * four-argument decode is the five-argument one with no caller map.
 */
package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class XMLEncoder extends Encoder
{
   protected static final char[] AMP_REF = "&amp;".toCharArray();
   protected static final char[] APOS_REF = "&apos;".toCharArray();
   protected static final char[] GT_REF = "&gt;".toCharArray();
   protected static final char[] LT_REF = "&lt;".toCharArray();
   protected static final char[] QUOT_REF = "&quot;".toCharArray();
   protected static final char[] CHAR_REF_START = "&#".toCharArray();
   protected static Encoder encoder = new XMLEncoder();

    
   public static Encoder encoder()
   {
      return encoder;
   }

   public int encode(char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      int written = 0;
      len += soff;
      for (int i=soff; i < len ; ++i) {
         char ch = src[i];
         
         if (ch == '&') {
            dst.write(AMP_REF);
            written += AMP_REF.length;
         } else if (ch == '\'') {
            dst.write(APOS_REF);
            written += APOS_REF.length;
         } else if (ch == '>') {
            dst.write(GT_REF);
            written +=  GT_REF.length;
         } else if (ch == '<') {
            dst.write(LT_REF);
            written +=  LT_REF.length;
         } else if (ch == '"') {
            dst.write(QUOT_REF);
            written +=  QUOT_REF.length;
         } else {
            dst.write(ch);
            ++written;
         }
      }
      return written;
   }

   public int decode(char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      return decode(src, soff, len, dst, null);
   }
   
   public int decode(char[] src, int soff, int len, Writer dst, Map entities)
   throws IOException
   {
      int written = 0;
      Encoder chrEncoder  = CharRefEncoder.encoder();
      len += soff;
      for (int i=soff; i < len ; ++i) {
         char ch = src[i];
         if (ch != '&') {
            dst.write(ch);
            ++written;
            continue;
         }
         // A '&' at the very end of the range is copied as is.
         if (i + 1 >= len) {
            dst.write(ch);
            ++written;
            continue;
         }
         char nxt = src[i + 1 ];
         if (nxt == '#' ){
            // Numeric reference: the scan for ';' starts one char past the first char after '&#'.
            // The span from '&' up to, but not including, ';' goes to CharRefEncoder, so for
            // "&#65;" it passes "&#65" and i ends on the ';'.
            int j = i + 3;
            while (j < len   &&   src[j] != ';')  j++;
            written += chrEncoder.decode(src, i , j - i, dst);
            i = j;
         } else {
            int sind = i + 1;
            int j = sind + 1;
            while (j < len   &&   src[j] != ';')  j++;

            String name = new String( src, sind, j - sind);
            String chr = (String)XMLEntities.get(name);
            // An unknown name with no caller map writes only the '&'; the name and ';' are copied
            // on later passes, so "&foo;" comes out unchanged.
            if (chr == null ) {
               if (entities == null) {
                  dst.write(ch);
                  ++written;
                  continue;
               } else
                  chr = (String)entities.get(name);
            }                  
            // With a caller map, a name found in neither table is dropped together with its '&'
            // and ';'.
            if ( chr != null) {
               dst.write(chr);
               ++written;
            }
            i = j;
         }
      }
      
      return written;
   }
   
   /**
    * Built-in table of the five predefined XML entities, checked before any caller map; it is
    * public and mutable, so entries put into it affect every decode.
    */
   public static Map XMLEntities = new HashMap();

   static {
      XMLEntities.put("amp", "&");
      XMLEntities.put("apos", "'");
      XMLEntities.put("gt", ">");
      XMLEntities.put("lt", "<");
      XMLEntities.put("quot", "\"");
   }
   
}
