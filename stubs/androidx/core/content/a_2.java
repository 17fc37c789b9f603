// Stand-in for AndroidX Core's ContextCompat (not served by the registries here).
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2
{
	// Permission check
	public static int a(Context context, String permission)
	{
		return context.checkSelfPermission(permission);
	}

	// Drawable by id
	public static Drawable c(Context context, int id)
	{
		return context.getDrawable(id);
	}
}
