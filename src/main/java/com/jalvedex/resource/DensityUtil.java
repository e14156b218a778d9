/*
 * rp(dip) scales by the system display density and rp(context, dip) by the context's. At density
 * 1.5, 3 dp gives 4.5, which Math.round makes 5.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Turns sizes in density-independent units into pixels, rounded to the nearest pixel.
 */
public class DensityUtil {
  public static int rp(final int dip) {
    return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int rp(final Context context, final int dip) {
    return Math.round(dip * context.getResources().getDisplayMetrics().density);
  }
}
