package com.lanbefen.quickcharge;

import android.os.Handler;

/**
 * Gives the engine's Java side the Handler of the UI thread.
 */
public interface QcHandler
{
	public Handler getHandler();
}
