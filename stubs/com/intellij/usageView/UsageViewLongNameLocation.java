// Stand-in for the host platform's com.intellij.usageView.UsageViewLongNameLocation.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

/** Asks an element description provider for the long name of an element. */
public class UsageViewLongNameLocation extends ElementDescriptionLocation {
  public static final UsageViewLongNameLocation INSTANCE = new UsageViewLongNameLocation();

  private UsageViewLongNameLocation() {
  }
}
