/*
 * Adapter base class that can hold back change notifications while paused, then sends one
 * notification as soon as it is resumed.
 */
package com.jalvedex.resource;

import android.widget.BaseAdapter;

public abstract class PausableAdapter extends BaseAdapter {
  private boolean paused;

  public boolean isPaused() {
    return paused;
  }

  @Override
  public void notifyDataSetChanged() {
    if (!paused) super.notifyDataSetChanged();
  }

  public void setPaused(final boolean paused) {
    this.paused = paused;
    if (!paused) notifyDataSetChanged();
  }
}
