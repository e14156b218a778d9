/*
 * Builds MainActivity with Robolectric's setup, then prints whether it is resumed and its whole
 * view tree. The test checks that the outer frame sits directly in the content frame and holds
 * exactly one QcView. It also checks that the dispatch is a NinJump and that the logs show the
 * callbacks being set and a USER_START event.
 */
package cn.jalvilin.jumping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanbefen.quickcharge.QcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a launcher would (create, start, resume) and names the views on screen; the
 * README's start command runs this test with the log printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsTheGameWithTheEngineViewInTheOuterFrame()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		System.out.println("MainActivity resumed: " + activity.isResumed());
		ViewGroup outerFrame = activity.findViewById(R.id.outerframe);
		printViews(activity.getWindow().getDecorView(), "");

		assertTrue(activity.isResumed());
		assertSame(outerFrame.getParent(), activity.findViewById(android.R.id.content));
		int engineViews = 0;
		// Counting instead of checking a single child lets the frame hold other views, such as the
		// splash, but not a second engine view.
		for (int i = 0; i < outerFrame.getChildCount(); i++)
		{
			engineViews += (outerFrame.getChildAt(i) instanceof QcView) ? 1 : 0;
		}
		assertEquals(1, engineViews);
		assertTrue(activity.getEventDispatch() instanceof NinJump);
		assertTrue(ShadowLog.getLogsForTag("QcEventDispatch").stream().anyMatch(item -> item.msg.equals("setCallbacks")));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(item -> item.msg.startsWith("onEvent USER_START ")));
	}

	private static void printViews(View view, String indent)
	{
		// Views without a positive id print an empty name, and each level of depth adds two spaces
		// of indent.
		String name = (view.getId() > 0) ? view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + name);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
