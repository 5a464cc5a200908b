// Stand-in for the host platform's com.intellij.util.ui.PositionTracker.
package com.intellij.util.ui;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

/** Says where a popup (the client) is to be shown, relative to a component; asked again when things move. */
public abstract class PositionTracker<T> implements Disposable {
  private final Component myComponent;

  protected PositionTracker(Component component) {
    myComponent = component;
  }

  public final Component getComponent() {
    return myComponent;
  }

  public abstract RelativePoint recalculateLocation(T client);

  @Override
  public void dispose() {
  }
}
