// Stand-in for the SOAP stack's electric.util.string.Strings: string helpers.
package electric.util.string;

public class Strings
{
	/** Replaces every occurrence of find in string by replacement. */
	public static String replace( String string, String find, String replacement )
	{
		if( string == null || find == null || find.length() == 0 )
			return string;
		return string.replace( find, replacement == null ? "" : replacement );
	}
}
