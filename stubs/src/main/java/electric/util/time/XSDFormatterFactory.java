// Stand-in for the SOAP stack's electric.util.time.XSDFormatterFactory: holds the dateTime formatter the encoder uses.
package electric.util.time;

public class XSDFormatterFactory
{
	public static final XSDFormatterFactory INSTANCE = new XSDFormatterFactory();

	private volatile XSDDateFormat dateFormatter = new XSDDateFormat();

	public void setDateFormatterClass( XSDDateFormat formatter )
	{
		dateFormatter = formatter;
	}

	public XSDDateFormat getDateFormatter()
	{
		return dateFormatter;
	}
}
