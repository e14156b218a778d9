/*
 * The corner radius is 10 dp converted to pixels with the system density, so it is 20 px at
 * density 2.
 */
package com.jalvedex.resource;

import android.graphics.drawable.GradientDrawable;

/**
 * The gradient behind a chat bubble, with rounded corners.
 */
public class BubbleDrawable extends GradientDrawable {
  public BubbleDrawable(final Orientation orientation, final int[] colors) {
    super(orientation, colors);
    setCornerRadius(DensityUtil.rp(10));
  }
}
