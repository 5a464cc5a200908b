// Stand-in for the host platform's com.intellij.openapi.ui.popup.BalloonBuilder.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

/** Sets up and creates a balloon. */
public interface BalloonBuilder {
  BalloonBuilder setSmallVariant(boolean smallVariant);

  BalloonBuilder setHideOnClickOutside(boolean hide);

  BalloonBuilder setFadeoutTime(long fadeoutTime);

  BalloonBuilder setFillColor(Color color);

  BalloonBuilder setTitle(String title);

  Balloon createBalloon();
}
