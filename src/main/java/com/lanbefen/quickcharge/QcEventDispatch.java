/*
 * Forwards an Android GL render loop, key, touch, sensor and audio-decoding calls to native
 * functions, and caches GL renderer strings for Java-side readers. Construction passes a device
 * description to native init. The renderer callbacks then drive native resizing and per-frame
 * rendering. A QcJNICallbacks object given through setCallbacks reaches native code at most once,
 * either when the surface is created or on the first frame after, guarded by m_setCallbacks.
 * setView must run before the first frame, since each frame ends by notifying the view.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class QcEventDispatch implements GLSurfaceView.Renderer
{
	
	private Context m_context;
	
	/**
	 * Holds the last pause state sent to native code, so pause can skip repeated requests.
	 */
	private boolean m_paused = false;
	/**
	 * Filled on the GL thread in onSurfaceCreated and null until then; the getters turn null into
	 * "".
	 */
	private String m_rendererInfo = null;
	private String m_rendererVersion = null;
	private String m_rendererExtensions = null;
	private String m_deviceDescription = null;
	/**
	 * Set once the callbacks have been handed to native code, so they are never registered twice.
	 */
	boolean m_setCallbacks = false;
	private QcJNICallbacks m_callbacks = null;
	/**
	 * Lets onDrawFrame tell whether the surface exists before it registers callbacks that arrived
	 * late.
	 */
	private boolean m_surfaceCreated = false;
	protected QcView m_view;
	public SensorManager m_sensorManager;
	
	public QcEventDispatch(Context context)
	{
		m_context = context;

		
		// The result has the form MANUFACTURER::MODEL::RELEASE::DISPLAY, four build fields joined
		// by "::".
		m_deviceDescription = Build.MANUFACTURER + "::" + Build.MODEL + "::" + Build.VERSION.RELEASE + "::" + Build.DISPLAY;
		
		Log.v("QcEventDispatch", "Device Description: " + m_deviceDescription);
		
		// Native init runs here in the constructor, before any GL surface exists.
		qcInit(m_deviceDescription);
		
	}
	
	public void pause(boolean paused)
	{
		
		// Only a change reaches native code, so calling pause(true) twice sends a single
		// qcPause(true).
		if (paused != m_paused)
		{
			m_paused = paused;	
			qcPause(paused);
		}
	}
	
	public void newContext(Context context)
	{
		m_context = context;
	}
	
	public Context getContext()
	{
		return m_context;
	}
	
	public String handleMessage(String message)
	{
		return new String();
	}
	
	public String getRendererInfo()
	{
		return (m_rendererInfo != null) ? m_rendererInfo : "";
		
	}
	
	public String getRendererExtensions()
	{
		return (m_rendererExtensions != null) ? m_rendererExtensions : "";
		
	}
	
	public String getRendererVersion()
	{
		return (m_rendererVersion != null) ? m_rendererVersion : "";
	}
	
	public void sleep(int milisec)
	{
		qcSleep(milisec);
	}
	
	public int spoolData(int byteStream, short[] aryDataIn_, int nSize)
	{
		return qcSpoolAudio(byteStream, aryDataIn_, nSize);
	}
	
	public void releaseData(int byteStream)
	{
		Log.v("QcEventDispatch", "releaseData");
		qcReleaseAudio(byteStream);
	}
	
	public void setCallbacks(QcJNICallbacks callbacks)
	{
		Log.v("QcEventDispatch", "setCallbacks");
		m_callbacks = callbacks;
	}
	
	
	public void setView(QcView view)
	{
		
		
	
		m_view = view;
		// The sensor manager is looked up from the view's context, not from m_context.
		m_sensorManager = (SensorManager) m_view.getContext().getSystemService(Context.SENSOR_SERVICE);

	}
	
	public int openDataSource(FileDescriptor afd,long startoffset, long length)
	{
		Log.v("QcEventDispatch", "openDataSource");
		// Returns the native handle for the opened byte range; QcJNICallbacks.refMusic passes this
		// handle to its music stream.
		return qcDecodeOpenDataSource(afd,startoffset, length);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.v("QcEventDispatch", "onSurfaceCreated");
		
		
		// GL strings can only be queried while the context is current on the render thread, which
		// holds inside this callback.
		m_rendererInfo = gl.glGetString(GL10.GL_RENDERER);
		m_rendererExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
		m_rendererVersion = gl.glGetString(GL10.GL_VERSION);
		
		m_surfaceCreated = true;
		// Registers the callbacks here only if setCallbacks already ran; otherwise onDrawFrame
		// does it later.
		if ((m_setCallbacks == false) && (m_callbacks != null))
		{
			m_setCallbacks = true;
			QcEventDispatch.qcSetCallbacks(m_callbacks);
		}
		
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{	
		Log.v("QcEventDispatch", "onSurfaceChanged");
		
		// A surface change also resumes native code, though qcPause(false) is sent only if the
		// state was paused.
		pause(false);
		QcEventDispatch.qcResize(width, height);
		
	}
	
	public void onDrawFrame(GL10 gl)
	{
		// Covers setCallbacks arriving after the surface was created. Registration then happens on
		// the first frame after it instead.
		if ((m_surfaceCreated == true) && (m_setCallbacks == false) && (m_callbacks != null))
		{
			
			m_setCallbacks = true;
			QcEventDispatch.qcSetCallbacks(m_callbacks);
		}
		
		QcEventDispatch.qcRender();
		
		// Requires setView to have run first, because m_view is null until then.
		m_view.onRenderComplete();
		
	}
	
	public static boolean onKeyDown(int nKeyCode, KeyEvent evt)
	{
        // ACTION_MULTIPLE can carry a character string. Each char index is sent as its own key
        // down, and the result is true if any call returned true. A repeated key code carries no
        // string and is sent as its key code.
        if((evt.getAction() == KeyEvent.ACTION_MULTIPLE) && (evt.getCharacters() != null))
        {
        	boolean rv = false;
        	String sKeys = evt.getCharacters();
        	for(int i = 0; i < sKeys.length(); i++)
        	{
        		if(qcKeyDown(sKeys.codePointAt(i), evt.getFlags(), evt.getMetaState()) || rv)
        		{
        			rv = true;
        		}
        		else
        		{
        			rv = false;
        		}
        	}
        	return rv;
        }
        else
        {
        return qcKeyDown(nKeyCode, evt.getFlags(), evt.getMetaState());
        }
	}
	
	public static boolean onKeyUp(int nKeyCode, KeyEvent evt)
	{
		return qcKeyUp(nKeyCode, evt.getFlags(), evt.getMetaState());
	}
	
	public boolean onAccelerationEvent(SensorEvent evt)
	{
		// Passes the first three sensor values, which are the x, y and z axes of an accelerometer
		// reading.
		QcEventDispatch.qcAcceleration(evt.values[0], evt.values[1], evt.values[2]);
		
		// Always consume events
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean rv = false;
		boolean hsret;
		int edgeFlags = event.getEdgeFlags();
		int action = event.getAction();
		// Every touch is reported as device 0.
		int deviceId = 0;
		
		// Batched history samples go out oldest first, before the current sample, and each one
		// carries the current event's action and edge flags.
		for (int i = 0; i < event.getHistorySize(); i++)
		{
			hsret = qcTouchEvent(deviceId, event.getHistoricalEventTime(i), event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalSize(i), action, edgeFlags);
			rv = hsret || rv;
		}
		
		
		hsret = qcTouchEvent(deviceId, event.getEventTime(), event.getX(), event.getY(), event.getPressure(), event.getSize(), action, edgeFlags);
		// The result is true if native code handled any of the samples.
		rv = hsret || rv;
		
		return rv;
	}
    
    public void shutDown()
    {
    	Log.v("QcEventDispatch", "shutDown");
    	qcShutDown();
    }

    private native void qcInit(String deviceDescription);
    public static native String qcOnMessage(String messageData);
    public static native void qcBench(int bench);
	private static native int qcDecodeOpenDataSource(FileDescriptor afd,long startoffset, long length);
	private static native void qcSetCallbacks(QcJNICallbacks callbacks);
	private static native void qcResize(int width, int height);
	private static native void qcRender();
	private static native void qcPause(boolean pause);
	private static native boolean qcKeyDown(int nKeyCode, int nFlags, int nMetaState);
	private static native boolean qcKeyUp(int nKeyCode, int nFlags, int nMetaState);
	private static native boolean qcAcceleration(float x , float y, float z);
	private native void qcShutDown();
	private static native int qcSpoolAudio(int byteStream, short[] aryDataIn_, int nSize);
	private static native void qcReleaseAudio(int byteStream);
	private static native boolean qcTouchEvent(int deviceID, long eventTime, float x, float y, float pressure, float size, int action, int edgeFlags);

	public static native void qcStop();
	public static native void qcSleep(int milisecond);
	public static native void qcSongEnded();
	public static native void qcStartThread(int id);
	static native void qcSetHWInfo(boolean vibrator, boolean wifi, boolean ble, 
										  boolean bluetooth, boolean cellular, 
										  boolean gps, boolean compass, 
										  boolean gyroscope);

}
