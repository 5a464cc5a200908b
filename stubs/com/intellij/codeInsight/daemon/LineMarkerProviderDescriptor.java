// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor.
package com.intellij.codeInsight.daemon;

import javax.swing.Icon;

/** A line marker provider that the settings can name and switch off. */
public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public String getName() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isEnabledByDefault() {
    return true;
  }
}
