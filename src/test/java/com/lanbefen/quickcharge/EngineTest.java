/*
 * Drives MainActivity under Robolectric, through its own QcEventDispatch and a QcJNICallbacks
 * built over that dispatch, as the engine would call them. Results are checked through the
 * shadows' recorded state, through messages counted in ShadowLog, and through the private paused
 * flag read by reflection. Each test starts from a fresh activity that is created and started but
 * not resumed.
 */
package com.lanbefen.quickcharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.jalvilin.jumping.MainActivity;
import cn.jalvilin.jumping.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The engine's Java layer as MainActivity joins it, with the stand-in engine behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private ActivityController<MainActivity> m_controller;
	private MainActivity m_activity;
	private QcEventDispatch m_dispatch;
	private QcJNICallbacks m_callbacks;

	/**
	 * glGetString answers "gl-" followed by the constant it was asked for, so each renderer string
	 * shows which query filled it; every other call returns null.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString") ? "gl-" + args[0] : null);

	@Before
	public void start()
	{
		// Resume is left to the tests, so the sensor listener is not registered until a test
		// resumes the activity.
		m_controller = Robolectric.buildActivity(MainActivity.class).create().start();
		m_activity = m_controller.get();
		m_dispatch = m_activity.getEventDispatch();
		m_callbacks = new QcJNICallbacks(m_activity, m_dispatch);
	}

	/**
	 * Reads the private m_paused field by name, so renaming that field breaks this helper at run
	 * time.
	 */
	private static boolean paused(QcEventDispatch dispatch) throws Exception
	{
		Field field = QcEventDispatch.class.getDeclaredField("m_paused");
		field.setAccessible(true);
		return field.getBoolean(dispatch);
	}

	/**
	 * Counts only exact message matches under the tag; returns 0 when nothing was logged.
	 */
	private static int logged(String tag, String message)
	{
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	private static void waitForLog(String tag, String message, int count) throws InterruptedException
	{
		// Polls at most 500 times, 10 ms apart (about five seconds), because the music work
		// finishes on another thread.
		for (int i = 0; (i < 500) && (logged(tag, message) < count); i++)
		{
			Thread.sleep(10);
		}
		// The count must match exactly, so an extra log entry fails as surely as a missing one.
		assertEquals(count, logged(tag, message));
	}

	/**
	 * Returns the first QcView among outerframe's direct children, or null, on which the callers'
	 * calls would throw.
	 */
	private QcView engineView()
	{
		ViewGroup outerFrame = m_activity.findViewById(R.id.outerframe);
		for (int i = 0; i < outerFrame.getChildCount(); i++)
		{
			if (outerFrame.getChildAt(i) instanceof QcView)
			{
				return (QcView) outerFrame.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void rendererStoresStringsRegistersOnceResumesAndRenders() throws Exception
	{
		// The renderer strings are empty until a surface has been created.
		assertEquals("", m_callbacks.getRendererInfo());
		m_dispatch.onSurfaceCreated(GL, null);
		m_dispatch.onSurfaceCreated(GL, null);
		assertEquals("gl-" + GL10.GL_RENDERER, m_callbacks.getRendererInfo());
		assertEquals("gl-" + GL10.GL_EXTENSIONS, m_callbacks.getRendererExtensions());
		assertEquals("gl-" + GL10.GL_VERSION, m_callbacks.getRendererVersion());
		// Creating the surface twice queries the strings again but registers the callbacks only
		// once.
		assertEquals(1, logged("QcJNICallbacks", "JNI init done."));

		m_dispatch.pause(true);
		m_dispatch.onSurfaceChanged(GL, 320, 480);
		// A surface change clears a pause set before it.
		assertFalse(paused(m_dispatch));

		// Callbacks that arrive after the surface was created, even after its first frame, are
		// registered on the next frame.
		int[] frames = { 0 };
		QcEventDispatch late = new QcEventDispatch(m_activity);
		new QcView(m_activity, late)
		{
			@Override
			public void onRenderComplete()
			{
				frames[0]++;
			}
		};
		late.onSurfaceCreated(GL, null);
		late.onDrawFrame(GL);
		late.setCallbacks(m_callbacks);
		late.onDrawFrame(GL);
		late.onDrawFrame(GL);
		// The second line comes from the late dispatch registering m_callbacks on its own, one
		// frame after setCallbacks.
		assertEquals(2, logged("QcJNICallbacks", "JNI init done."));
		// Every drawn frame reaches onRenderComplete, including the one drawn before any callbacks
		// were set.
		assertEquals(3, frames[0]);
	}

	@Test
	public void inputReachesTheEngineAndLifecyclePausesAndShutsDown() throws Exception
	{
		SensorManager sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		m_controller.resume();
		assertTrue(shadowOf(sensorManager).hasListener(m_activity));
		// Sent after resume, because the listener is registered only then.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());

		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0);
		// Adds one historical sample, so the event carries two positions.
		touch.addBatch(now + 5, 12, 22, 1, 1, 0);
		assertEquals(1, touch.getHistorySize());
		assertTrue(engineView().dispatchTouchEvent(touch));

		assertTrue(m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// This constructor builds an ACTION_MULTIPLE event that carries the characters "ab"
		// instead of a key code.
		assertTrue(m_activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
		// A repeat count of 3 on KEYCODE_A, a different ACTION_MULTIPLE case from the one above.
		assertTrue(m_activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));

		m_controller.pause();
		m_dispatch.pause(true);
		assertTrue(paused(m_dispatch));
		assertFalse(shadowOf(sensorManager).hasListener(m_activity));
		// Destroying the activity logs shutDown once, not once for stop and again for destroy.
		m_controller.stop().destroy();
		assertEquals(1, logged("QcEventDispatch", "shutDown"));
	}

	@Test
	public void callbacksReadListOpenAssetsAndReportTheDevice() throws Exception
	{
		String name = "data/level.txt";
		byte[] chunk = new byte[8];
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int count;
		// readAsset fills at most chunk.length bytes and returns how many it read, then -1 at the
		// end; the 30-byte text arrives as 8, 8, 8 and 6, then -1.
		while ((count = m_callbacks.readAsset(name, chunk)) > 0)
		{
			text.write(chunk, 0, count);
		}
		assertEquals(-1, count);
		assertEquals("level one: jump over the gaps\n", text.toString("UTF-8"));
		// A missing asset returns 0, not -1, which also ends a loop such as the one above.
		assertEquals(0, m_callbacks.readAsset("data/none.txt", chunk));

		// The names come back without the folder prefix.
		assertArrayEquals(new String[] { "level.txt" }, m_callbacks.getAssetsInFolder("data/"));
		assertNotNull(m_callbacks.openAsset("music/song.pcm"));
		assertNull(m_callbacks.openAsset("music/none.pcm"));

		// The leading slashes and "saves" are not part of the asserted suffix; only "/a/b" is
		// checked, and the folder must exist afterwards.
		String folder = m_callbacks.getWritableFolder("//saves/a/b");
		assertTrue(folder.endsWith("/a/b"));
		assertTrue(new File(folder).isDirectory());

		ConnectivityManager connectivity = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected Wi-Fi network reports 2; with no active network the status is 0.
		assertEquals(2, m_callbacks.getNetworkStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, m_callbacks.getNetworkStatus());
		assertEquals(35, m_callbacks.getAndroidVersion());
	}

	@Test
	public void soundsLoadPlayAndUnloadAndThePlayerIsShared() throws Exception
	{
		assertNotNull(m_callbacks.getPool());
		int asset = m_callbacks.refSound("music/song.pcm");
		File file = new File(m_activity.getCacheDir(), "jump.pcm");
		new FileOutputStream(file).close();
		// A real file is needed here because the shadow pool records plays by path.
		int path = m_callbacks.refSound(file.getAbsolutePath());
		// The host's SoundPool loads only paths; the asset must still open without an error.
		assertTrue(ShadowLog.getLogsForTag("QcJNICallbacks").isEmpty());
		assertTrue(path > 0);
		m_callbacks.playSound(path, 1.0f, 1.0f, 1, 0, 1.0f);
		assertTrue(shadowOf(m_callbacks.getPool()).wasPathPlayed(file.getAbsolutePath()));
		m_callbacks.unrefSound(asset);
		// Two callback objects return the same player.
		assertSame(m_callbacks.getPlayer(), new QcJNICallbacks(m_activity, m_dispatch).getPlayer());
	}

	@Test
	public void musicPlaysToItsEndSwapsStreamsAndStops() throws Exception
	{
		// A positive result means the asset opened; the missing asset below gives 0.
		assertTrue(m_callbacks.refMusic("music/song.pcm") > 0);
		m_callbacks.playSong(0);
		// Playing to the end releases the stream's data once.
		waitForLog("QcEventDispatch", "releaseData", 1);

		// A second song while the first is open swaps the streams and fades the first out.
		assertTrue(m_callbacks.refMusic("music/song.pcm") > 0);
		assertTrue(m_callbacks.refMusic("music/song.pcm") > 0);
		// Opening the third reference while the second is open releases one more stream.
		waitForLog("QcEventDispatch", "releaseData", 2);
		m_callbacks.pause();
		waitForLog("QcEventDispatch", "releaseData", 3);
		assertEquals(0, m_callbacks.refMusic("music/none.pcm"));
		m_callbacks.abort();
		// Abort releases nothing more once the stream has been paused and released.
		assertEquals(3, logged("QcEventDispatch", "releaseData"));
	}
}
