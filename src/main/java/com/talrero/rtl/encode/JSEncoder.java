package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

public class JSEncoder extends Encoder
{
   protected static final char[] LINE_FEED = "\\n".toCharArray();
   protected static final char[] CARRIAGE_RETURN = "\\r".toCharArray();
   protected static final char[] LESS_THAN = "\\074".toCharArray();
   protected static final char[] GREATER_THAN  = "\\076".toCharArray();
   protected static final char[] UNICODE  = "\\u".toCharArray();
   protected static Encoder encoder = new JSEncoder();

   public static Encoder encoder()
   {
      return encoder;
   }
 
   public int encode(char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      int written = 0;
      // Both methods turn len into an exclusive end index, so i indexes src directly.
      len += soff;
      for (int i=soff; i < len ; ++i) {
         char ch = src[i];
         if ( ch == '"' || ch == '\''  ||  ch == '\\'){
            dst.write('\\');
            dst.write(ch);
            written += 2;
         } else if ( ch == '\n'){
            dst.write(LINE_FEED);
            written += LINE_FEED.length;
         } else if ( ch == '\r'){
            dst.write(CARRIAGE_RETURN);
            written += LINE_FEED.length;
         } else if ( ch == '<'){
            dst.write(LESS_THAN);
            written += LESS_THAN.length;
         } else if ( ch == '>'){
            dst.write(GREATER_THAN);
            written += GREATER_THAN.length;
         } else if ( (ch < 0x20 && ch != '\t')   ||  ch == 0x7f  || ch ==  '<') {
            // Control chars other than tab, and DEL, become a backslash plus octal digits padded
            // to three: 0x01 gives "1" and is written as \001, so each one counts as four chars.
            String s = Integer.toOctalString((int)ch);
            dst.write('\\');
            for (int j =  s.length() ; j < 3; ++j) {
               dst.write('0');
            }
            dst.write(s);
            written += 4;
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
      Encoder hexEncoder = HexEncoder.encoder();
      int written = 0;
      len += soff;
      
      for (int i=soff; i < len ; ++i) {
         char ch = src[i];
         if (ch == '\\' && i + 1 < len) {
            // A trailing backslash at the end of the input is written out as is.
            char nxt = src[++i];
            if (nxt == 'n') dst.write(0x0a);
            else if (nxt == 'r') dst.write(0x0d);
            else if (nxt == 't') dst.write(0x09);
            else if (nxt == 'b') dst.write(0x08);
            else if (nxt == 'x') {
               // Two hex digits form one char; i then lands on the last digit, and the loop's ++i
               // steps past it.
               hexEncoder.decode(src, i + 1, 2, dst);
               i += 2;
            }
            else if (nxt == 'u') {
               hexEncoder.decode(src, i + 1, 4, dst);
               i += 4;
            }
            else if (nxt <= '9'  &&  nxt >= '0') {
               char ch1 = src[++i];
               char ch2 = src[++i];
               // Three octal digits, the first one being nxt: "101" gives (1<<6)|(0<<3)|1 = 65,
               // which is 'A'. Only the low four bits of each digit are used.
               int val = ((nxt & 0xf) << 6)|  ((ch1 & 0xf) << 3)  | (ch2 & 0xf);
               dst.write(val);
            } else {
               dst.write(nxt);
            }
         } else {
            dst.write(ch);
         }
         // Each escape counts as one written char, however many source chars it used.
         ++written;
      }
      
      return written;
   }
}
