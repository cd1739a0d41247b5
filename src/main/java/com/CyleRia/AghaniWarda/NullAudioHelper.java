/*
 * A view controller that does nothing: it reports itself inactive, handles no view, declines to
 * attach to any group and returns mode 0.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAudioHelper extends AbstractViewController
{
  @Override
  protected final boolean isActive()
  {
    return false;
  }

  @Override
  protected final boolean handleView(Activity activity, View view)
  {
    return false;
  }

  @Override
  public final boolean attachTo(Activity activity, ViewGroup group, Direction direction)
  {
    return false;
  }

  @Override
  protected final int getMode()
  {
    return 0;
  }
}
