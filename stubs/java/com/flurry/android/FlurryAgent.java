// Stand-in for the Flurry analytics SDK, which cannot be had here. The analytics server is not
// rebuilt: each call only logs what would have been sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/**
	 * The context goes unused here; the real agent uses it to start a session for the calling
	 * activity.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "onEvent " + eventId + " " + parameters);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession");
	}
}
