// Stand-in for AndroidX AppCompat's drawer toggle (not served by the registries here): listens to the
// drawer and keeps the action bar's home indicator in step with it.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 implements DrawerLayout.DrawerListener
{
	private Activity activity;
	private int openDescription;
	private int closeDescription;
	private boolean indicatorEnabled = true;
	private boolean drawerOpen = false;

	public b_2(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription)
	{
		this.activity = activity;
		this.openDescription = openDescription;
		this.closeDescription = closeDescription;
	}

	// Drawer closed
	public void a(View drawerView)
	{
		drawerOpen = false;
		b();
	}

	// Drawer opened
	public void b(View drawerView)
	{
		drawerOpen = true;
		b();
	}

	// Drawer indicator on or off
	public void a(boolean enabled)
	{
		indicatorEnabled = enabled;
		b();
	}

	// Syncs the indicator with the drawer's state
	public void b()
	{
		ActionBar actionBar = activity.getActionBar();
		if (actionBar == null)
			return;
		actionBar.setDisplayHomeAsUpEnabled(indicatorEnabled);
		actionBar.setHomeActionContentDescription(drawerOpen ? closeDescription : openDescription);
	}
}
