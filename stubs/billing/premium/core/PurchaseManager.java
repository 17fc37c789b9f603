// Stand-in for the billing service (PayPal, Google Play, Amazon Appstore; not rebuilt). It always answers
// unpaid: no purchase completes unless a test calls the listener itself, and restoring from a file refuses.
package billing.premium.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class PurchaseManager
{
	public interface PurchaseListener
	{
		void onPurchaseComplete(String payMethod);
	}

	private Activity activity;
	private String platformId;
	private PurchaseListener listener;

	public PurchaseManager(Activity activity, String platformId, String paypalId, String gplaySubId, String gplayPremiumSku, String amazonPremiumSku)
	{
		this.activity = activity;
		this.platformId = platformId;
	}

	public void setPurchaseListener(PurchaseListener listener)
	{
		this.listener = listener;
	}

	public void connect()
	{
		Log.d("Purchases", "connect " + platformId);
	}

	public boolean isPremium()
	{
		return false;
	}

	public boolean hasAmazonPremium()
	{
		return false;
	}

	public boolean hasGooglePlayPremium()
	{
		return false;
	}

	public void purchasePremium(String price, String deviceId, String userId, String userName, String authToken)
	{
		Log.d("Purchases", "purchase " + price + " for " + userId);
	}

	public boolean restoreFromFile(File file, String marketId, String appName)
	{
		Toast.makeText(activity, "Purchases can't be restored from a file", Toast.LENGTH_LONG).show();
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	}

	public void resume()
	{
		Log.d("Purchases", "resume");
	}

	public void destroy()
	{
		Log.d("Purchases", "destroy");
	}
}
