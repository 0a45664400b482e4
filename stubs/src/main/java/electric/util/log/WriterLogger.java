// Stand-in for the SOAP stack's electric.util.log.WriterLogger: a logger writing lines to a java.io.Writer.
package electric.util.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WriterLogger implements ILogger
{
	private Writer writer = new OutputStreamWriter( System.out );
	private long mask;

	public void setWriter( Writer writer )
	{
		this.writer = writer;
	}

	public long getMask()
	{
		return mask;
	}

	public void setMask( long mask )
	{
		this.mask = mask;
	}

	public synchronized void log( String category, Object message )
	{
		try
		{
			writer.write( "LOG." + category + ": " + message + System.lineSeparator() );
			writer.flush();
		}
		catch( IOException e )
		{
			// a broken sink drops the line
		}
	}
}
