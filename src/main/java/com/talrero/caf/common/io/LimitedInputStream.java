package com.talrero.caf.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* LimitedInputStream is a FilterInputStream that will return an EOF (-1) after
* a finite number of bytes.
*/
public 
	class LimitedInputStream extends FilterInputStream
{

   /**
    * Count of bytes consumed through this stream; reads stop once it reaches m_limit.
    */
   protected int m_index = 0;
   
   protected int m_limit = 0;

   protected int m_mark = 0;

   /**
	* Constructs an input stream based on the wrapped stream but which will
	* return EOF after "limit" bytes has been read.
	*
	* @param in
	* 			The wrapped stream
	* @param limit
	* 			The number of bytes to allow reading from "in" before
	* 			returning EOF.
    */
   public LimitedInputStream (InputStream in, int limit)
   {
      super (in);
      m_limit = limit;
   }

   /**
	* {@inheritDoc}
	*/
   public int read () throws IOException
   {
      if (m_index >= m_limit)
         return -1;
      m_index++;
      return super.read ();
   }

   /**
	* {@inheritDoc}
	*/
   public int read (byte[] b) throws IOException
   {
      return read (b, 0, b.length);
   }

   /**
	* {@inheritDoc}
	*/
   public int read (byte[] b, int off, int len) throws IOException
   {
      if (m_index >= m_limit)
         return -1;
      // Clamp the request to the bytes left, so a read never crosses the limit even if the wrapped
      // stream has more.
      if (len > (m_limit - m_index))
         len = (m_limit - m_index);
      int actual = super.read (b, off, len);
      // A -1 from the wrapped stream must not lower the count.
      if (actual > 0)
         m_index += actual;
      return actual;
   }

   /**
	* {@inheritDoc}
	*/
   public long skip (long n) throws IOException
   {
      if (n > (m_limit - m_index))
         n = (m_limit - m_index);
      // The skip is clamped to the bytes left, which is at most an int, so this cast loses
      // nothing.
      int actual = (int)super.skip (n);
      if (actual > 0)
         m_index += actual;
      return actual;
   }

   /**
	* {@inheritDoc}
	*/
   public int available() throws IOException
   {
      int actual = super.available ();
      if (actual > (m_limit - m_index))
         actual = (m_limit - m_index);
      return actual;
   }

   /**
	* {@inheritDoc}
	*/
   public void mark(int readlimit)
   {
      // The position is saved with the wrapped stream's mark so reset restores both together.
      m_mark = m_index;
      super.mark (readlimit);
   }

   /**
	* {@inheritDoc}
	*/
   public void reset() throws IOException
   {
      m_index = m_mark;
      super.reset();
   }

}
