// Stand-in for the host platform's com.intellij.usageView.UsageViewTypeLocation.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

/** Asks an element description provider for the type name of an element. */
public class UsageViewTypeLocation extends ElementDescriptionLocation {
  public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() {
  }
}
