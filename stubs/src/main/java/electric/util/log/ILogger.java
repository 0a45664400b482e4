// Stand-in for the SOAP stack's electric.util.log.ILogger: a log sink with a mask of the category codes it writes.
package electric.util.log;

public interface ILogger
{
	long getMask();

	void setMask( long mask );

	void log( String category, Object message );
}
