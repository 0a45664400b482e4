// Stand-in for the SOAP stack's electric.util.async.Async: a handle for the result of an asynchronous call.
package electric.util.async;

public class Async
{
	private Object result;
	private boolean done;

	public synchronized void setResult( Object result )
	{
		this.result = result;
		done = true;
		notifyAll();
	}

	public synchronized boolean isDone()
	{
		return done;
	}

	/** Waits for the result. */
	public synchronized Object getResult() throws InterruptedException
	{
		while( !done )
			wait();
		return result;
	}
}
