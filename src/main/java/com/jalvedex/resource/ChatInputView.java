/*
 * An EditText with only the Context constructor and no added behaviour.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field where a chat message is typed.
 */
public class ChatInputView extends EditText {
  public ChatInputView(final Context context) {
    super(context);
  }
}
