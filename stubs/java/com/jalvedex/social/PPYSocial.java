// Stand-in for the social sign-in SDK, which cannot be had here: the types alone.
package com.jalvedex.social;

public class PPYSocial
{
	public interface Delegate
	{
		void onAccountChanged(int registeredUid, int currentUid);

		void onScoreUpdated();

		void onSessionUpdated();
	}
}
