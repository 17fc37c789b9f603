// Stand-in for the Amazon WebView library's web view client (a renderer, not rebuilt).
package c.a.a.a;

import android.webkit.WebViewClient;

public class o extends WebViewClient
{
}
