// Stand-in for the maker's user account service (sign-in, not rebuilt): it starts signed out, and only a
// sign-in result handed to the side menu signs it in; its premium flags are set only by the app's calls.
package com.bravimex.apps.library;

public class UserAccount
{
	private String userId;
	private String userName;
	private String authToken;
	private boolean payPalPremium = false;
	private boolean amazonPremium = false;
	private boolean googlePlayPremium = false;

	void signIn(String userId, String userName, String authToken)
	{
		this.userId = userId;
		this.userName = userName;
		this.authToken = authToken;
	}

	public boolean isSignedIn()
	{
		return userId != null;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getAuthToken()
	{
		return authToken;
	}

	public boolean isPremium()
	{
		return payPalPremium || amazonPremium || googlePlayPremium;
	}

	public void setPayPalPremium(boolean premium)
	{
		payPalPremium = premium;
	}

	public void setAmazonPremium(boolean premium)
	{
		amazonPremium = premium;
	}

	public void setGooglePlayPremium(boolean premium)
	{
		googlePlayPremium = premium;
	}
}
