// Stand-in for AndroidX's DrawerLayout (not served by the registries here): a frame whose children laid
// out at the start or end are drawers, shown when open and gone when closed.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class DrawerLayout extends FrameLayout
{
	public interface DrawerListener
	{
		// Drawer closed
		void a(View drawerView);

		// Drawer opened
		void b(View drawerView);
	}

	private DrawerListener listener;
	private HashMap<View, Integer> lockModes = new HashMap<View, Integer>();

	public DrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++)
		{
			if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY)
				getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void setDrawerListener(DrawerListener listener)
	{
		this.listener = listener;
	}

	// Is the drawer open
	public boolean h(View drawerView)
	{
		return drawerView.getVisibility() == View.VISIBLE;
	}

	// Opens the drawer, unless it is locked closed
	public void k(View drawerView)
	{
		Integer lockMode = lockModes.get(drawerView);
		if (h(drawerView) || (lockMode != null && lockMode == 1))
			return;
		drawerView.setVisibility(View.VISIBLE);
		drawerView.bringToFront();
		if (listener != null)
			listener.b(drawerView);
	}

	// Closes the drawer
	public void a(View drawerView)
	{
		if (!h(drawerView))
			return;
		drawerView.setVisibility(View.GONE);
		if (listener != null)
			listener.a(drawerView);
	}

	// Lock mode: 0 unlocked, 1 locked closed
	public void a(int lockMode, View drawerView)
	{
		lockModes.put(drawerView, lockMode);
		if (lockMode == 1)
			a(drawerView);
	}
}
