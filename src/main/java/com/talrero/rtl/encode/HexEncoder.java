package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

public class HexEncoder extends Encoder
{
   protected static Encoder encoder = new HexEncoder();

   public static Encoder encoder()
   {
      return encoder;
   }


   public int encode (char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      // len becomes the exclusive end index, so the loop covers src[soff] through src[soff+len-1]
      // and the return value is the original len times four.
      len += soff;
      
      for (int i=soff; i < len; ++i){
         int ch = (int)src[i];
         // Splits the 16-bit char into four nibbles, high first; 'A' (0x0041) gives 0, 0, 4, 1 and
         // is written as "0041".
         int j0 = (ch & 0xf000) >>> 12;
         int j1 = (ch & 0xf00) >>> 8;
         int j2 = (ch & 0xf0) >>> 4;
         int j3 = (ch & 0xf);
         
         // Values 10 to 15 map to 'a'..'f' (0x61 - 0x0a + 10 = 0x61, 'a'), and smaller values map
         // to '0'..'9'.
         if (j0 > 9)
            j0 =  0x61 - 0x0a +j0;
         else
            j0 =  0x30 + j0;
         dst.write(j0);
         if (j1 > 9)
            j1 =  0x61 - 0x0a  + j1;
         else
            j1 =  0x30 + j1;         
         dst.write(j1);

         if (j2 > 9)
            j2 =  0x61 - 0x0a  + j2;
         else
            j2 =  0x30 + j2;         
         dst.write(j2);
         if (j3 > 9)
            j3 =  0x61 - 0x0a  + j3;
         else
            j3 =  0x30 + j3;         
         dst.write(j3);
      }
      return (len - soff) * 4;
   }
   
   public int decode (char[] src, int soff, int len, Writer dst)
   throws IOException
   {
      int ch, b;
      int written = 0;
      // Decoding "410042" (len 6) gives mod 2, so "41" yields 'A' and then "0042" yields 'B'; a
      // char that is not a hex digit adds nothing but still takes up its position.
      int mod = len % 4;
      
      // a leading group shorter than four digits forms one char of its own
      if (mod > 0) {
         ++written;
         ch = 0;
         for (int k = (mod - 1) << 2; k >= 0; k-= 4) {
            b = src[soff++];
            if (b <= '9' && b >= '0')
               ch += (b & 0xf) << k;
            else  if ((b >= 'a'  &&  b <= 'f') || (b >= 'A'  &&  b <= 'F'))
               ch += ((b & 0xf) + 9) << k;
         }
         dst.write(ch);
      }
      len -= mod;
      for (int i= len >>> 2;  i> 0; --i) {
         ++written;
         ch = 0;
         for (int k = 12; k >= 0; k-= 4) {
            b = src[soff++];
            if (b <= '9' && b >= '0')
               ch += (b & 0xf) << k;
            else  if ((b >= 'a'  &&  b <= 'f') || (b >= 'A'  &&  b <= 'F'))
               ch += ((b & 0xf) + 9) << k;
         }
         dst.write(ch);
      }
      return written;
   }
}
