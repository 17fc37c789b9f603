// Stand-in for the Amazon WebView library (a renderer, not rebuilt), obfuscated as c.a.a.a: the holder
// of its web view factory. The stand-in hands on to android.webkit.WebView.
package c.a.a.a;

public class k
{
	private static l factory;

	// The web view factory
	public static l g()
	{
		if (factory == null)
			factory = new l();
		return factory;
	}
}
