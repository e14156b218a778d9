/*
 * Two maps share the name keys: bitmaps, kept in access order, decides what is evicted, and
 * paddings holds copied rects. Every method locks the same instance, and eviction runs inside put,
 * so a dropped bitmap loses its padding in the same step.
 */
package com.jalvedex.resource;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by name; past the capacity the least recently used is dropped. A bitmap may be stored
 * with its nine-patch padding.
 */
public class BitmapCache {
  private final LinkedHashMap<String, Bitmap> bitmaps;
  private final HashMap<String, Rect> paddings = new HashMap<String, Rect>();

  public BitmapCache(final int capacity) {
    // Access order (true) means every get moves the name to the newest end. With capacity 2,
    // putting a and b, getting a, then putting c evicts b.
    bitmaps = new LinkedHashMap<String, Bitmap>(capacity, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
        if (size() <= capacity) return false;
        paddings.remove(eldest.getKey());
        return true;
      }
    };
  }

  public synchronized Bitmap get(final String name) {
    return bitmaps.get(name);
  }

  /**
   * Copies the stored padding into the given rect, when both exist.
   */
  public synchronized Bitmap get(final String name, final Rect padding) {
    final Bitmap bitmap = bitmaps.get(name);
    final Rect stored = paddings.get(name);
    if (bitmap != null && padding != null && stored != null) padding.set(stored);
    return bitmap;
  }

  public synchronized void put(final String name, final Bitmap bitmap) {
    bitmaps.put(name, bitmap);
  }

  public synchronized void put(final String name, final Bitmap bitmap, final Rect padding) {
    paddings.put(name, new Rect(padding));
    bitmaps.put(name, bitmap);
  }
}
