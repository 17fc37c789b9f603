// Stand-in for the maker's icon map (not served): icon names to framework bitmap drawables.
package com.bravimex.apps.library;

public class IconMap
{
	public static int getDrawableId(String iconName)
	{
		if (iconName == null)
			return android.R.drawable.ic_menu_more;
		switch (iconName)
		{
		case "add":
			return android.R.drawable.ic_menu_add;
		case "delete":
			return android.R.drawable.ic_menu_delete;
		case "edit":
			return android.R.drawable.ic_menu_edit;
		case "help":
			return android.R.drawable.ic_menu_help;
		case "info":
			return android.R.drawable.ic_menu_info_details;
		case "refresh":
			return android.R.drawable.ic_menu_rotate;
		case "save":
			return android.R.drawable.ic_menu_save;
		case "search":
			return android.R.drawable.ic_menu_search;
		case "settings":
			return android.R.drawable.ic_menu_preferences;
		case "share":
			return android.R.drawable.ic_menu_share;
		default:
			return android.R.drawable.ic_menu_more;
		}
	}
}
