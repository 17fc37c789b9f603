// Stand-in for the maker's side menu (not served): an AndroidX Fragment that builds its list in code, from
// the built-in items (share app, fan mail, sponsor, premium), the pinned items and the items the page adds,
// under a header image and a title, over a footer. Clicking an item calls the listener.
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NavbarFragment extends Fragment
{
	public interface OnItemSelectedListener
	{
		void onItemSelected(NavbarItem navbarItem);
	}

	private OnItemSelectedListener listener;
	private UserAccount account = new UserAccount();
	private ArrayList<NavbarItem> pinnedItems = new ArrayList<NavbarItem>();
	private ArrayList<NavbarItem> items = new ArrayList<NavbarItem>();
	private boolean isTv = false;
	private boolean noAds = false;
	private boolean darkTheme = false;
	private boolean premiumVisible = false;
	private boolean sponsorVisible = true;
	private boolean compact = false;
	private String title = "";
	private String footerText = "";
	private int headerImage = 0;
	private LinearLayout menuLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setFocusable(true);
		menuLayout = new LinearLayout(getActivity());
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(menuLayout);
		refresh();
		return scrollView;
	}

	private void addRow(final NavbarItem item, String text)
	{
		TextView row = new TextView(getActivity());
		row.setText(text);
		row.setTextSize(compact ? 14 : 18);
		row.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
		int padding = compact ? 8 : 16;
		row.setPadding(2 * padding, padding, 2 * padding, padding);
		if (item != null)
		{
			row.setFocusable(true);
			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
						listener.onItemSelected(item);
				}
			});
		}
		menuLayout.addView(row);
	}

	private void refresh()
	{
		if (menuLayout == null)
			return;
		menuLayout.removeAllViews();
		if (headerImage != 0)
		{
			ImageView header = new ImageView(getActivity());
			header.setImageResource(headerImage);
			header.setScaleType(ImageView.ScaleType.FIT_XY);
			menuLayout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, compact ? 60 : 120));
		}
		addRow(null, title);

		ArrayList<NavbarItem> menu = new ArrayList<NavbarItem>();
		if (!isTv)
			menu.add(new NavbarItem("Share App", "share", null, "shareapp"));
		menu.add(new NavbarItem("Fan Mail", "fanmail", null, "fanmail"));
		if (sponsorVisible && !noAds)
			menu.add(new NavbarItem("Sponsor", "sponsor", null, "sponsor"));
		if (premiumVisible)
			menu.add(new NavbarItem("Go Premium", "premium", null, "premium"));
		menu.addAll(pinnedItems);
		menu.addAll(items);
		for (NavbarItem item : menu)
			addRow(item, item.getTitle());

		addRow(null, footerText);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	public void setup(boolean isTv, String facebookAppId, PlatformConfig config, boolean noAds, boolean darkTheme)
	{
		this.isTv = isTv;
		this.noAds = noAds;
		this.darkTheme = darkTheme;
		refresh();
	}

	public UserAccount getAccount()
	{
		return account;
	}

	public void setTitle(String title)
	{
		this.title = title;
		refresh();
	}

	public void setFooterText(String footerText)
	{
		this.footerText = footerText;
		refresh();
	}

	public void setHeaderImage(int headerImage)
	{
		this.headerImage = headerImage;
		refresh();
	}

	public void setPremiumVisible(boolean visible)
	{
		premiumVisible = visible;
		refresh();
	}

	public void setSponsorVisible(boolean visible)
	{
		sponsorVisible = visible;
		refresh();
	}

	public void useCompactLayout()
	{
		compact = true;
		refresh();
	}

	public void addPinnedItem(NavbarItem item)
	{
		pinnedItems.add(item);
		refresh();
	}

	public void clearPinnedItems()
	{
		pinnedItems.clear();
		refresh();
	}

	public void addItem(NavbarItem item)
	{
		items.add(item);
		refresh();
	}

	public void clearItems()
	{
		items.clear();
		refresh();
	}

	public void updateItem(String itemText, String imageSource)
	{
		for (NavbarItem item : items)
		{
			if (item.getTitle().contentEquals(itemText))
				item.setImageSource(imageSource);
		}
	}

	// A sign-in result carrying the user's id, name and token signs the account in
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("user_id"))
			account.signIn(intent.getStringExtra("user_id"), intent.getStringExtra("user_name"), intent.getStringExtra("auth_token"));
	}
}
