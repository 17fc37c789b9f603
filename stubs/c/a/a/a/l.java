// Stand-in for the Amazon WebView library's web view factory (a renderer, not rebuilt).
package c.a.a.a;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

public class l
{
	public static class Cookies
	{
		// Accept cookies
		public void a(boolean accept)
		{
			CookieManager.getInstance().setAcceptCookie(accept);
		}
	}

	// Is this the render process: never, the stand-in renders in process
	public boolean b(Context context)
	{
		return false;
	}

	// Initialise
	public void a(Context context)
	{
		Log.d("Amazon WebView", "initialised");
	}

	// The cookie manager
	public Cookies a()
	{
		return new Cookies();
	}

	// Sets up a web view
	public void a(n webView, int backgroundColor, boolean privateBrowsing, Object settings)
	{
		webView.setBackgroundColor(backgroundColor);
	}
}
