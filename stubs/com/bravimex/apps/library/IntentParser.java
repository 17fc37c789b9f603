// Stand-in for the maker's launch intent parser (not served): the file, its type, the param and the
// extra text that the launch intent carries.
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentParser
{
	public static class Result
	{
		public boolean hasFile = false;
		public Uri uri;
		public File file;
		public String fileType = "";
		public boolean hasParam = false;
		public String param = "";
		public String extraText = "";
	}

	public static Result parse(Context context, Intent intent)
	{
		Result result = new Result();
		if (intent == null)
			return result;

		Uri data = intent.getData();
		if (data != null && ("file".equals(data.getScheme()) || "content".equals(data.getScheme())))
		{
			result.hasFile = true;
			result.uri = data;
			result.file = new File(String.valueOf(data.getPath()));
			String name = result.file.getName();
			if (name.lastIndexOf('.') >= 0)
				result.fileType = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		}
		else if (data != null)
			result.param = data.toString();

		if (intent.getStringExtra(Intent.EXTRA_TEXT) != null)
			result.extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
		result.hasParam = result.param.length() > 0 || result.extraText.length() > 0;
		return result;
	}
}
