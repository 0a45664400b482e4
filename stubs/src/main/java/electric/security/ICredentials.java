// Stand-in for the SOAP stack's electric.security.ICredentials: credentials a caller presents.
package electric.security;

public interface ICredentials
{
}
