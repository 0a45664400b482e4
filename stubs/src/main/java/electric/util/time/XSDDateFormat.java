// Stand-in for the SOAP stack's electric.util.time.XSDDateFormat: formats and parses XML Schema dateTime values.
package electric.util.time;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class XSDDateFormat
{
	public String format( Date date )
	{
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format( date.toInstant().atOffset( ZoneOffset.UTC ) );
	}

	/** The date of an XSD dateTime string, null if it can't be read. */
	public Date parse( String string )
	{
		try
		{
			return Date.from( OffsetDateTime.parse( string.trim() ).toInstant() );
		}
		catch( RuntimeException e )
		{
			return null;
		}
	}
}
