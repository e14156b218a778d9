/*
 * All output goes under the tag "resource" through one shared instance, logger. A message with no
 * arguments is logged exactly as written, so a lone "%" needs no escaping. With arguments, a
 * pattern that String.format rejects throws instead of logging.
 */
package com.jalvedex.resource;

import android.util.Log;

/**
 * The library's logger: messages formatted with String.format when there are arguments.
 */
public class Log2 {
  private static final String TAG = "resource";

  public static final Log2 logger = new Log2();

  private static String format(final String format, final Object... args) {
    return args.length == 0 ? format : String.format(format, args);
  }

  public void w(final String format, final Object... args) {
    Log.w(TAG, format(format, args));
  }

  public void e(final String format, final Object... args) {
    Log.e(TAG, format(format, args));
  }

  public void e(final Throwable throwable, final String format, final Object... args) {
    Log.e(TAG, format(format, args), throwable);
  }
}
