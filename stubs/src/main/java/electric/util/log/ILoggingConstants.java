// Stand-in for the SOAP stack's electric.util.log.ILoggingConstants: codes of the built-in log categories.
package electric.util.log;

public interface ILoggingConstants
{
	long ERROR_EVENT = 1L;
	long WARNING_EVENT = 2L;
	long COMMENT_EVENT = 4L;
	long DEBUG_EVENT = 8L;
}
