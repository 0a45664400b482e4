// Stand-in for the SOAP stack's electric.util.classloader.ClassLoaders: the thread's context class loader.
package electric.util.classloader;

public class ClassLoaders
{
	public static ClassLoader getContextClassLoader()
	{
		return Thread.currentThread().getContextClassLoader();
	}

	public static void setContextClassLoader( ClassLoader loader )
	{
		Thread.currentThread().setContextClassLoader( loader );
	}
}
