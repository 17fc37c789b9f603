// Stand-in for the Amazon WebView library's settings (a renderer, not rebuilt), over android.webkit.WebSettings.
package c.a.a.a;

import android.webkit.WebSettings;

public class m
{
	private WebSettings settings;

	m(WebSettings settings)
	{
		this.settings = settings;
	}

	// JavaScript
	public void h(boolean enabled)
	{
		settings.setJavaScriptEnabled(enabled);
	}

	// Database
	public void f(boolean enabled)
	{
		settings.setDatabaseEnabled(enabled);
	}

	// DOM storage
	public void g(boolean enabled)
	{
		settings.setDomStorageEnabled(enabled);
	}

	// Content access
	public void a(boolean allow)
	{
		settings.setAllowContentAccess(allow);
	}

	// File access
	public void b(boolean allow)
	{
		settings.setAllowFileAccess(allow);
	}

	// File access from file URLs
	public void c(boolean allow)
	{
		settings.setAllowFileAccessFromFileURLs(allow);
	}

	// Universal access from file URLs
	public void d(boolean allow)
	{
		settings.setAllowUniversalAccessFromFileURLs(allow);
	}

	// Media playback needs a user gesture
	public void i(boolean required)
	{
		settings.setMediaPlaybackRequiresUserGesture(required);
	}

	// App cache
	public void e(boolean enabled)
	{
		settings.setAppCacheEnabled(enabled);
	}

	// Cache mode
	public void a(int mode)
	{
		settings.setCacheMode(mode);
	}
}
