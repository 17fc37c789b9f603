// Stand-in for the maker's side-menu item (not served).
package com.bravimex.apps.library;

public class NavbarItem
{
	private String title;
	private String key;
	private String imageSource;
	private String value;
	private boolean googlePlayOnly = false;

	public NavbarItem(String title, String key, String imageSource, String value)
	{
		this.title = title;
		this.key = key;
		this.imageSource = imageSource;
		this.value = value;
	}

	public String getTitle()
	{
		return title;
	}

	public String getValue()
	{
		return value;
	}

	void setImageSource(String imageSource)
	{
		this.imageSource = imageSource;
	}

	public void setGooglePlayOnly(boolean googlePlayOnly)
	{
		this.googlePlayOnly = googlePlayOnly;
	}
}
