// Stand-in for AndroidX AppCompat's action bar (not served by the registries here), over the framework's.
package androidx.appcompat.app;

import android.app.ActionBar;

public class a_2
{
	private ActionBar actionBar;

	public a_2(ActionBar actionBar)
	{
		this.actionBar = actionBar;
	}

	// Shows the action bar
	public void i()
	{
		actionBar.show();
	}

	// Home as up
	public void d(boolean showHomeAsUp)
	{
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
