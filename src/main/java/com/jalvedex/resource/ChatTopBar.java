/*
 * A LinearLayout with only the Context constructor and no added behaviour.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The bar across the top of the chat layout.
 */
public class ChatTopBar extends LinearLayout {
  public ChatTopBar(final Context context) {
    super(context);
  }
}
