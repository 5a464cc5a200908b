// Stand-in for the host platform's com.intellij.usageView.UsageViewShortNameLocation.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

/** Asks an element description provider for the short name of an element. */
public class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() {
  }
}
