// Stand-in for the Amazon WebView library's web view (a renderer, not rebuilt): a frame holding an
// android.webkit.WebView that does the work.
package c.a.a.a;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class n extends FrameLayout
{
	private WebView webView;

	public n(Context context)
	{
		super(context);
		webView = new WebView(context);
		addView(webView);
	}

	public m getSettings()
	{
		return new m(webView.getSettings());
	}

	// Adds a JavaScript interface
	public void a(Object bridge, String name)
	{
		webView.addJavascriptInterface(bridge, name);
	}

	// Loads a URL
	public void a(String url)
	{
		webView.loadUrl(url);
	}

	// Focusable
	public void a(boolean focusable)
	{
		webView.setFocusable(focusable);
	}

	public void setWebViewClient(o client)
	{
		webView.setWebViewClient(client);
	}
}
