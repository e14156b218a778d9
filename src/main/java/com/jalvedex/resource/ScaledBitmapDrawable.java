/*
 * The intrinsic width and height are the bitmap's pixel size times the system density, rounded; a
 * 24 by 16 bitmap at density 2 reports 48 by 32.
 */
package com.jalvedex.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable whose size follows the screen's density.
 */
public class ScaledBitmapDrawable extends BitmapDrawable {
  public ScaledBitmapDrawable(final Bitmap bitmap) {
    super(bitmap);
  }

  @Override
  public int getIntrinsicWidth() {
    return DensityUtil.rp(getBitmap().getWidth());
  }

  @Override
  public int getIntrinsicHeight() {
    return DensityUtil.rp(getBitmap().getHeight());
  }
}
