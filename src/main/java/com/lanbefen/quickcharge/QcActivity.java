/*
 * The native library loads once, when the class is first used, so it is present before any native
 * call. onCreate builds, in order, the UI-thread Handler, the subclass's dispatch, the callbacks
 * that need that dispatch, and the views. createWindows is protected and may be overridden to lay
 * out other views. Key and accelerometer events are forwarded to the dispatch, and the lifecycle
 * methods pair sensor registration with the pause of the dispatch and the GL view.
 */
package com.lanbefen.quickcharge;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * Activity that hosts the native engine: it loads the engine library, creates the event dispatch
 * with its callbacks and view, and hands it the activity's input and lifecycle.
 */
public abstract class QcActivity extends Activity implements SensorEventListener
{
	static
	{
		System.loadLibrary("quickcharge");
	}

	private Handler m_handler;
	private QcEventDispatch m_eventDispatch;
	private QcView m_view;

	public abstract QcEventDispatch createEventDispatch();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_handler = new Handler();
		m_eventDispatch = createEventDispatch();
		m_eventDispatch.setCallbacks(new QcJNICallbacks(this, m_eventDispatch));
		createWindows((ViewGroup) findViewById(android.R.id.content));
	}

	protected void createWindows(ViewGroup viewGroup)
	{
		m_view = new QcView(this, m_eventDispatch);
		viewGroup.addView(m_view);
	}

	public Handler getHandler()
	{
		return m_handler;
	}

	public QcEventDispatch getEventDispatch()
	{
		return m_eventDispatch;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The dispatch sees the key first, and only keys it reports as unhandled reach the default
		// Activity handling. onKeyMultiple reports a repeated key to it as one key down, whatever
		// repeatCount is.
		return QcEventDispatch.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return QcEventDispatch.onKeyDown(keyCode, event) || super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return QcEventDispatch.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			m_eventDispatch.onAccelerationEvent(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_view.onResume();
		// The sensor manager is read from the dispatch, so the dispatch must have set it before
		// the first resume. The accelerometer is then polled at the game rate until onPause.
		SensorManager sensorManager = m_eventDispatch.m_sensorManager;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_eventDispatch.m_sensorManager.unregisterListener(this);
		m_eventDispatch.pause(true);
		m_view.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_eventDispatch.shutDown();
	}
}
