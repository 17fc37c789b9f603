// Stand-in for AndroidX AppCompat's alert dialog (not served by the registries here): its builder hands
// on to the framework's.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class d
{
	public static class a_2
	{
		private AlertDialog.Builder builder;

		public a_2(Context context)
		{
			builder = new AlertDialog.Builder(context);
		}

		// Title
		public a_2 b(CharSequence title)
		{
			builder.setTitle(title);
			return this;
		}

		// Cancelable
		public a_2 a(boolean cancelable)
		{
			builder.setCancelable(cancelable);
			return this;
		}

		// Positive button
		public a_2 b(CharSequence text, DialogInterface.OnClickListener listener)
		{
			builder.setPositiveButton(text, listener);
			return this;
		}

		// Negative button
		public a_2 a(CharSequence text, DialogInterface.OnClickListener listener)
		{
			builder.setNegativeButton(text, listener);
			return this;
		}

		public a_2 a(DialogInterface.OnCancelListener listener)
		{
			builder.setOnCancelListener(listener);
			return this;
		}

		// Message
		public a_2 a(CharSequence message)
		{
			builder.setMessage(message);
			return this;
		}

		// Creates the dialog
		public AlertDialog a()
		{
			return builder.create();
		}
	}
}
