// Stand-in for the host platform's com.intellij.openapi.ui.popup.Balloon.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.PositionTracker;

/** A small window with a message, pointing at a place. */
public interface Balloon extends Disposable {
  /** Where the balloon stands against the point it shows at. */
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position preferredPosition);

  void show(PositionTracker<Balloon> tracker, Position preferredPosition);

  void hide();

  boolean isDisposed();
}
