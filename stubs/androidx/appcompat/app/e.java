// Stand-in for AndroidX AppCompat's activity base (not served by the registries here), under the short
// name the activity calls: a framework Activity whose action bar is set from a toolbar.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toolbar;

public class e extends Activity
{
	// Sets the toolbar as the action bar
	public void a(Toolbar toolbar)
	{
		setActionBar(toolbar);
	}

	// The action bar, or null when there is none
	public a_2 m()
	{
		if (getActionBar() == null)
			return null;
		return new a_2(getActionBar());
	}

	// The fragment manager
	public Fragments h()
	{
		return new Fragments();
	}

	public class Fragments
	{
		// Finds a fragment by id
		public Fragment a(int id)
		{
			return getFragmentManager().findFragmentById(id);
		}
	}
}
