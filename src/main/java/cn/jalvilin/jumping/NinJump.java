/*
 * The game's subclass of the engine's event dispatch, adding two names for calls on the base:
 * newActivity passes the activity to newContext, and setDisabled passes its flag to pause.
 */
package cn.jalvilin.jumping;

import com.lanbefen.quickcharge.QcEventDispatch;

/**
 * The game's event dispatch. MainActivity creates it, hands it each new activity and disables it
 * while another screen covers the game.
 */
public class NinJump extends QcEventDispatch
{
	public static final String[] ADMOB_TEST_DEVICES = new String[] {};

	public NinJump(MainActivity activity)
	{
		super(activity);
	}

	public void newActivity(MainActivity activity)
	{
		newContext(activity);
	}

	/**
	 * The engine stays paused while disabled; pause forwards only changes.
	 */
	public void setDisabled(boolean disabled)
	{
		pause(disabled);
	}
}
