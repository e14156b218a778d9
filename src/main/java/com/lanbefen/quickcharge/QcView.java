/*
 * The dispatch is both the renderer and the touch handler, and the constructor tells it its view.
 * setRenderer, which GLSurfaceView allows only once and which starts its render thread, comes
 * first.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The engine's surface: the event dispatch renders into it and receives its touch events.
 */
public class QcView extends GLSurfaceView
{
	private QcEventDispatch m_eventDispatch;

	public QcView(Context context, QcEventDispatch eventDispatch)
	{
		super(context);
		m_eventDispatch = eventDispatch;
		setRenderer(eventDispatch);
		eventDispatch.setView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return m_eventDispatch.onTouchEvent(event);
	}

	/**
	 * Called on the render thread after each frame.
	 */
	public void onRenderComplete()
	{
	}
}
