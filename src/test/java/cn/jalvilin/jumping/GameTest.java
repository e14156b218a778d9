/*
 * Each test starts MainActivity through Robolectric and idles the main looper so posted work runs.
 * It then checks the MainActivity and analytics log tags, SaveData, dialogs, toasts and views.
 * SaveData is static, so values written during one start are seen by the next start in the same
 * test. Private dispatch state is read by reflection.
 */
package cn.jalvilin.jumping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvilin.jumping.platform.SaveData;

import com.lanbefen.quickcharge.QcEventDispatch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's own classes as MainActivity joins them; the analytics stand-in's log shows the events.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private static ActivityController<MainActivity> start()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs create, start and resume; the idle then runs what those steps posted to the
		// main thread before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static List<String> events(String name)
	{
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
		{
			// The trailing space after the name keeps an event such as JUMPED from also matching a
			// longer name that starts with it.
			if (item.msg.startsWith("onEvent " + name + " "))
			{
				events.add(item.msg);
			}
		}
		return events;
	}

	private static boolean paused(QcEventDispatch dispatch) throws Exception
	{
		Field field = QcEventDispatch.class.getDeclaredField("m_paused");
		field.setAccessible(true);
		return field.getBoolean(dispatch);
	}

	@Test
	public void eachStartCountsOneMoreRunKeptAcrossARestart()
	{
		// The first run is counted before the teardown, so the second start makes the count 2.
		start().pause().stop().destroy();
		start();
		assertEquals(2, SaveData.read(0, "timesrun"));
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(item -> item.msg.equals("Run 2 times")));
		// Text that is not a number makes the int read fall back to its default, 7 here.
		SaveData.write("two", "timesrun", "default");
		assertEquals(7, SaveData.read(7, "timesrun"));
	}

	@Test
	public void anUncaughtExceptionIsReportedOnceOnTheNextStart()
	{
		// ErrorReporter passes the exception on to the handler it found, so a no-op is installed
		// first for the chain to end in.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		start();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new RuntimeException("boom", new IllegalStateException("inner")));
		assertTrue(SaveData.keyExists("Report", "CRASH"));

		// The second start reports the stored crash once and deletes the CRASH group, so the third
		// start finds nothing to post.
		start();
		List<String> posted = events("POST_UNCAUGHT_EXCEPTION");
		assertEquals(1, posted.size());
		assertTrue(posted.get(0).contains("Cause=Caused by: java.lang.IllegalStateException: inner"));
		assertTrue(posted.get(0).contains("MyFingerprint=robolectric//robolectric/15"));
		assertTrue(events("VIEW_ERROR").get(0).contains("0=java.lang.RuntimeException: boom"));
		assertFalse(SaveData.groupExists("CRASH"));
		start();
		assertEquals(1, events("POST_UNCAUGHT_EXCEPTION").size());

		// Missing keys are sent as "empty"; a long report is cut into ten chunks of 250.
		SaveData.write(new String(new char[3000]).replace('\0', 'x'), "Report", "CRASH");
		SaveData.save();
		start();
		assertTrue(events("POST_UNCAUGHT_EXCEPTION").get(1).contains("Model=empty"));
		String chunks = events("VIEW_ERROR").get(1);
		// 3000 characters would make twelve 250-character chunks. Chunk 9 must be exactly 250 x's
		// closed by a comma or brace, and no "10=" may appear, so only ten are sent.
		assertTrue(chunks.matches(".*\\b9=x{250}[,}].*"));
		assertFalse(chunks.contains("10="));
	}

	@Test
	public void analyticsStartPostErrorsAndEndTheSession()
	{
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		assertTrue(events("USER_START").get(0).contains("MODEL/OS=robolectric/15"));
		activity.postEvent("JUMPED");
		// postEvent goes through the main looper, so the event is logged only after the idle.
		assertTrue(events("JUMPED").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events("JUMPED").size());

		activity.logErrorWithFlurry("jump", new RuntimeException("fall", new Exception("gap")), "Level");
		shadowOf(Looper.getMainLooper()).idle();
		String error = events("NINJUMP_ERROR").get(0);
		assertTrue(error.contains("In method=jump") && error.contains("Cause=Caused by: java.lang.Exception: gap"));
		assertEquals(250, MainActivity.getFirstLineOfException(new RuntimeException(new Exception())).length());

		controller.pause().stop();
		// After pause and stop, the last analytics entry is the end of the session.
		assertEquals("onEndSession", ShadowLog.getLogsForTag("FlurryAgent").get(ShadowLog.getLogsForTag("FlurryAgent").size() - 1).msg);
	}

	@Test
	public void hidingTheSplashKeepsItHiddenAndDetachEmptiesTheFrame()
	{
		MainActivity activity = start().get();
		ViewGroup outerFrame = activity.findViewById(R.id.outerframe);
		activity.hideSplash();
		assertNull(outerFrame.findViewById(R.id.splash));
		// After hideSplash, a rebuilt layout brings the splash view back but keeps it invisible.
		activity.createWindows(null);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash).getVisibility());
		// The frame is fetched again because createWindows built a new one.
		outerFrame = activity.findViewById(R.id.outerframe);
		activity.detach();
		assertEquals(0, outerFrame.getChildCount());
	}

	@Test
	public void theTweetDialogShowsTheScoreAndEachButtonDismissesIt()
	{
		MainActivity activity = start().get();
		// Each pass opens a fresh dialog for a score of 42 and checks that this one button
		// dismisses it.
		for (int button : new int[] { R.id.send, R.id.cancel, R.id.newuser })
		{
			activity.twitterPost(42);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Twitter", shadowOf(dialog).getTitle());
			assertEquals("I scored 42 points!", ((TextView) dialog.findViewById(R.id.tweetcontent)).getText().toString());
			assertEquals("Tweeting as a new user", ((TextView) dialog.findViewById(R.id.tweetinfo)).getText().toString());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void messagesReachTheEngineAndADisabledGameIsEnabledAgain() throws Exception
	{
		MainActivity activity = start().get();
		// The account calls only need to run without throwing; the assertions follow the
		// dispatch's private m_paused flag.
		activity.ignoreNextPause();
		activity.onAccountChanged(0, 5);
		activity.onAccountChanged(3, 5);
		NinJump game = (NinJump) activity.getEventDispatch();
		game.setDisabled(true);
		assertTrue(paused(game));
		// After setDisabled(true), a failed interstitial or a returning activity result each
		// enables the game again.
		activity.onFailedToReceiveInterstitial(null);
		assertFalse(paused(game));
		game.setDisabled(true);
		activity.onActivityResult(1, 0, null);
		assertFalse(paused(game));
	}

	@Test
	public void theFirstThemeIsRunstyleAndToastsShow()
	{
		MainActivity activity = start().get();
		int[] fullscreen = { android.R.attr.windowFullscreen };
		Resources.Theme first = activity.getResources().newTheme();
		// true marks the first theme, which comes out fullscreen; a later theme on the same base
		// does not.
		activity.onApplyThemeResource(first, android.R.style.Theme_Black, true);
		TypedArray values = first.obtainStyledAttributes(fullscreen);
		assertTrue(values.getBoolean(0, false));
		Resources.Theme later = activity.getResources().newTheme();
		activity.onApplyThemeResource(later, android.R.style.Theme_Black, false);
		assertFalse(later.obtainStyledAttributes(fullscreen).getBoolean(0, true));

		activity.postToast("Level up");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
	}
}
