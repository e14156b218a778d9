/*
 * Adds nothing to ImageView; it offers only the Context constructor, not the one that layout
 * inflation calls.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.widget.ImageView;

/**
 * The icon of the app that a news feed entry is about.
 */
public class AppIconView extends ImageView {
  public AppIconView(final Context context) {
    super(context);
  }
}
