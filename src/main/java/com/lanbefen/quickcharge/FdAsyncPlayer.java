/*
 * Built from a context, a QcHandler and a tag; the AsyncPlayer base receives only the tag.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.media.AsyncPlayer;

/**
 * The shared player that QcJNICallbacks.getPlayer hands out: an AsyncPlayer under the given tag.
 */
public class FdAsyncPlayer extends AsyncPlayer
{
	public FdAsyncPlayer(Context context, QcHandler handler, String tag)
	{
		super(tag);
	}
}
