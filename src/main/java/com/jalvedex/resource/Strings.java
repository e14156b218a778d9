/*
 * isEmpty is true for null and for zero-length text of any CharSequence type.
 */
package com.jalvedex.resource;

public class Strings {
  public static boolean isEmpty(final CharSequence text) {
    return text == null || text.length() == 0;
  }
}
