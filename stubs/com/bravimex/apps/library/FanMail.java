// Stand-in for the maker's fan mail helper (not served): an e-mail intent to the maker.
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FanMail
{
	public static void send(Activity activity, String appName)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:fanmail@company.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Fan Mail");
		activity.startActivity(intent);
	}
}
