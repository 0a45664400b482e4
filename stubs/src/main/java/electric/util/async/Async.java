// Stand-in for the SOAP stack's electric.util.async.Async: a handle for the result of an asynchronous call
// (the code only hands out fresh instances for Async parameters).
package electric.util.async;

public class Async
{
}
