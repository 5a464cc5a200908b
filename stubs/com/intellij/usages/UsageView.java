// Stand-in for the host platform's com.intellij.usages.UsageView.
package com.intellij.usages;

import java.util.Set;

/** A shown list of usages. */
public interface UsageView {
  Set<Usage> getUsages();

  void appendUsage(Usage usage);
}
