/*
 * Escapes regular-expression metacharacters with a backslash and reverses the escaping. The String
 * forms chain to the superclass: encode applies the superclass encode and then native2ascii, and
 * decode applies ascii2native before the superclass decode. The char-array encode escapes the set
 * listed in the block comment and writes newline and carriage return as \n and \r. The char-array
 * decode drops the backslash in front of any other char.
 */
package com.talrero.rtl.encode;

import com.zallador.g11n.util.encodingUtils;

import java.io.IOException;
import java.io.Writer;

public class RegexpEncoder extends Encoder
{
   protected static Encoder encoder = new RegexpEncoder();

   public static Encoder encoder()
   {
      return encoder;
   }

   public String encode(String src)
   {
      src = super.encode(src);
      src = encodingUtils.native2ascii(src);
      return src;
   }
   
   public String decode(String src)
   {
      // The steps run in reverse of encode: ascii2native runs first, then the escapes are undone.
      src = encodingUtils.ascii2native(src);
      return super.decode(src);
   }
   
/*
 ^    \^     dollar     \$  
 (    \(     question     \?
 )    \)     left forward ptrn   \[ 
 *    \*     right forward ptrn   \] 
 +    \+     left backward   \{ 
 .    \.     right backward   \} 
 /    \/     pipe        \|      
 backslash \\, newline '\n', carriage return '\r'
*/
      
   public int encode(char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      int ch;
      int written = 0;
      // len becomes an exclusive end, so the loop walks soff through soff+len-1. written counts
      // two for each escaped char and one for any other, so "a.b" returns 4 and writes a\.b.
      len += soff;
      
      for (int i=soff; i < len ; ++i) {
         ch = src[i];
         switch (ch) {
         case '\n':
            dst.write("\\n");
            written += 2;
            break;
         case '\r':
            dst.write("\\r");
            written += 2;
            break;
         case '(':
            dst.write("\\(");
            written += 2;
            break;
         case ')':
            dst.write("\\)");
            written += 2;
            break;
         case '$':
            dst.write("\\$");
            written += 2;
            break;
         case '*':
            dst.write("\\*");
            written += 2;
            break;
         case '.':
            dst.write("\\.");
            written += 2;
            break;
         case '+':
            dst.write("\\+");
            written += 2;
            break;
         case '/':
            dst.write("\\/");
            written += 2;
            break;
         case '^':
            dst.write("\\^");
            written += 2;
            break;
         case '{':
            dst.write("\\{");
            written += 2;
            break;
         case '|':
            dst.write("\\|");
            written += 2;
            break;
         case '}':
            dst.write("\\}");
            written += 2;
            break;
         case '\\':
            dst.write("\\\\");
            written += 2;
            break;
         case '[':
            dst.write("\\[");
            written += 2;
            break;
         case ']':
            dst.write("\\]");
            written += 2;
            break;
         case '?':
            dst.write("\\?");
            written += 2;
            break;
         default:
            dst.write(ch);
            ++written;
            break;
         }
      }		
      return written;

   }
   
   public int decode(char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      int written = 0;
      int ch;
      len += soff;
      
      for (int i=soff; i < len ; ++i) {
         ch = src[i];
         // A backslash that has a char after it is consumed along with that char: \n and \r become
         // LF and CR, and any other pair, such as \., yields just the second char. A backslash at
         // the very end is copied as is.
         if (ch == '\\' && i + 1 < len) {
            char nxt = src[++i];
            if (nxt == 'n') dst.write(0x0a);
            else if (nxt == 'r') dst.write(0x0d);
            else dst.write(nxt);
         } else
            dst.write(ch);
         // The count is one per output char, so "a\.b" (four chars) decodes to three.
         ++written;
      }
      
      return written;
   }
}
