/*
 * A GridView with only the Context constructor and no added behaviour.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid of the emoticon panel.
 */
public class EmoticonGridView extends GridView {
  public EmoticonGridView(final Context context) {
    super(context);
  }
}
