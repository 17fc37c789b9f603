// Stand-in for the scores server and Play Games sign-in (not rebuilt): it keeps the scores and achievements
// it is given on the device, and signing in or out flips its state and tells the listener.
package scores.games.client.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ScoresClient
{
	public interface SignInListener
	{
		void onSignInChanged(Boolean signedIn);
	}

	private SharedPreferences store;
	private SignInListener listener;
	private boolean signedIn = false;

	public ScoresClient(Activity activity, String storeId, String appId, String scoresId, String gameId, boolean isTv)
	{
		store = activity.getSharedPreferences("scores_" + scoresId, Context.MODE_PRIVATE);
	}

	public void setSignInListener(SignInListener listener)
	{
		this.listener = listener;
	}

	public boolean isSignedIn()
	{
		return signedIn;
	}

	private void setSignedIn(boolean signedIn)
	{
		this.signedIn = signedIn;
		if (listener != null)
			listener.onSignInChanged(signedIn);
	}

	public void signIn()
	{
		setSignedIn(true);
	}

	public void signOut()
	{
		setSignedIn(false);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode == Activity.RESULT_OK && !signedIn)
			setSignedIn(true);
	}

	public void refreshSession()
	{
	}

	public void setUser(String userId)
	{
		store.edit().putString("user", userId).apply();
	}

	public void submitScore(String leaderboardId, int score)
	{
		submitScore(leaderboardId, score, null);
	}

	public void submitScore(String leaderboardId, int score, String data)
	{
		store.edit().putInt("score_" + leaderboardId, score).putString("data_" + leaderboardId, data).apply();
	}

	public void unlockAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		store.edit().putString("achievement_" + achievementId, "unlocked").apply();
	}

	public void revealAchievement(String achievementId, String leaderboardId, String achievementName)
	{
		if (!store.contains("achievement_" + achievementId))
			store.edit().putString("achievement_" + achievementId, "revealed").apply();
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}
}
