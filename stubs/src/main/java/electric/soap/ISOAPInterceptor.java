// Stand-in for the SOAP stack's electric.soap.ISOAPInterceptor: a hook that sees each SOAP message of a pipeline.
package electric.soap;

import electric.util.Context;

public interface ISOAPInterceptor
{
	void intercept( SOAPMessage message, Context context );
}
